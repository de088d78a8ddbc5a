/*
 * Carries a browse or search request for one share path, adding an optional search filter and
 * recursive and refresh switches to the path message. KFSMessageFactory builds it with command 2:
 * a plain browse gets a null filter and no recursion, while a search gets a name filter with
 * recursion on.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.search.FSSearchFilter;
import qnext.external.services.file.common.debug.DebugFlags;

public class KFSBrowseMessage extends KFSPathMessage {
    private FSSearchFilter filter;
    private boolean recursive;
    private boolean refresh;

    KFSBrowseMessage(int command, Long packetUID, ShareVirtualPath path,
            FSSearchFilter filter, boolean recursive, boolean refresh) {
        super(command, packetUID, path);
        this.filter = filter;
        this.recursive = recursive;
        this.refresh = refresh;
    }

    public FSSearchFilter getFilter() {
        return filter;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public boolean isRefresh() {
        return refresh;
    }

    @Override
    public String toString() {
        // The filter and both switches are printed only when verbose browse output is on, appended
        // to whatever the path message prints.
        if (DebugFlags.VERBOSE_BROWSE) {
            return super.toString() + "; Filter: " + filter + "; recursive=" + recursive + "; refresh=" + refresh;
        }
        return super.toString();
    }
}
