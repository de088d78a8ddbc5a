/*
 * Wraps an inbound transfer request from the messenger connection as a file session. The
 * constructor builds a FileReceiver on the request's transfer channel, attaches listeners to the
 * receiver and the request, and copies the request's description into the base session. File,
 * progress and connection queries go to the receiver, while accept, decline, sender and port range
 * go to the request. Setters that exist in both layers (description, save directory) update the
 * base class first and then the protocol object, so both hold the same value.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.protocol.FileReceiver;
import com.bravirel.protocol.TransferRequest;

import java.io.File;
import java.io.IOException;

public class IncomingFileSession
    extends AbstractFileSession
{
    private TransferRequest session;
    private FileReceiver transfer;

    public IncomingFileSession(MessengerSession gateway, TransferRequest session, String connectString, long connectCookie, int portRangeStart)
        throws IOException
    {
        // The last argument is false here, where OutgoingFileSession passes true.
        super(gateway, connectString,  connectCookie, portRangeStart, false);
        this.session = session;
        super.setDescription(session.getDescription());
        transfer = new FileReceiver(session.getTransferChannel());
        transfer.addListener(new IncomingTransferListener(this));
        // Two listeners see receiver events: the one built for this session and the one supplied
        // by the base class.
        transfer.addListener(getTransferListener());
        session.addListener(new IncomingRequestListener(this));
    }
    
    public void accept()
        throws IOException
    {
        session.accept();
    }
    
    public void decline(String reason)
        throws IOException
    {
        session.decline();
    }
    
    public void disconnect()
    {
        // Closes the receiver before the base class runs its own disconnect.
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
        
    public boolean isConnected()
    {
        return transfer.isConnected();
    }

    public FileReceiver getTransfer()
    {
        return transfer;
    }
    
    public String getRecipient()
    {
        return getGateway().getName();
    }
    
    public String getSender()
    {
        return session.getSender();
    }

    public void setDescription(String description)
    {
        super.setDescription(description);
        session.setDescription(description);
    }

    public void setPortRange(int startPort, int endPort)
    {
        session.setPortRange(startPort, endPort);
    }

    public void setSaveToDirectory(File saveToDirectory)
        throws IOException
    {
        super.setSaveToDirectory(saveToDirectory);
        transfer.setSaveDirectory(saveToDirectory);
    }
}
