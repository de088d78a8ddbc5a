/*
 * Wraps a SessionContext as a sending file transfer. The name and size come from the context's
 * file, progress and connection state are read from the context, and a TransferObserver is
 * attached at construction. invite starts the send, cancel aborts it, and disconnect releases the
 * context before the base cleanup runs.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.protocol.SessionContext;

import java.io.File;
import java.io.IOException;

public class OutgoingFileTransfer
         extends FileTransferBase {
    private SessionContext context;

    public OutgoingFileTransfer(ChatClient chatclient, SessionContext ctx_) {
        super( chatclient, ctx_.getFile().getName(), ctx_.getFile().length(), true );
        context = ctx_;
        ctx_.setObserver( new TransferObserver( this ) );
    }

    public void cancel(String s)
            throws IOException {
        context.abort();
    }

    public void disconnect() {
        context.release();
        super.disconnect();
    }

    public File getCurrentFile() {
        return context.getFile();
    }

    public long getCurrentFileProgress() {
        return context.getProgress();
    }

    public long getCurrentFileSize() {
        return context.getFile().length();
    }

    public String getRecipient() {
        // The recipient is the context id as a string; the sender is the owning client's name.
        return String.valueOf( context.getId() );
    }

    public String getSender() {
        return getOwner().getName();
    }

    public void invite()
            throws IOException {
        context.start();
    }

    public boolean isConnected() {
        return context.isConnected();
    }

    public void setPortRange(int i, int j) {
    }

}
