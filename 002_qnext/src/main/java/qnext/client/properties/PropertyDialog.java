/*
 * A skinned dialog that shows one peer account's properties (ids, names, contact details, status,
 * shares, connections and proxies) and keeps them current. show records the account, blanks the
 * form through updateUi with an empty PropertyData, then calls load, which starts a
 * PropertyQueryThread unless a load is already pending. applyData takes fetched data: with
 * fullRefresh it ends the pending load and re-enables OK, and it then hands the data to
 * UpdateTask, which updateUi always runs on the event dispatch thread. A daemon RefreshThread
 * polls every two seconds and applies partial updates while the dialog is visible and idle. The
 * loading flag, changed under the dialog's monitor, keeps load from starting a second query while
 * one is pending.
 */
package qnext.client.properties;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;

import java.awt.EventQueue;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerList;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;

public class PropertyDialog implements ApplicationCallback {

   /**
    * Zero means no account is set, and RefreshThread does no polling while it is zero.
    */
   private int acctUid = 0;
   private String username = "";
   private QNextServer context;
   private SkinDialog dialog = null;
   private InstanceLabel statusLabel = null;
   private InstanceQuery okButton = null;
   /**
    * Set by load and cleared only by applyData with fullRefresh true, so polling and extra loads
    * pause until a full result arrives.
    */
   private boolean loading = false;

   private InstanceTextField uidField = null;
   private InstanceTextField userField = null;
   private InstanceTextField firstNameField = null;
   private InstanceTextField middleNameField = null;
   private InstanceTextField lastNameField = null;
   private InstanceTextField emailField = null;
   private InstanceTextField genderField = null;
   private InstanceTextField dobField = null;

   private InstanceTextField statusField = null;

   private InstanceTextField addressField = null;
   private InstanceTextField cityField = null;
   private InstanceTextField stateField = null;
   private InstanceTextField countryField = null;
   private InstanceTextField zipField = null;
   private InstanceTextField homeField = null;
   private InstanceTextField businessField = null;
   private InstanceTextField cellField = null;
   private InstanceTextField faxField = null;

   private InstanceList shareWithList = null;
   private InstanceList shareFromList = null;
   private InstanceList connectsList = null;
   private InstanceList proxyList = null;

   /**
    * True after a load started from an update action; parseAction refuses further updates while it
    * is set, and onAccountChanged clears it.
    */
   private boolean changed = false;
   private RefreshThread refreshThread = null;

   /**
    * The refresh thread starts before the controls exist, but its first pass waits two seconds and
    * it checks dialog for null. If buildControls throws, the stack trace is printed and the
    * remaining control fields stay null; show, hide and close check dialog for null before using
    * it.
    */
   public PropertyDialog(QNextServer context) {
      this.context = context;
      this.refreshThread = new RefreshThread(this);
      this.refreshThread.start();
      try {
         buildControls();
      } catch (Exception ex) {
          ex.printStackTrace();
      }
   }
   
   protected QNextServer getContext() {
      return this.context;
   }

   /**
    * The form is blanked first with data for account 0, as a full refresh without renaming, so
    * values from the previously shown peer never appear; load then runs with changed false and OK
    * disabled until the result arrives.
    */
   public void show(int acctUid, String username) {
      this.acctUid = acctUid;
      this.username = username;
      updateUi(new PropertyData(this, 0), false, true, false);
      load(false,true);
      if (dialog != null) dialog.setVisible(true);
   }

   /**
    * Synchronized with the block in applyData so loading is tested and set atomically. changed is
    * overwritten even when a load is already pending, in which case nothing else happens.
    */
   private synchronized void load(boolean changed, boolean disableOk){
      this.changed = changed;
      if (! loading) {
         loading = true;
         if (disableOk) {
            okButton.getBaseComponent().setEnabled(false);
         }
         new PropertyQueryThread(this, acctUid, changed);
      }
   }

   /**
    * Re-runs show with the current account, so the form is blanked and fully reloaded.
    */
   public void reload() {
      show(acctUid, username);
   }
   public void hide() {
      if (dialog != null) dialog.setVisible(false);
   }
   public void close() {
      if (dialog != null) dialog.dispose();
   }

   /**
    * Acts only for the account currently shown in a visible dialog, and only when the name really
    * differs; the text-only update touches nothing but the user field.
    */
   public void onAccountChanged(int accountId, String username) {
      if (dialog != null && accountId == acctUid && dialog.isVisible()) {
         if (!username.equals(this.username)) {
             changed = false;
            this.username = username;
            updateUi(null, false, false, true);
         }
      }
   }

