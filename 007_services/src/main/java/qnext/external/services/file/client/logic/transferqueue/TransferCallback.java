/*
 * Declares a single callback that receives a FileTransferOperation.
 */
package qnext.external.services.file.client.logic.transferqueue;

import qnext.external.services.file.client.logic.FileTransferOperation;

public abstract interface TransferCallback
{
  public abstract void handle(FileTransferOperation operation);
}
