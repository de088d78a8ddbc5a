/*
 * Defines the three callbacks a stream reports to, each given the event's Element.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

/**
 * Receives the opening, the closing and the data of a stream.
 */
public interface StreamListener
{
    public void onOpen(Element elem);

    public void onClose(Element elem);

    public void onData(Element elem);
}
