package qnext.client.url;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.Toolbox;

import java.util.Hashtable;
import java.util.StringTokenizer;

import qnext.client.server.PeerRequest;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.PeerEntry;
import qnext.client.user.PeerNodeClient;

public class QNURL implements PeerRequest.RequestCallback {
  
  /**
   * Constant naming the error url state
   */
  public static final int ERRORSTATE        = -1;
  
  /**
   * Constant naming the preliminary url state
   */
  public static final int INITIALIZED       = 0;

  /**
   * Constant naming the resolving state
   */
  public static final int RESOLVING         = 1;

  /**
   * Constant naming the resolved state - status
   */
  public static final int RESOLVED          = 2;

  /**
   * Constant naming the complete state 
   */
  public static final int COMPLETE          = 3;
  
  /**
   * Constant naming the absence of an error
   */
  public static final int ERROR_NONE         = 0;

  /**
   * Constant naming the error for an unresolvable peer
   */
  public static final int ERROR_UNABLE_TO_RESOLVE = 1;

  /**
   * Constant naming the offline error
   */
  public static final int ERROR_OFFLINE           = 2;

  /**
   * Constant naming the zone path not found error
   */
  public static final int ERROR_ZONE_NOT_FOUND    = 3;

  /* ------------------------------------------------------------------- */

  // Protocol names
  public static final String QNEXT_PROTOCOL     = "qn";
  public static final String PROTOCOL_SEPERATOR = "://";
  public static final String HOST_SEPERATOR     = "/";


  // Instance data
  private QNextServer server = null;
  private int uid = 0;
  private String zone = null;
  private PeerNodeClient peerNode = null;
  private boolean createdPeer = false;
  private PeerEntry zoneInfo = null;
  private UrlConnector.ConnectionListener listener = null;
  private int status = INITIALIZED;
  private int error = ERROR_NONE;
  private Hashtable params = null;
  
  
  /**
   * Encoding method which will URL encode a few characters of a given
   * parameter value.
   */
  public static String paramEncode( String pParameter ) {

      // "%" must be encoded first, or the "%" in later escapes would be encoded again.
      pParameter = Toolbox.replaceAll( pParameter, "%", "%25" );
      pParameter = Toolbox.replaceAll( pParameter, " ", "%20" );
      pParameter = Toolbox.replaceAll( pParameter, "=", "%3D" );
      pParameter = Toolbox.replaceAll( pParameter, "&", "%26" );
      pParameter = Toolbox.replaceAll( pParameter, "?", "%3F" );
      return pParameter;
      }

  /**
   * Decoding method which will URL decode a few characters of a given
   * parameter value.
   */
  public static String paramDecode( String pParameter ) {

      // Runs in reverse order, with "%25" last, so that "%253D" decodes to "%3D" and not to "=".
      pParameter = Toolbox.replaceAll( pParameter, "%3F", "?" );
      pParameter = Toolbox.replaceAll( pParameter, "%26", "&" );
      pParameter = Toolbox.replaceAll( pParameter, "%3D", "=" );
      pParameter = Toolbox.replaceAll( pParameter, "%20", " " );
      pParameter = Toolbox.replaceAll( pParameter, "%25", "%" );
      return pParameter;
      }

  /**
   * Static utility method for encoding a jar file URL.
   */
  public static String getJarURL( String pJarFile, String pJarFileURL ) {
  
      // The leading slash is dropped: "/a.jar" becomes "jar:file:/a.jar!/x".
      if (pJarFile.startsWith( "/" )) {
      
          return QNURL.paramEncode( Utility.xmlEncode( "jar:file:/" +
                                    pJarFile.substring( 1 ) +
                                    "!/" + pJarFileURL ));
          }
          
      return QNURL.paramEncode( Utility.xmlEncode( "jar:file:/" + pJarFile +
                                 "!/" + pJarFileURL ));
      }
      
