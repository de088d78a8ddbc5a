/*
 * When the recipient's connection opens, hands its socket to the outgoing transfer's object; the
 * event must be a TransferEngine, or the cast throws ClassCastException.
 */
package com.bravirel.jbuddy.auth;

import com.bravirel.net.session.request.Request;
import com.bravirel.net.session.request.listener.RequestStateAdapter;

/**
 * Starts sending an outgoing file once the recipient has connected.
 */
class OutgoingSessionHandler extends RequestStateAdapter
{
    private final TransferManager transfer;

    OutgoingSessionHandler(TransferManager transfer)
    {
        this.transfer = transfer;
    }

    public void onTransferStarted(Request event)
    {
        transfer.getTransfer().attach(((TransferEngine) event).getSocket());
    }
}
