/*
 * Pairs one callback with the classes whose objects it accepts, and matches a class or class name
 * against that array in order.
 */
package qnext.services.peernode;

/**
 * The peer data classes one plug-in receives, and the callback they go to.
 */
public class PeerDataRegistryEntry
{
	private PeerDataCallback callback;
	private Class[] dataClasses;

	public PeerDataRegistryEntry(PeerDataCallback callback, Class[] dataClasses)
	{
		this.callback = callback;
		// A null array becomes empty, so both findClass methods find nothing; null elements inside
		// the array are skipped during matching.
		this.dataClasses = (dataClasses == null) ? new Class[0] : dataClasses;
	}

	public PeerDataCallback getCallback()
	{
		return callback;
	}

	/**
	 * @return the registered class that the given class is, or extends; null when there is none
	 */
	protected Class findClass(Class dataClass)
	{
		for (int i = 0; i < dataClasses.length; i++)
		{
			// With Number.class and Integer.class registered in that order, Integer data returns
			// Number.class, the first match.
			if ((dataClasses[i] != null) && dataClasses[i].isAssignableFrom(dataClass))
				return dataClasses[i];
		}
		return null;
	}

	/**
	 * @return the registered class of the given name; null when there is none
	 */
	protected Class findClass(String className)
	{
		for (int i = 0; i < dataClasses.length; i++)
		{
			// Names must match getName exactly, so nested classes need the binary name with $, and
			// subclasses never match by name.
			if ((dataClasses[i] != null) && dataClasses[i].getName().equals(className))
				return dataClasses[i];
		}
		return null;
	}
}
