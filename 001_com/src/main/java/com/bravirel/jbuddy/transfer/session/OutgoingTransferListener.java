/*
 * Forwards the start and finish events of a transfer to the session that
 * OutgoingFileSession.getSession returns for it, as started and finished.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.logging.Element;
import com.bravirel.protocol.NoopListener;

/**
 * Tells the request of an outgoing file when the recipient has connected and
 * when the file has gone out.
 */
class OutgoingTransferListener extends NoopListener
{
    private final OutgoingFileSession transfer;

    OutgoingTransferListener(OutgoingFileSession transfer)
    {
        this.transfer = transfer;
    }

    public void onStart(Element event)
    {
        // The session is looked up again on each event rather than held in a field.
        OutgoingFileSession.getSession(transfer).started();
    }

    public void onFinish(Element event)
    {
        OutgoingFileSession.getSession(transfer).finished();
    }
}
