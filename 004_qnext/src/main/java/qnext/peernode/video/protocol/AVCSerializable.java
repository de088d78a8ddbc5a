/*
 * Wraps an XML string in a serializable holder so it can be broadcast and recognized again on
 * receipt.
 */
package qnext.peernode.video.protocol;

import java.io.Serializable;

final class AVCSerializable implements Serializable {

    private final String xml;

    static final long serialVersionUID = -28803458800248281L;

    AVCSerializable(final String xml) {
        this.xml = xml;
    }

    String getString() {
        return this.xml;
    }

}
