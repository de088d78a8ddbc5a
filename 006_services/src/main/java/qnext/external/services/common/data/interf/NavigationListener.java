package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.Message;

/**
 * Listener for navigation results.
 */
public interface NavigationListener extends JobListener
{
	/**
	 * Report results.
	 */
	public void onNavigate(Message message);
}
