/*
 * Uploads the files of a local FileListing into a remote share folder. The constructor sends a
 * path request for rootPath with this task as the receiver. When accepts gets a successful reply,
 * it hands the listing files under each base path in tagToPath to RecursiveTraversal and sets
 * recursionDone. uploadEntries then handles one folder's entries: files go to TransferManager, and
 * folders get a remote create request when permitted and are reported with code 73 and a
 * TransferSpec. The tag-to-path map links each local file to the tag and base path used to build
 * its source and target.
 */
package qnext.external.services.file.client.logic;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.client.TransferSpec;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.transfer.TransferFilter;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSMessageFactory;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.FileListing;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

public class UploadTask extends TransferOperationBase {

    private FileTransferService connection;
    private TransferManager fileOperations;
    /**
     * Receives codes 73 and 2002 from uploadEntries.
     */
    private TransferCodes listener;
    /**
     * Receiver of the folder-create messages, so those replies do not come back through accepts.
     */
    private TransferFilter uploadHandler;
    /**
     * Traversal that the collected entries are submitted to after the path reply; it is stopped on
     * cancel.
     */
    private RecursiveTraversal resultHandler;
    private PermissionManager permissions;

    /**
     * Set once entries have been submitted; before that, cancel has no traversal to stop.
     */
    private boolean recursionDone;
    /**
     * The listing's files, also given to the base class; collectFilesUnder filters them by base
     * path.
     */
    private Vector files;
    private ShareVirtualPath rootPath;
    private UploadCallback callback;
    /**
     * Packet id of the path request, dropped from the connection on release.
     */
    private Long packetUid;

    /**
     * A send failure is only logged; recursionDone then stays false.
     */
    public UploadTask(UploadCallback callback,
            FileTransferService connection,
            TransferManager fileOperations,
            TagCallback uniqueCodes,
            TransferCodes listener,
            TransferFilter uploadHandler,
            RecursiveTraversal resultHandler,
            PermissionManager permissions,
            FileListing listing,
            ShareVirtualPath rootPath) {

        super(listener, uniqueCodes, listing.getFiles());
        this.callback = callback;
        this.connection = connection;
        this.fileOperations = fileOperations;
        this.listener = listener;
        this.uploadHandler = uploadHandler;
        this.resultHandler = resultHandler;
        this.permissions = permissions;
        recursionDone = false;
        files = listing.getFiles();
        this.rootPath = rootPath;

        KFSTransferData message = KFSMessageFactory.newPathMessage(null, this.rootPath);
        packetUid = message.getPacketUID();
        try {
            this.connection.sendStatus(message, this);
        } catch (Throwable e) {
            DebugLog.log(e, LogLevel.ERROR);
        }
    }

