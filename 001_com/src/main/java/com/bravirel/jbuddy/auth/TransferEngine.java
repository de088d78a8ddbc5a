/*
 * Drives a TransferRequest from one side: invite() opens the local channel before inviting, while
 * accept() accepts before opening. Both open through open(), which connects on a daemon thread,
 * stores the socket under the object's lock and then fires started. Listeners such as the session
 * handlers read getSocket() during that callback. decline() and cancel() end the request with
 * fireEnded(false) and open no socket.
 */
package com.bravirel.jbuddy.auth;

import com.bravirel.net.session.request.FileRequest;
import com.bravirel.protocol.FileHandle;
import com.bravirel.protocol.TransferRequest;

import java.io.IOException;
import java.net.Socket;

/**
 * The negotiation of a file transfer between two users, through the message
 * server (a TransferRequest): once the other side has answered and the direct
 * connection is open, its listeners hear onTransferStarted and take the
 * connection (getSocket).
 */
public class TransferEngine extends FileRequest
{
    private final TransferRequest request;
    private final boolean outgoing;
    private Socket socket;

    public TransferEngine(TransferRequest request, boolean outgoing)
    {
        this.request = request;
        this.outgoing = outgoing;
    }

    public void setListener(com.bravirel.net.session.request.listener.RequestStateAdapter listener)
    {
        addListener(listener);
    }

    /** The transfer's id: its sender and its file. */
    public String getId()
    {
        // The id is built from sender and description joined by a colon, so sender "s" and
        // description "f" give "s:f".
        return request.getSender() + ":" + request.getDescription();
    }

    public String getDescription()
    {
        return request.getDescription();
    }

    /** The other user. */
    public String getAddress()
    {
        // For an outgoing transfer the other party is the recipient; for an incoming one it is the
        // sender.
        return outgoing ? request.getRecipient() : request.getSender();
    }

    public String getSender()
    {
        return request.getSender();
    }

    public synchronized Socket getSocket()
    {
        return socket;
    }

    public void setPortRange(int start, int end)
    {
        // Sets the same range on this request and on the wrapped TransferRequest, so both sides
        // pick their ports from it.
        super.setPortRange(start, end);
        request.setPortRange(start, end);
    }

    public void invite() throws IOException
    {
        open(request.getTransferChannel());
        request.invite();
    }

    public void accept() throws IOException
    {
        request.accept();
        open(request.getTransferChannel());
    }

    public void decline(String reason) throws IOException
    {
        // The reason overwrites the request's description before the decline goes out, so getId()
        // and getDescription() report the reason from then on.
        request.setDescription(reason);
        request.decline();
        fireEnded(false);
    }

    public void cancel() throws IOException
    {
        request.cancel();
        fireEnded(false);
    }

    private void open(final FileHandle handle)
    {
        // The thread is named "Transfer " plus getId() and marked as a daemon, so a connection
        // that never opens does not keep the JVM alive.
        Thread worker = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Socket s = handle.open();
                    // The assignment is made under the same lock as getSocket(), so a listener
                    // that reads the socket inside fireStarted sees it.
                    synchronized (TransferEngine.this)
                    {
                        socket = s;
                    }
                    fireStarted();
                }
                catch (IOException e)
                {
                    // If opening fails, listeners hear fireError instead of fireStarted and the
                    // socket stays null.
                    fireError(e);
                }
            }
        }, "Transfer " + getId());
        worker.setDaemon(true);
        worker.start();
    }
}
