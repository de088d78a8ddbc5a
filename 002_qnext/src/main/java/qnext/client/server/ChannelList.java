/*
 * Keeps open peer requests in creation order. Every access is synchronized on the list holder, so
 * request threads and peer threads can share it.
 */
package qnext.client.server;

import java.util.ArrayList;

/**
 * The open peer requests of the client, by unique id: a request is made when a connection is
 * asked for and found again when the connecting peer thread names its id.
 */
public class ChannelList
{
	private QNextServer server;
	private ArrayList requests = new ArrayList();

	public ChannelList(QNextServer server)
	{
		this.server = server;
	}

	public QNextServer getServer()
	{
		return server;
	}

	public synchronized PeerRequest createRequest(int type)
	{
		PeerRequest request = new PeerRequest(this, type);
		requests.add(request);
		return request;
	}

	public synchronized PeerRequest findById(int id)
	{
		for (int i = 0; i < requests.size(); i++)
		{
			PeerRequest request = (PeerRequest)requests.get(i);
			// The first match by id wins. Null comes back when none matches, for example once
			// removeRequest has taken the request out.
			if (request.getUniqueId() == id) return request;
		}
		return null;
	}

	public synchronized boolean removeRequest(PeerRequest request)
	{
		return requests.remove(request);
	}
}
