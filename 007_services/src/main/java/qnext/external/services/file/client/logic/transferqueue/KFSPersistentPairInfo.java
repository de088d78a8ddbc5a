/*
 * Describes one file pair: the remote file, the direction flag, and the source and destination
 * paths. Only the remote file can change after construction. FileTransfer reads these fields to
 * decide which path is local and replaces the remote file through setRemotePersistentFile.
 */
package qnext.external.services.file.client.logic.transferqueue;

import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;

public final class KFSPersistentPairInfo
{
  private PersistentFile remotePersistentFile;
  private boolean download;
  private KPath srcTagFullName;
  private KPath destTagFullName;

  /**
   * Leaves every field at its default: null paths and remote file, with download false.
   */
  public KFSPersistentPairInfo()
  {
  }

  public KFSPersistentPairInfo(PersistentFile remoteFile, boolean download, KPath srcTagFullName, KPath destTagFullName)
  {
    remotePersistentFile = remoteFile;
    this.download = download;
    this.srcTagFullName = srcTagFullName;
    this.destTagFullName = destTagFullName;
  }

  /**
   * Leaves the remote file null until setRemotePersistentFile is called.
   */
  public KFSPersistentPairInfo(KPath srcTagFullName, KPath destTagFullName, boolean download)
  {
    this.download = download;
    this.srcTagFullName = srcTagFullName;
    this.destTagFullName = destTagFullName;
  }

  public PersistentFile getRemotePersistentFile() {
    return remotePersistentFile;
  }

  public void setRemotePersistentFile(PersistentFile remotePersistentFile) {
    this.remotePersistentFile = remotePersistentFile;
  }

  public boolean isDownload() {
    return download;
  }

  public KPath getSrcTagFullName() {
    return srcTagFullName;
  }

  public KPath getDestTagFullName() {
    return destTagFullName;
  }

  @Override
  public String toString()
  {
    // Formats as source->destination followed by the direction flag, using each path's full name.
    return srcTagFullName.getFullName() + "->" + destTagFullName.getFullName() + "; download: " + download;
  }
}
