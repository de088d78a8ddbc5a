/*
 * Records the outcome of one operation on a path as a status code and a reason. In this code,
 * statuses 1 and 2 count as success and statuses 2 and 4 as not yet finished. That makes 1
 * finished success, 2 ongoing success, 3 finished error and 4 ongoing error.
 */
package qnext.external.services.file.common.data.message;

import java.io.Serializable;

import qnext.external.services.lib.external.util.path.KPath;

public class KMessageStatus implements Serializable {
    private KPath path;
    private int status;
    private int reason;
    private KOperationBase operation;

    public KMessageStatus(KOperationBase operation, KPath path) {
        // Defaults to finished success with reason 0.
        this(operation, path, 1, 0);
    }

    public KMessageStatus(KOperationBase operation, KPath path, int reason) {
        // Giving a reason implies a finished error, so the status is 3.
        this(operation, path, 3, reason);
    }

    public KMessageStatus(KOperationBase operation, KPath path, int status, int reason) {
        this.path = path;
        this.status = status;
        this.reason = reason;
        this.operation = operation;
    }

    public boolean isSucceed() {
        return status == 1 || status == 2;
    }

    public int getStatus() {
        return status;
    }

    public int getReason() {
        return reason;
    }

    public KOperationBase getOperation() {
        return operation;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(int reason) {
        setError(reason, true);
    }

    public void setError(int reason, boolean finished) {
        this.reason = reason;
        // For example, setError(5, false) gives status 4, which isFinished reports as unfinished,
        // while setError(5) gives status 3.
        if (false == finished) {
            status = 4;
        } else {
            status = 3;
        }
    }

    public KPath getPath() {
        return path;
    }

    public void setPath(KPath path) {
        this.path = path;
    }

    public boolean isFinished() {
        // Any status other than 2 or 4 counts as finished, including values outside 1 to 4.
        if (status != 4 && status != 2) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "o= " + operation + "; s=" + status + "; r= " + reason + "; path: " + path;
    }
}
