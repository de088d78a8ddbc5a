/*
 * Signals client-side failures as a checked exception that can carry a message and an underlying
 * cause.
 */
package qnext.client2;

public class ClientException extends Exception
{
    public ClientException()
    { }

    public ClientException(String message)
    { super(message); }

    public ClientException(String message, Throwable cause)
    { super(message, cause); }
}
