package qnext.peernode.message;

/**
 * Holds three flags that all default to true.
 */
public class MessageSettings
{
    /** Send on 'Enter' Setting. */
    protected boolean sendOnEnter = true;

    /** Auto Hide Instant Message Panel. */
    protected boolean autoHide = true;

    /** Instance enabled. */
    protected boolean enabled = true;

}
