/*
 * Keeps the listeners of a request and tells them when its transfer starts, ends or fails. Each
 * fire method copies the listener list under the lock and calls the copy outside it, so a listener
 * may add listeners while being called; those added hear only later events.
 */
package com.bravirel.net.session.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A request between two users (such as a file offered): its listeners hear
 * when its transfer starts, ends (finished or not) or fails.
 */
public class Request
{
    private final List listeners = new ArrayList();
    private boolean finished;

    public synchronized void addListener(com.bravirel.net.session.request.listener.RequestStateAdapter listener)
    {
        listeners.add(listener);
    }

    private synchronized com.bravirel.net.session.request.listener.RequestStateAdapter[] all()
    {
        return (com.bravirel.net.session.request.listener.RequestStateAdapter[]) listeners
                .toArray(new com.bravirel.net.session.request.listener.RequestStateAdapter[listeners.size()]);
    }

    public synchronized boolean isFinished()
    {
        return finished;
    }

    protected void fireStarted()
    {
        com.bravirel.net.session.request.listener.RequestStateAdapter[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            l[i].onTransferStarted(this);
        }
    }

    /**
     * The flag is set before any listener is told, so a listener calling isFinished already sees
     * the new value; false means the transfer ended without finishing.
     */
    protected void fireEnded(boolean finished)
    {
        synchronized (this)
        {
            this.finished = finished;
        }
        com.bravirel.net.session.request.listener.RequestStateAdapter[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            l[i].onTransferEnded(this);
        }
    }

    protected void fireError(IOException cause)
    {
        com.bravirel.net.session.request.listener.RequestStateAdapter[] l = all();
        for (int i = 0; i < l.length; i++)
        {
            l[i].onTransferError(this, cause);
        }
    }
}