  /**
   * Constructs a new Qnext URL connection method. The constructor will
   * parse the URL and perform some preliminary checks.
   */
  public QNURL( QNextServer pContext, String pURL ) 
      throws UrlException {
    
      String pCheck;
    
      // Parameters are removed before parsing, so the zone never contains the query.
      pURL = parseParams( pURL );
    
      server = pContext;
    
      // Check for the protocol seperator and validate the protocol before
      // we start parsing. Anything found is an invalid URL.
      int pIndex = pURL.indexOf( PROTOCOL_SEPERATOR );
      if (pIndex < 0) {
          throw new UrlException( "No protocol specified - " + pURL );
          }
    
      pCheck = pURL.substring( 0, pIndex );
      if (!pCheck.equalsIgnoreCase( QNEXT_PROTOCOL )) {
          throw new UrlException( "Expected qnext protocol - " + pURL );
          }
    
      // Find the UID of the parsed URL and identify the zone path name used
      // to perform our lookup.
      pCheck = pURL.substring( pIndex + PROTOCOL_SEPERATOR.length() );
      pIndex = pCheck.indexOf( HOST_SEPERATOR );
      if (pIndex < 0) {
          throw new UrlException( "No host seperator - " + pURL );
          }
      
      try {uid = Integer.parseInt( pCheck.substring( 0, pIndex ));}
      catch (Exception pError) {
        throw new UrlException( "Invalid UID specified - " + pURL );
        }
    
      if (uid <= 0) {
          throw new UrlException( "Invalid UID specified - " + pURL );
          }
    
      zone = pCheck.substring( pIndex + HOST_SEPERATOR.length() );
      }
  
  /**
   * Separates the parameters from the base URL and indexes them into a table
   * for later processing.
   */
  private String parseParams( String pURL ) 
     throws UrlException {
  
      int pIndex = pURL.indexOf( '?' );
      if (pIndex < 0) {
          return pURL;
          }
      
      String pString = pURL.substring( pIndex + 1 );
      pURL = pURL.substring( 0, pIndex );
    
      StringTokenizer pTokens = new StringTokenizer( pString, "&" );
      while (pTokens.hasMoreTokens()) {
    
             String pToken = pTokens.nextToken();
    
             pIndex = pToken.indexOf( '=' );
             if (pIndex <= 0) {
                 // A parameter with no name, or no "=", rejects the whole URL; later duplicate
                 // names overwrite earlier ones.
                 throw new UrlException( "Invalid UID specified - " + pURL );
                 }
           
             String pName = pToken.substring( 0, pIndex );
             String pValue = paramDecode( pToken.substring( pIndex + 1 ));
             if (params == null) {
                 params = new Hashtable();
                 }
              
             params.put( pName, pValue );
             }
    
      return pURL;
      }
  
  /**
   * Call back method for the issued zone path requests. A failed request
   * puts this URL into the offline error state.
   */
  public synchronized void connectCallback( PeerRequest pCallback, boolean pResult )
     {
  
      // Called on the request's thread; notifyAll wakes the waiter in awaitStatusChange.
      if (false == pResult) {
          fail( ERROR_OFFLINE );
          }
      else {
          setStatus( RESOLVED );
         }
    
      notifyAll();
      }
  
  private synchronized void awaitStatusChange( int pState ) {
    
      // Returns once the status moves away from the given state, whether to RESOLVED or to
      // ERRORSTATE.
      while (getStatus() == pState) {      
        
             try {wait();}
             catch (InterruptedException pInterrupt) {}
             }
      }
  
