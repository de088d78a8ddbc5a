/*
 * Ties a file transfer to a messenger session, keeping that session under its own type besides
 * passing it up as the owner, and routes connection callbacks to the inherited handler.
 */
package com.bravirel.jbuddy.filetransfer;

import com.bravirel.jbuddy.transfer.session.MessengerSession;
import com.bravirel.protocol.EventListener;

/**
 * A file transfer of a messenger session.
 */
public abstract class AbstractFileSession extends AbstractFileTransfer
{
    /**
     * The same object the superclass holds as owner, kept with its narrower type so callers need
     * no cast.
     */
    private final MessengerSession gateway;

    public AbstractFileSession(MessengerSession gateway, String name, long size, int fileCount, boolean outgoing)
    {
        super(gateway, name, size, fileCount, outgoing);
        this.gateway = gateway;
    }

    public MessengerSession getGateway()
    {
        return gateway;
    }

    /** Passes what the file's connection tells to the listeners. */
    protected EventListener getTransferListener()
    {
        return getHandler();
    }
}
