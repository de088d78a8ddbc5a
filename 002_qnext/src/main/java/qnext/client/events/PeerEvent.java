package qnext.client.events;

/**
 *  Fired whenever a peer event is detected.
 */

public class PeerEvent
{
    /**
     * Is server update required?
     */

    public boolean isServerUpdateRequired()
    {
        // Default for subclasses that do not override: no server update.
        return false;
    }
}
