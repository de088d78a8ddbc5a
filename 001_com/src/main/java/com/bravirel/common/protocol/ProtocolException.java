/*
 * A checked exception that carries only a message text describing the failed request.
 */
package com.bravirel.common.protocol;

/**
 * A request a chat server could not carry out.
 */
public class ProtocolException extends Exception
{
    public ProtocolException(String message)
    {
        super(message);
    }
}
