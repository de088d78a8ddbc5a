/*
 * Reports a download's storage progress to the handler of its session, whenever a handler is set.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

import java.io.IOException;

/**
 * Passes the progress of a download's storage on: to its sender through the
 * codec, and to the download's handler.
 */
public class Adapter
{
    private final DownloadSession session;

    public Adapter(DownloadSession session)
    {
        this.session = session;
    }

    /**
     * The count is not used; each call only sends the handler an event for the session.
     */
    void progress(int count)
    {
        EventListener handler = DownloadSession.handlerOf(session);
        if (handler != null)
        {
            handler.onMessage(new Element(session));
        }
    }

    /**
     * The session is marked closed before the handler hears, here and in failed, where the
     * exception goes under Connection.ERROR.
     */
    void done()
    {
        DownloadSession.markClosedOf(session);
        EventListener handler = DownloadSession.handlerOf(session);
        if (handler != null)
        {
            handler.onFinish(new Element(session));
        }
    }

    void failed(IOException e)
    {
        DownloadSession.markClosedOf(session);
        EventListener handler = DownloadSession.handlerOf(session);
        if (handler != null)
        {
            Element event = new Element(session);
            event.put(Connection.ERROR, e);
            handler.onReply(event);
        }
    }
}
