/*
 * Declares what the host calls on a plug-in client of an outside network: naming methods, the
 * account state change that ClientSubscriberList sends to every subscriber, and friend actions
 * addressed by node ID.
 */
package qnext.services.peernode;

/**
 * A plug-in client of an outside network (a protocol account) that owns subscriber nodes in the
 * peer tree and receives the host's account events.
 */
public interface ClientSubscriber
{
	public String getClientName();
	public String getIdentifier();
	public String getProtocolName();

	/**
	 * Called when the user changes the state of a linked account.
	 */
	public void setGlobalState(int state, String globalMessage);

	public void showAddFriend();
	public void moveToFriends(int nodeID);
	public void removeFriend(int nodeID, boolean requestAuth);
}
