/*
 * Checked exception that stores its own message string and returns it from getMessage.
 */
package qnext.peernode.video;

public class VideoException
    extends Exception
{
    private String message = "";

    public VideoException(String msg)
    {
        this.message = msg;
    }

    public String getMessage()
    {
        return message;
    }
}
