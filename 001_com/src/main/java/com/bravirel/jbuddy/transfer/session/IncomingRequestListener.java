/*
 * When the start event fires, starts the transfer object of the IncomingFileSession it was built
 * with; the other events of TransferEventAdapter are not overridden here.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.logging.Element;
import com.bravirel.protocol.messaging.TransferEventAdapter;

/**
 * Starts receiving an incoming file once the request is accepted.
 */
class IncomingRequestListener extends TransferEventAdapter
{
    private final IncomingFileSession transfer;

    IncomingRequestListener(IncomingFileSession transfer)
    {
        this.transfer = transfer;
    }

    public void onStart(Element event)
    {
        transfer.getTransfer().start();
    }
}
