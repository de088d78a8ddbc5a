/*
 * Wraps a reply code byte as 0..255; success means exactly code 10.
 */
package com.bravirel.protocol;

/**
 * The status of a reply: its code (10: success).
 */
public class ReplyStatus
{
    public static final int SUCCESS = 10;

    private final int code;

    public ReplyStatus(byte code)
    {
        // Masking turns a byte such as -6 into 250 rather than a negative code.
        this.code = code & 0xff;
    }

    public int getCode()
    {
        return code;
    }

    public boolean isSuccess()
    {
        return code == SUCCESS;
    }
}
