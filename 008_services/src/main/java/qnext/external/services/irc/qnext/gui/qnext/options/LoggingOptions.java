/*
 * Lazily created singleton that describes the logging options panel. Its skin name is Logging, its
 * settings belong to the IrcConfig service, and it exposes the skin keys of its six checkboxes.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.panels.PanelConfigurationBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

public class LoggingOptions extends PanelConfigurationBase {

	/**
	 * Each key is the inherited prefix plus a suffix, so enableKey ends in CheckBox.Enable; the
	 * keys are built during construction, so getKeyPrefix runs inside the private constructor.
	 */
	public final String enableKey = getKeyPrefix() + "CheckBox.Enable";
	public final String logPublicsKey = getKeyPrefix() + "CheckBox.LogPublics";
	public final String logPrivatesKey = getKeyPrefix() + "CheckBox.LogPrivates";
	public final String logStatusKey = getKeyPrefix() + "CheckBox.LogStatus";
	public final String timestampKey = getKeyPrefix() + "CheckBox.Timestamp";
	public final String stripCodesKey = getKeyPrefix() + "CheckBox.StripCodes";

	private static LoggingOptions instance = null;

	private LoggingOptions() {
	}

	public synchronized static LoggingOptions getInstance() {
		if (null == instance) {
			instance = new LoggingOptions();
		}
		return instance;
	}

	@Override
	protected BaseService getService() {
		return IrcConfig.getInstance();
	}

	@Override
	protected String getSkinName() {
		return "Logging";
	}

}
