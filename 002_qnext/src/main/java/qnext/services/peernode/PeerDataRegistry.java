/*
 * Keeps a process-wide list of PeerDataRegistryEntry objects and answers two lookups over it: the
 * callback for a received object's class, and the class loader for a class name. Both lookups scan
 * the entries in registration order and return the first match, so when two entries claim
 * overlapping classes, the earlier one wins. All methods lock the class, so registration and
 * lookups never interleave.
 */
package qnext.services.peernode;

import java.util.ArrayList;

/**
 * Dispatch of peer data by class: a plug-in registers the classes of the objects it sends over
 * peer links, the peer link reads them with the plug-in's class loader and hands them to the
 * plug-in's callback (parser.PeerData).
 */
public final class PeerDataRegistry
{
	private static ArrayList entries = new ArrayList();

	public static synchronized void addPeerDataRegistryEntry(PeerDataRegistryEntry entry)
	{
		// Null entries are ignored, and so is the same entry object added twice, since
		// PeerDataRegistryEntry keeps Object's equals.
		if ((entry != null) && !entries.contains(entry))
			entries.add(entry);
	}

	/**
	 * @return the callback registered for the data's class, or null
	 */
	public static synchronized PeerDataCallback findPeerDataRegistryEntry(Class dataClass)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			PeerDataRegistryEntry entry = (PeerDataRegistryEntry)entries.get(i);
			// A data class that extends a registered class matches too, so a registered base class
			// claims all of its subclasses.
			if (entry.findClass(dataClass) != null)
				return entry.getCallback();
		}
		return null;
	}

	/**
	 * @return the class loader of the plug-in that registered the named class, or null
	 */
	public static synchronized ClassLoader findPeerDataRegistryEntry(String className)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			Class registered = ((PeerDataRegistryEntry)entries.get(i)).findClass(className);
			if (registered != null)
				return registered.getClassLoader();
		}
		return null;
	}
}
