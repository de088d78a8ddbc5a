/*
 * Forwards transport channel events to static Conference handlers, passing the bound conference
 * and the event fields each handler needs. Conference creates it through the AccessorTag
 * constructor, because the one-argument constructor is private.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.common.transport.ChannelAdapter;
import com.bravirel.common.transport.TransportEvent;

class ConferenceAdapter
        extends ChannelAdapter {
    /**
     * The conference that every callback reports to; it is fixed at construction.
     */
    private final Conference outer;

    private ConferenceAdapter(Conference conference) {
        outer = conference;
    }

    public void onConnect(TransportEvent evt) {
        Conference.handleConnect( outer, evt.getId() );
    }

    public void onData(TransportEvent evt) {
        Conference.handleData( outer, evt.getId(), evt.getName(), evt.getData() );
    }

    public void onDataSent(TransportEvent evt) {
        Conference.handleDataSent( outer, evt.getId(), evt.getData() );
    }

    public void onLeave(TransportEvent evt) {
        Conference.handleLeave( outer, evt.getId(), evt.getName() );
    }

    public void onClose(TransportEvent evt) {
        Conference.handleClose( outer, evt.getId() );
    }

    public void onError(TransportEvent evt) {
        Conference.handleError( outer, evt.getId() );
    }

    /**
     * The tag argument is ignored and only selects this package-level overload.
     */
    ConferenceAdapter(Conference conference, AccessorTag accessortag) {
        this( conference );
    }
}
