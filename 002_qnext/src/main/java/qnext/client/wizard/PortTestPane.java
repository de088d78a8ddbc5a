/*
 * Wizard step that lists the ports to forward and runs a reachability test on a background thread.
 * initialize fills three rows of port, protocol and local address from the wizard settings. A
 * "test" action disables the controls and starts SocketTestThread, which reports back through
 * onTestFinished; that call re-enables the controls and shows a success or failure message. The
 * testRunning flag is shared between the action handler and the worker thread so that a second
 * test is not started while one runs. Back leads to the protocol step and next to the mask step.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;
import com.zalrelix.utility.Toolbox;

import qnext.client.settings.PortProbeThread;
import qnext.client.server.QNextServer;

public class PortTestPane extends WizardPane	{
	private ConnectionWizard wizard;
	private QNextServer client;
	/**
	 * Three rows of fields, indexed 0 to 2, one per listed port.
	 */
	private InstanceTextField[] portFields = new InstanceTextField[3];
	private InstanceTextField[] typeFields = new InstanceTextField[3];
	private InstanceTextField[] ipFields = new InstanceTextField[3];
	private InstanceLabel resultLabel = null;
	private boolean testRunning = false;

	public PortTestPane(ConnectionWizard wizard, QNextServer client)	{
		super(wizard);
		this.wizard = wizard;
		this.client = client;
	}

	public void initialize()	{
		String host;
		owner.setWizardPane("CONNECTION_WIZARD_7", this);
		owner.setControlStates(true, true, true, false);
		for (int i = 0; i < 3; i++)	{
			portFields[i] = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("port." + (i + 1)),
				(instanceTextFieldClass == null)
					? (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField"))
					: instanceTextFieldClass);
			typeFields[i] = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("type." + (i + 1)),
				(instanceTextFieldClass == null)
					? (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField"))
					: instanceTextFieldClass);
			ipFields[i] = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
				Wizard.convertComponentForChild("ip." + (i + 1)),
				(instanceTextFieldClass == null)
					? (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField"))
					: instanceTextFieldClass);
		}
		resultLabel = (InstanceLabel)wizard.getSkinFrame().getSkinContentPane().findComponent(
			Wizard.convertComponentForChild("results"),
			(instanceLabelClass == null)
				? (instanceLabelClass = loadClass("com.zalrelix.skin.InstanceLabel"))
				: instanceLabelClass);

		// Loopback is shown if the local host address cannot be found; the exception is discarded.
		host = "127.0.0.1";
		try	{
			host = client.networkHosts.localHost().getHostAddress();
		} catch (Exception ex)	{
		}
		// HTTP mode lists TCP 80, TCP 443 and the UDP port. Otherwise only the configured TCP and
		// UDP ports are listed and the third row is disabled.
		if (wizard.getSettings().isHttpMode())	{
			portFields[0].setText("80");
			typeFields[0].setText(client.skin.findStringTableEntry("TCP"));
			ipFields[0].setText(host);

			portFields[1].setText("443");
			typeFields[1].setText(client.skin.findStringTableEntry("TCP"));
			ipFields[1].setText(host);

			portFields[2].setText("" + wizard.getSettings().getUdpPort());
			typeFields[2].setText(client.skin.findStringTableEntry("UDP"));
			ipFields[2].setText(host);
		}
		else	{
			portFields[0].setText("" + wizard.getSettings().getTcpPort());
			typeFields[0].setText(client.skin.findStringTableEntry("TCP"));
			ipFields[0].setText(host);

			portFields[1].setText("" + wizard.getSettings().getUdpPort());
			typeFields[1].setText(client.skin.findStringTableEntry("UDP"));
			ipFields[1].setText(host);

			portFields[2].setEnabled(false);
			typeFields[2].setEnabled(false);
			ipFields[2].setEnabled(false);
		}
	}

	private class SocketTestThread extends Thread	{
		private SocketTestThread()	{
			setName("Socket Test:7 worker thread");
		}

		public void run()	{
			try	{
				int probeport, port;
				PortProbeThread thread1;
				boolean result;
				// In HTTP mode the test probes 443; otherwise it probes the configured TCP port.
				// The status text has %1 replaced by that port, e.g. port 5000 puts 5000 in place
				// of %1.
				port = (wizard.getSettings().isHttpMode()) ? 443 : wizard.getSettings().getTcpPort();
				String message = client.skin.findStringTableEntry("connection.wizard.manual.6.status");
				message = Toolbox.replaceAll(message, "%1", "" + port);
				wizard.setStatus(message);
				// Connections are flushed before the probe is started.
				client.flushConnections();
				thread1 = new PortProbeThread(client, port, true);
				thread1.start();
				// The result is read from the probe thread's failure flag directly after start.
				result = !thread1.hasFailed();
				onTestFinished(result);
			} catch (Throwable err)	{
				onTestFinished(false);
			}
			finally	{
				wizard.setStatus("");
			}
		}
	}

	private void onTestFinished(boolean result)	{
		// Cleared here, on the worker thread, so a later "test" action can start another run.
		testRunning = false;
		showResult(true, result);
	}

	private void showResult(final boolean enabled, final boolean success)	{
		// Runs the UI update through Toolbox.invokeAndWait, so the caller waits for it to finish.
		Toolbox.invokeAndWait(new Runnable()	{
			public void run()	{
				// enabled false is the busy state at test start: all controls off and the result
				// text cleared. enabled true restores the controls and shows the success or
				// failure text.
				if (enabled == false)	{
					owner.setControlStates(false, false, false, false);
					wizard.setBusy(true);
					resultLabel.setText("");
				}
				else	{
					wizard.setBusy(false);
					owner.setControlStates(true, true, true, false);
					resultLabel.setText(
						success
							? client.skin.findStringTableEntry("connection.wizard.manual.6.success")
							: client.skin.findStringTableEntry("connection.wizard.manual.6.fail"));
				}
				// Resizes the window to fit the changed label text.
				SkinWindow.updateSizedWindow(wizard.getSkinFrame(), true, true);
			}
		});
	}

	private void doNothing()	{
	}

	public void processBack()	{
		new ProtocolPane(wizard, client).initialize();
	}

	public void processNext()	{
		new MaskPane(wizard, client).initialize();
	}

	public void parseAction(InstanceQuery query,
		String[] parts,
		int index)	{
		// index is checked before parts[2] is read. The action is passed to the superclass whether
		// or not a test starts.
		if (index > 2 && parts[2].equalsIgnoreCase("test") && testRunning == false)	{
			testRunning = true;
			showResult(false, false);
			new SocketTestThread().start();
		}
		super.parseAction(query, parts, index);
	}

	static private Class loadClass(String name)	{
		try	{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)	{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static Class instanceLabelClass;
	private static Class instanceTextFieldClass;
}
