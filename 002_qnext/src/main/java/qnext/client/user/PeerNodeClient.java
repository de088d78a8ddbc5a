/*
 * Represents a remote peer in the client tree. Its connection details live in the NodeStatusInfo
 * descriptor made by createData, not in fields of its own: the address string uses the version
 * slot, the port uses the status code, the service flags and name use level and message, and the
 * local flags use flags. The address is a colon-separated list that ColonTokens parses. When no
 * usable address is known, updateFromServer asks the server's redirect layer for this node and
 * writes the reply back through the same setters. getRootContainer builds a detached copy that
 * holds only these basic values.
 */
package qnext.client.user;

import java.util.ArrayList;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.zone.ZoneExtension;

/**
 * Implements a peer client's status information.
 */
public class PeerNodeClient extends ClientTreeNode {
	protected NodeRegistry services = new NodeRegistry(this);
	public PeerEntryList session = new PeerEntryList(this);
	private boolean autoConnect = false;

	/**
	 * <P>
	 * Creates a peer node with the specified address and server ID.
	 * </P>
	 * 
	 * @param name
	 *            The name for the node.
	 */
	public PeerNodeClient(NetworkTreeModel client, String name, int nodeID,
			int isClient) {
		super(client, name, nodeID, isClient);
	}

	/**
	 * <P>
	 * Produces a copy of this node with no added information.
	 * </P>
	 * 
	 * @return A copy of the node with only basic information.
	 */
	public ClientTreeNode getRootContainer() {
		// Copies value by value through the accessors. The services registry and session list are
		// not carried over; the copy builds its own when it is constructed.
		PeerNodeClient result = new PeerNodeClient(client, getName(),
				getNodeId(), getFlags());

		result.setAddress(getAddress());
		result.setLocalFlags(getLocalFlags());
		result.setFlags2(getPort());
		// While this node is offline, getName3 returns the client's offline label, so the copy
		// stores that label as its service name.
		result.setServiceInfo(getServiceFlags(), getName3());
		result.setDescription(getDescription());
		result.presence.copyFrom(presence);
		result.setKnown(isKnown());
		return result;
	}

	/**
	 * <P>
	 * Retrieves the identification key for this object.
	 * </P>
	 * 
	 * @return The creator-specific key.
	 */
	public String getKey() {
		// The prefix is followed by the node id; node 42 gives "PNC: 42".
		return new StringBuffer().append("PNC: ").append(getNodeId())
				.toString();
	}

	/**
	 * <P>
	 * Creates the status descriptor for this node.
	 * </P>
	 * 
	 * @return The node status descriptor.
	 */
	protected DescriptorBase createData(String name, int key) {
		// Every accessor below casts getData() to NodeStatusInfo. That cast holds only because the
		// descriptor is created here.
		return new NodeStatusInfo(name, key);
	}

	/**
	 * <P>
	 * Finds a service with the specified server ID.
	 * </P>
	 * 
	 * @param id
	 *            The identifier to match against.
	 * 
	 * @return The node's entry, or null if none found.
	 */
	public NodeEntry findService(int id) {
		return services.findNode(id);
	}

	/**
	 * <P>
	 * Determines whether any of the node's addresses matches the name,
	 * ignoring case.
	 * </P>
	 * 
	 * @param name
	 *            The name to match against.
	 * @return True if a matching address was found.
	 */
	public boolean containsName(String name) {
		String names[] = getAddresses(true);

		for (int j = 0; j < names.length; j++) {
			// The comparison ignores case, so with addresses "a" and "B", containsName("b") is
			// true. An empty address list gives false.
			if (name.equalsIgnoreCase(names[j])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * <P>
	 * Builds a label to point to the specified node's name, if possible.
	 * </P>
	 * 
	 * @param entry
	 *            The entry to build the label for.
	 * 
	 * @return A label for the node's service.
	 */
	public String buildLabel(NodeEntry entry) {
		return ZoneExtension.buildUrl(getNodeId(), entry.getName());
	}

	/**
	 * <P>
	 * Specifies that this is a client node.
	 * </P>
	 * 
	 * @return always true
	 */
	public boolean isClientNode() {
		return true;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public String[] getAddresses(boolean includeCanonical) {
		return ColonTokens.splitColonList(getAddress(), includeCanonical);
	}

	public String getAddress() {
		return ((NodeStatusInfo) getData()).getVersion();
	}

	public void setAddress(String address) {
		((NodeStatusInfo) getData()).setVersion(address);
	}

	public int getPort() {
		return ((NodeStatusInfo) getData()).getStatusCode();
	}

	public void setFlags2(int value) {
		((NodeStatusInfo) getData()).setStatusCode(value);
	}

	public void setServiceInfo(int serviceFlags, String serviceName) {
		((NodeStatusInfo) getData()).setLevelAndMessage(serviceFlags,
				serviceName);
	}

	public int getServiceFlags() {
		return ((NodeStatusInfo) getData()).getLevel();
	}

	/**
	 * An offline node reports the client's offline label. The stored message is left untouched and
	 * shows again once the node is online.
	 */
	public String getName3() {
		if (isOnline()) {
			return ((NodeStatusInfo) getData())
					.getStatusMessage();
		} else {
			return client.getOfflineLabel();
		}
	}

	public int getLocalFlags() {
		return ((NodeStatusInfo) getData()).getFlags();
	}

	public void setLocalFlags(int flags) {
		((NodeStatusInfo) getData()).setFlags(flags);
	}

	public boolean hasAddress() {
		return !getAddress().startsWith("0.0.0.0-0");
	}// end of hasAddress

	public boolean updateFromServer(QNextServer server) {
		// When an address is already known, this returns true with no server call; only a missing
		// address triggers the round trip.
		if (hasAddress() == false) {
			ArrayList<Integer> nodeList = new ArrayList<Integer>();

			nodeList.add(getNodeId());

			QNextServerLayer.ServerResponse response = server.redirectLayer
					.userRedirect(nodeList);

			// Any error code other than 1 is failure. The reply must also hold exactly one peer,
			// because only this node's id was requested; null or any other count returns false.
			if (response.getErrorCode() != 1) {
				return false;
			}

			QNextServerLayer.PulseResponse pulseResponse = (QNextServerLayer.PulseResponse) response
					.getServerData();

			if (pulseResponse.peers == null) {
				return false;
			}

			if (pulseResponse.peers.length != 1) {
				return false;
			}

			// sync this node
			this.setFlags2(pulseResponse.peers[0].attributes);
			this.setAddress(pulseResponse.peers[0].ipList);
			this.setLocalFlags(pulseResponse.peers[0].sessionID);
		}
		return true;		
	}

	/**
	 * A leading colon marks a node that takes no incoming connections; its proxies' addresses
	 * follow its own.
	 */
	public boolean isProxied() {
		return ColonTokens.isColonPrefixed(getAddress());
	}

	public boolean isReachable() {
		return hasAddress();
	}

}
