/*
 * Edits the selected user account's link, sort and highlight flags, idle time and six status
 * messages in a skinned dialog. The constructor builds the dialog and looks up its components by
 * skin name. show() reloads the values from the account only when the dialog is not already
 * visible, so reopening it discards unsaved edits but calling show() on a visible dialog keeps
 * them. The skin calls parseAction with "ok", which writes every field back into the account,
 * re-sends the current status, writes the configuration and hides the dialog.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;

import qnext.client.server.QNextServer;
import qnext.client.user.UserAccount;

public class AccountStateDialog implements ApplicationCallback {

 /**
  * Supplies the skin, main frame, account list, status setter and configuration writer used by
  * every method below.
  */
 private QNextServer        client = null;
 private SkinDialog         dialog = null;

 // account state components

 private InstanceCheckBox   linkCheckBox = null;
 private InstanceCheckBox   sortCheckBox = null;
 private InstanceCheckBox   hilightCheckBox = null;
 private InstanceTextField  idleField = null;
 private InstanceTextField  availableField = null;
 private InstanceTextField  awayField = null;
 private InstanceTextField  naField = null;
 private InstanceTextField  dndField = null;
 private InstanceTextField  brbField = null;
 private InstanceTextField  busyField = null;

 // response buttons

 private InstanceQuery      okButton = null;

// AccountStateDialog - construct AccountStateDialog

 public AccountStateDialog(QNextServer client) {
  // If buildDialog throws before the dialog is created, the error is only printed and dialog stays
  // null, so show, hide and release do nothing.
  this.client = client;
  try {
   buildDialog();
  } catch (Exception error) {
   error.printStackTrace();
  }
 }

 public void show() {
  // The visibility check means values are read from the account only on the hidden-to-shown
  // transition.
  if (dialog != null) {
   if (!dialog.isVisible())
    loadState();
   dialog.setVisible(true);
  }
 }

 public void hide() {
  if (dialog != null)
   dialog.setVisible(false);
 }

 public void release() {
  if (dialog != null)
   dialog.dispose();
 }

 private void loadState() {
  // The account is fetched again on every load, so the dialog edits whichever session is selected
  // at that moment.
  UserAccount account = client.getUserAccounts().getSelectedSession();
  linkCheckBox.setSelected(account.isLink());
  sortCheckBox.setSelected(account.getSort());
  hilightCheckBox.setSelected(account.getHilite());
  idleField.setText(Integer.toString(account.getIdle()));
  availableField.setText(account.getStatusMessage(0));
  awayField.setText(account.getStatusMessage(1));
  naField.setText(account.getStatusMessage(2));
  dndField.setText(account.getStatusMessage(3));
  // Index 5 feeds the brb field and 4 the busy field, the same pairing saveState uses, so the
  // indexes do not follow field order.
  brbField.setText(account.getStatusMessage(5));
  busyField.setText(account.getStatusMessage(4));
  okButton.getBaseComponent().requestFocusInWindow();
 }

 private void buildDialog() throws Exception {
  dialog = new SkinDialog (client.skin,this,client.getMainFrame(),"ACCOUNT_STATE",false,null);
  // Each lookup uses an "ACCOUNT_STATE." name plus the expected class, and the result is cast to
  // that class.
  linkCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.link",InstanceCheckBox.class);
  sortCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.sort",InstanceCheckBox.class);
  hilightCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.hilight",InstanceCheckBox.class);
  idleField = (InstanceTextField) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.idle",InstanceTextField.class);
  availableField = (InstanceTextField) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.available",InstanceTextField.class);
  awayField = (InstanceTextField) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.away",InstanceTextField.class);
  naField = (InstanceTextField) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.na",InstanceTextField.class);
  dndField = (InstanceTextField) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.dnd",InstanceTextField.class);
  brbField = (InstanceTextField) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.brb",InstanceTextField.class);
  busyField = (InstanceTextField) dialog.getSkinContentPane().findComponent("ACCOUNT_STATE.busy",InstanceTextField.class);
  // The OK button is fetched as a plain InstanceQuery under the unprefixed name "ok".
  okButton = dialog.getSkinContentPane().findComponent("ok");
 }

 /**
  * Empty text stores null for that status index; non-empty text is stored only when it differs
  * from the current message. Whether or not anything changed, if the account is currently in this
  * status the status is set again through qnextApp.
  */
 private void saveField(UserAccount account,InstanceTextField field,int status) {
  String message = field.getText();
  if (message.length() == 0)
   account.setStatusMessage(status,null);
  else {
   if (!message.equals(account.getStatusMessage(status)))
    account.setStatusMessage(status,message);
  }
  if (account.getStatus() == status)
   client.qnextApp.setStatus(status);
 }

 private void saveState() {
  UserAccount account = client.getUserAccounts().getSelectedSession();
  account.setLink(linkCheckBox.isSelected());
  account.setSort(sortCheckBox.isSelected());
  account.setHilite(hilightCheckBox.isSelected());
  String idleTime = idleField.getText();
  try {
   // Text such as "abc" or "" throws NumberFormatException, which is swallowed, so the old idle
   // value stays and the remaining settings are still saved; "-5" parses and is stored.
   account.setIdle(Integer.parseInt(idleTime));
  } catch (Throwable t) {}
  saveField(account,availableField,0);
  saveField(account,awayField,1);
  saveField(account,naField,2);
  saveField(account,dndField,3);
  saveField(account,brbField,5);
  saveField(account,busyField,4);
  // The configuration is written once, after all the flags and messages have been applied.
  client.writeConfig();
 }

 public void parseAction(InstanceQuery askingComponent,String[] arguments,int argCount) {
  // arguments[2] holds the action word and the count check guards that index; any word other than
  // "ok" is ignored.
  if ((argCount > 2) && (arguments[2].equalsIgnoreCase("ok"))) {
   saveState();
   hide();
  }
 }
}
