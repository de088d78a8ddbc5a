package qnext.external.services.file.common.transfer;

import qnext.external.services.file.common.data.message.StatusMessage;

/**
 * Sends status messages.
 *
 */
public interface MessageSender {
    /**
     * Implementations may hand the message on asynchronously instead of sending it at once.
     */
    void send( StatusMessage message );
}
