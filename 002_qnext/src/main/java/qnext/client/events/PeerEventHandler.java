/*
 * Keeps a list of PeerEventListener objects without duplicates and delivers each posted PeerEvent
 * to them in the order they were added.
 */
package qnext.client.events;

import java.util.ArrayList;

/**
 *  Event handler class.
 */

public final class PeerEventHandler
{
    private ArrayList listeners = new ArrayList();

    /**
     * Add listener.
     */

    public synchronized boolean addListener(PeerEventListener l)
    {
        try {
            if (listeners.contains(l)) {
                return false;
            }
            return listeners.add(l);
        }
        catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Remove listener.
     */

    public synchronized boolean removeListener(PeerEventListener l)
    {
        try {
            return listeners.remove(l);
        }
        catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Fire the event to all concerned parties.
     */

    public void postEvent(PeerEvent e)
    {
        Object[] data;
        synchronized (this) {
            // Copying under the lock and dispatching outside it lets listeners add or remove
            // listeners during delivery without blocking or disturbing the loop. Such changes take
            // effect from the next event.
            data = listeners.toArray();
        }
        for (int i = 0; i < data.length; i++) {
            ((PeerEventListener) data[i]).updateEvent(e);
        }
    }
}
