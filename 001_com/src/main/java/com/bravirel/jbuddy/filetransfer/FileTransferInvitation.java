/*
 * Wraps an offer to one account: accepting builds the receiving transfer from the request's
 * engine, and declining passes the reason to that engine.
 */
package com.bravirel.jbuddy.filetransfer;

import com.bravirel.jbuddy.auth.Credentials;
import com.bravirel.jbuddy.auth.IncomingFileTransfer;
import com.bravirel.jbuddy.auth.IncomingRequest;
import com.bravirel.jbuddy.auth.TransferEngine;

import java.io.IOException;

/**
 * A file offered to an account, to accept or decline.
 */
public class FileTransferInvitation
{
    private final Credentials owner;
    private final IncomingRequest request;

    public FileTransferInvitation(Credentials owner, IncomingRequest request)
    {
        this.owner = owner;
        this.request = request;
    }

    public Credentials getOwner()
    {
        return owner;
    }

    public IncomingRequest getRequest()
    {
        return request;
    }

    /** Accepts the file; returns its transfer, which has started. */
    public IncomingFileTransfer accept() throws IOException
    {
        // The request must hold a TransferEngine, or the cast throws ClassCastException; the
        // transfer is accepted before it is returned.
        IncomingFileTransfer transfer = new IncomingFileTransfer(owner, (TransferEngine) request.getRequest());
        transfer.accept();
        return transfer;
    }

    public void decline(String reason)
    {
        // Declining never throws to the caller: an IOException from the engine ends here.
        try
        {
            ((TransferEngine) request.getRequest()).decline(reason);
        }
        catch (IOException e)
        {
        }
    }
}
