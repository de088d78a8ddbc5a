/*
 * Edits per-user and throttle settings through a skinned dialog whose controls are found by name
 * once, at construction. Each time the dialog is shown while hidden, loadSettings copies the
 * session's client options, the autostart state and three throttles (1 local, 2 external, 3 proxy)
 * into the controls. Skin action tokens route to a cache purge, to saveSettings followed by hide,
 * or to a background capture-device detection thread. That thread writes its output into the text
 * edit, and the detect button's enabled state marks whether a detection is running; loadSettings
 * reads that state too.
 */
package qnext.client.dialog;

import com.zalrelix.dependent.NativeLink;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextEdit;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;

import java.awt.Color;

import qnext.client.server.ClientSettings;
import qnext.client.server.FormatDetector;
import qnext.client.server.QNextServer;

public class SettingsDialog implements ApplicationCallback
	{
	/**
	 * Only STATUS_WARNING is referenced here: it is the identity under which initComponents
	 * registers the "error" colour.
	 */
	private static final int STATUS_NONE = 1;
	private static final int STATUS_WARNING = 2;
	private static final int STATUS_ACTIVE = 3;
		
	private QNextServer context = null;
	private SkinDialog settingsDialog = null;
	private InstanceComboBox closeBehaviorCombo = null;
	private InstanceCheckBox warningCheck = null;
	private InstanceCheckBox autoStartCheck = null;
	private InstanceQuery detectButton = null;
	private InstanceTextEdit outputEdit = null;
	private InstanceQuery okButton = null;
	private InstanceCheckBox localEnabledCheck = null;
	private InstanceCheckBox externalEnabledCheck = null;
	private InstanceCheckBox proxyEnabledCheck = null;
	private InstanceTextField localLimitField = null;
	private InstanceTextField externalLimitField = null;
	private InstanceTextField proxyLimitField = null;
	private InstanceLabel statusLabel = null;
	private StatusControl statusControl = null;
		
	/**
	 * constructor
	 */
	public SettingsDialog(QNextServer context)
		{
		this.context = context;
		
		try
			{
			initComponents();
			}
			
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	/**
	 * show the dialog
	 */
	public void show()
		{
		/* reload the current values when the dialog is not yet shown */
		if (settingsDialog != null)
			{
			// Reloading only while hidden keeps a second show on an already open dialog from
			// overwriting edits the user has not saved yet.
			if (!settingsDialog.isVisible())
				loadSettings();
			
			settingsDialog.setVisible(true);
			}
		}
		
	/**
	 * hide the dialog
	 */
	public void hide()
		{
		if (settingsDialog != null)
			settingsDialog.setVisible(false);
		}
		
	/**
	 * dispose the dialog
	 */
	public void dispose()
		{
		if (settingsDialog != null)
			settingsDialog.dispose();
		}

	/**
	 * load the dialog with current setting values
	 */	
	private void loadSettings()
		{
		/* set warning option (per user) */
		warningCheck.setSelected(context.getUserAccounts().getSelectedSession().serverOptions.isWarningEnabled());
	
		/* set autostart option */
		autoStartCheck.setSelected(context.nativeLink.getAutoStart());
		autoStartCheck.setEnabled(NativeLink.isAutoStartSupported());

		/* set close behavior */
		ClientSettings serverOptions = context.getUserAccounts().getSelectedSession().serverOptions;
		
		// Ask-on-close wins over the stored action and selects item 3; otherwise close action 0
		// selects item 1 and any other action value selects item 2. saveSettings maps the three
		// items back the same way.
		if (serverOptions.isCloseAsk())
			closeBehaviorCombo.setFrameItemSelected(3);
		
		else if (serverOptions.getCloseAction() == 0)
			closeBehaviorCombo.setFrameItemSelected(1);

		else
			closeBehaviorCombo.setFrameItemSelected(2);

		/* set checkboxes */
		localEnabledCheck.setSelected(context.getThrottle(1).isThrottled());
		externalEnabledCheck.setSelected(context.getThrottle(2).isThrottled());
		proxyEnabledCheck.setSelected(context.getThrottle(3).isThrottled());
		
		/* set limits */
		localLimitField.setText(Integer.toString(context.getThrottle(1).getBytesPerSecond() / 1024));
		// Limits are shown in kilobytes by integer division, as for the local limit above: 1536
		// bytes per second shows as 1, which saves back as 1024.
		externalLimitField.setText(Integer.toString(context.getThrottle(2).getBytesPerSecond() / 1024));
		proxyLimitField.setText(Integer.toString(context.getThrottle(3).getBytesPerSecond() / 1024));
			
		/* clear output edit if not running thread */
		if (detectButton.getBaseComponent().isEnabled())
			outputEdit.setText("");
		
		/* set initial cursor */
		okButton.getBaseComponent().requestFocusInWindow();
		}
		
	/**
	 * initialize dialog components
	 */
	private void initComponents() throws Exception
		{
		// loadSettings and saveSettings use the fields set below without null checks, so the skin
		// needs to define every one of these component names.
		settingsDialog = new SkinDialog(context.skin, this, context.getMainFrame(), "SETTINGS", false, null);
		closeBehaviorCombo = (InstanceComboBox) settingsDialog.getSkinContentPane().findComponent("SETTINGS.close", InstanceComboBox.class);
		warningCheck = (InstanceCheckBox) settingsDialog.getSkinContentPane().findComponent("SETTINGS.warning", InstanceCheckBox.class);
		autoStartCheck = (InstanceCheckBox) settingsDialog.getSkinContentPane().findComponent("SETTINGS.auto", InstanceCheckBox.class);
		// Looked up without a type, so it is held only as an InstanceQuery; it is used just to
		// take initial focus.
		okButton = settingsDialog.getSkinContentPane().findComponent("ok");
		detectButton = (InstanceButton) settingsDialog.getSkinContentPane().findComponent("SETTINGS.detect", InstanceButton.class);
		outputEdit = (InstanceTextEdit) settingsDialog.getSkinContentPane().findComponent("SETTINGS.output", InstanceTextEdit.class);
		localEnabledCheck = (InstanceCheckBox) settingsDialog.getSkinContentPane().findComponent("SETTINGS.local.enabled", InstanceCheckBox.class);
		externalEnabledCheck = (InstanceCheckBox) settingsDialog.getSkinContentPane().findComponent("SETTINGS.external.enabled", InstanceCheckBox.class);
		proxyEnabledCheck = (InstanceCheckBox) settingsDialog.getSkinContentPane().findComponent("SETTINGS.proxy.enabled", InstanceCheckBox.class);
		localLimitField = (InstanceTextField) settingsDialog.getSkinContentPane().findComponent("SETTINGS.local", InstanceTextField.class);
		externalLimitField = (InstanceTextField) settingsDialog.getSkinContentPane().findComponent("SETTINGS.external", InstanceTextField.class);
		proxyLimitField = (InstanceTextField) settingsDialog.getSkinContentPane().findComponent("SETTINGS.proxy", InstanceTextField.class);
			
		statusLabel = (InstanceLabel) settingsDialog.getSkinContentPane().findComponent("Status", InstanceLabel.class);
		statusControl = new StatusControl(statusLabel);
			
		// Dark red is used when the skin defines no Status.Error.Color.
		Color color = context.skin.resolveColor("Status.Error.Color", new Color(128,0,0));
		statusControl.registerIdentity(STATUS_WARNING, "error", color);
		}

	/**
	 * show status
	 */
	protected void showStatus(String message)
		{
		statusControl.setStatus(message);
		}

	/**
	 * show transient status
	 */
	 protected void showTimedStatus(String message)
	 	{
	 	// The persistent status is cleared first so that it does not remain once the timed message
	 	// is gone; showLongStatus does the same but passes 2 instead of 0.
	 	statusControl.setStatus("");
	 	statusControl.setTimedStatus(0, message);
		}
		
	/**
	 * show long transient status
	 */
	 protected void showLongStatus(String message)
	 	{
	 	statusControl.setStatus("");
	 	statusControl.setTimedStatus(2, message);
		}
		
	/**
	 * save the settings
	 */
	private void saveSettings()
		{
		/* save autostart state and other per-user settings */
		context.nativeLink.setAutoStart(context.getQnextDir(), autoStartCheck.isSelected());
		context.getUserAccounts().getSelectedSession().serverOptions.setWarningEnabled(warningCheck.isSelected());
		
		/* set close behavior */		
		ClientSettings serverOptions = context.getUserAccounts().getSelectedSession().serverOptions;
		
		// Item 3 sets only show-on-close, so the previously stored close action is kept. A
		// selection other than 1, 2 or 3 changes neither close setting.
		switch (closeBehaviorCombo.getFrameItemSelected(0))
			{
			case 1 :
				serverOptions.setCloseAction(0);
				serverOptions.setShowOnClose(false);
				break;
				
			case 2 :
				serverOptions.setCloseAction(1);
				serverOptions.setShowOnClose(false);
				break;
				
			case 3 :
				serverOptions.setShowOnClose(true);
				break;
			}
		
		/* save throttle states */
		context.getThrottle(1).setThrottled(localEnabledCheck.isSelected());
		context.getThrottle(2).setThrottled(externalEnabledCheck.isSelected());
		context.getThrottle(3).setThrottled(proxyEnabledCheck.isSelected());
		
		/* set throttle limits */
		try
			{
			// The field holds kilobytes: "20" saves 20480 bytes per second. Zero or negative input
			// is raised to 1024, and so is input such as 3000000, whose product wraps past the int
			// range to a negative number. Non-numeric text throws and leaves this throttle's rate
			// unchanged, although its enabled flag was already saved above.
			int value = Integer.parseInt(localLimitField.getText()) * 1024;
			value = Math.max(value, 1024);
			context.getThrottle(1).setBps(value);
			}
			
		catch (Exception ex) {}

		try
			{
			int value = Integer.parseInt(externalLimitField.getText()) * 1024;
			value = Math.max(value, 1024);
			context.getThrottle(2).setBps(value);
			}
			
		catch (Exception ex) {}

		try
			{
			int value = Integer.parseInt(proxyLimitField.getText()) * 1024;
			value = Math.max(value, 1024);
			context.getThrottle(3).setBps(value);
			}
			
		catch (Exception ex) {}
		
		/* write the global state */
		context.writeConfig();
		}

	/**
	 * clear the cache
	 */
	private void clearCache()
		{
		// The purge runs synchronously on the calling thread, with the cursor changed before it
		// and again after it.
		context.qnextApp.setCursor(context.waitCursor);
		context.cacheManager.purge();
		context.qnextApp.setCursor(context.busyCursor);
		showTimedStatus(context.skin.findStringTableEntry("settings.general.purged"));
		}
			
	/**
	 * intercept and parse skin actions for given query
	 * @param query originating query component
	 * @param tokens action string broken into tokens
	 * @param tokenCount number of tokens in string
	 */
	public void parseAction(InstanceQuery query, String[] tokens, int tokenCount)
		{
		/* get the second-level command from the tokens */	
		if (tokenCount > 2)
			{
			// Only the third token is examined; actions with two or fewer tokens are ignored.
			if (tokens[2].equalsIgnoreCase("clear"))
				clearCache();
				
			else if (tokens[2].equalsIgnoreCase("ok"))
				{
				// Settings are saved before hiding, so the next show reloads the values just
				// written.
				saveSettings();
				hide();
				}
			
			else if (tokens[2].equalsIgnoreCase("detect") && detectButton.getBaseComponent().isEnabled())
				{
				// Disabling the button before starting the thread blocks a second concurrent
				// detection, and it tells loadSettings not to clear output that is still being
				// written.
				detectButton.getBaseComponent().setEnabled(false);
				new DeviceDetectionThread().start();
				}
			}
		}
		
	/**
	 * thread to do device detection
	 */
	private class DeviceDetectionThread extends Thread implements FormatDetector.DetectCallback
		{
		private DeviceDetectionThread()
			{
			setName("Device detection worker thread");
			}
		
		/**
		 * Called by detectFormats for each message; each message is appended on its own line,
		 * building up the log that run cleared.
		 */
		public void onMessage(String message)
			{
			if (outputEdit != null)
				outputEdit.append(message + "\n");
			}
			
		@Override
		public void onFinish(int state)
			{
			// State 0 gets a short timed status, while states 1 and 2 get the long one. Any other
			// state shows no new message but still re-enables the button.
			switch (state)
				{
				case 0 :
					showTimedStatus(context.skin.findStringTableEntry("settings.devices.Capture_device"));
					break;
					
				case 1 :
					showLongStatus(context.skin.findStringTableEntry("settings.devices.An_error_was"));
					break;
					
				case 2 :
					showLongStatus(context.skin.findStringTableEntry("settings.devices.No_Java_Media"));
					break;
				}
			
			detectButton.getBaseComponent().setEnabled(true);
			}
		
		public void run()
			{
			// run does not re-enable the detect button itself; that happens only in onFinish,
			// which detectFormats reaches through this callback.
			showStatus(context.skin.findStringTableEntry("settings.devices.Detecting_capture1"));
			outputEdit.setText("");
			context.applicationBridge.detectFormats(this);
			}
		}
	}
