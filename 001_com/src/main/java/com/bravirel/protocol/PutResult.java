/*
 * Pairs a key with the reply status the server gave for storing it. Both are kept exactly as
 * passed.
 */
package com.bravirel.protocol;

/**
 * The answer to storing a value on the server: the key and the status.
 */
public class PutResult
{
    private final String key;
    private final ReplyStatus status;

    public PutResult(String key, ReplyStatus status)
    {
        this.key = key;
        this.status = status;
    }

    public String getKey()
    {
        return key;
    }

    public ReplyStatus getStatus()
    {
        return status;
    }
}
