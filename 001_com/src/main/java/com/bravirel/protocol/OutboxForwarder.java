/*
 * Forwards each outgoing call to the dispatcher of the owning TransferConnection and passes that
 * connection as the first argument. The dispatcher is fetched through dispatcherOf on every call
 * instead of being stored. sendAck reaches the dispatcher's acknowledge method, and the other
 * methods keep their names.
 */
package com.bravirel.protocol;

class OutboxForwarder extends ChannelBase {

    /**
     * The connection passed first to every dispatcher call.
     */
    private final TransferConnection owner;

    OutboxForwarder(TransferConnection connection) {
        owner = connection;
    }

    void sendBatch(OfflineRecord[] batches) {
        TransferConnection.dispatcherOf(owner).sendBatch(owner, batches);
    }

    void sendRequest(int type, Request request) {
        TransferConnection.dispatcherOf(owner).sendRequest(owner, type, request);
    }

    void sendAck(int type, ReplyStatus callback) {
        TransferConnection.dispatcherOf(owner).acknowledge(owner, type, callback);
    }

    void sendEntries(int type, BaseList[] entries) {
        TransferConnection.dispatcherOf(owner).sendEntries(owner, type, entries);
    }

    void sendStatus(int type, ReplyStatus callback) {
        TransferConnection.dispatcherOf(owner).sendStatus(owner, type, callback);
    }

    void sendFrame(BaseList frame, ReplyStatus callback) {
        TransferConnection.dispatcherOf(owner).sendFrame(owner, frame, callback);
    }

    void sendTarget(Target target, ReplyStatus callback) {
        TransferConnection.dispatcherOf(owner).sendTarget(owner, target, callback);
    }
}