  /**
   * Connects to the given URL and returns once the connection is complete.
   * When the connect method completes, the URL will be in the complete or
   * error state.
   */
  protected synchronized void connect( UrlConnector.ConnectionListener pListener ) {
    
      // Check for initialization state before processing
      if (getStatus() != INITIALIZED) {
          // One-shot: only a URL still in the initial state can connect.
          return;
          }
    
      // Set the listener and our resolving status to begin resolution
      listener = pListener;
      setStatus( RESOLVING );
    
      // Lookup the client by UID in the network model tree now
      NetworkTreeModel pModel = server.getUserAccounts().getSelectedSession().getPeers();
      ClientTreeNode pLookup = pModel.findNodeByType( uid );
      if (pLookup != null && pLookup.isClientNode()) {
          peerNode = (PeerNodeClient) pLookup;
          }
    
      // If we have a peer node, verify that the peer node is online. If the
      // node is not online, we can assume the connect to have failed and
      // report accordingly. If the peer node cannot be expanded yet, its
      // zone path is requested.
      if (peerNode != null) {
          if (!peerNode.isOnline()) {
              fail( ERROR_OFFLINE );
              return;
              }
    
          // A new node is replaced by an unflagged clone linked under the anonymous node; the
          // node in the holding area goes, so the zone list is taken for the clone.
          if (server.getPeerNodeRegistry().isNewNode( uid )) {
              PeerNodeClient pClone = ( PeerNodeClient )
                                       peerNode.getRootContainer();
              pClone.setFlags( 0 );
              pModel.linkNodes( pModel.getAnonymousNode(), pClone );
              pModel.removeNodeByType( uid );
              peerNode = pClone;
              }
    
          if (!peerNode.isExpandable()) {
              peerNode.setFlags( peerNode.getFlags() | 0x10 );
              PeerRequest pRequest =
                           server.getPeerRequests().createRequest( 4 );
              pRequest.setCallback( this );
              PeerThread pPeer = peerNode.presence.getIdleThread();
              if (pPeer == null) {
                  fail( ERROR_OFFLINE );
                  return;
                  }
              pPeer.bindService( pRequest.getUniqueId() );
              pPeer.sendObject( (Object) new PeerWrapper( 17 ));
              // Blocks until connectCallback or fail changes the status. The monitor is given up
              // while waiting, so the callback can get in.
              awaitStatusChange( RESOLVING );
              }
          else {
              setStatus( RESOLVED );
              }
          }
    
      // Else, we do not have a peer node from the tree. We create a new
      // candidate peer node, connect it and link it under the anonymous
      // node. If we fail to resolve, we can dispose of this peer node.
      // Issue a synchronous connect to the required peer node now.
      else {
          peerNode = new PeerNodeClient( pModel, toString(), uid, 16 );
          peerNode.setKnown( false );
    
          if (!peerNode.updateFromServer( server )) {
              fail( ERROR_UNABLE_TO_RESOLVE );
              return;
              }
    
          pModel.linkNodes( pModel.getAnonymousNode(), peerNode );
          // Set only after linking, so that fail unlinks the node only when this URL created it.
          createdPeer = true;
    
          PeerRequest pRequest =
                       server.getPeerRequests().createRequest( 4 );
          pRequest.setCallback( this );
          server.connectPeerSync( peerNode, 4,
                                  pRequest.getUniqueId() );
          awaitStatusChange( RESOLVING );
          }
    
      // If the peer has status now resolved, we connect to the specified zone
      // path. If not found, we fail. 
      if (getStatus() == RESOLVED) {
          zoneInfo = peerNode.session.getEntryByName( zone );
          if (zoneInfo == null) {
              fail( ERROR_ZONE_NOT_FOUND );
              return;
              }
          
          // We are good now, we can actual do the connect request now by
          // sending the new connect request and then issue the open command
          PeerNodeClient pLookup1 = ( PeerNodeClient )
                                   pModel.findNodeByType( uid );
          
          if (pLookup1 != null) {
              PeerThread pPeer = pLookup1.presence.getIdleThread();
              if (pPeer != null) {
                  pPeer.sendObject( (Object) new PeerWrapper( 31 ));
                  }
              }
          
          server.getZoneManager().openZone( peerNode.getNodeId(), zoneInfo.getId(), 
                                            zoneInfo.getName(), params );
          // COMPLETE also fires listener.onComplete from inside setStatus.
          setStatus( COMPLETE );
          }
      }
 
  /**
   * Simple formatting method for the given URL based on the input parameters.
   * This method provides a consistant implementation of a URL format which
   * will be returned by this URL class.
   */
  public String toString() {
    
      return QNEXT_PROTOCOL + PROTOCOL_SEPERATOR +
             uid + HOST_SEPERATOR + zone;
      }

  /**
   * Returns the current URL status. When the state is -1, an error has
   * occurred.
   */
  public int getStatus() {
    
      return status;
      }

  /**
   * Sets the resolving status of this URL.
   */
  private void setStatus( int pStatus ) {
    
      // The error state is final; later status changes are ignored.
      if (status == ERRORSTATE) {
          return;
          }
    
      status = pStatus;
      if (listener != null) {
        
          // Notify the listener of status changes and change to complete state
          listener.onStatusChanged( this, pStatus );
          if (pStatus == COMPLETE) {
              listener.onComplete( this );
              }
          }
      }
  
  /**
   * Returns the connect error state of the current URL. A non-zero value
   * identifies the failure.
   */
  public int getError() {
    
      return error;
      }

  /**
   * Failure method. Will set the failure state and notify the listener.
   */
  private void fail( int pError ) {
    
      // Notify listener and set failure state. Dispose of the newly created
      // peer node, if we created one.
      if (status == ERRORSTATE) {
          // Only the first failure is recorded and reported.
          return;
          }
    
      status = ERRORSTATE;
      error = pError;
      if (createdPeer) {
      
          if (peerNode.getParent() != null) {
              // Passing the node with its current parent is used to unlink the node this URL
              // created.
              server.getUserAccounts().getSelectedSession().getPeers().linkNodesWithCheck( peerNode.getParent(), peerNode );
              }
      
          createdPeer = false;
          }
    
      if (listener != null) {
          listener.onError( this, pError );
          }
      }
 
  /**
   * Returns the UID of the current URL object.
   */
  public int getUID() {
    
      return uid;
      }

  /**
   * Returns the zone path of the current URL object.
   */
  public String getZone() {
    
      return zone;
      }
  }
