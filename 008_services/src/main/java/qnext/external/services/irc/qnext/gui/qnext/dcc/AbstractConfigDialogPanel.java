package qnext.external.services.irc.qnext.gui.qnext.dcc;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;

/**
 * Turns the first query item into an OK, Cancel or Reset call on the owner; the owner must
 * implement ConfigButtonListener.
 */
public abstract class AbstractConfigDialogPanel extends ApplicationActionHandler {
	protected static final String BUTTON_OK = "OK";
	protected static final String BUTTON_CANCEL = "Cancel";
	protected static final String BUTTON_RESET = "Reset";

	protected static final boolean DEFAULT_FLAG = false;

	@Override
	protected final void handleAction(InstanceQuery query, Collection queryList) {
		// Queries are dropped until an owner is set.
		if (null == owner) {
			return;
		}
		String queryname = "";
		Iterator iter = queryList.iterator();
		// An empty query list makes next() throw, and that is caught, so nothing is done.
		try {
			Object queryItem = iter.next();
			if (false == dispatchButton(queryItem)) {
				onUnhandled(queryItem);
			}
		} catch (NoSuchElementException nsee) {
		}
	}

	/**
	 * Dispatches button pressed queries to comm listener owner.
	 * 
	 * @param queryname The query name identifying the action to perform.
	 * 
	 * @return true if query name handled.
	 */
	private boolean dispatchButton(Object queryname) {
		boolean result = false;
		ConfigButtonListener listener = (ConfigButtonListener)owner;
		// Names are compared with equals, so case matters: "ok" is not handled and goes to
		// onUnhandled.
		if (queryname.equals(BUTTON_OK)) {
			listener.onActivate();
			result = true;
		} else if (queryname.equals(BUTTON_CANCEL)) {
			listener.onDeactivate();
			result = true;
		} else if (queryname.equals(BUTTON_RESET)) {
			listener.reset();
			result = true;
		}
		return result;
	}

	/**
	 * This method is called if no registered button name matched the query name,
	 * by default nothing happens, but it can be overridden to handle it.
	 *
	 * @param queryname The query name, which had no matches.
	 */
	protected void onUnhandled(Object queryname) {
		// do nothing
	}
}
