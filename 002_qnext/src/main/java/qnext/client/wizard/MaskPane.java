/*
 * Wizard step that asks for the local network mask, checks that it parses as an IP-style address,
 * and stores it in the wizard's settings. Next shows a results message and moves the set control
 * flag from the third to the fourth. Finish applies the collected settings to the client and
 * closes the wizard. Back returns to the connection-test or port-test step, or redisplays this
 * step once the results message has been shown.
 */
package qnext.client.wizard;

import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;
import com.zalrelix.utility.NetworkHosts;

import qnext.client.settings.ClientSettings;
import qnext.client.server.QNextServer;

public class MaskPane extends WizardPane	{
	private ConnectionWizard wizard;
	private QNextServer client;
	private InstanceTextField maskField = null;
	/**
	 * Cleared after the results message is shown, so that back rebuilds this pane instead of
	 * leaving the mask step.
	 */
	private boolean firstVisit = true;

	public MaskPane(ConnectionWizard wizard, QNextServer client)	{
		super(wizard);
		this.wizard = wizard;
		this.client = client;
	}

	public void initialize()	{
		owner.setWizardPane("CONNECTION_WIZARD_5", this);
		owner.setControlStates(true, true, true, false);
		// The field class is looked up once by name and cached in a static for later lookups.
		maskField = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(
			Wizard.convertComponentForChild("mask"),
			(instanceTextFieldClass == null)
				? (instanceTextFieldClass = loadClass("com.zalrelix.skin.InstanceTextField"))
				: instanceTextFieldClass);
		maskField.setText(wizard.getSettings().getLocalMask());
		maskField.requestFocusInWindow();
	}

	private boolean validateMask()	{
		String text = maskField.getText();
		// The mask is stored only when it parses; otherwise the settings keep their previous
		// value.
		int[] ip = NetworkHosts.ipStringToInts(text);
		if (ip != null)	{
			wizard.getSettings().setLocalMask(text);
		}
		return ip != null;
	}

	public void processNext()	{
		if (!validateMask())	{
			wizard.setError(client.skin.findStringTableEntry("connection.wizard.manual.4.Error.1"));
			maskField.requestFocusInWindow();
		}
		else	{
			String title = client.skin.findStringTableEntry("connection.wizard.manual.results.header");
			String description = client.skin.findStringTableEntry("connection.wizard.manual.results.help");
			owner.setControlStates(true, true, false, true);
			firstVisit = false;
			new ResultPane(wizard, client, this).showMessage(title, description);
		}
	}

	public void processFinish()	{
		ClientSettings.getInstance().setConfigure(false);
		ClientSettings.getInstance().apply(client, wizard.getSettings());
		wizard.markFinished();
		wizard.hide();
	}

	public void processBack()	{
		// A new pane starts with firstVisit true, so a second back goes on to the earlier steps.
		if (firstVisit == false)
			new MaskPane(wizard, client).initialize();
		else	{
			// Saves the mask if it is valid. An invalid entry does not block back navigation.
			validateMask();
			if (wizard.getSettings().usesConnectionTest())
				new TestConnectionPane(wizard, client).initialize();
			else
				new PortTestPane(wizard, client).initialize();
		}
	}

	static private Class loadClass(String name)	{
		try	{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)	{
			// A missing class surfaces as NoClassDefFoundError, with the original exception as its
			// cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static Class instanceTextFieldClass;
}
