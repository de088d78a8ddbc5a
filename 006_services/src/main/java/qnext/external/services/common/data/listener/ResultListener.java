/*
 * Callback type for result messages; extending Marked makes it a Tagged listener too.
 */
package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.lib.holder.Message;

/**
 * Listener for result notifications.
 */
public interface ResultListener extends Marked
{
	public void onResult(Message result);
}
