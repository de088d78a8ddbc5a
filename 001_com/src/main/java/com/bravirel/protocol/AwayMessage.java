/*
 * Holds an away message's text; null becomes an empty string, so getText never returns null.
 */
package com.bravirel.protocol;

/**
 * The away message of an account.
 */
public class AwayMessage
{
    private final String text;

    public AwayMessage(String text)
    {
        this.text = text == null ? "" : text;
    }

    public String getText()
    {
        return text;
    }
}
