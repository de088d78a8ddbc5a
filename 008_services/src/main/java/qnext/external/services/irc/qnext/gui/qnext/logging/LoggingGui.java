package qnext.external.services.irc.qnext.gui.qnext.logging;

import com.zalrelix.skin.InstanceCheckBox;

import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.LogOptionsPanel;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * The logging gui lists the logging settings and informs the registered
 * listeners of the settings configured with it. The listeners are given the
 * server list for which these settings are meant.
 *
 */
public class LoggingGui extends AbstractIrcConfigPanel
                        implements LoggingModes {
  
  /**
   * The listeners that must be informed of the settings to be used for the logging.
   */
  private LinkedList                listeners;  
  
  /**
   * The server list from/to which the logging settings are received/sent.
   */
  private IrcServerList             context;
  
  /**
   * The current logging settings listed with the logging gui.
   */
  private LoggingSettings         settings;
  
  private boolean                   initialized = false;
  
//**********************************************************************************************//
//* public constructor
  
  /**
   * The constructor initializes the logging gui. It does the necessary
   * initialization so the logging gui can display logging settings configuration
   * options. It creates a logging gui instance with default logging settings. The 
   * initial logging settings use no logging as initial state and defaults for the 
   * remaining logging options. 
   *
   */
  public LoggingGui(SkinAPI api)
  {
    // If anything in this block throws, the failure is only logged, and listeners and settings
    // stay null, so later calls on this instance would fail.
    super(api);
    try {
      view = new LogOptionsPanel();
      model = view.getContext(); 
      model.setSkinApi(api);   
      listeners = new LinkedList();
      settings = LoggingSettings.createDefault();
    } catch(Exception e) {
      DebugLog.log("KIRCLoggingGui not initialized", DebugLog.LogLevel.SEVERE, true);
    }
  }
  
//**********************************************************************************************//
//* public methods
  
  /**
   * Initializes the underlaying view controls.
   */
  @Override
  public void initializeView() throws Exception
  {
    super.initializeView();
    // The flag has to be set before updateControls, which does nothing until the view controls
    // exist.
    initialized = true;
    updateControls();
  }

  /**
   * Sets the server list that contains the properties of the IRC servers for 
   * which the logging settings are to be received/set.
   * @param context The server list for which the logging settings are to be listed.
   */
   public void setContext(IrcServerList context)
   {
     this.context = context;
   }
  
  /**
   * Adds a logging listener to be informed of the logging settings currently 
   * configured with the logging GUI.
   * @param listener The listener that is to be informed of the settings.
   */
  public void addListener(LoggingListener listener)
  {
    if (null != listener) {
      listeners.add(listener);
      listener.setContext(context);
    }
  }
  
  /**
   * Removes a logging listener to no longer be informed of the logging
   * settings currently configured with the logging GUI.
   * @param listener The listener that is to be removed.
   */
  public void removeListener(LoggingListener listener)
  {
    if (null != listener) {
      listeners.remove(listener);
    }
  }
  
  /**
   * Checks if this panel has been activated and informs all listeners of the
   * settings that changed with the logging GUI.
   */
  @Override
  public void checkActive() throws IllegalStateException
  {
    super.checkActive();
    for(ListIterator it = listeners.listIterator(); it.hasNext();) {
      // Mode and flags are read from the check boxes, so every listener gets the same values. The
      // stored settings are updated only after the loop, so each listener is compared against the
      // previous state.
      int mode = isLoggingEnabled() ? computeMode() : LoggingModes.MODE_NONE;
      LoggingListener listener = (LoggingListener)it.next();
      // A listener is told only about values that differ from the stored settings. With no change,
      // no call is made.
      if (settings.loggingMode != mode) {
        listener.setLoggingMode(mode);
      }
      if (settings.logChannels != isChannelChecked()) {
        listener.setLogChannels(isChannelChecked());
      }
      if (settings.logNotices != isNoticesChecked()) {
        listener.setLogNotices(isNoticesChecked());
      }
    }
    // Storing the new state is what makes the next checkActive report only later changes.
    settings.loggingMode  = isLoggingEnabled() ? computeMode() : LoggingModes.MODE_NONE;
    settings.logChannels  = isChannelChecked();
    settings.logNotices   = isNoticesChecked();
  }
  
  @Override
  public void deactivate() {
    // On deactivation the boxes are reset from the stored settings, so any edits not collected by
    // checkActive are discarded.
    updateControls();
  }
  
  /**
   * Sets the logging settings to be configured with the logging GUI.
   * @param settings The logging settings that the gui is to configure.
   */
  public void setSettings(LoggingSettings settings)
  {
    // The instance is stored as given, not copied. Later checkActive calls write into the same
    // object the caller passed in.
    this.settings = settings;
    updateControls();
  }

//**********************************************************************************************//
//* private methods
  
  private void updateControls()
  {
    // Before initializeView the check box getters have no controls to reach, so syncing is
    // skipped.
    if (initialized) {
      syncModeBoxes();
      syncChannelBox();
      syncNoticesBox();
    }
  }
  
  private void syncNoticesBox()
  {
    getNoticesBox().setSelected(this.settings.logNotices);
  }
  
  private void syncChannelBox()
  {
    getChannelBox().setSelected(this.settings.logChannels);
  }
  
  private void syncModeBoxes()
  {
    // MODE_NONE turns off the enable box and greys out every option box. The option boxes keep
    // their previous selection.
    boolean enabled = this.settings.loggingMode != LoggingModes.MODE_NONE;
    getEnableBox().setSelected(enabled);
    getModeFirstBox().setEnabled(enabled);
    getModeSecondBox().setEnabled(enabled);
    getModeThirdBox().setEnabled(enabled);
    getChannelBox().setEnabled(enabled);
    getNoticesBox().setEnabled(enabled);
    if (enabled) {
      switch(this.settings.loggingMode) {
        // This mapping is the inverse of computeMode, so a mode survives a round trip through the
        // boxes. For example, MODE_FIRST selects only the second box, and computeMode maps the
        // second box alone back to MODE_FIRST.
        case MODE_FIRST: {
          getModeFirstBox().setSelected(false);
          getModeSecondBox().setSelected(true);
          getModeThirdBox().setSelected(false);
          break;
        }
        case MODE_SECOND: {
          getModeFirstBox().setSelected(true);
          getModeSecondBox().setSelected(false);
          getModeThirdBox().setSelected(false);
          break;
        }
        case MODE_THIRD: {
          getModeFirstBox().setSelected(false);
          getModeSecondBox().setSelected(false);
          getModeThirdBox().setSelected(true);
          break;
        }
        case MODE_FIRST_SECOND: {
          getModeFirstBox().setSelected(true);
          getModeSecondBox().setSelected(true);
          getModeThirdBox().setSelected(false);
          break;
        }
        case MODE_FIRST_THIRD: {
          getModeFirstBox().setSelected(false);
          getModeSecondBox().setSelected(true);
          getModeThirdBox().setSelected(true);
          break;
        }
        case MODE_SECOND_THIRD: {
          getModeFirstBox().setSelected(true);
          getModeSecondBox().setSelected(false);
          getModeThirdBox().setSelected(true);
          break;
        }
        case LoggingModes.MODE_ALL: {
          getModeFirstBox().setSelected(true);
          getModeSecondBox().setSelected(true);
          getModeThirdBox().setSelected(true);
          break;
        }
        // An unknown value is logged, and the option boxes keep their current selection.
        default: {
          DebugLog.log("KIRCLoggingGui.loggingSettings.loggingMode is not valid", DebugLog.LogLevel.WARNING, true);
        }
      }
    }
  }
  
  /**
   * Returns MODE_NONE when logging is disabled or no option box is checked.
   */
  private int computeMode()
  {
    if (isLoggingEnabled()) {
      if (isModeFirstChecked() && isModeSecondChecked() && isModeThirdChecked()) {
        return LoggingModes.MODE_ALL;
      } else if (isModeFirstChecked() && isModeSecondChecked()) {
        return MODE_FIRST_SECOND;
      } else if (isModeFirstChecked() && isModeThirdChecked()) {
        // The first and third boxes together map to MODE_SECOND_THIRD, matching the case in
        // syncModeBoxes.
        return MODE_SECOND_THIRD;
      } else if (isModeSecondChecked() && isModeThirdChecked()) {
        return MODE_FIRST_THIRD;
      } else if (isModeFirstChecked()) {
        return MODE_SECOND;
      } else if (isModeSecondChecked()) {
        return MODE_FIRST;
      } else if (isModeThirdChecked()) {
        return MODE_THIRD;
      } 
    } 
    return LoggingModes.MODE_NONE;
  }

  private boolean isLoggingEnabled()
  {
    return getEnableBox().isSelected();
  }
  
  private boolean isModeFirstChecked()
  {
    return getModeFirstBox().isSelected();
  }
  
  private boolean isModeSecondChecked()
  {
    return getModeSecondBox().isSelected();
  }
  
  private boolean isModeThirdChecked()
  {
    return getModeThirdBox().isSelected();
  }
  
  private boolean isChannelChecked()
  {
    return getChannelBox().isSelected();
  }
  
  private boolean isNoticesChecked()
  {
    return getNoticesBox().isSelected();
  }
  
  private InstanceCheckBox getEnableBox()
  {
    return ((LogOptionsPanel)view).getLogCheckBox();
  }
  
  private InstanceCheckBox getModeFirstBox()
  {
    return ((LogOptionsPanel)view).getTimestampCheckBox();
  }
  
  private InstanceCheckBox getModeSecondBox()
  {
    return ((LogOptionsPanel)view).getBeepCheckBox();
  }
  
  private InstanceCheckBox getModeThirdBox()
  {
    return ((LogOptionsPanel)view).getFlashCheckBox();
  }
  
  private InstanceCheckBox getChannelBox()
  {
    return ((LogOptionsPanel)view).getIgnoreCheckBox();
  }
  
  private InstanceCheckBox getNoticesBox()
  {
    return ((LogOptionsPanel)view).getHighlightCheckBox();
  }
}
