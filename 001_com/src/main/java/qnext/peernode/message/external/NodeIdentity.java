/*
 * Holds the identifier, name, group and protocol number of one contact; only the group can change
 * after construction.
 */
package qnext.peernode.message.external;

public class NodeIdentity {
	private String identifier;
	private String name;
	private String group;
	private int protocol;
	
	public NodeIdentity(String id, String nodeName, String nodeGroup, int protocolId)
	{
		identifier = id;
		name = nodeName;
		group = nodeGroup;
		protocol = protocolId;
	}
	
	protected String getIdentifier()
	{
		return identifier;
	}
	
	protected String getName()
	{
		return name;
	}
	
	protected String getGroup()
	{
		// A null group reads as an empty string, so callers can test its length without a null
		// check.
		return group != null ? group : "";
	}
	
	protected void setGroup(String newName)
	{
		group = newName;
	}
	
	protected int getProtocol()
	{
		return protocol;
	}

}
