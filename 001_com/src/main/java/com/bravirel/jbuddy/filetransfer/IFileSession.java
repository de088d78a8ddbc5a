/*
 * Contract for one transfer: lifecycle calls, the two parties, progress on the file now moving,
 * settings and listener registration. AbstractFileTransfer covers the lifecycle and settings
 * parts; isConnected, getSender, getRecipient and the current-file methods are left to its
 * subclasses.
 */
package com.bravirel.jbuddy.filetransfer;

import java.io.File;
import java.io.IOException;

/**
 * A file transfer between two users, sending or receiving.
 */
public interface IFileSession
{
    /** Accepts a transfer offered to the user. */
    public void accept() throws IOException;

    /** Declines a transfer offered to the user. */
    public void decline(String reason) throws IOException;

    /** Offers the file to the recipient. */
    public void invite() throws IOException;

    /** Stops a transfer the user offered. */
    public void cancel(String reason) throws IOException;

    public void disconnect();

    public boolean isOutgoing();

    public boolean isConnected();

    public String getSender();

    public String getRecipient();

    public String getDescription();

    public void setDescription(String description);

    public File getCurrentFile();

    public long getCurrentFileProgress();

    public long getCurrentFileSize();

    public void setPortRange(int startPort, int endPort);

    /**
     * AbstractFileTransfer creates the folder when missing and throws IOException if it cannot.
     */
    public void setSaveToDirectory(File directory) throws IOException;

    public void addListener(FileTransferListener listener);
}
