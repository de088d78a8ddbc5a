/*
 * An IOException subtype carrying only a message, used for requests the server refused.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * A request the server could not carry out.
 */
public class ProtocolException extends IOException
{
    public ProtocolException(String message)
    {
        super(message);
    }
}
