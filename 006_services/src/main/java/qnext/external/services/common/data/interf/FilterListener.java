package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.messaging.ChildMessage;

/**
 * Listener for filtering out and handling object events.
 */
public interface FilterListener extends Tagged
{
	/**
	 * Filter and respond to the given child message.
	 */
	void onFilter(ChildMessage container);
}
