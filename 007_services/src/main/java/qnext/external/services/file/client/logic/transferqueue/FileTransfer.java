/*
 * Tracks one queued file transfer: a transfer id, a KFSPersistentPairInfo holding the remote file,
 * direction and both paths, a bit set of lifecycle flags, and the listeners to notify. Local paths
 * are never stored here; each lookup goes through a FileCacheManager and mode supplied by the
 * caller, choosing the destination path for downloads and the source path for uploads. Queue code
 * marks flags as the transfer moves along, and getState folds them into one status code. The
 * notify methods, finish and reportFailure send events to the listeners under the object's lock,
 * and finish empties the listener list, so later events reach only listeners added afterwards.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.io.File;
import java.util.LinkedList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.client.logic.TransferListener;
import qnext.external.services.file.common.transfer.TransferFilter;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

public final class FileTransfer
  implements Resettable
{
  /**
   * The values -1 and -2 match the literals getOverwriteState uses for "no listeners" and
   * "listeners disagree".
   */
  private static final int NO_STATUS = -1;
  private static final int MIXED_STATUS = -2;
  /**
   * These bit values match the literals passed to flags by the mark, set and is methods; conflict
   * is the only bit that setConflict can also clear.
   */
  private static final int FLAG_STARTED = 1;
  private static final int FLAG_FAILED = 2;
  private static final int FLAG_CONFLICT = 4;
  private static final int FLAG_CANCELLED = 8;
  private static final int FLAG_PAUSED = 16;
  private static final int FLAG_COMPLETED = 32;
  private Long transferId;
  private final KFSPersistentPairInfo pairInfo;
  private final KBitmaskInt flags;
  private final LinkedList listeners;
  /**
   * Upload size read from the local file by getSize; 0 means it has not been read yet.
   */
  private long cachedSize;
  private boolean selected = false;

  /**
   * Builds a fresh pair info from the given file, direction and paths, and registers the one
   * listener.
   */
  FileTransfer(Long transferId, PersistentFile remoteFile, boolean download, KPath srcPath, KPath targetTagPath, TransferListener listener)
  {
    this(transferId, remoteFile, download, srcPath, targetTagPath);
    listeners.add(listener);
  }

  /**
   * Copies the id, remote file and direction from an existing transfer but takes new paths and
   * starts with no listeners.
   */
  FileTransfer(FileTransfer transfer, LocalPath srcPath, ShareVirtualPath targetPath)
  {
    this(transfer.getTransferId(), transfer.getRemoteFile(), transfer.isDownload(), srcPath, targetPath);
  }

  /**
   * Like the copying constructor above, but under a new id and with all of the old transfer's
   * listeners added, so both objects notify the same listeners.
   */
  FileTransfer(Long transferId, FileTransfer transfer, KPath srcPath, KPath targetPath)
  {
    this(transferId, transfer.getRemoteFile(), transfer.isDownload(), srcPath, targetPath);
    listeners.addAll(transfer.listeners);
  }

  FileTransfer(Long transferId, KFSPersistentPairInfo pair, TransferListener listener)
  {
    this(transferId, pair);
    // The null check has to follow the this() call, which Java requires first; the delegate only
    // stores the reference, so nothing fails before this point.
    if (pair == null) {
      throw new NullPointerException("Never initialize with null import data");
    }
    listeners.add(listener);
  }

  private FileTransfer(Long transferId, PersistentFile remoteFile, boolean download, KPath srcPath, KPath targetTagPath)
  {
    this(transferId, new KFSPersistentPairInfo(remoteFile, download, srcPath, targetTagPath));
  }

  private FileTransfer(Long transferId, KFSPersistentPairInfo dto) {
    this.transferId = transferId;
    pairInfo = dto;
    flags = new KBitmaskInt();
    listeners = new LinkedList();
  }

  /**
   * For a download the destination is the local side and for an upload the source is; the chosen
   * path is looked up in the cache under the given mode.
   */
  public static LocalPath resolveLocalPath(KFSPersistentPairInfo pairInfo, FileCacheManager builder, int mode)
  {
    LocalPath localPath;
    if (pairInfo.isDownload())
      localPath = builder.getEntry(mode, pairInfo.getDestTagFullName());
    else
      localPath = builder.getEntry(mode, pairInfo.getSrcTagFullName());
    return localPath;
  }

  /**
   * Makes the same side choice as resolveLocalPath but only asks whether the entry exists; the
   * methods below check this before resolving.
   */
  public static boolean tagExists(KFSPersistentPairInfo pairInfo, FileCacheManager builder, int mode)
  {
    if (pairInfo.isDownload()) {
      return builder.hasEntry(mode, pairInfo.getDestTagFullName());
    }
    return builder.hasEntry(mode, pairInfo.getSrcTagFullName());
  }

  /**
   * Skips a filter already in the list (compared by equals), so repeated calls register it once.
   */
  synchronized void addListener(TransferFilter transferFilter)
  {
    if (!listeners.contains(transferFilter))
      listeners.add(transferFilter);
  }

  // Falls back to 1 when there are no listeners or they disagree.
  synchronized int getOverwriteState()
  {
    // Starts at -1; the first listener's value becomes the candidate, and any listener reporting a
    // different value turns it into -2, which later comparisons keep. Example: values 3 and 3 give
    // 3, values 3 and 4 give -2, which the fallback then replaces.
    int status = -1;
    if (listeners.size() > 0) {
      status = ((TransferListener)listeners.getFirst()).getMaxItems();
      for (TransferListener listener : (LinkedList<TransferListener>)listeners) {
        if (status != listener.getMaxItems()) {
          status = -2;
        }
      }
    }
    if ((status == -1) || (status == -2)) {
      status = 1;
    }
    return status;
  }

  /**
   * Writes the same value to every listener, so a following getOverwriteState returns it, or 1 if
   * it was -1 or -2.
   */
  synchronized void setOverwriteState(int result)
  {
    for (TransferListener listener : (LinkedList<TransferListener>)listeners)
      listener.setMaxItems(result);
  }

  synchronized void notifyPathSet(LocalPath path)
  {
    for (TransferListener listener : (LinkedList<TransferListener>)listeners)
      listener.onFileStarted(path, pairInfo.isDownload());
  }

  /**
   * Sends "finished" only when the local cache entry exists, then empties the listener list in
   * every case.
   */
  synchronized void finish(FileCacheManager cacheManager, int mode)
  {
    if (localTagExists(cacheManager, mode)) {
      notifyFinished(getLocalPath(cacheManager, mode));
    }
    listeners.clear();
  }

  private synchronized void notifyFinished(LocalPath local)
  {
    for (TransferListener listener : (LinkedList<TransferListener>)listeners)
      listener.onFileFinished(local, pairInfo.isDownload());
  }

  /**
   * Unlike finish, this keeps the listeners, so they can still receive later events for this
   * transfer.
   */
  synchronized void reportFailure(FileCacheManager cacheManager, int mode)
  {
    if (localTagExists(cacheManager, mode)) {
      notifyFailure(getLocalPath(cacheManager, mode));
    }
  }

  /**
   * Failure reaches the listeners as onFileDone, together with the direction.
   */
  synchronized void notifyFailure(LocalPath path)
  {
    for (TransferListener listener : (LinkedList<TransferListener>)listeners)
      listener.onFileDone(path, pairInfo.isDownload());
  }

  boolean hasSingleListener()
  {
    return listeners.size() == 1;
  }

  synchronized void notifyStatus(KMessageStatus status) {
    for (TransferListener listener : (LinkedList<TransferListener>)listeners)
      listener.handleStatus(status);
  }

  Long getTransferId()
  {
    return transferId;
  }

  PersistentFile getRemoteFile() {
    return pairInfo.getRemotePersistentFile();
  }

  synchronized void setRemoteFile(PersistentFile remoteFile) {
    pairInfo.setRemotePersistentFile(remoteFile);
  }

  boolean isDownload()
  {
    return pairInfo.isDownload();
  }

  KPath getSrcPath() {
    return pairInfo.getSrcTagFullName();
  }

  KPath getDestPath() {
    return pairInfo.getDestTagFullName();
  }

  /**
   * Downloads report the remote file's length, or -1 when no remote file is set. Uploads read the
   * local file only while the entry exists and cachedSize is still 0. Example: a 2048-byte file is
   * read on the first call and cached, and later calls return 2048 without touching the disk.
   */
  long getSize(FileCacheManager manager, int mode) {
    long result = -1L;
    if (pairInfo.isDownload()) {
      PersistentFile fso = pairInfo.getRemotePersistentFile();
      if (fso != null)
        result = fso.length();
    }
    else if ((localTagExists(manager, mode)) && (0L == cachedSize)) {
      LocalPath local = getLocalPath(manager, mode);
      File file = local.toFile();
      if (file.exists()) {
        result = cachedSize = local.toFile().length();
      } else {
        // A missing file leaves the cache at 0 and logs a warning, so the next call checks the
        // disk again.
        cachedSize = 0L;
        result = 0L;
        DebugLog.log("File doesn't exist " + file.getAbsolutePath(), DebugLog.LogLevel.WARNING, false);
      }
    } else {
      // Also reached when the cache entry is missing before the first read, which gives 0.
      result = cachedSize;
    }
    return result;
  }

  /**
   * Flags only accumulate: none of the mark methods clears a bit.
   */
  void markStarted() {
    flags.setBit(true, 1);
  }

  boolean isStarted() {
    return flags.isBitSet(1);
  }

  void markFailed() {
    flags.setBit(true, 2);
  }

  public boolean isFailed() {
    return flags.isBitSet(2);
  }

  void markCancelled() {
    flags.setBit(true, 8);
  }

  public boolean isCancelled() {
    return flags.isBitSet(8);
  }

  void markCompleted() {
    flags.setBit(true, 32);
  }

  public boolean isCompleted() {
    return flags.isBitSet(32);
  }

  void markPaused() {
    flags.setBit(true, 16);
  }

  public boolean isPaused() {
    return flags.isBitSet(16);
  }

  void setConflict(boolean isConflict) {
    flags.setBit(isConflict, 4);
  }

  public boolean isConflict() {
    return flags.isBitSet(4);
  }

  /**
   * Flags are checked in a fixed priority, so a transfer that is both failed and completed reports
   * -101. A transfer that is started and has no other flag gives 5 for a download or 4 for an
   * upload, which KFSGuiTransferInfo maps back to a transfer type; with no flag set the result is
   * 6.
   */
  public int getState() {
    int status = 0;
    if (isFailed())
      status = -101;
    else if (isConflict())
      status = 12;
    else if (isCancelled())
      status = -102;
    else if (isCompleted())
      status = 11;
    else if (isPaused())
      status = 10;
    else if (isStarted())
      status = isDownload() ? 5 : 4;
    else {
      status = 6;
    }
    return status;
  }

  /**
   * Builds a new pair with the resolved local path as source and the tag from getPathTag as
   * destination, whatever the direction, and keeps the remote file and direction.
   */
  KFSPersistentPairInfo createPairInfo(FileCacheManager builder, int mode)
  {
    LocalPath srcPath = getLocalPath(builder, mode);

    return new KFSPersistentPairInfo(pairInfo.getRemotePersistentFile(), pairInfo.isDownload(), srcPath, getPathTag());
  }

  LocalPath getLocalPath(FileCacheManager builder, int mode)
  {
    return resolveLocalPath(pairInfo, builder, mode);
  }

  boolean localTagExists(FileCacheManager builder, int mode)
  {
    return tagExists(pairInfo, builder, mode);
  }

  /**
   * Picks the side that resolveLocalPath does not use (source for downloads, destination for
   * uploads) and wraps it as a share virtual path.
   */
  ShareVirtualPath getPathTag() {
    ShareVirtualPath tagPath;
    if (pairInfo.isDownload())
      tagPath = ShareVirtualPath.create(pairInfo.getSrcTagFullName(), "%%");
    else {
      tagPath = ShareVirtualPath.create(pairInfo.getDestTagFullName(), "%%");
    }
    return tagPath;
  }

  public KFSPersistentPairInfo getPairInfo() {
    return pairInfo;
  }

  public void reset() {}

  @Override
  public String toString()
  {
    return transferId + ": " + pairInfo.toString() + " [" + flags + "]";
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isSelected() {
    return selected;
  }
}
