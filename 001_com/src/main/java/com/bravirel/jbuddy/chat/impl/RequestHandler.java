/*
 * Routes room presence, status, message and error events to static Conference handlers. Each
 * handler gets the event's refresher, and message handling also gets the body.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.common.protocol.event.RefresherEvent;
import com.bravirel.common.protocol.event.RoomEventListener;

class RequestHandler
        extends RoomEventListener {
    private final Conference outer;

    private RequestHandler(Conference conference) {
        outer = conference;
    }

    public void onPresence(RefresherEvent rp) {
        Conference.handlePresence( outer, rp.getRefresher() );
    }

    public void onStatus(RefresherEvent ps) {
        Conference.handleStatus( outer, ps.getRefresher() );
    }

    public void onMessage(RefresherEvent asm) {
        Conference.handleMessage( outer, asm.getRefresher(), asm.getBody() );
    }

    public void onError(RefresherEvent re) {
        Conference.handleError( outer, re.getRefresher() );
    }

    /**
     * The tag is unused; it only makes this overload callable inside the package.
     */
    RequestHandler(Conference conference, AccessorTag accessortag) {
        this( conference );
    }
}
