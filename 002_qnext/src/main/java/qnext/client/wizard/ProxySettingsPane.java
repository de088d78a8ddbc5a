/*
 * Proxy settings step of the manual path. initialize binds the eight skin controls by name, marks
 * the shared settings active with connection mode 2, and fills the controls from those settings.
 * saveSettings copies the controls back, and the "state" action re-evaluates which authentication
 * fields can be edited. Back saves without validation and returns to ConnectionMethodPane. Next
 * saves with validation and opens TestConnectionPane only if a proxy host was entered.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.client.settings.ConnectionResults;
import qnext.client.server.QNextServer;

public class ProxySettingsPane extends WizardPane {

   private ConnectionWizard wizard;
   private QNextServer context;
   private InstanceComboBox proxyTypeBox = null;
   private InstanceTextField proxyHostField = null;
   private InstanceTextField proxyPortField = null;
   private InstanceCheckBox authenticateCheckBox = null;
   private InstanceTextField usernameField = null;
   private InstancePassword passwordField = null;
   private InstanceTextField ntlmHostField = null;
   private InstanceTextField ntlmDomainField = null;

   public ProxySettingsPane(ConnectionWizard wiz,QNextServer ctx) {
      super(wiz);
      wizard = wiz;
      context = ctx;
   }

   public void initialize() {
      parentWizard.setWizardPane("CONNECTION_WIZARD_3",this);
      parentWizard.setControlStates(true,true,true,false);
      
      // These lookups must run before loadSettings, which dereferences every one of these fields.
      proxyTypeBox = (InstanceComboBox)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("proxy.type"),InstanceComboBox.class));
      proxyHostField = (InstanceTextField)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("proxy.host"),InstanceTextField.class));
      proxyPortField = (InstanceTextField)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("proxy.port"),InstanceTextField.class));
      authenticateCheckBox = (InstanceCheckBox)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("proxy.authenticate"),InstanceCheckBox.class));
      usernameField = (InstanceTextField)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("proxy.username"),InstanceTextField.class));
      passwordField = (InstancePassword)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("proxy.password"),InstancePassword.class));
      ntlmHostField = (InstanceTextField)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("proxy.ntlm.host"),InstanceTextField.class));
      ntlmDomainField = (InstanceTextField)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("proxy.ntlm.domain"),InstanceTextField.class));
      
      wizard.getSettings().setActive(true);
      wizard.getSettings().setConnectionMode(2);
      loadSettings();
   }
   
   private void loadSettings() {
      ConnectionResults settings = wizard.getSettings();
      
      proxyHostField.setText(settings.getHost());
      proxyPortField.setText(Integer.toString(settings.getProxyPort()));
      authenticateCheckBox.setSelected(settings.isAuthenticate());
      usernameField.setText(settings.getUsername());
      passwordField.setText(settings.getPassword());
      proxyTypeBox.setFrameItemSelected(settings.getProxyType());
      ntlmHostField.setText(settings.getNtlmHost());
      ntlmDomainField.setText(settings.getNtlmDomain());
      proxyTypeBox.requestFocusInWindow();
      updateControlStates();
   }
   
   /**
    * The username, password, NTLM host and NTLM domain fields can be edited only while the
    * authenticate box is ticked. saveSettings still writes their contents either way.
    */
   private void updateControlStates() {
      usernameField.setEnabled(authenticateCheckBox.isSelected());
      passwordField.setEnabled(authenticateCheckBox.isSelected());
      ntlmHostField.setEnabled(authenticateCheckBox.isSelected());
      ntlmDomainField.setEnabled(authenticateCheckBox.isSelected());
   }
   
   private void saveSettings(boolean validate) {
      ConnectionResults settings = wizard.getSettings();
      // The port starts from the stored value, so text that cannot be parsed leaves it unchanged.
      // Parsed values are clamped to 0..65535: for example, "70000" becomes 65535, "-5" becomes 0,
      // and "abc" keeps the previous port.
      int port = settings.getProxyPort();
      
      try {
         port = Integer.valueOf(proxyPortField.getText());
         port = Math.min(Math.max(port,0),65535);
      }
      catch(Exception ex) { }
      
      // Active is set back to true on every save, so an earlier save with an empty host does not
      // leave the settings inactive once a host is entered.
      settings.setActive(true);
      settings.setHost(proxyHostField.getText());
      settings.setProxyPort(port);
      settings.setProxyType(proxyTypeBox.getFrameItemSelected(0));
      settings.setAuthenticate(authenticateCheckBox.isSelected());
      settings.setUsername(usernameField.getText());
      settings.setPassword(new String(passwordField.getPassword()));
      settings.setNtlmHost(ntlmHostField.getText());
      settings.setNtlmDomain(ntlmDomainField.getText());
      
      // An empty host always clears the active flag, even when going Back. Only a validating save
      // also shows the error and focuses the host field. processNext relies on this flag to keep
      // the user on this page.
      if (settings.getHost().length() == 0) {
         if (validate == true) {
            wizard.setError(context.skin.findStringTableEntry("connection.wizard.manual.2.Error.1"));
            proxyHostField.requestFocusInWindow();
         }
         settings.setActive(false);
      }
   }
   
   public void processBack() {
      // Saving without validation keeps the user's edits when going back and does not report a
      // missing host.
      saveSettings(false);
      ConnectionMethodPane method = new ConnectionMethodPane(wizard,context);
      method.initialize();
   }
   
   public void processNext() {
      saveSettings(true);
      if (wizard.getSettings().isActive() == true) {
         TestConnectionPane test = new TestConnectionPane(wizard,context);
         test.initialize();
      }
   }
   
   public void parseAction(InstanceQuery frame,String frameID[],int index) {
      // A "state" action refreshes which authentication fields are enabled, and then normal
      // handling continues.
      if ((index > 2) && (frameID[2].equalsIgnoreCase("state"))) {
         updateControlStates();
      }
      super.parseAction(frame,frameID,index);
   }
   
}
