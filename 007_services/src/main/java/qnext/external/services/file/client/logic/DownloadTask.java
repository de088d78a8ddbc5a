/*
 * Downloads a selection of remote share items into a local folder. The constructor splits the
 * selection into top-level files and folders and sends one resource request naming the folders. It
 * registers the task as the receiver, so every server reply comes back through accepts. accepts
 * dispatches on the type of the reply's resource. The root listing starts the top-level file
 * downloads, and folder listings create the matching local directory and download its files
 * through TransferManager. A Boolean ends the recursion, and failures go to handleError, while
 * cancel and release both reuse the packet id of the first request.
 */
package qnext.external.services.file.client.logic;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.client.gui.OperationPathInfo;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KFSMessageFactory;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.DirectoryResource;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.PathFileResource;
import qnext.external.services.file.common.data.resource.PathListResource;
import qnext.external.services.file.common.data.resource.PathResourceList;
import qnext.external.services.file.common.data.resource.ResourceList;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.common.io.FileList;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

public class DownloadTask extends TransferOperationBase {

    /**
     * Channel for the initial request and for the cancel message; both pass this task as the
     * receiver of replies.
     */
    private FileTransferService connection;
    private TransferManager fileOperations;
    /**
     * Receives the numeric codes raised here: 72 and 2002 from createLocalDirectory, 2002 and 2003
     * from handleError.
     */
    private TransferCodes listener;

    /**
     * Top-level files of the selection, filled by buildResource; they are downloaded with a null
     * reminder, so they land directly under the tag target path.
     */
    private Vector fileItems;
    /**
     * Selected folders, both plain directories and FileList entries; onFolderResponse scans the
     * FileList ones to add their files to a matching folder listing.
     */
    private Vector directories;
    /**
     * Told through onItemReady when the base class calls onFinished; may be null.
     */
    private ItemCallback finishListener;
    /**
     * Remote path that every folder reply is made relative to through getReminder; it also selects
     * the search-results branches.
     */
    private ShareVirtualPath rootPath;
    /**
     * Local destination root; downloadEntries creates each folder below it.
     */
    private LocalPath localPath;
    /**
     * Packet id of the initial request, kept so cancel can send an empty message with the same id
     * and release can drop it from the connection.
     */
    private Long packetUid;

    /**
     * buildResource must run before the request goes out, because the reply handlers read the
     * fileItems and directories it fills. A send failure is only logged and the constructor still
     * returns normally.
     */
    @SuppressWarnings("unchecked")
    public DownloadTask(ItemCallback finishListener,
            FileTransferService connection,
            TransferManager fileOperations,
            TagCallback uniqueCodes,
            TransferCodes listener,
            ShareVirtualPath rootPath,
            Vector items,
            LocalPath localPath) {

        super(listener, uniqueCodes, localPath);
        this.finishListener = finishListener;
        this.connection = connection;
        this.fileOperations = fileOperations;
        this.listener = listener;
        this.rootPath = rootPath;
        this.localPath = localPath;

        KFSTransferData message = KFSMessageFactory.newResourceMessage(null,
                buildResource(items), true);
        packetUid = message.getPacketUID();
        try {
            this.connection.sendStatus(message, this);
        } catch (Throwable e) {
            DebugLog.log(e, LogLevel.ERROR);
        }
    }

