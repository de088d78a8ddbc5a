package qnext.client.events;

/**
 *  Supported listener interface.
 */

public interface PeerEventListener
{
    /**
     * Listener method.
     */

    public void updateEvent(PeerEvent e);
}
