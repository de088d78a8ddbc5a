package qnext.services.peernode;

import qnext.client.pending.NodeEventPersist;

/**
 * A plug-in whose pending node events are saved with the account and given back at the next
 * start (PeerNodeEventPersist).
 */
public interface PeerNodePersistListener
{
	/**
	 * @return the owner name the saved events are filed under
	 */
	public String getID();

	/**
	 * @return the events to save
	 */
	public NodeEventPersist[] setEvents();

	/**
	 * Gives back one saved event.
	 */
	public void restoreEvent(NodeEventPersist persist);
}
