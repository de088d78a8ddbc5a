/*
 * Forwards the four callbacks to transfer.getHandler() of the outgoing TransferManager, looking
 * the handler up on every event. The events go on unchanged, and all other callbacks are inherited
 * from NoopListener.
 */
package com.bravirel.jbuddy.auth;

import com.bravirel.logging.Element;
import com.bravirel.protocol.NoopListener;

/**
 * Passes what the sending of a file tells to the transfer's listeners.
 */
class TransferHandler extends NoopListener
{
    private final TransferManager transfer;

    TransferHandler(TransferManager transfer)
    {
        this.transfer = transfer;
    }

    public void onStart(Element event)
    {
        transfer.getHandler().onStart(event);
    }

    public void onMessage(Element event)
    {
        transfer.getHandler().onMessage(event);
    }

    public void onFinish(Element event)
    {
        transfer.getHandler().onFinish(event);
    }

    public void onReply(Element event)
    {
        transfer.getHandler().onReply(event);
    }
}
