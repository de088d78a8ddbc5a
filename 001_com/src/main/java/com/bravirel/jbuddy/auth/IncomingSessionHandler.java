/*
 * When the request's connection opens, hands its socket to the incoming transfer's object; the
 * event must be a TransferEngine, or the cast throws ClassCastException.
 */
package com.bravirel.jbuddy.auth;

import com.bravirel.net.session.request.Request;
import com.bravirel.net.session.request.listener.RequestStateAdapter;

/**
 * Starts receiving an incoming file once its connection is open.
 */
class IncomingSessionHandler extends RequestStateAdapter
{
    private final IncomingFileTransfer transfer;

    IncomingSessionHandler(IncomingFileTransfer transfer)
    {
        this.transfer = transfer;
    }

    /**
     * getTransfer() is called on each event, so the object current at that moment receives the
     * socket; the socket is null only if the engine fired without opening one.
     */
    public void onTransferStarted(Request event)
    {
        transfer.getTransfer().attach(((TransferEngine) event).getSocket());
    }
}
