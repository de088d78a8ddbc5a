package qnext.client.user;

import java.util.ArrayList;

/**
 * Holds the integer IDs for one peer node; every accessor reports empty (0, false or -1) while the
 * node is not editable.
 */
public class NodeIdList {
    private ClientTreeNode node;   // Associated peer node
    private ArrayList ids = new ArrayList();   // Contained IDs

    /**
     * Construct the NodeId list that is associated with the specified peer node.
     */
    public NodeIdList(ClientTreeNode node) {
        this.node = node;
    }

    /**
     * Return the number of IDs in this list.
     */
    public int getCount() {
        // Editability is checked outside the lock, so it can change between this check and the
        // read.
        if (!node.isEditable()) return 0;
        synchronized (this) {
            return ids.size();
        }
    }

    public boolean containsId(int id) {
        if (!node.isEditable()) return false;
        synchronized (this) {
            int size = ids.size();
            for (int i = 0; i < size; i++) {
                if (((Integer) ids.get(i)).intValue() == id) {
                    return true;
                }
            }
        }

        return false;
    }

    public int getId(int pos) {
        if (!node.isEditable()) return -1;
        synchronized (this) {
            // Throws if pos is outside 0..getCount()-1, since the backing list does not check it.
            return ((Integer) ids.get(pos)).intValue();
        }
    }

    protected boolean removeId(int id) {
        if (!node.isEditable()) return false;
        synchronized (this) {
            // Only tests for presence; the list is left as it was, and peers are refreshed only
            // when the ID was found.
            if (!ids.contains(new Integer(id))) return false;
        }


        // Refresh the peer threads of this node
        node.presence.refreshNodes(true, true);

        return true;
    }

    /**
     * Returns true even when every target node already held the ID; duplicates are skipped per
     * node.
     */
    public boolean addIdToNodes(int id, boolean refreshPeers) {
        if (!node.isEditable()) return false;
        ClientTreeNode[] nodes = new ClientTreeNode[1];
        // A regular node spreads the ID to every node sharing its node ID, plus itself if the
        // lookup missed it.
        if (!node.isGroupNode()) {
            // Add this ID to all nodes of the same type

            ArrayList list = node.client.getNodesOfType(node.getNodeId());
            if (!list.contains(node))
                list.add(node);

            nodes = new ClientTreeNode[list.size()];
            list.toArray(nodes);
        } else {
            // A group node only updates itself

            nodes[0] = node;
        }

        // Peers are refreshed before the ID is added, so refreshed threads may not yet see the new
        // ID.
        if (refreshPeers) {
            // Refresh the peer threads of this node
            node.presence.refreshNodes(true, true);
        }

        // Locks only this list while writing into other nodes' lists, so those writes are not
        // guarded by their own locks.
        synchronized (this) {
            for (int i = 0; i < nodes.length; i++) {
                // Add the ID to each
                Integer idx = new Integer(id);
                if (!nodes[i].nodeOptions.ids.contains(idx)) {
                    nodes[i].nodeOptions.ids.add(idx);
                }
            }
        }

        return true;
    }

    public boolean removeIdFromNodes(int id, boolean refreshPeers) {
        if (!node.isEditable()) return false;
        ClientTreeNode[] nodes = new ClientTreeNode[1];
        if (!node.isGroupNode()) {
            // Collect all nodes of the same type

            ArrayList list = node.client.getNodesOfType(node.getNodeId());
            if (!list.contains(node))
                list.add(node);
            nodes = new ClientTreeNode[list.size()];
            list.toArray(nodes);
        } else {
            // A group node only updates itself

            nodes[0] = node;
        }


        // See if this node contains the ID
        boolean idFound = false;
        synchronized (this) {
            // The test reads this node's own ids on every pass, so the loop result is the same as
            // one check.
            for (int i = 0; i < nodes.length; i++) {
                if (ids.contains(new Integer(id)))
                    idFound = true;
            }
        }
        if (!idFound) return false;


        if (refreshPeers) {
            // Refresh the peer threads of this node
            node.presence.refreshNodes(true, true);
        }

        // Removal goes to every collected node, even those that never held the ID.
        synchronized (this) {
            for (int i = 0; i < nodes.length; i++) {
                // Remove the ID from the node

                nodes[i].nodeOptions.ids.remove(new Integer(id));
            }
        }

        return true;
    }

}
