/*
 * Checked exception that turns an integer capture error code into one of a fixed set of messages.
 */
package qnext.peernode.video;

public class CaptureException
    extends Exception
{
    public static final int UNKNOWN = 0;
    public static final int DEFAULT = UNKNOWN;
    public static final int DEVICE_NOT_FOUND = 1;
    public static final int FORMAT_NOT_FOUND = 2;
    public static final int LAST_ERROR = FORMAT_NOT_FOUND;

    private static final String[] MESSAGES = new String[]
    {
     "CaptureException: Unknown",
     "CaptureException: Device not found", "CaptureException: Format not found" };

    public CaptureException(int error_code)
    {
        super(messageFor(error_code));
    }

    private static String messageFor(int error_code)
    {
        // Codes outside UNKNOWN..LAST_ERROR fall back to DEFAULT, so code 5 or -1 yields the
        // Unknown message instead of an index error.
        final int index = (error_code > LAST_ERROR || error_code < UNKNOWN) ? DEFAULT : error_code;
        return MESSAGES[index];
    }
}
