package qnext.client.url;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;

import java.awt.Color;

import qnext.client.server.QNextServer;

/**
 * This dialog provides a simple mechanism used to type in any URL for
 * connection and redirection.
 */
public class OpenUrlDialog
                       implements ApplicationCallback, 
                                  UrlConnector.ConnectionListener {
  
  // Server instance and ref
  private QNextServer server;
  
  // Instance data
  private SkinDialog dialog = null;
  private InstanceTextField urlField = null;
  private InstanceLabel statusLabel = null;
  private StatusControl statusControl = null;

  /**
   * Open URL Dialog constructor. The dialog will be setup and configured for
   * first use.
   */
  public OpenUrlDialog( QNextServer pContext ) {
  
      super();
      
      server = pContext;
    
      // Attempt to build the dialog now
      try {
      
        buildDialog();
        }
      
      catch (Exception pError) {
        pError.printStackTrace();
        }
      }
  
  /**
   * Presents the dialog to the user.
   */
  public void show() {
    
      if (dialog != null) {
          if (!dialog.isVisible()) {
            
              // Reset the status and current URL entry state
              setStatus( "" );
              // Input is reset only when the dialog was hidden, so text in an open dialog is kept.
              resetUrlField();
              }
        
          dialog.setVisible( true );
          }
      }
  
  /**
   * Hides the dialog on the screen.
   */
  public void hide() {
    
      if (dialog != null) {
          dialog.setVisible( false );
          }
      }
  
  /**
   * Disposes of the allocated dialog resources.
   */
  public void disposeDialog() {
  
      if (dialog != null) {
          dialog.dispose();
          }
      }
  
  /**
   * Resets the URL text field state to provide initial input.
   */
  private void resetUrlField() {
  
      urlField.setEnabled( true );
      urlField.setText( "" );
      urlField.requestFocusInWindow();
      }
      
  
  /**
   * Disables the URL field from entry
   */
  private void disableUrlField() {
      
      urlField.setEnabled( false );
      }
  
  /**
   * Presents a simple error message to the user. The URL connect process
   * requires the message to be presented and then the status is reset.
   */
  public void showError( String pMessage ) {
  
      if (statusControl != null) {
          statusControl.setStatus( "" );
          statusControl.setTimedStatus( 2, pMessage );
          }
      }

  /**
   * Sets the status message on the dialog. This will set the connect
   * status.
   */
  public void setStatus( String pMessage ) {
  
      if (statusControl != null) {
          statusControl.setStatus( pMessage );
          }
      }
  
  public void parseAction( InstanceQuery pQuery, String pAction[], 
                               int pParseCount ) {
  
      // Action is OPEN_URL.FORMNAME.ACTION
      if (pParseCount > 2) {
    
          // Always ignore the action command if the url field is not yet
          // ready for user interaction
          if (!urlField.isEnabled()) {
              // While a connect is running the field is disabled, so a second open is ignored
              // until onError or a reset.
              return;
              }
        
          if (pAction[ 2 ].equalsIgnoreCase( "open" )) {
            
              String pURL = QNURL.paramDecode( 
                  urlField.getText().trim().toLowerCase());
            
              // Only process the open URL request if the URL field is not empty
              if (pURL.length() > 0) {
                  
                  if (!pURL.startsWith( "qn://" )) {
                      pURL = "qn://" + pURL;
                      }
                
                  try {
                      
                      // Attempt to open the URL now and disable the
                      // editor
                      setStatus( server.skin.findStringTableEntry(
                                 "openurl.Connecting" ) + pURL );
                      // Disabled before openUrl, whose connect can fail at once and reset the
                      // field; a parse error resets it in the catch.
                      disableUrlField();
                      server.urlFactory.openUrl( pURL, this );
                      }
                
                  catch (UrlException pException) {
                    
                      showError( pException.getMessage());
                      resetUrlField();
                      }
                  }
              }
          }
      }
  
  /**
   * Builds the open URL dialog.
   * Once the dialog is complete, it can be presented and setup.
   */
  private void buildDialog()
     throws Exception {
  
      dialog = new SkinDialog( server.skin, this, 
                               server.getMainFrame(), "OPEN_URL", 
                               false, null );
      // findComponent is trusted to return the field; a null field would make show and parseAction
      // fail.
      urlField = (InstanceTextField) dialog.getSkinContentPane().findComponent( 
          "OPEN_URL.url", InstanceTextField.class, true );
      statusLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent( 
          "OPEN_URL.status", InstanceLabel.class );
    
      // Without a status label, status and error messages are silently dropped.
      if (statusLabel != null) {
          statusControl = new StatusControl( statusLabel );
        
          Color pColor = server.skin.resolveColor( "Status.Error.Color", 
                                                 new Color( 0x80, 0, 0 ));
          // Identity 2 matches the id used by showError for timed error messages.
          statusControl.registerIdentity( 2, "error", pColor );
          }
      }
  
  /* -------------------------------------------------------------------- 
   *  Callback listener
   * --------------------------------------------------------------------
   */

  /**
   * Called to notify the caller that the final connection to the peer
   * zone has been completed.
   */
  public void onComplete( QNURL pURL ) {

      // Called from the connect worker thread, not the UI thread.
      hide();
      }

  /**
   * Notifies the caller that the connection has reached an error point.
   * The status state can be polled during this notification.
   */
  public void onError( QNURL pURL, int pError ) {

      showError( server.skin.findStringTableEntry( "openurl.Error" ) +
                 pURL.getUID() + " - " + pURL.getZone() );
      resetUrlField();
      }

  /**
   * Notifies the caller of a status change of the URL.
   */
  public void onStatusChanged( QNURL pURL, int pStatus ) {

      }
  }
