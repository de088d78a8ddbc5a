/*
 * First wizard step, offering automatic or manual connection setup. An "automatic" action runs
 * AutomaticConnectionDialog and marks the wizard finished unless the analysis was cancelled. It
 * then shows the outcome on a ResultPane whose buttons are forwarded back to this pane. A "manual"
 * action moves to ConnectionMethodPane. Finish hides the wizard, and Back rebuilds this same step.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.WizardPane;
import com.zalrelix.utility.Toolbox;

import qnext.client.settings.ConnectionResults;
import qnext.client.server.QNextServer;

public class ModeSelectionPane extends WizardPane {

   private ConnectionWizard wizard;
   private QNextServer context;

   public ModeSelectionPane(ConnectionWizard wiz,QNextServer ctx) {
      super(wiz);
      wizard = wiz;
      context = ctx;
   }

   public void initialize() {
      parentWizard.setWizardPane("CONNECTION_WIZARD_1",this);
      parentWizard.setControlStates(true,false,false,false);
   }

   public void processFinish() {
      wizard.hide();
   }

   public void processBack() {
      ModeSelectionPane mode = new ModeSelectionPane(wizard,context);
      mode.initialize();
   }
   
   /**
    * Builds the text for the result page. A cancelled analysis gets the error header and text,
    * with the first two control flags on. Otherwise the help template's placeholders %1 to %4 are
    * filled, and only the fourth control flag is left on. Because this pane is passed as the
    * ResultPane's previous pane, its processFinish and processBack handle that page's buttons.
    */
   private void showAutomaticResults(AutomaticConnectionDialog dialog) {
      ConnectionResults results = dialog.getResults();
      String header,help;
      
      if (dialog.isCancelled()) {
         header = context.skin.findStringTableEntry("connection.wizard.auto.error.header");
         help = context.skin.findStringTableEntry("connection.wizard.auto.error.text");
         parentWizard.setControlStates(true,true,false,false);
      }
      else {
         header = context.skin.findStringTableEntry("connection.wizard.auto.results.header");
         help = context.skin.findStringTableEntry("connection.wizard.auto.results.help");
         // Example of the placeholder choices: UPnP enabled on the dialog, getUpnp() returning 3,
         // outgoing 0 and listening true gives upnp.3, out.1, inc.1 and notes.1. With listening
         // false and getUpnp() returning 2, the incoming text becomes inc.2 and the notes become
         // notes.2.
         help = Toolbox.replaceAll(help,"%1",dialog.isUpnpEnabled() ? ((results.getUpnp() == 2) ? context.skin.findStringTableEntry("connection.wizard.auto.results.upnp.1")
                                                                                                : context.skin.findStringTableEntry("connection.wizard.auto.results.upnp.3"))
                                                                                                : context.skin.findStringTableEntry("connection.wizard.auto.results.upnp.2"));
         help = Toolbox.replaceAll(help,"%2",(results.getOutgoing() == 0) ? context.skin.findStringTableEntry("connection.wizard.auto.results.out.1")
                                                                                                        : context.skin.findStringTableEntry("connection.wizard.auto.results.out.2"));
         help = Toolbox.replaceAll(help,"%3",dialog.isListening() ? context.skin.findStringTableEntry("connection.wizard.auto.results.inc.1")
                                                                       : ((results.getUpnp() == 2) ? context.skin.findStringTableEntry("connection.wizard.auto.results.inc.2")
                                                                                                       : context.skin.findStringTableEntry("connection.wizard.auto.results.inc.3")));
         help = Toolbox.replaceAll(help,"%4",dialog.isListening() ? context.skin.findStringTableEntry("connection.wizard.auto.results.notes.1")
                                                                       : context.skin.findStringTableEntry("connection.wizard.auto.results.notes.2"));
         parentWizard.setControlStates(false,false,false,true);
      }
      
      ResultPane resultPane = new ResultPane(wizard,context,this);
      resultPane.showMessage(header,help);
      
   }
   
   public void parseAction(InstanceQuery frame,String frameID[],int index) {
      if (index > 2) {
         if (frameID[2].equalsIgnoreCase("automatic")) {
            AutomaticConnectionDialog dialog = new AutomaticConnectionDialog(context,wizard.getSkinFrame().getFrame());
            dialog.showAndAnalyze();
            // The wizard counts as finished only when the analysis was not cancelled. In that case
            // runWizard skips its setConfigure(false) and apply step when the dialog closes.
            if (dialog.isCancelled() == false) {
               wizard.markFinished();
            }
            showAutomaticResults(dialog);
         }
         else if (frameID[2].equalsIgnoreCase("manual")) {
            ConnectionMethodPane method = new ConnectionMethodPane(wizard,context);
            method.initialize();
         }
      }
      super.parseAction(frame,frameID,index);
   }

}
