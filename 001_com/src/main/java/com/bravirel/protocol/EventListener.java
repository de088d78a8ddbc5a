/*
 * Callbacks that Connection.fire calls, kinds 0 to 8 mapping to these methods in order; FileSender
 * and FileReceiver use onStart, onMessage, onFinish, onReply and onDisconnect.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

/**
 * Receives the events of a connection: started and stopped, connected and
 * disconnected, a message or a reply received, a timeout, a retry, a finished
 * exchange.
 */
public interface EventListener
{
    public void onStart(Element event);

    public void onStop(Element event);

    public void onConnect(Element event);

    public void onDisconnect(Element event);

    public void onMessage(Element event);

    public void onReply(Element event);

    public void onTimeout(Element event);

    public void onRetry(Element event);

    public void onFinish(Element event);
}
