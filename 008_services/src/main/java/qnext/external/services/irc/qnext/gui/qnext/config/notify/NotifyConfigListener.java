/*
 * Callback that receives the notify settings whenever they are applied.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.notify;

public interface NotifyConfigListener {

	public abstract void applyConfig(NotifyConfig notifyconfig);
}
