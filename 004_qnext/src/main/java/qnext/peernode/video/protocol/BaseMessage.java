/*
 * Holds the integer id shared by every AVC message, which each subclass writes under its own
 * attribute name. It also lists the wrapper class that carries messages across the broadcast
 * layer.
 */
package qnext.peernode.video.protocol;

import qnext.external.services.desktop.handler.ElementHandler;

public abstract class BaseMessage implements ElementHandler {

    protected final int id;

    /**
     * Creates a message.
     */
    protected BaseMessage(final int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public static Class[] getSerializableClasses() {
        return new Class[] { AVCSerializable.class, };
    }

}
