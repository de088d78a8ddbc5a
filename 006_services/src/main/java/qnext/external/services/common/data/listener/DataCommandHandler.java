package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.Tagged;

/**
 * Listener for subscription data on matched items.
 */
public interface DataCommandHandler extends Tagged, ItemMatcher
{
	/**
	 * Called with subscription data only for items this handler's matches or matchesPair accepts.
	 */
	public void onData(Subscription sub);
}
