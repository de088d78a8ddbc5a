/*
 * Holds a key together with the value the server returned for it. Both are stored as passed, with
 * no checks.
 */
package com.bravirel.protocol;

/**
 * The answer to reading a value from the server: the key and the value.
 */
public class GetResult
{
    private final String key;
    private final byte[] value;

    public GetResult(String key, byte[] value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public byte[] getValue()
    {
        return value;
    }
}
