/*
 * Checked exception carrying a numeric native error code; its message is the text registered for
 * that code in ErrorCode.MESSAGES.
 */
package qnext.external.services.lib.image.nipl;

public class NativeException extends Exception {
    private int errorCode;

    private static String messageFor(int errorCode) {
        return ErrorCode.MESSAGES[errorCode];
    }

    public NativeException(int errorCode)
    {
        super(messageFor(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode ()
    {
        return errorCode;
    }
}
