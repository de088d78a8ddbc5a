/*
 * Holds one process-wide list of open clients in an eagerly built singleton; register and
 * unregister lock that instance, so threads can open and close clients concurrently.
 */
package qnext.external.services.common.management.clients;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.client.AbstractClient;

/**
 * The service clients of this process that are open: each registers when it is initialized and
 * unregisters when it closes.
 */
public final class ClientManager
{
	private static final ClientManager instance = new ClientManager();

	private final List clients = new ArrayList();

	private ClientManager()
	{
	}

	public static ClientManager getInstance()
	{
		return instance;
	}

	public synchronized void register(AbstractClient client)
	{
		// An equal client registered again is ignored, so the list has no duplicates and one
		// unregister removes it.
		if (false == clients.contains(client))
		{
			clients.add(client);
		}
	}

	public synchronized void unregister(AbstractClient client)
	{
		clients.remove(client);
	}
}
