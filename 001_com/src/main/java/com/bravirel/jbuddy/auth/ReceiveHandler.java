/*
 * Forwards the four callbacks to transfer.getHandler(), looking the handler up on every event so
 * that a handler replaced later still hears what follows. The events go on unchanged, and all
 * other callbacks are inherited from NoopListener.
 */
package com.bravirel.jbuddy.auth;

import com.bravirel.logging.Element;
import com.bravirel.protocol.NoopListener;

/**
 * Passes what the receiving of a file tells to the transfer's listeners.
 */
class ReceiveHandler extends NoopListener
{
    private final IncomingFileTransfer transfer;

    ReceiveHandler(IncomingFileTransfer transfer)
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
