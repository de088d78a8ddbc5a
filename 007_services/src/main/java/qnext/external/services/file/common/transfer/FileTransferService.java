package qnext.external.services.file.common.transfer;

import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSStatusMessage;

/**
 * Entry point for sending file transfer messages.
 *
 */
public interface FileTransferService extends MessageSender {

    /** Send a data message. */
    public void sendData( KFSTransferData message );

    /** Send a data message with the given type. */
    public void sendDataWithType( int type, KFSTransferData message );

    /** Send a data message and register the provided filter for its packet. */
    public void sendDataWithCallback( KFSTransferData message, TransferFilter filter );

    /** Send a data message with the given type and register the provided filter for its packet. */
    public void sendDataWithTypeAndCallback( int type, KFSTransferData message, TransferFilter filter );

    /** Send a message and register the provided filter for its packet. */
    public void sendStatus( KFSTransferData message, TransferFilter filter );

    /** Send a message with the given type and register the provided filter for its packet. */
    public void sendStatusWithType( int type, KFSTransferData message, TransferFilter filter );

    /** Send a data message in response to another message. */
    public void sendReply( KFSTransferData message );

    /** Send a data message of a given type in response to another message. */
    public void sendReplyWithType( int type, KFSTransferData message );

    /** Send a status message with given type. */
    public void sendMessageWithType( int type, KFSStatusMessage message );

    /** Unregister the packet identified by the given UID. */
    public void cancelPacket( Long packetUid );

}
