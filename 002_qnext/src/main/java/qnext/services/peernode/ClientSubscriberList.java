/*
 * Keeps the registered ClientSubscriber instances without duplicates and forwards account state
 * changes to each of them.
 */
package qnext.services.peernode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The plug-in clients that asked for the host's account events (PeerMenuAPI.addClientSubscriber).
 */
public class ClientSubscriberList
{
	private List subscribers = Collections.synchronizedList(new ArrayList());

	public void add(ClientSubscriber subscriber)
	{
		// Duplicates are judged by the subscriber's equals, so a second add of an equal subscriber
		// is ignored.
		if (!subscribers.contains(subscriber))
			subscribers.add(subscriber);
	}

	public void remove(ClientSubscriber subscriber)
	{
		subscribers.remove(subscriber);
	}

	/**
	 * Passes a new account state to every subscriber. The list is copied first, so a subscriber
	 * may add or remove subscribers while it is called.
	 */
	public void setGlobalState(int state, String globalMessage)
	{
		// toArray on the synchronized list copies under the list's lock, so the calls below run
		// without holding it.
		Object[] list = subscribers.toArray();
		for (int i = 0; i < list.length; i++)
			((ClientSubscriber)list[i]).setGlobalState(state, globalMessage);
	}
}
