/*
 * Information page of the wizard that shows a header and help text and has no navigation logic of
 * its own. showMessage installs the CONNECTION_WIZARD_INFO layout, fills its two labels, clears
 * the status line and resizes the window. Next, Back, Finish and every action are then forwarded
 * to the pane given as previous, so that pane decides what happens.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.client.server.QNextServer;

public class ResultPane extends WizardPane {

   private ConnectionWizard wizard;
   private QNextServer context;
   private WizardPane previousPane;
   private InstanceLabel headerLabel = null;
   private InstanceLabel helpLabel = null;

   public ResultPane(ConnectionWizard wiz,QNextServer ctx,WizardPane prev) {
      super(wiz);
      wizard = wiz;
      context = ctx;
      previousPane = prev;
   }

   /**
    * The labels are looked up only here, so the text must be set through showMessage after
    * construction.
    */
   public void showMessage(String header,String help) {
      parentWizard.setWizardPane("CONNECTION_WIZARD_INFO",this);
      headerLabel = (InstanceLabel)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("header"),InstanceLabel.class));
      helpLabel = (InstanceLabel)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("help"),InstanceLabel.class));
      headerLabel.setText(header);
      helpLabel.setText(help);
      wizard.setStatus("");
      SkinWindow.updateSizedWindow(wizard.getSkinFrame(),true,true);
   }
   
   public void processNext() {
      if (previousPane != null) {
         previousPane.processNext();
      }
   }

   public void processBack() {
      if (previousPane != null) {
         previousPane.processBack();
      }
   }

   public void processFinish() {
      if (previousPane != null) {
         previousPane.processFinish();
      }
   }

   public void parseAction(InstanceQuery frame,String frameID[],int index) {
      // With a null previous pane every action is ignored. super.parseAction is not called here.
      if (previousPane != null) {
         previousPane.parseAction(frame,frameID,index);
      }
   }
   
}
