package com.bravirel.protocol;

class OutboxForwarder extends ChannelBase {

    private final Connection2 owner;

    OutboxForwarder(Connection2 connection) {
        owner = connection;
    }

    void sendBatch(OfflineRecord[] batches) {
        Connection2.dispatcherOf(owner).sendBatch(owner, batches);
    }

    void sendRequest(int type, Request request) {
        Connection2.dispatcherOf(owner).sendRequest(owner, type, request);
    }

    void sendAck(int type, ReplyStatus callback) {
        Connection2.dispatcherOf(owner).acknowledge(owner, type, callback);
    }

    void sendEntries(int type, BaseList[] entries) {
        Connection2.dispatcherOf(owner).sendEntries(owner, type, entries);
    }

    void sendStatus(int type, ReplyStatus callback) {
        Connection2.dispatcherOf(owner).sendStatus(owner, type, callback);
    }

    void sendFrame(BaseList frame, ReplyStatus callback) {
        Connection2.dispatcherOf(owner).sendFrame(owner, frame, callback);
    }

    void sendTarget(Target target, ReplyStatus callback) {
        Connection2.dispatcherOf(owner).sendTarget(owner, target, callback);
    }
}
