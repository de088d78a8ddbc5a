/*
 * Holds one conference message whose sender, type, extension and text are fixed at creation. Only
 * the timestamp can change: it starts at creation time and can be replaced by setTimestamp. for_
 * returns the sender, and case_ returns the conference's name, read from the conference on each
 * call rather than stored. Conference messages never carry a payload.
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.conference.Conference;
import com.bravirel.jbuddy.support.Payload;

import java.util.Date;

/**
 * A message said in a conference: who said it, to which conference, and when.
 */
public class ChatMessage implements Message
{
    private final Conference target;
    private final int type;
    private final String sender;
    private final String extension;
    private final String text;
    private Date timestamp = new Date();

    /**
     * Private, so create is the only way to build a message, and every message keeps a reference
     * to its target conference.
     */
    private ChatMessage(final Conference target, final int type, final String sender,
            final String extension, final String text)
    {
        this.target = target;
        this.type = type;
        this.sender = sender;
        this.extension = extension;
        this.text = text;
    }

    public static ChatMessage create(final Conference target, final int type, final String sender,
            final String extension, final String text)
    {
        return new ChatMessage(target, type, sender, extension, text);
    }

    public void setTimestamp(final Date timestamp)
    {
        this.timestamp = timestamp;
    }

    public Conference getTarget()
    {
        return target;
    }

    public String getExtension()
    {
        return extension;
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
        // Always null; callers have to cope with a message that has no payload.
        return null;
    }

    public String for_()
    {
        return sender;
    }

    public String case_()
    {
        // Asks the conference on every call, so case_ follows whatever getName returns at that
        // moment.
        return target.getName();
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
        return timestamp;
    }
}
