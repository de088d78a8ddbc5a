/*
 * Wraps a KMessageStatus, which holds the operation, path, status code and reason, plus an
 * optional resource object, and forwards success, finished and error queries to it. The
 * four-argument constructor starts in success, and the five-argument one starts in a finished
 * error with the given reason.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

public class KFSStatusMessage extends KFSTransferData {
    KMessageStatus status;
    /**
     * An untyped payload; null means there is no resource, which is what hasResource checks.
     */
    Object resource;

    public KFSStatusMessage(int command, Long packetUID, KOperationBase operation, KPath path) {
        super(command, packetUID);
        status = new KMessageStatus(operation, path);
    }

    public KFSStatusMessage(int command, Long packetUID, KOperationBase operation, KPath path, int reason) {
        super(command, packetUID);
        status = new KMessageStatus(operation, path, reason);
    }

    public KMessageStatus getMessageStatus() {
        return status;
    }

    public Object getResource() {
        return resource;
    }

    public boolean hasResource() {
        return null != resource;
    }

    public void setResource(Object resource) {
        this.resource = resource;
    }

    public boolean isSucceed() {
        return status.isSucceed();
    }

    public boolean isFinished() {
        return status.isFinished();
    }

    public void setError(int reason) {
        status.setError(reason);
    }

    public void setPathAndError(KPath path, int reason) {
        // The path is replaced before the error is set, and the status becomes a finished error
        // (3).
        status.setPath(path);
        status.setError(reason);
    }

    public void setPathAndSucceed(KPath path) {
        // Status 1 is the finished-success value, so this also replaces any earlier error or
        // unfinished state. The previous reason is left as it was.
        status.setStatus(1);
        status.setPath(path);
    }

    @Override
    public String toString() {
        // The status and resource text is printed only when the trace setting is non-null.
        if (null != DebugFlags.STATUS_TRACE) {
            return "status: " + status + "; resource: " + resource;
        }
        return super.toString();
    }
}
