/*
 * A base listener for a stream, with callbacks for opening, starting, progress, finishing,
 * cancelling and failing. Every callback is empty, so a subclass overrides only what it handles.
 */
package com.bravirel.common.transport;

/**
 * Follows a stream of data; does nothing by default.
 */
public class StreamAdapter
{
    public void onOpen(TransportEvent evt)
    {
    }

    public void onStart(TransportEvent evt)
    {
    }

    public void onProgress(TransportEvent evt)
    {
    }

    public void onFinish(TransportEvent evt)
    {
    }

    public void onCancel(TransportEvent evt)
    {
    }

    public void onFail(TransportEvent evt)
    {
    }
}
