/*
 * Wraps a DownloadSession as a file transfer and reads file, size, progress and state from it. The
 * constructor takes the name, size and description from the session. It then connects the session
 * to this transfer's handler and to a TransferObserver, so session events reach the transfer from
 * then on. The sender is the session id as a string and the recipient is the owning client's name.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.protocol.DownloadSession;

import java.io.File;
import java.io.IOException;

public class IncomingFileTransfer
         extends FileTransferBase {
    private DownloadSession download;

    public IncomingFileTransfer(ChatClient chatclient, DownloadSession download) {
        super( chatclient, download.getPath(), download.getSize(), false );
        this.download = download;
        super.setDescription( download.getDescription() );
        download.setHandler( getHandler() );
        download.setObserver( new TransferObserver( this ) );
    }

    public void accept()
            throws IOException {
        download.finish();
    }

    public void decline(String s)
            throws IOException {
        download.startRequest( s );
    }

    public void disconnect() {
        download.release();
        super.disconnect();
    }

    public File getCurrentFile() {
        return download.getFile();
    }

    public long getCurrentFileProgress() {
        return download.getCount();
    }

    public long getCurrentFileSize() {
        return download.getSize();
    }

    public String getRecipient() {
        return getOwner().getName();
    }

    public String getSender() {
        return String.valueOf( download.getId() );
    }

    public boolean isConnected() {
        return download.isComplete();
    }

    public void setPortRange(int i, int j) {
        download.setRange( i, j );
    }

    public void setSaveToDirectory(File file)
            throws IOException {
        // The base class records the directory first, then the session is pointed at the same
        // location.
        super.setSaveToDirectory( file );
        download.setFile( file );
    }

}
