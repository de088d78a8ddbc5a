package qnext.client.events;

/**
 *  Fired whenever a banned contact is added, removed, renamed or moved to friends.
 */

public final class BanEvent extends PeerEvent
{
    public static final int BAN_ADDED = 0;
    public static final int BAN_REMOVED = 1;
    public static final int BAN_RENAMED = 2;
    public static final int BAN_MOVED_TO_FRIENDS = 3;

    private int uid = 0;
    /**
     * Reason defaults to BAN_ADDED but the constructor always overwrites it with the caller's
     * value, unchecked.
     */
    private int reason = BAN_ADDED;

    /**
     * Constructor for the object.
     *
     * @param  aUid                           the contact uid.
     * @param  aReason                        the reason for being fired.
     */

    public BanEvent(int aUid, int aReason)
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

    /**
     * Is server update required?
     */

    public boolean isServerUpdateRequired()
    {
        // Moving to friends needs no server update here; any reason outside the constants also
        // returns false.
        switch (reason) {
        case BAN_ADDED:
        case BAN_REMOVED:
        case BAN_RENAMED:
            return true;
        }
        return false;
    }
}
