/*
 * Hosts the connection wizard dialog and the one settings object that its panes edit. show runs
 * runWizard through Toolbox.invokeAndWait, which opens ModeSelectionPane first and then shows and
 * disposes the dialog. Panes reach the shared ConnectionResults through getSettings, call
 * markFinished when a setup completes, and toggle setBusy so that processClose refuses to close
 * while work runs. If the wizard ends unfinished, configure is cleared on ClientSettings and it is
 * applied.
 */
package qnext.client.wizard;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.Wizard;
import com.zalrelix.utility.Toolbox;

import java.awt.Dimension;

import javax.swing.JFrame;

import qnext.client.settings.ClientSettings;
import qnext.client.settings.ConnectionResults;
import qnext.client.dialog.AlertDialog;
import qnext.client.server.QNextServer;

public class ConnectionWizard extends Wizard {

   private QNextServer context;
   private boolean finished = false;
   private ConnectionResults settings;
   private boolean busy = false;

   public ConnectionWizard(QNextServer ctx,JFrame frame) {
      super(ctx.skin,frame,
            ctx.skin.findStringTableEntry("connection.wizard.title"),
            new Dimension(ctx.skin.findIntegerTableEntry("PS.CONNECTION.width",420),ctx.skin.findIntegerTableEntry("PS.CONNECTION.height",350)));
      context = ctx;
      // All panes read and write this single object through getSettings, so edits made on one pane
      // are seen by the next pane.
      settings = ClientSettings.getInstance().getResultsCopy();
   }

   public boolean processClose() {
      return !busy;
   }
   
   public void setBusy(boolean state) {
      busy = state;
   }
   
   public ConnectionResults getSettings() {
      return settings;
   }

   public static boolean confirmRestart(QNextServer ctx) {
      String options[] = new String[] {
         ctx.skin.findStringTableEntry("restart"),
         ctx.skin.findStringTableEntry("cancel") };
      String message = ctx.skin.findStringTableEntry("connection.wizard.alert");
      int answer = AlertDialog.doAlert(ctx,Skin.findImage("Common.Question"),"notify",ctx.getMainFrame(),message,ctx.skin.findStringTableEntry("connection.wizard.alert.title"),options,1);
      // Returns true only when the first option, the restart label, is chosen.
      return (answer == 0);
   }

   public void markFinished() {
      finished = true;
   }

   public boolean isFinished() {
      return finished;
   }

   private void runWizard() {
      ModeSelectionPane mode = new ModeSelectionPane(this,context);
      mode.initialize();
      super.show();
      super.dispose();
      // This runs once the dialog has been shown and disposed. When no pane called markFinished,
      // configure is cleared and the client settings are applied with a null second argument.
      if (finished == false) {
         ClientSettings.getInstance().setConfigure(false);
         ClientSettings.getInstance().apply(context,null);
      }
   }

   public void show() {
      Toolbox.invokeAndWait(new Runnable() {
         public void run() {
            try {
               runWizard();
            }
            catch(Exception ex) {
               ex.printStackTrace();
            }
         }
      });
   }
   
}
