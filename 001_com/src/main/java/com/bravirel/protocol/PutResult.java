package com.bravirel.protocol;

/**
 * The answer to storing a value on the server: the key and the status.
 */
public class PutResult
{
    private final String key;
    private final Callback2 status;

    public PutResult(String key, Callback2 status)
    {
        this.key = key;
        this.status = status;
    }

    public String getKey()
    {
        return key;
    }

    public Callback2 getStatus()
    {
        return status;
    }
}
