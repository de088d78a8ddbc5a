/*
 * Wraps an outbound transfer request, built by MessengerSession.createFileSession, as a file
 * session. The constructor seeds the base class with name, total size and file count from
 * FileInfo. It then builds a FileSender on the request's transfer channel for the given file and
 * attaches listeners to the sender and the request. invite and cancel act on the request, while
 * file, progress and connection queries go to the sender. Package-level static accessors give
 * other code in this package the inherited notifier, the request and the sender.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.protocol.FileInfo;
import com.bravirel.protocol.FileSender;
import com.bravirel.protocol.TransferRequest;

import java.io.File;
import java.io.IOException;

public class OutgoingFileSession
    extends AbstractFileSession
{
    private TransferRequest session;
    private FileSender transfer;
    private FileInfo details;
    
    public OutgoingFileSession(MessengerSession gateway, TransferRequest session, FileInfo details, File transferFile)
        throws IOException
    {
        // The base-class values come from FileInfo, not from the request. The final true contrasts
        // with the false passed by IncomingFileSession.
        super(gateway, details.getName(), details.getTotalSize(), details.getFileCount(), true);
        this.session = session;
        this.details = details;
        super.setDescription(session.getDescription());
        transfer = new FileSender(session.getTransferChannel(), transferFile);
        transfer.addListener(new OutgoingTransferListener(this));
        session.addListener(new TransferEventHandler(this));
    }
    
    public void cancel(String reason)
        throws IOException
    {
        session.cancel();
    }
    
    /**
     * Stops the sender first, then lets the base class finish its own disconnect.
     */
    public void disconnect()
    {
        transfer.disconnect();
        super.disconnect();
    }
    
    public File getCurrentFile()
    {
        return transfer.getCurrentFile();
    }
    
    public long getCurrentFileProgress()
    {
        return transfer.getProgress();
    }
    
    public long getCurrentFileSize()
    {
        return transfer.getFileSize();
    }
    
    public FileInfo getDetails()
    {
        return details;
    }

    public FileSender getTransfer()
    {
        return transfer;
    }
    
    public String getRecipient()
    {
        // The recipient comes from the request, while the sender is this gateway's own name.
        return session.getRecipient();
    }
    
    public String getSender()
    {
        return getGateway().getName();
    }
    
    public boolean isConnected()
    {
        return transfer.isConnected();
    }
    
    public void invite()
        throws IOException
    {
        session.invite();
    }

    /**
     * The base class is updated first, then the request, so both carry the same description.
     */
    public void setDescription(String description)
    {
        super.setDescription(description);
        session.setDescription(description);
    }

    public void setPortRange(int startPort, int endPort)
    {
        session.setPortRange(startPort, endPort);
    }

    /**
     * All four notifier accessors return the same inherited notifier field.
     */
    static com.bravirel.jbuddy.filetransfer.AbstractFileTransfer.Notifier getEventNode(OutgoingFileSession transfer)
    {
        return transfer.notifier;
    }

    static com.bravirel.jbuddy.filetransfer.AbstractFileTransfer.Notifier getEventHub(OutgoingFileSession transfer)
    {
        return transfer.notifier;
    }

    static com.bravirel.jbuddy.filetransfer.AbstractFileTransfer.Notifier getEventRelay(OutgoingFileSession transfer)
    {
        return transfer.notifier;
    }

    static com.bravirel.jbuddy.filetransfer.AbstractFileTransfer.Notifier getEventSink(OutgoingFileSession transfer)
    {
        return transfer.notifier;
    }

    /**
     * Static so that code holding only the session object can reach its request and sender.
     */
    static TransferRequest getSession(OutgoingFileSession transfer)
    {
        return transfer.session;
    }

    static FileSender getTransfer(OutgoingFileSession transfer)
    {
        return transfer.transfer;
    }
}