   /**
    * Handles an action whose third token is update, ignoring case, and only while OK is enabled,
    * which is false during a load. The first such action loads with changed true; later ones show
    * a status message from the skin's string table until changed is cleared.
    */
   public void parseAction(InstanceQuery component, String line[], int startingIndex) {
      if (startingIndex > 2 && line[2].equalsIgnoreCase("update") && okButton.getBaseComponent().isEnabled()) {
         if (! changed) {
            load(true,true);
         } else {
            setStatusText(context.skin.findStringTableEntry("prop.the.information.is"));
         }
      }
   }

   protected void setStatusText(String text) {
      if (statusLabel != null) statusLabel.setText(text);
   }

   /**
    * A full refresh marks the end of a load, so OK is re-enabled unless the account id is a
    * temporary or subscriber id. Null data still ends the load but leaves the form untouched.
    */
   protected void applyData(PropertyData propertyData, boolean renameUser, boolean fullRefresh) {
      if (fullRefresh) {
         synchronized (this) {
            loading = false;
            okButton.getBaseComponent().setEnabled(!TemporaryNode.isTemporaryId(acctUid) && !SubscriberNode.isSubscriberId(acctUid));
         }
      }
      if (propertyData != null) updateUi(propertyData, renameUser, fullRefresh, false);
   }
   /**
    * On the event dispatch thread the task runs directly; otherwise invokeAndWait blocks the
    * caller until it has run. Any exception from the task or from the wait is discarded.
    */
   private void updateUi(PropertyData propertyData, boolean renameUser, boolean fullRefresh, boolean basicUpdateOnly){
      try {
         UpdateTask updateTask = new UpdateTask(propertyData, renameUser, fullRefresh, basicUpdateOnly);
         if (EventQueue.isDispatchThread()) {
           updateTask.run();
         } else {
           EventQueue.invokeAndWait(updateTask);
         }
      } catch (Exception ex){
      }
   }


   /**
    * Every control is looked up by name in the skin's content pane and cast. A component of
    * another type throws ClassCastException, which propagates to the constructor's catch.
    */
   private void buildControls() throws Exception {
      dialog = new SkinDialog(context.skin, this, null, "PEER_PROPERTIES", false, null);
      statusLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("Status", InstanceLabel.class, true);
      okButton = dialog.getSkinContentPane().findComponent("ok", true);

      uidField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.uid", InstanceTextField.class, true);
      userField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.user", InstanceTextField.class, true);
      firstNameField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.firstname", InstanceTextField.class, true);
      middleNameField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.middlename", InstanceTextField.class, true);
      lastNameField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.lastname", InstanceTextField.class, true);
      emailField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.email", InstanceTextField.class, true);
      genderField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.gender", InstanceTextField.class, true);
      dobField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.dob", InstanceTextField.class, true);

      statusField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.userstate", InstanceTextField.class, true);

      addressField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.address", InstanceTextField.class, true);
      cityField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.city", InstanceTextField.class, true);
      stateField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.state", InstanceTextField.class, true);
      countryField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.country", InstanceTextField.class, true);
      zipField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.zip", InstanceTextField.class, true);
      homeField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.home", InstanceTextField.class, true);
      businessField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.business", InstanceTextField.class, true);
      cellField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.cell", InstanceTextField.class, true);
      faxField = (InstanceTextField) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.fax", InstanceTextField.class, true);

      shareWithList = (InstanceList) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.shares", InstanceList.class, true);
      shareFromList = (InstanceList) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.shared", InstanceList.class, true);
      connectsList = (InstanceList) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.connections", InstanceList.class, true);
      proxyList = (InstanceList) dialog.getSkinContentPane().findComponent("PEER_PROPERTIES.proxy", InstanceList.class, true);

   }






   // Polls the peer's data every two seconds while the dialog is shown and idle.
   private class RefreshThread extends Thread {
      /**
       * Guarded by this thread's own monitor; requestStop sets it and calls notifyAll so a pending
       * wait ends at once.
       */
      private boolean stopped = false;
      private PropertyDialog owner;

      public RefreshThread(PropertyDialog owner) {
         super(context.utilityThreads, "Property Refresh");
         this.owner = owner;
         setDaemon(true);
      }
      public synchronized void requestStop() {
         stopped = true;
         notifyAll();
      }

      /**
       * Synchronized on the thread object so that wait and requestStop's notifyAll can work; wait
       * releases that monitor. Each pass waits up to 2000 ms, then polls if an account is set, the
       * dialog is visible and no load is pending. After requestStop, the condition is still
       * checked once more before the loop exits. Polls pass fullRefresh false, so they never touch
       * loading or OK and only refresh the status and lists.
       */
      public synchronized void run() {
         while (! stopped) {
            try {wait(2000l);} catch (InterruptedException ex) {}
            if (acctUid != 0 && dialog != null && dialog.isVisible() && ! loading) {
               PropertyData propertyData = new PropertyData(owner, acctUid);
               propertyData.refresh();
               applyData(propertyData, false, false);
            }
         }
      }
   }

