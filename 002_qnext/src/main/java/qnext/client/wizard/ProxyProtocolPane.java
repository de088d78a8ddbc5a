/*
 * One step of the connection wizard. initialize registers the pane, forces HTTP mode and outgoing
 * mode 2 in the wizard's settings, locks the HTTP box and TCP field, and fills the UDP field.
 * processNext moves on to the mask step only when the UDP port passes the check; processBack
 * returns to the connection test step.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.client.server.QNextServer;

/**
 * Wizard step after a working proxy: through a proxy, peer links go out on the web port only and
 * no peer can connect in, so HTTP mode is fixed and only the UDP port is asked for.
 */
public class ProxyProtocolPane extends WizardPane
{
	private ConnectionWizard wizard;
	private QNextServer context;
	/**
	 * Kept from initialize for saveUdpPort, so initialize must run first.
	 */
	private InstanceTextField udpField = null;

	public ProxyProtocolPane(ConnectionWizard wizard, QNextServer context)
	{
		super(wizard);
		this.wizard = wizard;
		this.context = context;
	}

	public void initialize()
	{
		parentWizard.setWizardPane("CONNECTION_WIZARD_6", this);
		parentWizard.setControlStates(true, true, true, false);
		wizard.getSettings().setHttpMode(true);
		wizard.getSettings().setOutgoing(2);
		// Each control is looked up in the skin and may be missing, which is why each one is
		// null-checked before use.
		InstanceCheckBox httpCheckBox = (InstanceCheckBox)wizard.getSkinFrame().getSkinContentPane().findComponent(
			Wizard.convertComponentForChild("http"), InstanceCheckBox.class);
		InstanceTextField tcpField = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
			Wizard.convertComponentForChild("tcp"), InstanceTextField.class);
		udpField = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
			Wizard.convertComponentForChild("udp"), InstanceTextField.class);
		if (httpCheckBox != null)
		{
			httpCheckBox.setSelected(true);
			httpCheckBox.setEnabled(false);
		}
		if (tcpField != null)
		{
			tcpField.setText("443, 80");
			tcpField.setEnabled(false);
		}
		// If the UDP field is missing, the later parse throws and saveUdpPort reports it as the
		// same input error.
		if (udpField != null) udpField.setText("" + wizard.getSettings().getUdpPort());
	}

	private boolean saveUdpPort()
	{
		try
		{
			int port = Integer.parseInt(udpField.getText().trim());
			// Refuses 80 and 443, the two ports the locked TCP field shows. "8080" is saved, while
			// "443", "0" or "abc" raise the error and keep this pane.
			if (port < 1 || port > 65535 || port == 443 || port == 80) throw new NumberFormatException();
			wizard.getSettings().setUdpPort(port);
			return true;
		}
		catch (Exception e)
		{
			// Any failure, a blank field included, shows the string table error and returns false,
			// so processNext stays on this step.
			wizard.setError(context.skin.findStringTableEntry("connection.wizard.manual.5.Error.1"));
			return false;
		}
	}

	public void processBack()
	{
		new TestConnectionPane(wizard, context).initialize();
	}

	public void processNext()
	{
		if (saveUdpPort()) new MaskPane(wizard, context).initialize();
	}
}
