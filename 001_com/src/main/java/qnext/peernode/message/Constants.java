package qnext.peernode.message;

/**
 * This class contains various constants for Instant Messages.
 */
public class Constants
{
    // message types
    public static final int TYPE_OUTGOING = 0;
    /**
     * These codes are compared directly against MessageWrapper.type, so each value must stay
     * distinct.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_STATUS = 2;
    public static final int TYPE_TYPING_ON = 3;
    public static final int TYPE_TYPING_OFF = 4;
}
