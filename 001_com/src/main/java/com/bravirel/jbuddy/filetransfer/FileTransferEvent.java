/*
 * An event whose source is always the transfer it concerns, so getTransfer can cast back; a
 * failure can be attached after construction.
 */
package com.bravirel.jbuddy.filetransfer;

import java.util.EventObject;

/**
 * An event of a file transfer, with the failure that caused it, if any.
 */
public class FileTransferEvent extends EventObject
{
    /**
     * Null unless set, as the handler's onReply does for failures.
     */
    private Exception exception;

    public FileTransferEvent(AbstractFileTransfer transfer)
    {
        super(transfer);
    }

    public AbstractFileTransfer getTransfer()
    {
        return (AbstractFileTransfer) getSource();
    }

    public void setException(Exception exception)
    {
        this.exception = exception;
    }

    public Exception getException()
    {
        return exception;
    }
}
