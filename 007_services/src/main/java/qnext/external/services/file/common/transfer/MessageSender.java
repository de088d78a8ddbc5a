/*
 * Declares one operation that takes a status message to send.
 */
package qnext.external.services.file.common.transfer;

import qnext.external.services.file.common.data.message.KFSStatusMessage;

/**
 * Sends status messages.
 *
 */
public interface MessageSender {
    void send( KFSStatusMessage message );
}
