package qnext.peernode.video;

/**
 * State codes: 0 to 2 are call states, 10 to 14 identify per-entry attributes.
 */
public interface VideoStateListener {

    /**
     * Internal state
     */
    int STATE_IDLE = 0;

    /**
     * Internal state
     */
    int STATE_ACTIVE = 1;

    /**
     * Internal state
     */
    int STATE_HELD = 2;

    /**
     * Internal state
     */
    int STATE_MUTED = 10;

    /**
     * Internal state
     */
    int STATE_VOLUME = 11;

    /**
     * Internal state
     */
    int STATE_COMMENT = 12;

    /**
     * Internal state
     */
    int STATE_STATUS = 13;

    /**
     * Internal state
     */
    int STATE_ENTRY = 14;

    /**
     * Defines audio state
     */
    void setEntryFlag(int entry, boolean status);

} // public interface VideoStateListener