    /**
     * Returns the folder resources to request, and as a side effect sets directories and fileItems
     * and reports the top-level file count. For search results only the first item is read and it
     * must be a FileList, else ClassCastException is thrown; an empty vector makes items.get(0)
     * throw. In the standard branch an item that is neither FileList, directory nor file goes into
     * neither vector.
     */
    private KFSListResource buildResource(Vector items) {
        KFSListResource result = new KFSListResource(this.rootPath);

        //build resource list depending on items type
        if (rootPath.isSearchResults()) {
            //Search Results download
            PersistentFile itemSearch = (PersistentFile) items.get(0);
            if (itemSearch instanceof FileList) {
                FileList fileList = (FileList) itemSearch;
                DirectoryResource folders = (DirectoryResource) fileList.getFileListResourceData();
                directories = folders.getFolderList().getResources().getList();
                fileItems = fileList.getFilesOnly();
                int cnt = this.fileItems.size();
                int fcnt = cnt + this.directories.size();
                // The file count is passed as both arguments; folders are not included.
                super.onNextDirContent(cnt, cnt, false);
                result.put(folders);
            } else {
                throw new ClassCastException("When downloading Search Results KFSPersistentItemSearch type is needed");
            }
        } else {
            //standard download
            this.directories = new Vector();
            this.fileItems = new Vector();
            for (int i = 0; i < items.size(); i++) {
                PersistentFile item = (PersistentFile) items.get(i);
                if (item instanceof FileList) {
                    FileList fileList = (FileList) item;
                    this.directories.add(fileList);
                    result.put(fileList.getFileListResourceData());
                } else if (item.isDirectory()) {
                    this.directories.add(item);
                    result.put(item.getResourceData());
                } else if (item.isFile()) {
                    this.fileItems.add(item);
                }
            }
            // Counts the items not put into result. With 5 items of which 2 are folders, and one
            // entry per put, cnt is 3; items that are neither files nor folders are counted here
            // too.
            int cnt = items.size() - result.size();
            super.onNextDirContent(cnt, cnt, false);
        }

        return result;
    }

    /**
     * Downloads one file to a target path built from the first key of tagToPath, extended by
     * reminder when given; any later keys are never used. With no key, or a null key, nothing
     * happens and the total is left unchanged.
     */
    private void downloadFile(PersistentFile file, KPath reminder) {
        if (isCancelled()) {
            return;
        }

        Enumeration enumeration = tagToPath.keys();
        if (enumeration.hasMoreElements()) {
            String tag = (String) enumeration.nextElement();
            if (tag != null) {
                KPath basePath = new KPath(tag);
                if (reminder != null) {
                    basePath.addChild(reminder);
                }
                // The remote source is the file's own sub path; only the local target depends on
                // reminder.
                KPath sourcePath = file.getVirtualPath().getSubPath();
                try {
                    // A false return removes this file from the total count.
                    if (!fileOperations.downloadFile(null, file, sourcePath, basePath, this)) {
                        decrementTotalCount();
                    }
                } catch (Throwable e) {
                    // A thrown error is only logged, and the total is not decremented.
                    DebugLog.log(e, LogLevel.ERROR);
                }
            }
        }
    }

    /**
     * Creates the directory and its parents only when the path is missing; an existing path raises
     * no code. Success reports 72 with the full name. Failure reports 2002 with a CREATE status of
     * reason 3, the same code handleError uses when it forwards a server reason 3.
     */
    private void createLocalDirectory(LocalPath lp) {
        File file = lp.toFile();
        if (!file.exists()) {
            if (true == file.mkdirs()) {
                listener.convert(72, lp.getFullName());
            } else {
                KMessageStatus status = new KMessageStatus(KFSOperation.CREATE, lp, 3);
                listener.convert(2002, status);
            }
        }
    }

    /**
     * Downloads the plain files of one folder listing; sub-folders in entries are only counted,
     * not followed here. reminder must be non-null, since its full name builds the local folder.
     */
    private void downloadEntries(KPath reminder, Vector items, boolean isReminder) {
        if (isCancelled()) {
            return;
        }

        Vector entries = items;
        int fileCount = TransferOperationBase.countFiles(entries);
        // Entry and file counts are reported before the local folder is created and before any
        // file starts.
        super.onNextDirContent(entries.size(), fileCount, isReminder);

        //create folder locally
        createLocalDirectory(new LocalPath(this.localPath, reminder.getFullName()));

        // Cancellation is checked again before each file, so a cancel during the loop stops at the
        // next entry.
        for (int i = 0; i < entries.size(); i++) {
            if (isCancelled()) {
                return;
            }

            PersistentFile entry = (PersistentFile) entries.get(i);
            if (entry.isFile()) {
                downloadFile(entry, reminder);
            }
        }
    }

