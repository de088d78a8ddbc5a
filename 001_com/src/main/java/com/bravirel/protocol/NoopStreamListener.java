/*
 * Implements StreamListener with empty bodies, so open, close and data events are ignored.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

public class NoopStreamListener implements StreamListener {


    public void onOpen(Element elem) {
    }


    public void onClose(Element elem) {
    }


    public void onData(Element elem) {
    }
}
