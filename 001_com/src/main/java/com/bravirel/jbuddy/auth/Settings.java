/*
 * Registers a TransferListener on the request as soon as it is built. The static helpers turn
 * request events into calls on the transfer's handler: a start goes to onStart, an open to
 * onMessage, and a failure or an I/O error to onReply. Each call gets a fresh Element whose source
 * is the transfer.
 */
package com.bravirel.jbuddy.auth;

import com.bravirel.jbuddy.filetransfer.AbstractFileTransfer;
import com.bravirel.logging.Element;
import com.bravirel.net.session.request.Request;
import com.bravirel.protocol.Connection;

import java.io.IOException;

/**
 * The state of a file transfer's request (open: its transfer runs; opened:
 * it ran once), passed on to the transfer's listeners.
 */
public class Settings
{
    boolean open;
    boolean opened;
    private final AbstractFileTransfer transfer;

    public Settings(AbstractFileTransfer transfer, Request request)
    {
        this.transfer = transfer;
        // The listener is given this object, so events from the request can reach the static
        // helpers below.
        request.addListener(new TransferListener(this, null));
    }

    public boolean isOpen()
    {
        return open;
    }

    static void handleStart(Settings settings)
    {
        settings.transfer.getHandler().onStart(new Element(settings.transfer));
    }

    static void handleOpen(Settings settings)
    {
        settings.transfer.getHandler().onMessage(new Element(settings.transfer));
    }

    static void handleFailure(Settings settings, Exception cause)
    {
        // The cause travels under Connection.ERROR so that the handler's onReply can read the
        // exception out of the event.
        Element event = new Element(settings.transfer);
        event.put(Connection.ERROR, cause);
        settings.transfer.getHandler().onReply(event);
    }

    static void handleError(Settings settings, IOException cause)
    {
        // An I/O error is reported in the same way as any other failure.
        handleFailure(settings, cause);
    }
}