   /**
    * Applies one PropertyData to the controls in one of three modes: text only, full refresh, or
    * partial, where only the status and lists change.
    */
   private class UpdateTask implements Runnable {
      private PropertyData propertyData;
      private boolean renameUser;
      private boolean fullRefresh;
      private boolean textOnly;

      public UpdateTask(PropertyData propertyData, boolean renameUser, boolean fullRefresh, boolean textOnly) {
         this.propertyData = propertyData;
         this.renameUser = renameUser;
         this.fullRefresh = fullRefresh;
         this.textOnly = textOnly;
      }
      /**
       * In text-only mode the user field gets the dialog's username, and propertyData, which may
       * be null here, is never read.
       */
      public void run() {

         if (textOnly) {
            userField.setText(username);

         } else {

            if (fullRefresh) {
               // Looks the peer up in the selected session's peer tree by account id; a null
               // result only skips the tree rename.
               ClientTreeNode node = context.getUserAccounts().getSelectedSession().getPeers().findNodeByType(propertyData.acctUID);

               // With renameUser the fetched name becomes the dialog's username and is pushed into
               // the contact tree, if it differs there, and into the ban list entry. Otherwise
               // subscriber ids show the fetched name and every other id keeps the name passed to
               // show.
               if (renameUser) {
                  username = propertyData.username;

                  if (node != null && ! node.getName().equals(propertyData.username)) {
                     context.qnextApp.getUserTree().renameContact(node, propertyData.username);
                  }

                  PeerList.Peer peerNode = context.getUserAccounts().getSelectedSession().getBanList().findPeerById(propertyData.acctUID);
                  if (peerNode != null) {
                     peerNode.setName(propertyData.username);
                  }
                  userField.setText(propertyData.username);

               } else if (SubscriberNode.isSubscriberId(propertyData.acctUID)) {
                  userField.setText(propertyData.username);

               } else {
                  userField.setText(username);
               }

               // Subscriber and temporary ids show a blank uid instead of the fetched one.
               if (SubscriberNode.isSubscriberId(propertyData.acctUID)) {
                  uidField.setText("");
               } else if (TemporaryNode.isTemporaryId(propertyData.acctUID)) {
                  uidField.setText("");
               } else {
                  uidField.setText(propertyData.uid);
               }

               firstNameField.setText(propertyData.firstname);
               middleNameField.setText(propertyData.middlename);
               lastNameField.setText(propertyData.lastname);
               emailField.setText(propertyData.email);
               genderField.setText(propertyData.gender);
               dobField.setText(propertyData.dob);

               addressField.setText(propertyData.address);
               cityField.setText(propertyData.city);
               stateField.setText(propertyData.state);
               countryField.setText(propertyData.country);
               zipField.setText(propertyData.zip);
               homeField.setText(propertyData.home);
               businessField.setText(propertyData.business);
               cellField.setText(propertyData.cell);
               faxField.setText(propertyData.fax);
            }
            // During polling the status text is reset only when it has changed, which avoids
            // rewriting an identical value every two seconds; a full refresh always writes it. The
            // fetched status must not be null.
            if (!propertyData.status.equals(statusField.getText()) || fullRefresh) {
               statusField.setText(propertyData.status);
            }

            // Each list keeps its selection across a data swap by restoring the old index if it
            // still fits. Example: index 2 is restored in a new list of 5 items, but not in a list
            // of 2, since 2 is not less than 2.
            int selectedShareFrom = shareFromList.getSelectedIndex();
            shareFromList.setListData(propertyData.shareFrom.toArray());
            if (selectedShareFrom >= 0 && selectedShareFrom < shareFromList.getModel().getSize()){
               shareFromList.setSelectedIndex(selectedShareFrom);
            }

            int selectedShareWith = shareWithList.getSelectedIndex();
            shareWithList.setListData(propertyData.shareWith.toArray());
            if (selectedShareWith >= 0 && selectedShareWith < shareWithList.getModel().getSize()){
               shareWithList.setSelectedIndex(selectedShareWith);
            }

            int selectedConnects = connectsList.getSelectedIndex();
            // Unlike the two share collections above, which are converted with toArray, the
            // connects and proxy data are passed to setListData as they are.
            connectsList.setListData(propertyData.connects);
            if (selectedConnects >= 0 && selectedConnects < connectsList.getModel().getSize()){
               connectsList.setSelectedIndex(selectedConnects);
            }

            int selectedProxy = proxyList.getSelectedIndex();
            proxyList.setListData(propertyData.proxy);
            if (selectedProxy >= 0 && selectedProxy < proxyList.getModel().getSize()){
               proxyList.setSelectedIndex(selectedProxy);
            }
         }
      }
   }

}
