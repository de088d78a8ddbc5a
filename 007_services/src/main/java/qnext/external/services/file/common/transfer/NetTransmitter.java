/*
 * Queues outgoing transfer and status messages on one worker queue, whose handler passes each with
 * its type to the broadcaster. Methods without a type argument use 0. Those taking a filter first
 * register it with the packet registry under the message's packet UID, when a registry is set.
 * cancelPacket removes that registration, and release disposes the worker.
 */
package qnext.external.services.file.common.transfer;

import qnext.external.services.common.broadcast.Broadcaster;
import qnext.external.services.file.client.PacketRegistry;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.worker.queue.MessageHandler;
import qnext.external.services.lib.external.util.worker.queue.MessageQueue;

/**
 * Data sending component.  Queues outgoing messages and hands them to the broadcaster on a
 * worker thread.
 *
 */
public class NetTransmitter implements FileTransferService, Resettable {

    private MessageQueue worker;
    private Broadcaster listener;
    private PacketRegistry client;

    /**
     * Constructs the worker queue and starts it.
     *
     * @param listener  Broadcaster that receives the queued packets.
     */
    public NetTransmitter( Broadcaster listener ) {
        this.listener = listener;
        SendHandler handler = new SendHandler();
        // The handler is an inner class, so it reads the listener field assigned just above.
        worker = new MessageQueue( "FSS Net Transmitter", handler );
        worker.start();
    }

    /**
     * Connects this transfer service with the client entity, which associates sent packet UIDs
     * with their message filters.
     */
    public void setClient( final PacketRegistry client ) {
        // Optional: while it is null, the filter-taking send methods queue the packet without
        // registering the filter.
        this.client = client;
    }

    public void sendData( final KFSTransferData message ) {
        sendDataWithType( 0, message );
    }

    public void sendDataWithType( final int type, final KFSTransferData message ) {
        worker.addMessage( new QueuedPacket( type, message ));
    }

    /**
     * Same as sendData, except the filter is registered with the client, if one is set.
     */
    public void sendDataWithCallback( final KFSTransferData message, final TransferFilter filter ) {
        sendDataWithTypeAndCallback( 0, message, filter );
    }

    public void sendDataWithTypeAndCallback( final int type, final KFSTransferData message,
        final TransferFilter filter )
    {
        // Registering before queueing means the filter is already in the registry when the worker
        // thread broadcasts the packet.
        if( null != client ) {
            client.register( message.getPacketUID(), filter );
        }
        worker.addMessage( new QueuedPacket(type, message) );
    }

    /**
     * Send control messages.
     */
    public void sendStatus( final KFSTransferData message, final TransferFilter filter ) {
        sendStatusWithType( 0, message, filter );
    }

    public void sendStatusWithType( final int type, final KFSTransferData message,
        final TransferFilter filter )
    {
        if( null != client ) {
            client.register( message.getPacketUID(), filter );
        }
        worker.addMessage( new QueuedPacket( type, message ) );
    }

    public void sendReply( final KFSTransferData message ) {
        sendReplyWithType( 0, message );
    }

    public void sendReplyWithType( final int type, final KFSTransferData message ) {
        // Replies carry no filter, so nothing is registered; this queues exactly like
        // sendDataWithType.
        worker.addMessage( new QueuedPacket( type, message ) );
    }

    public void send( final KFSStatusMessage message ) {
        sendMessageWithType( 0, message );
    }

    public void sendMessageWithType( final int type, final KFSStatusMessage message ) {
        // Status messages share the same queue and handler as data messages.
        worker.addMessage( new QueuedPacket( type, message ) );
    }

    public void cancelPacket( final Long packetUid ) {
        // Removes by UID the filter registered when the packet was sent.
        client.unregister( packetUid );
    }

    public void release() {
        // Only the worker is disposed; the listener and client references are kept.
        worker.dispose();
    }

    /**
     * Work handler for outgoing packets.
     */
    private class SendHandler implements MessageHandler {
        public void handle( final Object msg ) {
            // The cast holds because every addMessage call in this class queues a QueuedPacket.
            QueuedPacket packet = (QueuedPacket)msg;
            listener.broadcastTo( packet.getType(), packet.getData() );
        }
    }

    private class QueuedPacket {
        private int type;
        /**
         * Typed as Object so one wrapper holds both KFSTransferData and KFSStatusMessage payloads.
         */
        private Object data;

        public QueuedPacket( final int type, final Object data ) {
            this.type = type;
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }
    }
}
