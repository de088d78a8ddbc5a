/*
 * Tells each listener of one broadcast node, once, that the node is closing when its peer thread
 * shuts down. The hub registers with the thread only while it has at least one listener.
 */
package qnext.client.server;

import java.util.ArrayList;

import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;

/**
 * The listeners of a broadcast node: each is told once when the node's peer connection closes.
 */
public class BroadcastListenerHub implements PeerThread.ShutdownListener
{
	private BroadcastNode node;
	private PeerThread thread;
	private ArrayList listeners = new ArrayList();

	public BroadcastListenerHub(BroadcastNode node, PeerThread thread)
	{
		this.node = node;
		this.thread = thread;
	}

	public synchronized void addListener(BroadcastNodeListener listener)
	{
		// Duplicates are ignored, so a listener is never told twice.
		if (listeners.contains(listener)) return;
		// The hub listens to the connection only while someone listens to it
		if (listeners.isEmpty()) thread.addListener(this);
		listeners.add(listener);
	}

	public synchronized void removeListener(BroadcastNodeListener listener)
	{
		listeners.remove(listener);
		if (listeners.isEmpty()) thread.removeListener(this);
	}

	public void threadShutDownCallback(PeerThread closing)
	{
		Object[] list;
		synchronized (this)
		{
			// The list is copied and cleared under the lock, and the callbacks run outside it. A
			// listener may then add or remove listeners without blocking, and a later shutdown
			// tells nobody.
			list = listeners.toArray();
			listeners.clear();
		}
		for (int i = 0; i < list.length; i++)
			((BroadcastNodeListener)list[i]).broadcastNodeClosing(node);
	}
}
