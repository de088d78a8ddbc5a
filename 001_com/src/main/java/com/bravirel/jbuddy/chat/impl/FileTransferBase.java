/*
 * Base for both transfer directions: passes the client, name, size and flag to
 * AbstractFileTransfer, adding a fixed 1.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.jbuddy.filetransfer.AbstractFileTransfer;

public abstract class FileTransferBase
         extends AbstractFileTransfer {
    public FileTransferBase(ChatClient chatclient, String s, long l, boolean flag) {
        super( chatclient, s, l, 1, flag );
    }

}
