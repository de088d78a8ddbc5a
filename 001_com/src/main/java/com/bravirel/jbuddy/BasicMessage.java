/*
 * Builds messages through two factories: create sets an extension and no source, createWithSource
 * sets a source and no extension. Type, text and session are fixed. The incoming flag decides
 * which of the account name and the client name is returned by for_ and which by case_. Because
 * the flag starts false and clientName starts null, a new message counts as outgoing to a null
 * client until the setters run. The date defaults to creation time and, like the payload, can be
 * replaced later.
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.export.MessageSource;
import com.bravirel.jbuddy.support.Payload;

import java.util.Date;

/**
 * The message made by MessageFactory: a type, a text, the session it belongs
 * to and the other party (the client). Outgoing messages go from the session's
 * account to the client, incoming ones from the client to the account.
 */
public class BasicMessage implements Message
{
    private final ServiceSession session;
    private final int type;
    private final String text;
    private final String extension;
    private final MessageSource source;
    private String clientName;
    private boolean incoming;
    /**
     * Set when the object is built; setDate replaces it, and byte_ returns whichever value is
     * current.
     */
    private Date date = new Date();
    private Payload payload;

    /**
     * Private, so every message comes from create or createWithSource, and exactly one of
     * extension and source is null.
     */
    private BasicMessage(final ServiceSession session, final int type, final String text,
            final String extension, final MessageSource source)
    {
        this.session = session;
        this.type = type;
        this.text = text;
        this.extension = extension;
        this.source = source;
    }

    public static BasicMessage create(final ServiceSession session, final int type,
            final String text, final String extension)
    {
        return new BasicMessage(session, type, text, extension, null);
    }

    public static BasicMessage createWithSource(final ServiceSession session, final int type,
            final String text, final MessageSource source)
    {
        return new BasicMessage(session, type, text, null, source);
    }

    /** Sets the other party of the message. */
    public void setClientName(final String clientName)
    {
        this.clientName = clientName;
    }

    public String getClientName()
    {
        return clientName;
    }

    /** Marks the message as received from the client. */
    public void setIncoming(final boolean incoming)
    {
        // Flips both for_ and case_ at once. Set it before handing the message on, because the two
        // methods read the flag on every call.
        this.incoming = incoming;
    }

    public void setDate(final Date date)
    {
        this.date = date;
    }

    public void setPayload(final Payload payload)
    {
        this.payload = payload;
    }

    public ServiceSession getSession()
    {
        return session;
    }

    public String getExtension()
    {
        return extension;
    }

    public MessageSource getSource()
    {
        return source;
    }

    public int getType()
    {
        return type;
    }

    public String getText()
    {
        return text;
    }

    public Payload getPayload()
    {
        return payload;
    }

    public String for_()
    {
        // Outgoing gives the account name and incoming gives the client name. case_ returns the
        // opposite, so the two methods always name both ends of the message.
        return incoming ? clientName : session.getName();
    }

    public String case_()
    {
        return incoming ? session.getName() : clientName;
    }

    public String new_()
    {
        return text;
    }

    public int if__2()
    {
        return type;
    }

    public Date byte_()
    {
        return date;
    }
}
