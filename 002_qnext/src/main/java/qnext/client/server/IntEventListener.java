/*
 * Both callbacks receive only the new value; a listener that needs the previous one must keep it
 * itself.
 */
package qnext.client.server;

/**
 * Told of changes to an integer setting of a socket (SocketWrapper): the send buffer size
 * (onStateChanged) and the receive buffer size (onCountChanged).
 */
public interface IntEventListener
{
	public void onCountChanged(int newCount);

	public void onStateChanged(int newState);
}
