/*
 * The common shape of session and conference messages: an int type, its text, and an optional
 * payload.
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.support.Payload;

/**
 * A message of a session or a conference.
 */
public interface Message extends k
{
    public int getType();

    public String getText();

    /** Data that travels with the message, or null. */
    public Payload getPayload();
}
