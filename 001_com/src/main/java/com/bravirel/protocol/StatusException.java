/*
 * Parses a server error message of the form "code detail": "12 bad name" gives code 12 and detail
 * "bad name", while "12" alone gives an empty detail.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * An error status the server answered with: its category, and the code and
 * detail read from its message ("code detail").
 */
public class StatusException extends IOException
{
    private final int category;
    private final int code;
    private final String detail;

    public StatusException(int category, String message) throws IOException
    {
        super(message);
        this.category = category;
        int space = message.indexOf(' ');
        try
        {
            this.code = Integer.parseInt(space < 0 ? message : message.substring(0, space));
        }
        catch (NumberFormatException e)
        {
            // A message that does not start with a number makes the constructor throw a plain
            // IOException carrying the message, so no StatusException is built.
            throw new IOException(message);
        }
        this.detail = space < 0 ? "" : message.substring(space + 1);
    }

    public int getCategory()
    {
        return category;
    }

    public int getCode()
    {
        return code;
    }

    public String getDetail()
    {
        return detail;
    }
}
