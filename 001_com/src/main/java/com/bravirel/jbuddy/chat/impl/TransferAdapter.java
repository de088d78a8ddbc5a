/*
 * Relays stream transfer events to static Conference handlers. Open passes the peer's address,
 * progress the progress value, finish the result and fail the error; start and cancel pass only
 * the conference.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.common.transport.StreamAdapter;
import com.bravirel.common.transport.TransportEvent;

class TransferAdapter
        extends StreamAdapter {
    private final Conference outer;

    private TransferAdapter(Conference conference) {
        outer = conference;
    }

    public void onOpen(TransportEvent evt) {
        Conference.handleOpen( outer, evt.getPeer().getAddress() );
    }

    public void onStart(TransportEvent evt) {
        Conference.handleStart( outer );
    }

    public void onProgress(TransportEvent evt) {
        Conference.handleProgress( outer, evt.getProgress() );
    }

    public void onFinish(TransportEvent evt) {
        Conference.handleFinish( outer, evt.getResult() );
    }

    public void onCancel(TransportEvent evt) {
        Conference.handleCancel( outer );
    }

    public void onFail(TransportEvent evt) {
        Conference.handleFail( outer, evt.getError() );
    }

    /**
     * The tag argument is ignored; Conference uses this overload because the one-argument
     * constructor is private.
     */
    TransferAdapter(Conference conference, AccessorTag accessortag) {
        this( conference );
    }
}