    /**
     * Handles one folder's entries below basePath, reporting counts first. Drives close an empty
     * level with zero counts. Entries under no base path in tagToPath, or with a null reminder,
     * are skipped silently.
     */
    void uploadEntries(LocalPath basePath, Vector entryList) {
        if (isCancelled()) {
            return;
        }

        Vector entries = entryList;
        int fileCount = TransferOperationBase.countFiles(entries);
        super.onNextDir(entries.size(), fileCount);
        for (int i = 0; i < entries.size(); i++) {
            if (isCancelled()) {
                return;
            }

            PersistentFile entry = (PersistentFile) entries.get(i);
            if (entry.isDrive()) {
                super.onNextDir(0, 0);
            } else {
                LocalPath filePath = findContainingPath(entry);
                if (filePath != null) {
                    // basePath relative to the containing base path, in the same way as
                    // getReminder elsewhere; it is used both as the remote sub-folder and as the
                    // local prefix.
                    KPath reminder = basePath.getReminder(filePath);
                    if (reminder != null) {
                        if (entry.isFile()) {
                            uploadFile(entry, reminder);
                        } else {
                            File fse = entry.getFile();
                            if (null != fse && fse.exists()) {
                                // The remote folder is rootPath + reminder + entry name; for
                                // example, reminder a and entry b below rootPath r give r/a/b.
                                ShareVirtualPath folderPath = new ShareVirtualPath(rootPath);
                                folderPath.addChild(reminder);
                                folderPath.addChild(entry.getName());
                                boolean isSystemRoot = false;
                                // The create request is sent only when the CREATE permission check
                                // on folderPath succeeds.
                                if (permissions.checkOperation(KOperationBase.CREATE, folderPath, null).isSucceed()) {
                                    isSystemRoot = true;
                                }
                                if (isSystemRoot) {
                                    KFSTransferData listMessage = KFSMessageFactory.newListOperationMessage(null, new KFSListPath(folderPath), KFSOperation.CREATE, true);
                                    try {
                                        connection.sendStatus(listMessage, uploadHandler);
                                    } catch (Throwable e) {
                                        DebugLog.log(e, LogLevel.ERROR);
                                    }
                                }
                                // Whether or not the create request went out, code 73 is raised
                                // with the remote parent and the local folder filePath + reminder
                                // + name.
                                ShareVirtualPath parentPath = new ShareVirtualPath(rootPath, reminder.getFullName());
                                LocalPath localFolder = new LocalPath(filePath, reminder.getFullName());
                                localFolder.addChild(entry.getName());
                                listener.convert(73, new TransferSpec(parentPath, localFolder));
                            } else {
                                // A local folder that does not exist is reported as code 2002 with
                                // an UPLOAD status of reason 21.
                                KMessageStatus status = new KMessageStatus(KFSOperation.UPLOAD, new LocalPath(fse), 21);
                                listener.convert(2002, status);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void finishRecursion(boolean aborted) {
        FileCacheManager.logDebug("KFSNetTransferUpload.onRecurseFinished() - canceled = " + aborted);
        super.finishRecursion(aborted);
    }

    /**
     * Always returns true. On success every base path in tagToPath is submitted, each with only
     * the listing files under it. On failure, reasons 9 and 102 zero the item maximum and go to
     * handleStatus, and clearAll runs for every failure.
     */
    public synchronized boolean accepts(KFSTransferData data) {
        boolean result = true;

        KFSStatusMessage response = (KFSStatusMessage) data;

        if (response.isSucceed()) {
            Enumeration enumeration = tagToPath.elements();
            while (enumeration.hasMoreElements()) {
                LocalPath basePath = (LocalPath) enumeration.nextElement();
                Vector entries = collectFilesUnder(basePath);
                resultHandler.submitTraversal(this, basePath, entries);
            }
            recursionDone = true;
        } else {
            KMessageStatus status = response.getMessageStatus();
            switch (status.getReason()) {
                case 9:
                case 102:
                    setMaxItems(0);
                    handleStatus(status);
                    break;
            }
            clearAll();
        }

        return result;
    }

    /**
     * The local source is tag + reminder + file name and the remote target is rootPath + reminder;
     * for example, tag t, reminder a and file f give source t/a/f and target r/a for rootPath r. A
     * file under no base path is not uploaded and the total is unchanged. A false return from
     * TransferManager removes the file from the total.
     */
    protected void uploadFile(PersistentFile file, KPath reminder) {
        if (isCancelled()) {
            return;
        }

        ShareVirtualPath targetFolder = new ShareVirtualPath(rootPath);
        String basePath = findContainingKey(file);
        if (basePath != null) {
            // intern makes equal tag strings share one instance.
            basePath = basePath.intern();
            KPath newBasePath = new KPath(basePath);
            if (reminder != null) {
                targetFolder.addChild(reminder);
                newBasePath.addChild(reminder);
            }

            KPath remotePath = targetFolder.getSubPath();
            newBasePath.addChild(file.getName());

            try {
                if (!fileOperations.uploadFile(null, newBasePath, remotePath, this)) {
                    decrementTotalCount();
                }
            } catch (Throwable e) {
                DebugLog.log(e, LogLevel.ERROR);
            }
        }
    }

    @Override
    protected synchronized void onFinished() {
        FileCacheManager.logDebug("FINISHED recursive upload");
        if (callback != null) {
            try {
                callback.onUploadFinished(this);
            } catch (Throwable e) {
                DebugLog.log(e, LogLevel.ERROR);
            }
        }
    }

    @Override
    public void cancel() {
        // Acts only on the first call. Unlike DownloadTask, no message goes to the server here; a
        // traversal is stopped only when recursionDone shows one was submitted.
        if (!isCancelled()) {
            super.cancel();
            if (recursionDone) {
                resultHandler.stopTraversal(this);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof UploadTask) {
            return this == other;
        }
        return false;
    }

    /**
     * A null path or item gives false; otherwise the item's absolute path, as a LocalPath, must be
     * isInPath of path.
     */
    protected boolean isFileInPath(LocalPath path, PersistentFile item) {
        if (path == null || item == null) {
            return false;
        }
        String absolutePath = item.getAbsolutePath().intern();
        LocalPath fileName = new LocalPath(absolutePath);
        boolean result = false;
        if (fileName != null && fileName.isInPath(path)) {
            result = true;
        }
        return result;
    }

    /**
     * Returns the first base path in enumeration order that contains the file, or null; with
     * nested base paths, the match depends on that order.
     */
    protected LocalPath findContainingPath(PersistentFile file) {
        LocalPath result = null;
        Enumeration enumeration = tagToPath.elements();
        while (enumeration.hasMoreElements()) {
            LocalPath path = (LocalPath) enumeration.nextElement();
            if (isFileInPath(path, file)) {
                result = path;
                break;
            }
        }
        return result;
    }

    /**
     * Uses the same test as findContainingPath but returns the tag key; returns null when no base
     * path contains the file.
     */
    protected String findContainingKey(PersistentFile file) {
        String result = null;
        Enumeration enumeration = tagToPath.keys();
        while (enumeration.hasMoreElements()) {
            String tag = (String) enumeration.nextElement();
            LocalPath basePath = (LocalPath) tagToPath.get(tag);
            if (isFileInPath(basePath, file)) {
                result = tag;
                break;
            }
        }
        return result;
    }

    /**
     * Keeps the non-null files whose full name isInParent of basePath, in listing order; the
     * capacity is sized to the whole listing.
     */
    protected Vector collectFilesUnder(LocalPath basePath) {
        Vector entries = new Vector(files.size());
        for (int i = 0; i < files.size(); i++) {
            PersistentFile entry = (PersistentFile) files.get(i);
            if (entry != null && entry.getFullName().isInParent(basePath)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public void release() {
        connection.cancelPacket(packetUid);
        super.release();
    }
}
