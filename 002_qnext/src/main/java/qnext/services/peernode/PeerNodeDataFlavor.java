/*
 * Packages one peer-tree node for drag and drop: every instance answers to the one shared
 * DataFlavor, whose representation class is this class.
 */
package qnext.services.peernode;

import java.awt.datatransfer.DataFlavor;

import qnext.client.server.QNextServer;

/**
 * The drag and drop data of a contact dragged out of the peer tree: drop targets of the plug-ins
 * ask a transferable for getDataFlavor() and get this object, which names the dragged node.
 */
public class PeerNodeDataFlavor
{
	private static final DataFlavor dataFlavor = new DataFlavor(PeerNodeDataFlavor.class, "Qnext Peer Node");

	private PeerNodeWrapper wrapper;

	public PeerNodeDataFlavor(QNextServer server, int nodeId)
	{
		// Kept as an id, so the node is found again in the tree when the drop reads it.
		wrapper = new PeerNodeWrapper(server, nodeId);
	}

	public static DataFlavor getDataFlavor()
	{
		return dataFlavor;
	}

	public PeerNodeWrapper getPeerNodeWrapper()
	{
		return wrapper;
	}
}