    /**
     * Handles the root download response and downloads the top-level files
     */
    private void onRootResponse(ResourceList fileItems) {
        // The reply list supplies only the count. The files downloaded are those buildResource
        // kept in this.fileItems, each with a null reminder.
        super.onNextDirContent(fileItems.size(), 0, true);
        for (int i = 0; i < this.fileItems.size(); i++) {
            PersistentFile file = (PersistentFile) this.fileItems.get(i);
            downloadFile(file, null);
        }
    }

    /**
     * Handles the PathResourceList result
     */
    private void onFolderResponse(PathResourceList list) {
        KFSListResource resource = list.getResources();
        Vector resourceList = resource.getList();
        if (resourceList != null) {
            ShareVirtualPath pathv = resource.getPathVirtual();
            // Folder path relative to rootPath; when it is null, nothing below is counted or
            // downloaded.
            KPath relPath = pathv.getReminder(rootPath);
            Vector items = new Vector(resourceList.size());
            for (int i = 0; i < resourceList.size(); i++) {
                ResourceData resourceSearchItem = (ResourceData) resourceList.get(i);
                // Only PathFileResource entries become items, using the parent of their own share
                // path; other entries are logged and skipped.
                if (resourceSearchItem != null && resourceSearchItem instanceof PathFileResource) {
                    ShareVirtualPath virtualPath = ((PathFileResource) resourceSearchItem).getSharePath();
                    PersistentFile item = new PersistentFile(virtualPath.getParent(), resourceSearchItem);
                    items.add(item);
                } else {
                    FileCacheManager.logDebug("Bad resourceSearchItem!");
                }
            }
            if (relPath != null) {
                // For search results the folder's items are only counted; the files downloaded are
                // the top-level ones from buildResource.
                if (rootPath.isSearchResults()) {
                    super.onNextDirContent(items.size(), 0, true);

                    for (int i = 0; i < this.fileItems.size(); i++) {
                        PersistentFile item = (PersistentFile) this.fileItems.get(i);
                        if (item.isFile()) {
                            downloadFile(item, null);
                        }
                    }
                } else {
                    // Adds the files of every selected FileList whose virtual path isInPath of
                    // this folder, so files picked inside a folder join its listing.
                    for (int i = 0; i < this.directories.size(); i++) {
                        PersistentFile item = (PersistentFile) this.directories.elementAt(i);
                        if (item instanceof FileList) {
                            FileList folderList = (FileList) item;
                            if (folderList.getVirtualPath().isInPath(pathv)) {
                                items.addAll(folderList.getFilesOnly());
                            }
                        }
                    }

                    //this is ordinary download
                    downloadEntries(relPath, items, true);
                }
            }
        }
    }

    /**
     * Generic response handler for list responses
     */
    private void onListResponse(ShareVirtualPath vrpath, KFSListResource resource) {
        // Shared by onResource and onResourceItem. The local reminder comes from vrpath, while
        // each item's parent is the resource's own virtual path; for onResource both are the same
        // path, and for onResourceItem vrpath is the list path. A null list, or a null reminder,
        // downloads nothing.
        Vector resourceList = resource.getList();
        if (resourceList != null) {
            ShareVirtualPath path = resource.getPathVirtual();
            Vector items = new Vector(resourceList.size());
            KPath reminder = vrpath.getReminder(rootPath);
            for (int i = 0; i < resourceList.size(); i++) {
                ResourceData item = (ResourceData) resourceList.get(i);
                PersistentFile file = new PersistentFile(path, item);
                items.add(file);
            }
            if (reminder != null) {
                downloadEntries(reminder, items, true);
            }
        }
    }

    private void onResource(KFSListResource resource) {
        onListResponse(resource.getPathVirtual(), resource);
    }

    private void onResourceItem(PathListResource resource) {
        onListResponse(resource.getListPath(), resource);
    }

