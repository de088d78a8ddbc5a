/*
 * Checked exception whose getMessage returns the error text given to its constructor.
 */
package qnext.client.http;

/**
 * Exception carrying an HTTP parse error message.
 */
public class HTTPParseException extends Exception
{
    private String message = "";

    public HTTPParseException(String errorMessage)
    { message = errorMessage; }

    public String getMessage()
    { return message; }
}
