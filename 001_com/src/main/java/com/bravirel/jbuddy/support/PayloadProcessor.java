/*
 * A process-wide registry, reached through one static instance, that maps a payload type string to
 * a handler. Registering replaces any handler already under that type. Processing looks the
 * handler up under the lock and runs it outside the lock, so a slow handler never blocks
 * registration; a payload with no handler for its type is ignored.
 */
package com.bravirel.jbuddy.support;

import com.bravirel.jbuddy.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the data of a message to the handler registered for its type.
 */
public class PayloadProcessor
{
    /** Handles the data of one type. */
    public interface Handler
    {
        public void process(Payload payload, Message message) throws Exception;
    }

    private static final PayloadProcessor instance = new PayloadProcessor();

    private final Map handlers = new HashMap();

    public static PayloadProcessor getInstance()
    {
        return instance;
    }

    public synchronized void register(String type, Handler handler)
    {
        handlers.put(type, handler);
    }

    public void process(Payload payload, Message message) throws Exception
    {
        Handler handler;
        synchronized (this)
        {
            handler = (Handler) handlers.get(payload.getType());
        }
        if (handler != null)
        {
            handler.process(payload, message);
        }
    }
}
