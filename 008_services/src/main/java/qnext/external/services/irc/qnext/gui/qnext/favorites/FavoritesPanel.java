/*
 * Runs the favorites page: it builds a FavouritesPanel view, installs the combo box and list
 * models and listeners, and keeps a list of FavoriteEntry objects that are added, edited and
 * removed through a lazily built FavouritesEditDialog. Selecting a row copies it into the channel
 * combo box, and a double-click fires a Join or Apply skin action depending on joinMode.
 * onActivate turns the dialog's values into an entry, appended when editedEntry is null and
 * swapped in place otherwise. Registered FavoritesListener objects receive either a channel name
 * or a command object.
 */
package qnext.external.services.irc.qnext.gui.qnext.favorites;

import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.SortedComboBoxModel;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.favourites.edit.FavouritesEditDialog;
import qnext.external.services.irc.qnext.gui.qnext.chat.FavouritesSkin;
import qnext.external.services.irc.qnext.gui.qnext.options.FavoritesActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.options.FavouritesPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.ListSkin;
import qnext.services.api.SkinAPI;

public class FavoritesPanel extends AbstractIrcConfigPanel
        implements FavoritesActions, SkinStateListener {

   /**
    * These select the callback in notifyListeners: onChannel for COMMAND_STRING, onCommand for
    * COMMAND_OBJECT.
    */
   private static final int COMMAND_STRING = 0;
   private static final int COMMAND_OBJECT = 1;

   private LinkedList listeners;

   /**
    * Picks Join over Apply on double-click and makes checkActive notify listeners even when
    * updates are not suspended.
    */
   private boolean joinMode = false;

   /**
    * Networks handed to the dialog only when ensureEditor first creates it; setting the store
    * later does not reach an existing dialog.
    */
   private IrcServerList store;
   private InstanceList list;
   private SortedComboBoxModel favoritesModel;

   private FavouritesEditDialog editor;
   /**
    * Set only by addPreset; tells onActivate to refresh the status, keeping the selection, after
    * the next save.
    */
   private boolean showAfterSave = false;
   /**
    * The entry being edited; null means the next save appends a new entry.
    */
   private FavoriteEntry editedEntry;

   private MouseAdapter mouseListener;
   private ListSelectionListener selectionListener;

   public FavoritesPanel( SkinAPI api ) {
      super( api );

      view = new FavouritesPanel();
      model = view.getContext();

      model.setSkinApi( api );
      ApplicationActionHandler handler = new FavoritesActionHandler();

      handler.setOwner( this );
      model.setCallback( handler );

      listeners = new LinkedList();
   }

   public void setJoinMode( boolean mode ) {
      this.joinMode = mode;
   }

   @Override
   public void initializeView() throws Exception {
      super.initializeView();

      final FavouritesPanel panel = (FavouritesPanel) view;

      // The channel combo model ignores null and items it already holds, so re-adding an entry or
      // a channel leaves one copy.
      panel.getChannelComboBox().setModel( new SortedComboBoxModel() {
            @Override
            public void addElement( Object item ) {
               if ( null == item || items.contains( item ) ) {
                  return;
               }

               super.addElement( item );
            }
      });

      list = panel.getFavouriteChannelsList();

      mouseListener = new MouseAdapter() {

         @Override
         public void mouseClicked( MouseEvent e ) {
            if ( e.getClickCount() == 2 ) {
               // The list is cast to InstanceQuery for the skin action, so the view's list must
               // implement it.
               new ConnectAction().execute( (InstanceQuery) list );
            }
         }
      };

      selectionListener = new ListSelectionListener () {

         public void valueChanged( ListSelectionEvent e ) {
            if ( false == e.getValueIsAdjusting() ) {
               boolean hasSelection = ( null != list.getSelectedValue() );
               panel.setListItemSelected( hasSelection );

               // A non-editable JComboBox ignores setSelectedItem for an object not in its model.
               // The box is made editable for the call, so the chosen entry shows even when it is
               // not a combo item, then it is locked again.
               if ( hasSelection ) {
                  panel.getChannelComboBox().setEditable( true );
                  panel.getChannelComboBox().setSelectedItem( list.getSelectedValue() );
                  panel.getChannelComboBox().setEditable( false );
                  panel.getChannelComboBox().repaint();
               }
            }
         }
      };

      // This model first removes an equal item, so adding an entry whose channel matches an
      // existing one replaces it: saving "#java" twice leaves one row with the latest values.
      favoritesModel = new SortedComboBoxModel() {
         @Override
         public void addElement( Object item ) {
            if ( items.contains( item ) ) {
               removeElement( item );
            }
            super.addElement( item );
         }
      };

      list.setModel( favoritesModel );
      list.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

      list.getSelectionModel().addListSelectionListener( selectionListener );
      list.addMouseListener( mouseListener );
   }

   @Override
   public void dispose() {
      // Listener removal and dialog disposal are queued through ComponentLayout.invokeLater, while
      // super.dispose is called directly after the hand-off.
      ComponentLayout.invokeLater( new Runnable () {

         public void run() {
            list.getSelectionModel().removeListSelectionListener( selectionListener );
            list.removeMouseListener( mouseListener );

            if ( null != editor ) {
               editor.dispose();
            }
         }
      });

      super.dispose();
   }

   @Override
   public String getIntroText() {
      // Each intro-text request refreshes without keeping the selection, so the first row is
      // reselected.
      refreshState( false );
      return super.getIntroText();
   }

   /**
    * With preserveSelection false and a non-empty model, the first row is selected and the list
    * asks for focus; with true, only updateStatus runs.
    */
   public void refreshState( boolean preserveSelection ) {
      updateStatus( preserveSelection );
      if ( false == preserveSelection && false == favoritesModel.isEmpty() ) {
         list.setSelectedIndex( 0 );
         list.requestFocus();
      }
   }

   @Override
   public void checkActive() throws IllegalStateException {
      super.checkActive();
      // Once super.checkActive passes, listeners get the combo box's selected item as a command
      // only in join mode or while updates are suspended; otherwise nothing is sent.
      if ( false == joinMode && false == isUpdatesSuspended() ) {
         return;
      }
      notifyListeners( COMMAND_OBJECT, ( (FavouritesPanel) view ).getChannelComboBox().getSelectedItem() );
   }

   /**
    * Null is ignored; a listener added twice is notified twice.
    */
   public void addListener( FavoritesListener listener ) {
      if ( listener != null ) {
         listeners.add( listener );
      }
   }

   public void removeListener( FavoritesListener listener ) {
      if ( listener != null ) {
         listeners.remove( listener );
      }
   }

   //
   // Custom methods
   //
   public void setStore( IrcServerList store ) {
      this.store = store;
   }

   /**
    * Reads the dialog's fields into a new entry. An empty channel stores nothing, but it still
    * clears editedEntry and runs a pending showAfterSave refresh.
    */
   public void onActivate() {
      FavoriteEntry newEntry = new FavoriteEntry();

      String channel = editor.getChannel();
      if ( channel.length() > 0 ) {
         // prefix the channel with '#' if it has none
         if ( '#' != channel.charAt( 0 ) ) {
            channel = '#' + channel;
         }

         newEntry.setChannel( channel );
         newEntry.setDescription( editor.getDescription() );
         // The entry keeps the password as its locale value and the server's host as its server.
         newEntry.setLocale( editor.getPassword() );
         newEntry.setNetwork( editor.getNetwork() );
         newEntry.setServer( editor.getServerName() );
         newEntry.setAutoConnect( editor.isAutoConnect() );

         // add new or modify existing
         if ( null == editedEntry ) {
            favoritesModel.addElement( newEntry );
         }
         else {
            // The new object takes the old entry's slot; the combo box then drops its matching
            // item and adds and selects the new one, so the box shows the edited values.
            int index = favoritesModel.getIndexOf( editedEntry );
            favoritesModel.setItemAt( index, newEntry );

            ( (FavouritesPanel) view ).getChannelComboBox().removeItem( newEntry );
            ( (FavouritesPanel) view ).getChannelComboBox().addItem( newEntry );
            ( (FavouritesPanel) view ).getChannelComboBox().setSelectedItem( newEntry );
         }
      }

      editedEntry = null;
      if ( showAfterSave ) {
         updateStatus( true );
         showAfterSave = false;
      }
   }

   public void onDeactivate() {
      editedEntry = null;
   }

   /**
    * Opens the dialog prefilled for a new favorite. The network argument is stored as the entry's
    * server, and the channel gets its '#' prefix only when onActivate saves it.
    */
   public  void addPreset( String channel, String desc, String network ) {
         ensureEditor();
         updateStatus( false );
         editedEntry = null;
         showAfterSave = true;

         FavoriteEntry preset = new FavoriteEntry();
         preset.setChannel( channel );
         preset.setDescription( desc );
         preset.setServer( network );
               
         editor.populate( preset );
   }

   /**
    * Assumes configuration is a FavoritesEditor; any other type fails the cast.
    */
   public void addChannelName( String channel ) {
      ( (FavoritesEditor) configuration ).addChannel( channel );
   }

   //-----------------------------------------------------------------------------------------
   // Action methods
   //-----------------------------------------------------------------------------------------
   private void ensureEditor() {
      // Builds the dialog once, with this panel as owner, and reuses it for add, edit and preset.
      if ( null == editor ) {
         editor = new FavouritesEditDialog( api, (SkinDialog) model.getDialog(), FavoritesPanel.this );
         if ( store != null ) {
            editor.setNetworks( store );
         }
      }
   }

   public void addFavorite() {
      ensureEditor();
      editedEntry = null;

      editor.loadDefaults();
   }

   /**
    * With no row selected, editedEntry stays null and the dialog is not filled, so a later save
    * appends instead of replacing.
    */
   public void editFavorite() {
      ensureEditor();
      editedEntry = (FavoriteEntry) list.getSelectedValue();
            
      if ( editedEntry != null ) {
         editor.populate( editedEntry );
      }
   }

   /**
    * The combo box selection is cleared even when rows remain, since the selection listener had
    * copied the removed row into it.
    */
   public void removeFavorite() {
      Object entry = list.getSelectedValue();
      favoritesModel.removeElement( entry );

      if ( favoritesModel.isEmpty() ) {
         ( (FavouritesPanel) view ).setListItemSelected( false );
      }

      ( (FavouritesPanel) view ).getChannelComboBox().setSelectedIndex( -1 );
   }

   /**
    * Sends the selected row's channel through onChannel. With no selection the data is null, and
    * notifyListeners drops it for COMMAND_STRING.
    */
   public void notifySelected() {
      FavoriteEntry entry = (FavoriteEntry) list.getSelectedValue();

      String channel = null;
      if ( entry != null ) {
         channel = entry.getChannel();
      }
        
      notifyListeners( COMMAND_STRING, channel );
   }

   /**
    * An unknown type logs an error once per listener, and with no listeners nothing is logged.
    */
   private void notifyListeners( int type, Object data ) {
      if ( listeners.isEmpty() ) {
         return;
      }

      for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
         FavoritesListener listener = (FavoritesListener) i.next();

         switch( type ) {
            case COMMAND_STRING : if ( data instanceof String) listener.onChannel( (String) data ); break;
            case COMMAND_OBJECT : listener.onCommand( data ); break;
            default : DebugLog.log( "KIRCFavoritesGui.notifyCommand is not a valid one", DebugLog.LogLevel.ERROR, true );
         }
      }
   }

   //===========================================================================================
   // Inner classes
   //===========================================================================================
   public interface FavoritesListener {
      public void onChannel( String channel );
      public void onCommand( Object command );
   }

   /**
    * Builds an "application:<name>:<action>" string from a skin name plus Join or Apply, chosen by
    * joinMode at execute time, and passes it with the query to the skin frame. The names are read
    * each time an instance is created, which happens on every double-click.
    */
   private class ConnectAction {

      final String applyId = ListSkin.getInstance2().getName();
      static final String APPLY_ACTION = "Apply";

      final String joinId = FavouritesSkin.getInstance().getName();
      static final String JOIN_ACTION = "Join";

      public void execute( InstanceQuery query ) {
         String action;

         if ( joinMode ) {
            action =  "application" + ":" + joinId + ":" + JOIN_ACTION;
         }
         else {
            action =  "application" + ":" + applyId + ":" + APPLY_ACTION;
         }

         model.getSkinFrame().performAction( query, action );
      }
   }
}
