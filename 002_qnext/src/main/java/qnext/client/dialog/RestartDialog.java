/*
 * Shows a countdown before restarting the application. showRestart fills in the reason and starts
 * a one-second Swing Timer. Each tick lowers secondsLeft from 30, updates the time label and
 * restarts when the count reaches zero; an "ok" action from the skin restarts immediately.
 * restartPending is static, so after the first showRestart any later call in the process, on any
 * instance, does nothing. Hiding the dialog stops the timer and drops it.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import qnext.client.server.QNextServer;

public class RestartDialog implements ApplicationCallback {

 private QNextServer          client         = null;
 private SkinDialog           dialog         = null;
 private InstanceLabel        reasonLabel    = null;
 private InstanceLabel        timeLabel      = null;

 /**
  * Shared by all instances and never reset here, so only one restart countdown can ever begin.
  */
 private static boolean       restartPending = false;

 private Timer                timer          = null;
 /**
  * This is never reset, so it only counts down once from 30.
  */
 private int                  secondsLeft    = 30;

// RestartDialog  - construct Restart Dialog --------------------------------=

 public RestartDialog (QNextServer client) {
  this.client = client;
  try {
   buildDialog();
  } catch ( Exception e ) {
   e.printStackTrace();
  }
  // Hiding the dialog, including from restartNow, stops the timer and sets it to null.
  dialog.addSkinFrameListener (new SkinFrameAdapter() {
   public void windowHidden() {
    timer.stop();
    timer = null;
   }
  });
 }

// showRestart  - display the restart dialog --------------------------------=

 public void showRestart(String reason) {
  if ( !restartPending ) {
   restartPending = true;
   reasonLabel.setText(reason);
   dialog.autoSize();
   AbstractAction updateTimer = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
     // A tick that was already queued when the dialog was hidden sees a null timer and does
     // nothing.
     if (timer == null) return;
     if (secondsLeft > 0) {
      secondsLeft --;
      updateCountdown();
      // Once the count reaches 0 the decrement guard fails, so restartNow is not called again.
      if (secondsLeft == 0) {
       restartNow();
      }
     }
    }
   };
   timer = new Timer(1000,updateTimer);
   timer.start();
   if (dialog != null) {
    dialog.setVisible(true);
    dialog.toFront();
   }
  }
 }

// restartNow  - immediately call the restart application --------------------=

 private void restartNow() {
  // The selected session is flagged with setInstancePassword(true) before the dialog is hidden and
  // the restart is requested.
  client.getUserAccounts().getSelectedSession().setInstancePassword(true);
  dialog.setVisible(false);
  client.applicationBridge.applicationRestart();
 }

// updateCountdown  - update the remaining time label ------------------------=

 private void updateCountdown() {
  // The "%1" in the localized "restart.Time" text becomes the remaining seconds, for example 29
  // after the first tick.
  String timeString = Toolbox.replaceAll (
   client.skin.findStringTableEntry("restart.Time"),"%1",Integer.toString(secondsLeft)
  );
  timeLabel.setText(timeString);
 }

// buildDialog - build dialog (skin) ----------------------------------------=

 private void buildDialog() throws Exception {
  dialog      = new SkinDialog (client.skin,this,client.getMainFrame(),"RESTART",false,null);
  reasonLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("RESTART.reason",InstanceLabel.class,true);
  timeLabel   = (InstanceLabel) dialog.getSkinContentPane().findComponent("RESTART.time",InstanceLabel.class,true);
  // Fills in the label with the starting 30 seconds before any timer tick.
  updateCountdown();
 }

// parseAction - callback parses skin ---------------------------------------=

 public void parseAction(InstanceQuery askingComponent,String[] arguments,int argCount) {
  // An "ok" action skips the rest of the countdown.
  if ((argCount > 2) && (arguments[2].equalsIgnoreCase("ok")))
   restartNow();
 }
}
