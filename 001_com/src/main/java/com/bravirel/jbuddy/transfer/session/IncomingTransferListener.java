/*
 * When the finish event of an incoming transfer fires, calls disconnect on the IncomingFileSession
 * it was built with; every other event keeps NoopListener's handling.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.logging.Element;
import com.bravirel.protocol.NoopListener;

/**
 * Closes the connection of an incoming file once it is complete.
 */
class IncomingTransferListener extends NoopListener
{
    private final IncomingFileSession transfer;

    IncomingTransferListener(IncomingFileSession transfer)
    {
        this.transfer = transfer;
    }

    public void onFinish(Element event)
    {
        transfer.disconnect();
    }
}
