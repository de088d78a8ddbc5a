/*
 * Callback interface for every stage of a transfer; AbstractFileTransfer.Notifier calls each
 * method with the transfer as event source, and a failure event carries its exception.
 */
package com.bravirel.jbuddy.filetransfer;

/**
 * Follows a file transfer.
 */
public interface FileTransferListener
{
    public void transferAccepted(FileTransferEvent event);

    public void transferDeclined(FileTransferEvent event);

    public void transferStarted(FileTransferEvent event);

    public void transferUpdated(FileTransferEvent event);

    public void transferResumed(FileTransferEvent event);

    public void transferCompleted(FileTransferEvent event);

    public void transferCancelled(FileTransferEvent event);

    public void transferFailed(FileTransferEvent event);

    public void transferDisconnected(FileTransferEvent event);
}
