/*
 * Holds a node's status fields on top of DescriptorBase: a version string, a status code, flags, a
 * level and a status message, each starting at a default value. copy builds a new instance with
 * the same name and id, and copyTo fills in the base part through super.copyTo before copying
 * every field of this class.
 */
package qnext.client.user;

import qnext.client.Qnext;

public class NodeStatusInfo extends DescriptorBase {
    //
    // Shared status information for the node
    //
    private String version = "0.0.0.0-0";
    private int statusCode = 0;

    private int flags = 0;

    private int level = 0;
    private String statusMessage = Qnext.getString("node.status.message");

    protected NodeStatusInfo(String name, int attr) {
        super(name, attr);
    }

    /**
     * The argument is cast to NodeStatusInfo, so passing any other DescriptorBase type throws
     * ClassCastException after the base fields are already copied.
     */
    protected void copyTo(DescriptorBase copy) {
        super.copyTo(copy);

        ((NodeStatusInfo) copy).version = version;
        ((NodeStatusInfo) copy).statusCode = statusCode;
        ((NodeStatusInfo) copy).flags = flags;
        ((NodeStatusInfo) copy).level = level;
        ((NodeStatusInfo) copy).statusMessage = statusMessage;
    }

    protected DescriptorBase copy() {
        NodeStatusInfo copy = new NodeStatusInfo(getName(), getId());
        copyTo(copy);
        return copy;
    }

    // -------------------------------------------------------

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int state) {
        this.statusCode = state;
    }

    /**
     * Level and message can only be set together; neither has a setter of its own.
     */
    public void setLevelAndMessage(int level, String message) {
        this.level = level;
        this.statusMessage = message;
    }

    public int getLevel() {
        return level;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
