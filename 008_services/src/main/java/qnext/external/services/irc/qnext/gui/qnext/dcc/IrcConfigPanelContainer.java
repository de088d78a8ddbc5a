package qnext.external.services.irc.qnext.gui.qnext.dcc;

import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.util.LinkedList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.ConfigurationStep;
import qnext.external.services.common.gui.config.ConfigurationWizardPanel;
import qnext.external.services.common.gui.config.ErrorCodeException;
import qnext.external.services.common.gui.config.WizardFrame;
import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.config.panels.ConfigurationPanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.irc.qnext.integration.BrowserOpener;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCZoneConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.options.ListSkin;
import qnext.external.services.irc.qnext.gui.qnext.options.OptionsDialogPanel;
import qnext.external.services.irc.qnext.params.TrackedParams;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Options dialog container for the IRC zone configuration panels.
 * After the dialog closes, the registered <code>ConfigListener</code>s
 * are notified whether the connection settings were applied or cancelled.
 */
public class IrcConfigPanelContainer extends ConfigurationWizardPanel {
	/**
	 * STATE_IDLE and the ACTION constants are shared by pendingCommand, closeState and the
	 * executeCommand argument; for executeCommand, STATE_IDLE means deactivate every panel.
	 */
	private static final int STATE_IDLE = 0;

	private static final int ACTION_APPLY = 1;

	private static final int ACTION_CANCEL = 2;

	/**
	 * These match the button indexes of askSaveAction: 0 apply, 1 discard, 2 save only. Index 3
	 * (cancel) falls to the else branch in applyChanges.
	 */
	private static final int RESULT_SAVE = 0;

	private static final int RESULT_DISCARD = 1;

	private static final int RESULT_CANCEL = 2;

	private LinkedList listeners;

	private int pendingCommand;

	private IrcMessages messages;

	private BrowserOpener helpBrowser = null;

	private boolean skinListenerEnabled = false;

	private SkinFrameAdapter skinListener;

	private boolean applied;

	private boolean finishing;

	private static final boolean DEBUG = false;

	private int closeState;

	/**
	 * The standard constructor.
	 */
	public IrcConfigPanelContainer(WizardFrame frame,
			CreateWizard createWizard, PanelTreeModel modelTree,
			GuiConfiguration config, int dialogMode, SkinAPI skinAPI,
			BaseService service) {
		super(frame, createWizard, modelTree, config, dialogMode, skinAPI, service,
				20);
		pendingCommand = STATE_IDLE;
		closeState = STATE_IDLE;
		messages = IrcMessages.initialize(skinAPI.getSkin());
		listeners = new LinkedList();

		// When enabled, hiding the skin frame runs the close path too, so listeners are notified
		// even without a button press.
		skinListener = new SkinFrameAdapter() {
			public void windowHidden() {
				processClose();
			}
		};
	}

	@Override
	protected ConfigurationPanel createLayoutView() {
		return new OptionsDialogPanel();
	}

	public void setSkinListenerEnabled(boolean enabled) {
		skinListenerEnabled = enabled;
	}

	/**
	 * Initializes the container.
	 */
	@Override
	public void initialize() {
		super.initialize();
		if (skinListenerEnabled) {
			frame.getSkinFrame().addSkinFrameListener(skinListener);
		}
	}

	@Override
	public void dispose() {
		// The second check inside the lock stops two threads that saw STATE_IDLE both setting
		// closeState. A call that finds ACTION_APPLY returns early, so the listener removal and
		// super.dispose() only run once.
		if (closeState == STATE_IDLE) {
			synchronized (this) {
				if (closeState == STATE_IDLE) {
					closeState = ACTION_APPLY;
				}
			}
		} else if (closeState == ACTION_APPLY) {
			return;
		}

		try {
			if (skinListenerEnabled) {
				frame.getSkinFrame().removeSkinFrameListener(skinListener);
			}
		} catch (NullPointerException npe) {}

		listeners.clear();
		super.dispose();
	}

