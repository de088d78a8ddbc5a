/*
 * Mutable public-field record describing one node, with a validity check and a field-by-field
 * copy.
 */
package qnext.peernode.message.external;

public class NodeDescriptor {
	
	/**
	 * -1 marks an unset index, which isValid rejects.
	 */
	public int index = -1;
	public String address = null;
	public String alias = null;
	public boolean secure = false;
	public boolean autoConnect = false;
	public int level = 1;
	public String token = null;
	
	public NodeDescriptor()
	{
		
	}
	
	public NodeDescriptor(int nodeIndex, String nodeAddress, String nodeAlias,
		boolean isSecure, boolean shouldAutoConnect)
	{
		index = nodeIndex;
		address = nodeAddress;
		alias = nodeAlias;
		secure = isSecure;
		autoConnect = shouldAutoConnect;
	}

	public boolean isValid()
	{
		// A valid descriptor needs an address, an alias and an index of 0 or more; secure, level
		// and token are not checked.
		return ((address != null) && (alias != null) && (index >= 0));
	}
	
	public NodeDescriptor copy()
	{
		// copy also carries level and token, which the five-argument constructor leaves at 1 and
		// null.
		NodeDescriptor ret = new NodeDescriptor();
		ret.index = index;
		ret.address = address;
		ret.alias = alias;
		ret.secure = secure;
		ret.autoConnect = autoConnect;
		ret.level = level;
		ret.token = token;
		return ret;
	}
}
