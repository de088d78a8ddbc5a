/*
 * Thread-safe map from string hashes to HTTP services: register stores a service under a given
 * hash or a freshly generated one, findService looks it up, and unregister removes it. Registering
 * an existing hash replaces its service.
 */
package qnext.client.http;

import com.zalrelix.utility.BitStream;

import java.security.SecureRandom;
import java.util.Hashtable;

import qnext.client.implement.HTTPService;

/**
 * This is a local registry of services that are implemented via HTTP,
 * keyed by hash.
 */
public final class HTTPServiceRegistry
{
	Hashtable<String, HTTPService> services = new Hashtable<String, HTTPService>();

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Hex-encodes the bytes of random non-negative longs and retries until the key is unused; only
	 * register calls it while holding the registry lock, so the check and the later put do not
	 * race.
	 */
	private String generateKey()
	{
		String key = null;

		do
		{
			key = BitStream.encodeHexString(
				BitStream.longToBytes(random.nextLong() & Long.MAX_VALUE));
		}
		while (findService(key) != null);

		return key;
	}

	public synchronized HTTPService findService(String hash)
	{
		return services.get(hash);
	}

	/**
	 * Register a new service and return its assigned hash.
	 * @param hash The hash to use for registering the service.  If this
	 * parameter is <code>null</code> this will create and return the hash
	 * that was created.
	 * @return The new hash
	 */
	public synchronized String register(String hash, HTTPService service)
	{
		if (hash == null)
			hash = generateKey();

		System.out.println("Adding hash " + hash + " to " + service);
		services.put(hash, service);
		return hash;
	}

	public synchronized void unregister(String hash)
	{
		if (hash != null)
			services.remove(hash);
	}
}
