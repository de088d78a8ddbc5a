/*
 * Holds one process-wide list of running servers in an eagerly built singleton; register and
 * unregister lock that instance, so services can start and close on different threads.
 */
package qnext.external.services.common.server.registry;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.client.BaseServer;

/**
 * The service servers of this process that are running: each registers when its service starts
 * and unregisters when it closes.
 */
public final class ServerRegistry
{
	private static final ServerRegistry instance = new ServerRegistry();

	private final List servers = new ArrayList();

	private ServerRegistry()
	{
	}

	public static ServerRegistry getInstance()
	{
		return instance;
	}

	public synchronized void register(BaseServer server)
	{
		// An equal server registered again is ignored, so the list has no duplicates and one
		// unregister removes it.
		if (false == servers.contains(server))
		{
			servers.add(server);
		}
	}

	public synchronized void unregister(BaseServer server)
	{
		servers.remove(server);
	}
}