    /**
     * Returns true, and zeroes the item maximum, only for reasons 3 and 102; 3 is forwarded to the
     * listener as code 2002 and 102 goes to handleStatus. Reasons 7 and 9 close the current folder
     * with zero counts and return false, and 9 also reports a DELETE OperationPathInfo as code
     * 2003. Any other reason does nothing and returns false.
     */
    private boolean handleError(KMessageStatus status) {
        boolean result = false;

        switch (status.getReason()) {
            case 3:
                setMaxItems(0);
                listener.convert(2002, status);
                result = true;
                break;
            case 102:
                setMaxItems(0);
                handleStatus(status);
                result = true;
                break;
            case 7:
                //NO PERMISSION
                FileCacheManager.logDebug("No permission for " + status.getPath().getFullName());
                super.onNextDir(0, 0);
                break;
            case 9:
                //ITEM DOESN'T EXIST (ANYMORE)
                OperationPathInfo opPath = new OperationPathInfo(KFSOperation.DELETE, status.getPath());
                listener.convert(2003, opPath);
                handleStatus(status);
                FileCacheManager.logDebug("Item doesn't exist: " + status.getPath().getFullName());
                super.onNextDir(0, 0);
                break;
        }
        return result;
    }

    @Override
    public void finishRecursion(boolean aborted) {
        FileCacheManager.logDebug("KFSNetTransferDownload.onRecurseFinished() - canceled = " + aborted);
        super.finishRecursion(aborted);
    }

    /**
     * Synchronized on the task, like onFinished, so replies are handled one at a time. Returns
     * false for every list-type reply and for unknown ones, and true for the closing Boolean. On
     * failure it returns handleError's result, after which clearAll always runs.
     */
    public synchronized boolean accepts(KFSTransferData data) {
        KFSStatusMessage response = (KFSStatusMessage) data;
        boolean result = true;

        if (response.isSucceed()) {
            Object resource = response.getResource();
            if (resource != null) {
                // PathListResource is a KFSListResource, since onResourceItem passes it as one.
                // Its branch must therefore come before the KFSListResource test, or onResource
                // would handle it using its own virtual path instead of its list path.
                if (resource instanceof ResourceList) {
                    //initial reading
                    if (!isCancelled()) {
                        FileCacheManager.logDebug("Root download response");
                        if (!rootPath.isSearchResults()) {
                            onRootResponse((ResourceList) resource);
                        }
                    }
                    result = false;
                } else if (resource instanceof PathResourceList) {
                    //folder
                    if (!isCancelled()) {
                        onFolderResponse((PathResourceList) resource);
                    }
                    result = false;
                } else if (resource instanceof PathListResource) {
                    if (!isCancelled()) {
                        onResourceItem((PathListResource) resource);
                    }
                    result = false;
                } else if (resource instanceof KFSListResource) {
                    if (!isCancelled()) {
                        onResource((KFSListResource) resource);
                    }
                    result = false;
                } else if (resource instanceof Boolean) {
                    Boolean success = (Boolean) resource;
                    result = true;
                    FileCacheManager.logDebug("Last download response; valOK = " + success);
                    // The value is inverted, so false ends the recursion as aborted:
                    // finishRecursion(true).
                    finishRecursion(!success);
                } else {
                    FileCacheManager.logDebug("Unknown download response");
                    result = false;
                }
            } else {
                FileCacheManager.logDebug("Unknown download response");
                result = false;
            }
        } else {
            KMessageStatus status = response.getMessageStatus();
            FileCacheManager.logDebug("Download operation error; status = " + status.getReason());
            result = handleError(status);
            clearAll();
        }

        return result;
    }

    @Override
    protected synchronized void onFinished() {
        FileCacheManager.logDebug("FINISHED recursive download");
        if (finishListener != null) {
            try {
                finishListener.onItemReady(this);
            } catch (Throwable e) {
                DebugLog.log(e, LogLevel.ERROR);
            }
        }
    }

    @Override
    public void cancel() {
        // Acts only on the first call. super.cancel runs before the server message, so replies
        // that arrive meanwhile already see isCancelled and are ignored. The empty message carries
        // the original packet id.
        if (!isCancelled()) {
            super.cancel();
            //cancel on the server
            KFSTransferData message = KFSMessageFactory.newEmptyMessage(packetUid);
            try {
                connection.sendStatus(message, this);
            } catch (Throwable e) {
                DebugLog.log(e, LogLevel.ERROR);
            }
        }
    }

    @Override
    public void release() {
        // Drops the pending packet from the connection before the base release runs.
        connection.cancelPacket(packetUid);
        super.release();
    }
}
