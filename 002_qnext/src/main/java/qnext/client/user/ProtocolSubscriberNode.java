/*
 * Ties one protocol subscriber to a node of the network tree; getSubscriber returns the same
 * object the constructor received.
 */
package qnext.client.user;

import qnext.services.peernode.ProtocolSubscriber;

/**
 * Tree node for a protocol subscriber
 */
public class ProtocolSubscriberNode extends ClientTreeNode
{
	/**
	 * Set once in the constructor.
	 */
	private ProtocolSubscriber subscriber;

	/**
	 * Constructor for the ProtocolSubscriberNode object
	 *
	 * @param c          Parent tree model
	 * @param subscriber Subscriber tied to this tree node
	 * @param s          Serial number
	 */
	public ProtocolSubscriberNode(NetworkTreeModel c, ProtocolSubscriber subscriber, int s)
	{
		// Label is the subscriber's display name at creation time, so later name changes are not
		// reflected. Node starts expanded.
		super(c, subscriber.getDisplayName(), s, 2);
		// The super call has already read the display name, so a null subscriber throws
		// NullPointerException before this line.
		this.subscriber = subscriber;
		setExpanded(true);
	}

	/**
	 * Gets the subscriber attribute of the ProtocolSubscriberNode object
	 *
	 * @return The subscriber value
	 */
	public ProtocolSubscriber getSubscriber()
	{
		return subscriber;
	}
}
