package qnext.external.services.irc.qnext.gui.qnext.dcc;

/**
 * IrcConfigPanelContainer calls these after its dialog closes, and onApply only when the
 * connection group changed.
 */
public interface ConfigListener {
	/**
	 * Fired when the configuration has changed.
	 */
	public void onApply();

	/**
	 * Fired when the configuration has canceled, and
	 * the original configuration has reset.
	 */
	public void onCancel();
}
