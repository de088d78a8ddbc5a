/*
 * An immutable holder for one message body string.
 */
package com.bravirel.protocol;

/**
 * The text of a message addressed to one user.
 */
public class DirectedMessage
{
    private final String body;

    public DirectedMessage(String body)
    {
        this.body = body;
    }

    public String getBody()
    {
        return body;
    }
}
