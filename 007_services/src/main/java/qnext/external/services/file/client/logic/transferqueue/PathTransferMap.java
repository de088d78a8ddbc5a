/*
 * Indexes pending transfers by local path in a Hashtable, so each path maps to at most one
 * PendingTransfer. Lookups by path are direct. Lookups by transfer id scan every key and compare
 * each entry's file id while holding the table's lock.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.lib.external.util.path.LocalPath;

public class PathTransferMap
{
  private Hashtable transfers = new Hashtable();

  /**
   * Replaces any entry for the same path and returns the displaced transfer's file id, or null if
   * the path was new.
   */
  Long register(LocalPath path, PendingTransfer transfer)
  {
    PendingTransfer old = (PendingTransfer)transfers.put(path, transfer);
    if (null != old)
      return old.getFileId();
    return null;
  }

  /**
   * Returns the removed transfer's file id, or null when the path had no entry.
   */
  Long unregister(LocalPath path)
  {
    PendingTransfer old = (PendingTransfer)transfers.remove(path);
    if (null != old)
      return old.getFileId();
    return null;
  }

  /**
   * Removes only the first path found with this id and then stops iterating; other paths with the
   * same id remain.
   */
  void removeById(Long transferId)
  {
    synchronized (transfers) {
      PathKeyIterator ite = keys();
      while (ite.hasNext()) {
        LocalPath path = ite.next();
        if (((PendingTransfer)transfers.get(path)).getFileId().equals(transferId)) {
          transfers.remove(path);
          break;
        }
      }
    }
  }

  /**
   * Returns the first matching path in enumeration order, or null when no path matches.
   */
  LocalPath findPathById(Long transferId) {
    synchronized (transfers) {
      PathKeyIterator ite = keys();
      while (ite.hasNext()) {
        LocalPath path = ite.next();
        if (((PendingTransfer)transfers.get(path)).getFileId().equals(transferId)) {
          return path;
        }
      }
    }

    return null;
  }

  Long getTransferId(LocalPath path) {
    PendingTransfer transfer = (PendingTransfer)transfers.get(path);
    if (null != transfer)
      return transfer.getFileId();
    return null;
  }

  int size()
  {
    return transfers.size();
  }

  boolean isEmpty()
  {
    return transfers.isEmpty();
  }

  boolean containsId(Long transferId)
  {
    return transfers.containsValue(transferId);
  }

  void clear() {
    transfers.clear();
  }

  PathKeyIterator keys() {
    return new PathKeyIterator(transfers.keys());
  }

  /**
   * Enumerates the PendingTransfer values rather than the paths.
   */
  public Enumeration getValues() {
    return transfers.elements();
  }

  /**
   * Typed wrapper over the key enumeration that casts each key to LocalPath.
   */
  class PathKeyIterator
  {
    private Enumeration source;

    public PathKeyIterator(Enumeration keys)
    {
      source = keys;
    }

    public boolean hasNext() {
      return source.hasMoreElements();
    }

    public LocalPath next() {
      return (LocalPath)source.nextElement();
    }
  }
}
