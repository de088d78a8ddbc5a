/*
 * Immutable key made of two strings and an int slot, with equals and hashCode over all three parts
 * so it can index hash tables.
 */
package qnext.client.audience;

/**
 * One external mapping: a subscriber (by its client and its own identifier) given a zone. Two keys
 * are equal when all three parts are.
 */
public class NodeZoneKey
{
	private final String nodeName;
	private final String zoneName;
	private final int slot;

	public NodeZoneKey(String nodeName, String zoneName, int slot)
	{
		this.nodeName = nodeName;
		this.zoneName = zoneName;
		this.slot = slot;
	}

	/** The subscriber's client identifier. */
	public String getNodeName()
	{
		return nodeName;
	}

	/** The subscriber's own identifier. */
	public String getZoneName()
	{
		return zoneName;
	}

	/** The zone id. */
	public int getSlot()
	{
		return slot;
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof NodeZoneKey)) return false;
		NodeZoneKey key = (NodeZoneKey)other;
		// Both names must be non-null, or equals throws a NullPointerException.
		return slot == key.slot && nodeName.equals(key.nodeName) && zoneName.equals(key.zoneName);
	}

	public int hashCode()
	{
		// Equal keys always hash alike; for example, name hashes 10 and 5 with slot 2 give
		// 10*31+5+2 = 317.
		return nodeName.hashCode() * 31 + zoneName.hashCode() + slot;
	}

	public String toString()
	{
		return nodeName + "/" + zoneName + ":" + slot;
	}
}
