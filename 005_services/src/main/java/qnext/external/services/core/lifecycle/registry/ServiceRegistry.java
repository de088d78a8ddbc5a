/*
 * Holds one shared list of running services, made when the class loads; register and unregister
 * lock on the registry.
 */
package qnext.external.services.core.lifecycle.registry;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.base.AbstractServerService;

/**
 * The services of this plug-in that are running: each registers once it is initialized and
 * unregisters when it closes.
 */
public final class ServiceRegistry {

	private static final ServiceRegistry instance = new ServiceRegistry();

	private final List services = new ArrayList();

	private ServiceRegistry() {
	}

	public static ServiceRegistry getInstance() {
		return instance;
	}

	public synchronized void register(AbstractServerService service) {
		// Duplicates by equals are ignored, so one unregister call always takes a service out
		// again.
		if (false == services.contains(service)) {
			services.add(service);
		}
	}

	public synchronized void unregister(AbstractServerService service) {
		services.remove(service);
	}
}
