package qnext.client.events;

import qnext.client.user.SubscriberNode;

/**
 *  Fired whenever a user node is added, removed, renamed, etc.
 */

public final class FriendEvent extends PeerEvent
{
    public static final int FRIEND_ADDED = 0;
    public static final int FRIEND_REMOVED = 1;
    public static final int FRIEND_RENAMED = 2;
    public static final int FRIEND_MOVED_TO_BAN = 3;
    public static final int GROUP_RENAMED = 4;
    public static final int GROUP_REMOVED = 5;
    public static final int GROUP_ADDED = 6;
    public static final int STATE_CHANGE = 7;

    private int uid = 0;
    private int reason = FRIEND_ADDED;

    /**
     * Constructor for the object.
     *
     * @param  aUid                           the contact uid.
     * @param  aReason                        the reason for being fired.
     */

    public FriendEvent(int aUid, int aReason)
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
        switch (reason) {
        case FRIEND_ADDED:
        case FRIEND_REMOVED:
        case FRIEND_RENAMED:
            // Contact changes are sent to the server only when the uid is not a subscriber id.
            return !SubscriberNode.isSubscriberId(uid);
        case GROUP_RENAMED:
        case GROUP_REMOVED:
        case GROUP_ADDED:
            return true;
        }
        // FRIEND_MOVED_TO_BAN, STATE_CHANGE and unknown reasons never require a server update.
        return false;
    }
}
