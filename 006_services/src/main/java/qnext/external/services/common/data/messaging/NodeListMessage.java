/*
 * Transfers a list of tree nodes and, while reading, resolves each one against a shared NodeCache
 * instead of creating free-standing objects. write emits a 16-bit count and then each node's own
 * encoding. read looks at each node's Duid, finds or obtains the matching node through the cache,
 * and then lets that node read its encoding. setNodeSource must be called before read, as
 * decodeList does, and destroy releases the node array.
 */
package qnext.external.services.common.data.messaging;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.client.NodeCache;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public class NodeListMessage extends MarkerMessage {
	@SuppressWarnings("unused")
	private static final HashedKey NULL_CODEC = null;

	private static final Byte TYPE_ID = new Byte((byte) 0x0F);
		
	private NodeCache nodeSource;
	/**
	 * Kept separately from the flag in the base class; destroy updates both.
	 */
	private int destroyState = 0;
	
	protected TreeNode2 nodes[];
	
	public Byte getTypeId() { return TYPE_ID; }
		
	public NodeCache getNodeSource() {
		return nodeSource;
	}
	public void setNodeSource(NodeCache nodeSource) {
		this.nodeSource = nodeSource;
	}
		
	public TreeNode2[] getNodes() {
		return nodes;
	}
	public void setNodes(TreeNode2[] nodes) {
		this.nodes = nodes;
	}
	
	public int getDepthLimit() {
		return 1;
	}
	
	public void destroy() {
		super.destroy();
		
		if (destroyState == 0) {
			synchronized (this) {
				if (destroyState == 0) {
					destroyState = 1;
				}
			}
		} else if (destroyState == 1) {
			return;
		}

		// Reached on the first call; later calls find the flag already at 1 and return above.
		MemoryUtil.releaseAll(nodes);
		nodes = null;
	}
	
	public void write(DataOutputStream daos) throws IOException {
		super.write(daos);
		// The count is stored as a short, so more than 32767 nodes does not round-trip, because
		// read rejects a negative count.
		daos.writeShort(nodes.length);
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].write(daos);
		}
	}
	
	/**
	 * The loop below also holds the node cache's lock, so the lookup, removal and re-adding of
	 * each node happen while that lock is held.
	 */
	public synchronized void read(TrackingDataInput tracker) throws IOException {
		super.read(tracker);

		short size = tracker.readShort();
		if (size < 0) {
			throw new IOException("Invalid node count: " + size);
		}
		
		synchronized(nodeSource) {
			TreeNode2 node = null;
			nodes = new TreeNode2[size];
			for (int i = 0; i < size; i++) {
				// The Duid is read between markStart and reset, so the stream is rewound and
				// node.read below consumes the node's encoding from its beginning.
				tracker.markStart();
				Duid duid = Duid.readDuid(tracker);
				tracker.reset();
				DataException exception = null;
	
				// look for cached node
				node = nodeSource.duidToNode(duid);
				
				// the root node is created when not cached
				if (RootNode.ROOT_DUID.equals(duid)) {
					node = nodeSource.duidToNode(duid);
					if (null == node) {
						try {
							node = nodeSource.createRootNode();
						} catch (DataException e) {
							exception = e;
							DebugLog.log(exception);
						}
					}
				} else {
					// create or replicate node
					NodeContainer parent = nodeSource.removeNode(duid);
					if (parent != null) {
						try {
							node = parent.findNode(duid);
						} catch (DataException e) {
							exception = e;
							DebugLog.log(exception);
						}
					}
					
					// Reached when there was no parent and nothing in the cache, or when findNode
					// threw or found nothing.
					if (null == node) {
						DebugLog.log(
								"Error creating child " + duid + " of parent: " + parent,
								DebugLog.LogLevel.ERROR, true);
						// Stops decoding; the node's bytes cannot be consumed without the node.
						throw new IOException("Unable to resolve node " + duid);
					}
					
					nodeSource.addNode2(node);
				}
				
				// Each node consumes its own bytes, which leaves the stream at the next node's
				// Duid.
				node.read(tracker);
				nodes[i] = node;
			}
		}
	}
}
