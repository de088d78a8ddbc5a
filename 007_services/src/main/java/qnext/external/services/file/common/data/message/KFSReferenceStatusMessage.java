package qnext.external.services.file.common.data.message;

import qnext.external.services.lib.external.util.path.KPath;

public class KFSReferenceStatusMessage extends KFSStatusMessage {
    private Long reference = null;
    private long value;

    public KFSReferenceStatusMessage(int command, Long packetUID, KOperationBase operation, KPath path) {
        super(command, packetUID, operation, path);
    }

    /**
     * The reference may be null; hasRevision reports whether one was set.
     */
    public void setRevisionAndPosition(Long reference, long value) {
        this.reference = reference;
        this.value = value;
    }

    /**
     * Unboxes the reference, so call hasRevision first; a null reference throws
     * NullPointerException.
     */
    public long getRevision() {
        return reference;
    }

    public boolean hasRevision() {
        return reference != null;
    }

    public long getPosition() {
        return value;
    }
}
