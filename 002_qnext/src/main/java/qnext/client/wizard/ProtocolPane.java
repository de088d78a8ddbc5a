/*
 * Wizard step for choosing HTTP mode and the TCP and UDP port numbers. initialize loads the fields
 * from the wizard settings and switches the settings to manual configuration. Toggling the HTTP
 * check box swaps the TCP field between the user's port and a fixed display of the HTTP ports.
 * validateAndSave checks ranges and conflicts and writes the values back. Next proceeds only when
 * that succeeds, while back saves what it can and returns to the connection-method step.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.client.server.QNextServer;

public class ProtocolPane extends WizardPane	{
	private ConnectionWizard wizard;
	private QNextServer client;
	private InstanceTextField tcpField = null;
	private InstanceTextField udpField = null;
	private InstanceCheckBox httpCheckBox = null;
	/**
	 * Holds the TCP field text while HTTP mode replaces it with the fixed port list, so unchecking
	 * the box restores what the user typed.
	 */
	private String savedTcpPort = "";

	public ProtocolPane(ConnectionWizard wizard, QNextServer client)	{
		super(wizard);
		this.wizard = wizard;
		this.client = client;
	}

	public void initialize()	{
		owner.setWizardPane("CONNECTION_WIZARD_6", this);
		owner.setControlStates(true, true, true, false);
		httpCheckBox = (InstanceCheckBox)wizard.getSkinFrame().getSkinContentPane().findComponent(
			Wizard.convertComponentForChild("http"),
			(instanceCheckBoxClass == null)
				? (instanceCheckBoxClass = loadClass("com.zalrelix.skin.InstanceCheckBox"))
				: instanceCheckBoxClass);
		tcpField = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
			Wizard.convertComponentForChild("tcp"),
			(instanceTextFieldClass == null)
				? (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField"))
				: instanceTextFieldClass);
		udpField = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
			Wizard.convertComponentForChild("udp"),
			(instanceTextFieldClass == null)
				? (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField"))
				: instanceTextFieldClass);
		httpCheckBox.setSelected(wizard.getSettings().isHttpMode());
		tcpField.setText("" + wizard.getSettings().getTcpPort());
		udpField.setText("" + wizard.getSettings().getUdpPort());

		// Entering this step sets the settings to non-automatic with method 0.
		wizard.getSettings().setAutomatic(false);
		wizard.getSettings().setMethod(0);

		savedTcpPort = tcpField.getText();
		updateTcpField();
	}

	private void updateTcpField()	{
		// In HTTP mode the field is disabled and shows "443, 80". That text is not parsed, because
		// validation skips the TCP field in HTTP mode.
		tcpField.setEnabled(!httpCheckBox.isSelected());
		if (httpCheckBox.isSelected())	{
			savedTcpPort = tcpField.getText();
			tcpField.setText("443, 80");
		}
		else
			tcpField.setText(savedTcpPort);
	}

	public void parseAction(InstanceQuery query,
		String[] parts,
		int index)	{
		// A "state" action reapplies the check box state to the TCP field; index is checked before
		// parts[2] is read.
		if (index > 2 && parts[2].equalsIgnoreCase("state"))
			updateTcpField();
		super.parseAction(query, parts, index);
	}


	private boolean validateAndSave()	{
		boolean isHttp;
		try	{
			isHttp = httpCheckBox.isSelected();
			// HTTP mode is stored before any check, so it is kept even when later validation
			// fails.
			wizard.getSettings().setHttpMode(isHttp);
			if (isHttp == false)	{
				// Non-numeric text throws and lands in the catch, which gives the same error as an
				// out-of-range port such as 0 or 70000.
				int port = Integer.parseInt(tcpField.getText());
				if (port < 1 || port > 65535)	{
					wizard.setError(client.skin.findStringTableEntry("connection.wizard.manual.5.Error.1"));
					return false;
				}
				wizard.getSettings().setTcpPort(port);
			}
		} catch (Exception ex)	{
			wizard.setError(client.skin.findStringTableEntry("connection.wizard.manual.5.Error.1"));
			return false;
		}
		try	{
			int portVal;
			portVal = Integer.parseInt(udpField.getText());
			if (portVal < 1 || portVal > 65535)	{
				wizard.setError(client.skin.findStringTableEntry("connection.wizard.manual.5.Error.1"));
				return false;
			}
			wizard.getSettings().setUdpPort(portVal);
		} catch (Exception ex)	{
			wizard.setError(client.skin.findStringTableEntry("connection.wizard.manual.5.Error.1"));
			return false;
		}
		{
			int udpvalue;
			int tcpvalue;

			isHttp = wizard.getSettings().isHttpMode();
			udpvalue = wizard.getSettings().getUdpPort();
			tcpvalue = wizard.getSettings().getTcpPort();
			// In HTTP mode the UDP port may not be 443 or 80. Otherwise it may not equal the TCP
			// port, e.g. both set to 5000 gives Error.2.
			if (isHttp)	{
				if (udpvalue == 443 || udpvalue == 80)	{
					wizard.setError(client.skin.findStringTableEntry("connection.wizard.manual.5.Error.3"));
					return false;
				}
			}
			else	{
				if (udpvalue == tcpvalue)	{
					wizard.setError(client.skin.findStringTableEntry("connection.wizard.manual.5.Error.2"));
					return false;
				}
			}
		}
		return true;
	}

	public void processBack()	{
		// The result is ignored so that back always navigates. Valid values are still saved up to
		// the first failing check.
		validateAndSave();
		new ConnectionMethodPane(wizard, client).initialize();
	}

	public void processNext()	{
		if (validateAndSave())
			new PortTestPane(wizard, client).initialize();
	}

	static private Class loadClass(String name)	{
		try	{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)	{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static Class instanceCheckBoxClass;
	private static Class instanceTextFieldClass;
}
