/*
 * Keeps active FileTransfer objects keyed by transfer id, together with the cache manager and mode
 * that finishAll passes to each transfer so it can find its local file. Callers add transfers with
 * put, look them up or remove them with takeTransfer, and iterate over them through
 * TransferEnumerator.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.file.common.io.FileCacheManager;

public class TransferMap
{
  private Hashtable transfers;
  private FileCacheManager store;
  private int mode;

  public TransferMap(FileCacheManager fileCacheManager, int mode)
  {
    store = fileCacheManager;
    this.mode = mode;
    transfers = new Hashtable();
  }

  /**
   * Returns the transfer previously stored under this id, or null.
   */
  FileTransfer put(Long transferId, FileTransfer kFSFileTransfer)
  {
    return (FileTransfer)transfers.put(transferId, kFSFileTransfer);
  }

  /**
   * One lookup serves both peeking and taking: remove set to true also drops the entry.
   */
  FileTransfer takeTransfer(Long transferId, boolean remove)
  {
    FileTransfer transferOp = null;
    if (remove)
      transferOp = (FileTransfer)transfers.remove(transferId);
    else {
      transferOp = (FileTransfer)transfers.get(transferId);
    }
    return transferOp;
  }

  /**
   * Finishes every transfer while holding the table's lock, which notifies listeners wherever the
   * local entry exists and empties their lists, and then empties the map.
   */
  void finishAll()
  {
    synchronized (transfers) {
      Enumeration transferEnum = transfers.elements();
      while (transferEnum.hasMoreElements()) {
        FileTransfer transferOp = (FileTransfer)transferEnum.nextElement();
        transferOp.finish(store, mode);
      }
    }
    transfers.clear();
  }

  FileTransfer getTransfer(Long pairId)
  {
    return (FileTransfer)transfers.get(pairId);
  }

  int count() {
    return transfers.size();
  }

  boolean isEmpty() {
    return transfers.isEmpty();
  }

  boolean containsTransfer(Long transferId) {
    return transfers.containsKey(transferId);
  }

  public TransferEnumerator iterator()
  {
    return new TransferEnumerator(transfers.elements());
  }
}
