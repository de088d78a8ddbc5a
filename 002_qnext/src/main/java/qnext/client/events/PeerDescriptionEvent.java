package qnext.client.events;

/**
 *  Fired whenever user description change is announced from related user node.
 */

public final class PeerDescriptionEvent extends PeerEvent
{
    /**
     * Never requests a server update, since the base rule is not overridden.
     */
    public static final int DESCRIPTION_UPDATED = 0;

    private int uid = 0;
    /**
     * Only DESCRIPTION_UPDATED is defined; any other value passed in is kept as is.
     */
    private int reason = DESCRIPTION_UPDATED;

    /**
     * Constructor for the object.
     *
     * @param  aUid                           the contact uid.
     * @param  aReason                        the reason for being fired.
     */

    public PeerDescriptionEvent(int aUid, int aReason)
    {
        uid = aUid;
        reason = aReason;
    }

    /**
     * Gets the contact uid.
     */

    public int getUID()
    {
        return uid;
    }

    /**
     * Gets reason for before declared events.
     */

    public int getReason()
    {
        return reason;
    }
}
