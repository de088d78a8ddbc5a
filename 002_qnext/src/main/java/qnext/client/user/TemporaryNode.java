/*
 * Tree node with a negative temporary ID taken from a static counter that starts at -100000 and
 * counts down. It always reports itself special and known, its key is a fixed prefix plus its
 * label, and getRootContainer returns a new TemporaryNode with the same name, ID, flags and label
 * instead of a parent.
 */
package qnext.client.user;

public class TemporaryNode extends ClientTreeNode {
    private static int nextTempId = -100000;
    private String label = "";

    public TemporaryNode(NetworkTreeModel client, String name, int flags) {
        super(client, name, nextTempId--, flags);
    }

    public TemporaryNode(NetworkTreeModel client, String name, int nodeId, int flags) {
        super(client, name, resolveId(nodeId), flags);
    }

    // A node ID of 0 takes the next temporary ID
    private static int resolveId(int nodeId) {
        // Zero takes the next counter value, for example -100000 and then -100001; any other ID,
        // even a positive one, is kept as given, and isTemporaryId is false for those above
        // -100000.
        if (nodeId == 0) {
            nodeId = nextTempId--;
        }
        return nodeId;
    }

    public boolean isSpecial() {
        return true;
    }

    public String getKey() {
        return "PNE: " + label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Determine if the given ID is a temporary ID.
     */
    public static boolean isTemporaryId(int nodeId) {
        // True for every ID at or below -100000, which covers each ID the counter hands out.
        return nodeId <= -100000;
    }

    // Assume we know
    public boolean isKnown() {
        return true;
    }

    public ClientTreeNode getRootContainer() {
        TemporaryNode clone = new TemporaryNode(client, getName(), getNodeId(), getFlags());
        clone.setLabel(getLabel());
        return clone;
    }
}