	@Override
	public void parseAction(
		InstanceQuery query, String[] queryList, int currentIndex) {
		ListSkin list = ListSkin.getInstance2();
		// The two entries before currentIndex hold the target name and the action, so currentIndex
		// must be at least 2.
		String queryName = queryList[currentIndex - 2];
		String queryAction = queryList[currentIndex - 1];

		if (true == queryName.equals(list.getName())) {
			if (true == queryAction.equals("Apply")) {
				applyChanges();
			} else {
				if (true == queryAction.equals("Cancel")) {
					// Cancel resets the connection group, deactivates every panel and closes the
					// frame, with applied set so processClose does not reset again.
					applyCommand(true);
				} else {
					if (true == queryAction.equals("Help")) {
						showHelp();
					}
				}
			}
		}

		// The superclass gets every query, handled here or not.
		super.parseAction(query, queryList, currentIndex);
	}

	/**
	 * Add a new listener.
	 *
	 * @param listener
	 *            The listener to add.
	 */
	public void addConfigListener(ConfigListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeConfigListener(ConfigListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Fire the config changed event to all interested listeners.
	 */
	private void notifyListeners() {
		// Each listener's onApply sees the same hasGroupChanged result, because the reset to
		// STATE_IDLE comes after the whole loop.
		for (int i = 0; i < listeners.size(); ++i) {
			ConfigListener listener = (ConfigListener) listeners.get(i);

			switch (pendingCommand) {
			case STATE_IDLE:
				break;
			case ACTION_APPLY:
				if (getZoneConfiguration().getServerConnection().hasFlag(
						TrackedParams.CONNECTION_GROUP)) {
					listener.onApply();
				}
				break;
			case ACTION_CANCEL:
				listener.onCancel();
				break;
			default:
				DebugLog
						.log(
								"Should not get here - wrong KIRCConfigurationPanelContainer.perform",
								LogLevel.ERROR, true);
				break;
			}
		}
		pendingCommand = STATE_IDLE;
	}

	/**
	 * Shows the panel specified with the panel name.
	 */
	@Override
	protected boolean showPanel(String panelName) {
		// Updates are resumed on the panel being left and suspended on the panel now shown.
		if (currentPanel instanceof AbstractIrcConfigPanel) {
			((AbstractIrcConfigPanel) currentPanel).setUpdatesSuspended(false);
		}
		boolean result = super.showPanel(panelName);
		if (currentPanel instanceof AbstractIrcConfigPanel) {
			((AbstractIrcConfigPanel) currentPanel).setUpdatesSuspended(true);
		}
		return result;
	}

	/**
	 * The method is executed when Options dialog is closing down.
	 */
	@Override
	public boolean processClose() {
		if (null != currentPanel) {
			currentPanelName = null;
			currentPanel = null;
		}

		// Closing without Apply or Cancel discards connection-group edits and deactivates the
		// panels; the flag is then cleared for the next opening.
		if (false == applied) {
			applyCommand(false);
		}
		applied = false;
		updateButtons();

		// notify listeners about the changes made
		notifyListeners();

		return true;
	}

	/**
	 * The method is executed when Options dialog is cancelled.
	 */
	@Override
	public boolean processCancel() {
		super.processCancel();
		updateButtons();

		// notify listeners about the changes made
		notifyListeners();
		return true;
	}

	/**
	 * The method is executed when Options dialog is finished.
	 */
	@Override
	public void processFinish() {
		// The finishing flag opens the lockConfiguration gate for the length of
		// super.processFinish().
		finishing = true;
		applied = true;
		super.processFinish();
		finishing = false;
		updateButtons();

		// notify listeners about the changes made
		notifyListeners();
	}

	/**
	 * Sets the dirty flag of the specified panel, which enables its Apply button.
	 * 
	 * @param panelName The name of the panel.
	 * @param enabled The flag to set.
	 */
	public void setSaveEnabled(String panelName, boolean enabled) {
		// findNode must know panelName, or getPanel() throws a NullPointerException.
		ConfigurationStep currentPanel = treeModel.findNode(panelName).getPanel();
		if (currentPanel instanceof AbstractIrcConfigPanel) {
			((AbstractIrcConfigPanel)currentPanel).setDirty(enabled);
		}
	}

	/**
	 * Sets the specified panel enabled so it will be displayed.
	 * 
	 * @param panelName The panel name to be enabled for display.
	 * @param enabled The flag to enable / disable.
	 */
	public void setPanelEnabled(String panelName, boolean enabled) {
		ConfigurationStep currentPanel = treeModel.findNode(panelName).getPanel();
		if (currentPanel instanceof AbstractIrcConfigPanel) {
			((AbstractIrcConfigPanel)currentPanel).setActive(enabled);
		}
	}

	/**
	 * Locks the configuration only while finishing.
	 */
	@Override
	public void lockConfiguration() {
		// make sure configuration is locked only if finishing
		if (finishing) {
			super.lockConfiguration();
		}
	}

	/**
	 * Applies the panel header and updates the Apply button state.
	 * 
	 * @param configurationPanel The configuration panel, which is applied over the layout skin
	 */
	@Override
	protected void applyPanelHeader(ConfigurationStep configurationPanel) {
		super.applyPanelHeader(configurationPanel);
		updateButtonState(configurationPanel);
	}

	/**
	 * Enables the Apply button according to the dirty flag of the panel.
	 * 
	 * @param configurationPanel The configuration panel, which is drawn into the layout skin
	 */
	private void updateButtonState(ConfigurationStep configurationPanel) {
		if (false == layoutView instanceof OptionsDialogPanel) {
			return;
		}
		OptionsDialogPanel optionsPanel = (OptionsDialogPanel)layoutView;
		if (configurationPanel instanceof AbstractIrcConfigPanel) {
			AbstractIrcConfigPanel ircPanel = (AbstractIrcConfigPanel)configurationPanel;
			optionsPanel.setApplyButtonEnabled(ircPanel.isDirty());
		} else {
			// Panels that do not track a dirty flag always keep Apply enabled.
			optionsPanel.setApplyButtonEnabled(true);
		}
	}

	/**
	 * Gets the KIRC zone configuration control.
	 * 
	 * @return the KIRC zone configuration control
	 */
	private KIRCZoneConfiguration getZoneConfiguration() {
		return (KIRCZoneConfiguration) configuration;
	}

	/**
	 * Resets the connection group and deactivates all panels.
	 * 
	 * @param closing whether the frame is closed afterwards
	 */
	private void applyCommand(boolean closing) {
		getZoneConfiguration().getServerConnection().clearFlag(
				TrackedParams.CONNECTION_GROUP);
		executeCommand(STATE_IDLE);

		if (closing) {
			applied = true;
			frame.close();
		}
	}

	/**
	 * Validate, prepare, apply changes panel parameters to configuration, ask for changes applying connection config.
	 */
	private void applyChanges() {
		try {
			validatePanels();
		} catch (ErrorCodeException ece) {
			// The error code becomes the status only when it is not empty; the message is shown
			// either way.
			if (0 < ece.getCode().length()) {
				frame.setStatus(ece.getCode());
			}
			frame.setError(ece.getMessage());
			return;
		}

		// The host from before snapshotConfig is kept; an empty one marks a first setup, which skips
		// the question and saves straight away.
		String prev = getZoneConfiguration().getHost();
		getZoneConfiguration().snapshotConfig();
		prepareAll();

		// Only mode 2 asks about connection changes; any other mode applies and closes without
		// notifying listeners.
		if (mode == 2) {
			if (getZoneConfiguration().getServerConnection().hasFlag(
					TrackedParams.CONNECTION_GROUP)) {
				int result = RESULT_SAVE;
				if (prev.length() != 0) {
					result = askSaveAction();
				}

				if (result == RESULT_SAVE) {
					executeCommand(ACTION_APPLY);
					pendingCommand = ACTION_APPLY;
					applied = true;
					frame.close();
				} else if (RESULT_DISCARD == result) {
					executeCommand(ACTION_CANCEL);
					pendingCommand = ACTION_CANCEL;
					applied = true;
					frame.close();
				} else if (RESULT_CANCEL == result) {
					executeCommand(ACTION_APPLY);
					pendingCommand = STATE_IDLE;
					applied = true;
					frame.close();
				} else {
					// Reached for the Cancel button or any other result; the dialog stays open and
					// the params go back to the snapshot.
					getZoneConfiguration().restoreConfig();
				}
			} else {
				pendingCommand = STATE_IDLE;
				executeCommand(ACTION_APPLY);
				applied = true;
				frame.close();
			}
		} else {
			pendingCommand = STATE_IDLE;
			executeCommand(ACTION_APPLY);
			applied = true;
			frame.close();
		}
	}

	/**
	 * Asks how the changed connection settings should be applied.
	 * 
	 * @return the index of the chosen button
	 */
	private int askSaveAction() {
		String[] btns = {
			messages.getMessageById(ModeFlags.SAVE_DIALOG_APPLY),
			messages.getMessageById(ModeFlags.SAVE_DIALOG_DISCARD),
			messages.getMessageById(ModeFlags.SAVE_DIALOG_SAVE_ONLY),
			messages.getMessageById(ModeFlags.SAVE_DIALOG_CANCEL),
		};

		CommonDialog dlg = CommonDialog
				.createCustomDialog(
						layoutView.getSkinApi(),
						(SkinDialog) layoutView.getSkinFrame(),
						messages.getMessageById(ModeFlags.SAVE_DIALOG_TITLE),
						messages.getMessageById(ModeFlags.SAVE_DIALOG_MESSAGE),
						CommonResourceLoader.getImageIcon("Common.Question"),
						btns, 
						0);
		// Blocks until a button is chosen; getResult gives the index in btns.
		dlg.show(1);
		return dlg.getResult();
	}

	/**
	 * Tries call validate for all configuration panels, 
	 * breaks on first throw exception, 
	 * also forwards the exception.
	 * 
	 * @throws ErrorCodeException
	 */
	private void validatePanels() throws ErrorCodeException {
		/** The name of the current configuration panel */
		String pathName = firstPanelName;

		// Walks the panels from firstPanelName via nextPanel, so firstPanelName must name a known
		// node or findNode fails.
		do {
			ConfigurationStep panel = treeModel.findNode(pathName).getPanel();
			try {
				panel.validate();
			} catch (ErrorCodeException ece) {
				// The error is rethrown with the panel's skin name as its code, which applyChanges
				// shows as the status.
				throw new ErrorCodeException(ece.getMessage(), panel.getSkinHolder().getSkinName());
			}
			ConfigurationStep nextPanel = treeModel.nextPanel(pathName);
			if (null != nextPanel) {
				pathName = nextPanel.getSkinHolder().getSkinName();
			} else {
				pathName = null;
			}
		} while (null != pathName);
	}

	private void prepareAll() {
		/** The name of the current configuration panel */
		String pathName = firstPanelName;

		do {
			ConfigurationStep panel = treeModel.findNode(pathName).getPanel();
			if (panel instanceof AbstractIrcConfigPanel) {
				((AbstractIrcConfigPanel)panel).refreshIfActive();
			}
			ConfigurationStep nextPanel = treeModel.nextPanel(pathName);
			if (null != nextPanel) {
				pathName = nextPanel.getSkinHolder().getSkinName();
			} else {
				pathName = null;
			}
		} while (null != pathName);
	}

	/**
	 * Method executed the command for panel (VALIDATE or DEACTIVATE).
	 * 
	 * @param command
	 *            The command to execute.
	 */
	private void executeCommand(int command) {
		/** The name of the current configuration panel */
		String pathName = firstPanelName;

		do {
			ConfigurationStep panel = treeModel.findNode(pathName).getPanel();
			if (panel instanceof AbstractIrcConfigPanel) {
				AbstractIrcConfigPanel ircPanel = (AbstractIrcConfigPanel) panel;
				switch (command) {
				case STATE_IDLE:
					ircPanel.deactivate();
					break;
				case ACTION_APPLY:
					// An inactive panel throws IllegalStateException, which is ignored so the walk
					// goes on to the rest.
					try {
						ircPanel.checkActive();
					} catch (IllegalStateException e) {}
					break;
				case ACTION_CANCEL:
					try {
						ircPanel.ensureActive();
					} catch (IllegalStateException e) {}
					break;
				default:
					DebugLog
							.log(
									"Should not get here - wrong KIRCConfigurationPanelContainer.command",
									LogLevel.ERROR, true);
					break;
				}
			} else {
				DebugLog
						.log(
								"The KAbstractConfigurationPanelGui panel is not instance of KIRCAbstractConfigurationPanelGui: "
										+ panel, LogLevel.ERROR, true);
			}
			ConfigurationStep nextPanel = treeModel.nextPanel(pathName);
			if (null != nextPanel) {
				pathName = nextPanel.getSkinHolder().getSkinName();
			} else {
				pathName = null;
			}
		} while (null != pathName);
	}

	/**
	 * Sets the help browser to be used from container.
	 * 
	 * @param browser The browser to be used from container.
	 */
	public void setHelpBrowser(BrowserOpener browser) {
		helpBrowser = browser;
	}

	/**
	 * Shows the help document.
	 */
	private void showHelp() {
		if (helpBrowser != null) {
			helpBrowser.openUrl("http://help.vendor.example/");
		}
	}
}
