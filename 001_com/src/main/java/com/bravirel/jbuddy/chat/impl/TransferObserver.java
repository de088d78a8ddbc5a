/*
 * Turns a transfer's progress and completion callbacks into onMessage and onFinish calls on the
 * transfer's handler, each with a new Element wrapping the transfer.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.logging.Element;
import com.bravirel.protocol.Observer;

/**
 * Passes the progress of a chat client's file transfer to the transfer's
 * listeners.
 */
class TransferObserver extends Observer
{
    private final FileTransferBase transfer;

    TransferObserver(FileTransferBase transfer)
    {
        super(null);
        this.transfer = transfer;
    }

    protected void onProgress(long count)
    {
        // The count is dropped; only the transfer itself is passed on.
        transfer.getHandler().onMessage(new Element(transfer));
    }

    protected void onComplete()
    {
        transfer.getHandler().onFinish(new Element(transfer));
    }
}
