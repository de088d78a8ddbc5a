/*
 * Connection test step of the proxy path. A "test" action installs a temporary default
 * Authenticator holding the entered credentials, disables the wizard controls, and starts
 * SocketTestThread. That thread resolves a probe host and connects to it through the proxy built
 * by createProxy. finishTest then restores the client's authenticator, re-enables the controls and
 * shows success or failure. Next moves to ProxyProtocolPane, and Back returns to
 * ProxySettingsPane.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;
import com.zalrelix.utility.Toolbox;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;

import qnext.client.PropertiesFile;
import qnext.client.settings.ClientSettings;
import qnext.client.network.SocketConnector;
import qnext.client.server.QNextServer;

public class TestConnectionPane extends WizardPane {

   private ConnectionWizard wizard;
   private QNextServer context;
   /**
    * This flag is set when a test starts and cleared in finishTest, so repeated "test" actions are
    * ignored while one is running.
    */
   private boolean testing = false;
   private InstanceLabel resultLabel = null;
   /**
    * Timeout handed to SocketConnector.connect for the probe connection.
    */
   private static final int SOCKET_TIMEOUT = 12000;

   public TestConnectionPane(ConnectionWizard wiz,QNextServer ctx) {
      super(wiz);
      wizard = wiz;
      context = ctx;
   }

   public void initialize() {
      parentWizard.setWizardPane("CONNECTION_WIZARD_4",this);
      parentWizard.setControlStates(true,true,true,false);
      resultLabel = (InstanceLabel)(wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("results"),InstanceLabel.class));
   }
   
   public void processBack() {
      ProxySettingsPane proxy = new ProxySettingsPane(wizard,context);
      proxy.initialize();
   }
   
   public void processNext() {
      ProxyProtocolPane protocol = new ProxyProtocolPane(wizard,context);
      protocol.initialize();
   }
   
   /**
    * Builds the proxy from the shared settings' host, port and type. Any failure yields null
    * instead of an exception, for example the InetSocketAddress constructor rejecting a null host
    * or a port outside 0..65535.
    */
   public Proxy createProxy() {
      try {
         InetSocketAddress socketProxy = new InetSocketAddress(wizard.getSettings().getHost(),wizard.getSettings().getProxyPort());
         return new Proxy(ClientSettings.proxyTypeFor(wizard.getSettings().getProxyType()),socketProxy);
      }
      catch(Throwable ex) {
         return null;
      }
   }

   private void finishTest(boolean success) {
      // restore the client's default authenticator
      Authenticator.setDefault(ClientSettings.getInstance());
      testing = false;
      updateState(true,success);
   }

   /**
    * enabled false is the running state: all four control flags off, the wizard busy so it refuses
    * to close, and the result text cleared. enabled true restores the first three flags, clears
    * busy, and shows the success or fail text. The work goes through Toolbox.invokeAndWait because
    * finishTest calls this from the worker thread.
    */
   private void updateState(final boolean enabled,final boolean success) {
      Toolbox.invokeAndWait(new Runnable() {
         public void run() {
            if (enabled == false) {
               parentWizard.setControlStates(false,false,false,false);
               wizard.setBusy(true);
               resultLabel.setText("");
            }
            else {
               wizard.setBusy(false);
               parentWizard.setControlStates(true,true,true,false);
               resultLabel.setText((success == true) ? 
                                     context.skin.findStringTableEntry("connection.wizard.manual.3.success")
                                   : context.skin.findStringTableEntry("connection.wizard.manual.3.fail"));
            }
            SkinWindow.updateSizedWindow(wizard.getSkinFrame(),true,true);
         }
      });
   }
   
   public synchronized void parseAction(InstanceQuery frame,String frameID[],int index) {
      if ((index > 2) && (frameID[2].equalsIgnoreCase("test"))) {
         if (testing == false) {
            testing = true;
            // The credentials are captured at the moment the test starts. They are passed both to
            // the default Authenticator and to the worker thread.
            PasswordAuthentication auth = new PasswordAuthentication(wizard.getSettings().getUsername(),wizard.getSettings().getPassword().toCharArray());
            Authenticator.setDefault(new ProxyAuthenticator(auth));
            // Controls are disabled before the thread starts, so the running state is shown before
            // any result can arrive.
            updateState(false,false);
            new SocketTestThread(auth).start();
         }
      }
      super.parseAction(frame,frameID,index);
   }

   /**
    * Answers every authentication request with the same fixed credentials while a test runs.
    */
   private class ProxyAuthenticator extends Authenticator {

      private PasswordAuthentication credentials;

      public ProxyAuthenticator(PasswordAuthentication c) {
         credentials = c;
      }

      public PasswordAuthentication getPasswordAuthentication() {
         return credentials;
      }

   }

   // opens a test connection through the configured proxy
   private class SocketTestThread extends Thread {

      private PasswordAuthentication credentials;

      private SocketTestThread(PasswordAuthentication pw) {
         setName("Socket Test:4 worker thread");
         credentials = pw;
      }

      public void run() {
         String hostName,status;
         int port;
         Proxy proxy = null;
         Socket socket = null;
         
         try {
            // The probe host of the settings (HOST or HOST:PORT, 443 without a port). Resolved
            // before connecting so the status text shows the address being tried; if the lookup
            // fails the test ends as failed without a connection.
            String[] probe = PropertiesFile.getProperty("probe_host", "probe.portal.example").split(":");
            // For example, "host:8080" gives port 8080. A non-numeric port throws, and the catch
            // below ends the test as failed. Segments past the second are ignored.
            port = (probe.length > 1) ? Integer.parseInt(probe[1]) : 443;
            InetAddress address = InetAddress.getByName(probe[0]);
            hostName = address.getHostAddress();
         }
         catch(Exception ex) {
            finishTest(false);
            return;
         }
         proxy = createProxy();
         try {
            status = context.skin.findStringTableEntry("connection.wizard.manual.3.status");
            status = Toolbox.replaceAll(status,"%1",hostName);
            wizard.setStatus(status);
            // The resolved address text, not the original name, is both shown in the status and
            // used to connect. The socket is closed straight away, and reaching that point counts
            // as success.
            socket = SocketConnector.connect(hostName,port,SOCKET_TIMEOUT,proxy,credentials,wizard.getSettings().getNtlmHost(),wizard.getSettings().getNtlmDomain(),true);
            socket.close();
            finishTest(true);
         }
         catch(Throwable ex) {
            finishTest(false);
         }
         finally {
            // The status line is cleared whatever the outcome of the connection attempt. An
            // earlier lookup failure returns before any status was set.
            wizard.setStatus("");
         }
      }
      
   }
   
}
