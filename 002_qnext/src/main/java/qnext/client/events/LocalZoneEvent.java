package qnext.client.events;

/**
 *  Fired whenever a local zone is added, removed or renamed.
 */

public final class LocalZoneEvent extends PeerEvent
{
    /**
     * These events keep the base class rule and never ask for a server update.
     */
    public static final int LOCAL_ZONE_ADDED = 0;
    public static final int LOCAL_ZONE_REMOVED = 1;
    public static final int LOCAL_ZONE_RENAMED = 2;

    private int uid = 0;
    /**
     * The reason is stored unchecked; it should be one of the three LOCAL_ZONE constants.
     */
    private int reason = LOCAL_ZONE_ADDED;

    /**
     * Constructor for the object.
     *
     * @param  aUid                           the contact uid.
     * @param  aReason                        the reason for being fired.
     */

    public LocalZoneEvent(int aUid, int aReason)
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
