/*
 * Callback handed a received object with its broadcaster, thread identity and index.
 */
package qnext.external.services.common.broadcast;

import qnext.external.services.common.client.ThreadIdentity;

public interface ObjectReceiver
{
	public boolean receiveObject( Broadcaster broadcaster,
			ThreadIdentity identity, int index, Object obj );
}
