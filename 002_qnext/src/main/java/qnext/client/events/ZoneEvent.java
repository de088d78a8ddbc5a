package qnext.client.events;

/**
 *  Fired whenever a zone is added or removed.
 */

public final class ZoneEvent extends PeerEvent
{
    /**
     * Zone events never ask for a server update, as the base rule is kept.
     */
    public static final int ZONE_ADDED = 0;
    public static final int ZONE_REMOVED = 1;

    private int zoneUID = 0;
    private int nodeUID = 0;
    /**
     * Reason is kept unchecked; expected values are ZONE_ADDED or ZONE_REMOVED.
     */
    private int reason = ZONE_ADDED;

    /**
     * Constructor for the object.
     *
     * @param  aNodeUID                       the contact uid.
     * @param  aZoneUID                       the zone uid.
     * @param  aReason                        the reason for being fired.
     */

    public ZoneEvent(int aNodeUID, int aZoneUID, int aReason)
    {
        // Argument order is node first, then zone, unlike the field declaration order.
        nodeUID = aNodeUID;
        zoneUID = aZoneUID;
        reason = aReason;
    }

    /**
     * Gets the contact uid.
     */

    public int getNodeUID()
    {
        return nodeUID;
    }

    /**
     * Gets the zone uid.
     */

    public int getZoneUID()
    {
        return zoneUID;
    }

    /**
     * Gets reason for before declared events.
     */

    public int getReason()
    {
        return reason;
    }
}
