/*
 * Supplies the name shown for a plug-in client's own protocol node.
 */
package qnext.services.peernode;

/**
 * A plug-in client shown as a node of its own under the protocols node of the peer tree.
 */
public interface ProtocolSubscriber
{
	public String getDisplayName();
}
