/*
 * Second step of the connection wizard, where the user picks a direct or a proxied connection.
 * Showing it resets the shared settings' outgoing value to 0. A "direct" action moves on to
 * ProtocolPane, a "proxy" action moves on to ProxySettingsPane, and Back returns to a fresh
 * ModeSelectionPane.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.WizardPane;

import qnext.client.server.QNextServer;

public class ConnectionMethodPane extends WizardPane {

   private ConnectionWizard wizard;
   private QNextServer context;

   public ConnectionMethodPane(ConnectionWizard wiz,QNextServer ctx) {
      super(wiz);
      wizard = wiz;
      context = ctx;
   }

   public void initialize() {
      parentWizard.setWizardPane("CONNECTION_WIZARD_2",this);
      parentWizard.setControlStates(true,true,false,false);
      wizard.getSettings().setOutgoing(0);
   }
   
   public void processBack() {
      ModeSelectionPane mode = new ModeSelectionPane(wizard,context);
      mode.initialize();
   }
   
   public void parseAction(InstanceQuery frame,String frameID[],int index) {
      // The third action segment is read only when index exceeds 2, and every action still reaches
      // super.parseAction afterwards.
      if (index > 2) {
         if (frameID[2].equalsIgnoreCase("direct")) {
            ProtocolPane protocol = new ProtocolPane(wizard,context);
            protocol.initialize();
         }
         else if (frameID[2].equalsIgnoreCase("proxy")) {
            ProxySettingsPane proxy = new ProxySettingsPane(wizard,context);
            proxy.initialize();
         }
      }
      super.parseAction(frame,frameID,index);
   }
   
}
