/*
 * Keeps one process-wide list of open clients, created eagerly and changed only under the
 * registry's lock.
 */
package qnext.external.services.base.registry.clients;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.base.AbstractServiceClient;

/**
 * The clients of this plug-in that are open: each registers once it is initialized and
 * unregisters when it closes.
 */
public final class ClientRegistry {

	private static final ClientRegistry instance = new ClientRegistry();

	private final List clients = new ArrayList();

	private ClientRegistry() {
	}

	public static ClientRegistry getInstance() {
		return instance;
	}

	public synchronized void register(AbstractServiceClient client) {
		// contains uses equals, so a client registered twice is listed once; unregistering a
		// client that is not listed changes nothing.
		if (false == clients.contains(client)) {
			clients.add(client);
		}
	}

	public synchronized void unregister(AbstractServiceClient client) {
		clients.remove(client);
	}
}
