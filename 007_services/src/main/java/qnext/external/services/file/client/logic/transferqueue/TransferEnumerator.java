/*
 * Wraps an Enumeration and casts each element to FileTransfer, giving TransferMap.iterator a typed
 * hasNext/next view of its values.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.util.Enumeration;

public class TransferEnumerator
{
  private Enumeration source;

  public TransferEnumerator(Enumeration enumeration)
  {
    source = enumeration;
  }

  public boolean hasNext() {
    return source.hasMoreElements();
  }

  public FileTransfer next() {
    return (FileTransfer)source.nextElement();
  }
}
