/*
 * Holds an optional session key; isSecure is true only for a non-null, non-empty key.
 */
package com.bravirel.protocol;

/**
 * How a message travels: with the key of its session, it is sent secure.
 */
public class Envelope
{
    private String key;

    public Envelope()
    {
    }

    public Envelope(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public boolean isSecure()
    {
        return key != null && key.length() > 0;
    }
}
