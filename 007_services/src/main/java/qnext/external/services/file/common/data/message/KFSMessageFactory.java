/*
 * Static constructors for the message kinds in this package, each fixing the numeric command code
 * so callers only supply the payload. Several message constructors are package-private, so code
 * outside the package must build those messages here. Status messages come two ways:
 * createFailedStatus builds a finished error directly, while createStatus picks the success or
 * error command from a boolean.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.ServiceContext;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.search.FSSearchCriterion;
import qnext.external.services.file.common.data.search.FSSearchFilter;
import qnext.external.services.file.common.data.search.lib.SearchException;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

public final class KFSMessageFactory {
    public static final KFSMessage createBrowse(Long packetUID, ShareVirtualPath path, boolean refresh) {
        // A plain browse has no filter and is not recursive; refresh is passed through unchanged.
        return new KFSBrowseMessage(2, packetUID, path, null, false, refresh);
    }

    /**
     * If the condition cannot be built, an IllegalArgumentException is thrown and no message is
     * created.
     */
    public static final KFSMessage createSearch(Long packetUID, ShareVirtualPath path, String text, boolean refresh) {
        // Unlike createBrowse, the resulting browse carries a one-criterion filter, matching names
        // that contain text, and is marked recursive.
        FSSearchCriterion condition = null;
        try {
            condition = new FSSearchCriterion("name", "contains", text);
        } catch (SearchException e) {
            throw new IllegalArgumentException("Cannot build search criterion for: " + text, e);
        }
        FSSearchFilter filter = new FSSearchFilter();
        filter.addSearchCriterion(condition);
        return new KFSBrowseMessage(2, packetUID, path, filter, true, refresh);
    }

    public static final KFSMessage newResourceMessage(Long packetUID, KFSListResource resources, boolean flag) {
        return new KFSListResourceMessage(9, packetUID, resources, flag);
    }

    public static final KFSMessage newEmptyMessage(Long packetUID) {
        return new KFSSimpleMessage(10, packetUID);
    }

    public static final KFSMessage newPathMessage(Long packetUID, ShareVirtualPath path) {
        return new KFSPathMessage(23, packetUID, path);
    }

    /**
     * The argument order differs from the message fields. secondaryPath becomes the source, path
     * and value go to the path-value parent, reference becomes the source uid, and flag becomes
     * the overwrite switch.
     */
    public static final KFSTransferMessage newTransferMessage(Long packetUID, KPath secondaryPath, KPath path, Long reference, long value, boolean flag) {
        return new KFSTransferMessage(4, packetUID, secondaryPath, path, reference, value, flag);
    }

    public static final KFSMessage newSizedPathMessage(Long packetUID, KPath path, long value) {
        return new KFSPathValueMessage(202, packetUID, path, value);
    }

    public static final KFSMessage newListOperationMessage(Long packetUID, KFSListPath listPath, KOperationBase operation, boolean flag) {
        return new KFSListPathMessage(201, packetUID, listPath, operation, flag);
    }

    public static final KFSCommandMessage newCommandMessage(int command) {
        return new KFSCommandMessage(command);
    }

    public static final KFSTransferData newUserMessage() {
        // The info string is read from the ServiceContext singleton at call time, and the packet
        // id is generated because none is passed.
        String info = ServiceContext.getInstance().getClientInfo();
        return new KFSInfoMessage(0, info, "");
    }

    public static final KFSStatusMessage createFailedStatus(int command, Long packetUID, KFSOperation operation, ShareVirtualPath path) {
        // Uses the constructor that takes a reason, so the status starts as a finished error
        // (status 3) with reason 7 rather than as a success.
        return new KFSStatusMessage(command, packetUID, operation, path, 7);
    }

    public static final KFSStatusMessage createStatus(int successCommand, int errorCommand, Long packetUID, KFSOperation operation, ShareVirtualPath path, boolean succeeded) {
        // A null path only triggers an assertion log when path checking is on; the message is
        // still built with the null path.
        if (null == path && DebugFlags.CHECK_PATHS) {
            DebugLog.log("Path is null", DebugLog.Level.ASSERTION, true);
        }
        KFSStatusMessage message;
        if (succeeded) {
            message = new KFSStatusMessage(successCommand, packetUID, operation, path);
        } else {
            message = new KFSStatusMessage(errorCommand, packetUID, operation, path);
            message.setError(10);
        }
        return message;
    }

    public static final KFSMessage createPathCommand(int command, Long packetUID, ShareVirtualPath path) {
        return new KFSPathCommandMessage(command, packetUID, path);
    }

    public static final KFSMessage newSizeMessage(long packetUID) {
        // The long is boxed, so the packet id is never null and no token is generated.
        return new KFSMessage(101, new Long(packetUID));
    }
}
