package qnext.client.user;

import com.zalrelix.utility.LockObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.implement.PeerNodeMenu;

/**
 * Synchronized queue of node events associated with a given peer node.
 */
public class NodeEventQueue {
    /**
     * Synchronized so single calls are safe; loops still lock the list to iterate.
     */
    private List events = Collections.synchronizedList(new ArrayList());

    private SystemTrayFlasher flasher = null;
    private ClientTreeNode node = null;

    /**
     * Single static listener shared by every queue; setting it replaces the previous one.
     */
    private static NodeEventListener globalListener = null;
    public static interface NodeEventListener {
        public void onEventAdded(NodeEvent newEvent);
        public void onEventRemoved(NodeEvent oldEvent);
    }

    private LockObject lock = new LockObject();

    public NodeEventQueue(ClientTreeNode client) {
        node = client;
    }

    public int size() {
        return events.size();
    }

    public Object[] toArray() {
        return events.toArray();
    }

    public NodeEvent getEvent(int pos) {
        try {
            return (NodeEvent) events.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setEventFlag(NodeEvent ev, boolean initiator) {
        ev.setEventProcessed(initiator);
    }

    public static void setGlobalListener(NodeEventListener listener) {
        globalListener = listener;
    }

    /**
     * Repaint is triggered even when the event was null and nothing was added.
     */
    public boolean addEvent(NodeEvent newEvent) {
        // Add to the queue and start flashing
        boolean result = addEventInternal(newEvent, false);

        // Indicate the presence of the new event by initiating a tree node repaint event
        node.getTreeModel().nodeChanged(node.getTreeNode());

        return result;
    }

    public boolean addEvents(NodeEvent[] newEvents) {
        if (newEvents == null)
            return false;

        // Null entries are skipped by addEventInternal; the result stays true.
        for (int i = 0; i < newEvents.length; i++) {
            // Add to the queue
            addEventInternal(newEvents[i], false);
        }

        // Indicate the presence of the new event by initiating a tree node repaint event
        node.getTreeModel().nodeChanged(node.getTreeNode());

        return true;
    }

    /**
     * The lock keeps at most one flasher per queue.
     */
    private void startFlasher() {
        synchronized (lock) {
            if (flasher == null) {
                // As soon as an event appears, start the flasher

                flasher = new SystemTrayFlasher(node);
                flasher.start();
            }
        }
    }

    protected void stopFlasher() {
        synchronized (lock) {
            // Stop the flasher when no events remain
            if (flasher != null) {
                // Dropping the reference right after the request lets a later event start a fresh
                // thread while the old one winds down.
                flasher.requestStop();
                flasher = null;
            }
        }
    }

    /**
     * reverseFlag is not read here.
     */
    private boolean addEventInternal(NodeEvent newEvent, boolean reverseFlag) {
        if (newEvent == null) return false;

        // Only notify the listener if the event was added
        boolean result = events.add(newEvent);

        if (result && globalListener != null)
            globalListener.onEventAdded(newEvent);

        // Flashing starts on every call, even for an event that failed to be added.
        startFlasher();

        return result;
    }

    public boolean removeEvent(NodeEvent ev) {
        if (ev == null) return false;

        // Only notify the listener if the event was removed
        boolean result = events.remove(ev);

        if (result && globalListener != null)
            globalListener.onEventRemoved(ev);

        if (size() == 0) stopFlasher();

        // Indicate the change by initiating a tree node repaint event
        node.getTreeModel().nodeChanged(node.getTreeNode());

        return result;
    }

    public boolean removeEvents(NodeEvent[] events) {
        if (events == null) return false;

        ArrayList removedEvents = new ArrayList();

        synchronized (this.events) {
            // Mark the given events and remove every marked one
            for (int i = 0; i < events.length; i++) {
                // Counts act as marks so an event passed twice is removed twice if it occurs twice
                // in the queue.
                events[i].setExtraFlags(events[i].getExtraFlags() + 1);
            }
            // Walks backward so removing index i does not shift entries still to be visited.
            for (int i = size() - 1; i >= 0; i--) {
                NodeEvent ev = getEvent(i);
                if (ev.getExtraFlags() > 0) {

                    Object result = this.events.remove(i);

                    ev.setExtraFlags(ev.getExtraFlags() - 1);

                    // Listener calls are gathered and made after the list lock is released,
                    // avoiding calls out while it is held.
                    if (result != null && globalListener != null)
                        removedEvents.add(ev);
                }
            }
            // Clear marks left on given events that were not found in this queue.
            for (int i = 0; i < events.length; i++) {
                if (events[i].getExtraFlags() > 0)
                    events[i].setExtraFlags(events[i].getExtraFlags() - 1);
            }
        }

        for (int i = 0; i < removedEvents.size(); i++) {
            globalListener.onEventRemoved((NodeEvent) removedEvents.get(i));
        }

        if (size() == 0) stopFlasher();

        // Indicate the change by initiating a tree node repaint event
        node.getTreeModel().nodeChanged(node.getTreeNode());

        return true;
    }

    /**
     * Works on a snapshot so events added meanwhile stay in the queue.
     */
    public void clearEvents() {
        Object[] eventArr = events.toArray();
        NodeEvent[] eventList = new NodeEvent[eventArr.length];

        for (int i = 0; i < eventList.length; i++) {
            eventList[i] = (NodeEvent) eventArr[i];
        }

        try {
            removeEvents(eventList);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public int getFlashCount() {
        synchronized (lock) {
            if (flasher != null)
                return flasher.getFrame();
            else
                return 0;
        }
    }

    public void refreshNode() {
        // Initiate a tree node repaint event
        node.getTreeModel().nodeChanged(node.getTreeNode());
    }

    public int countEventsOfHandler(Class uid) {
        int result = 0;
        synchronized (events) {
            for (int i = 0; i < events.size(); i++) {
                NodeEvent ev = (NodeEvent) events.get(i);
                // Compares exact handler class; subclasses do not match.
                if (ev.getHandler().getClass() == uid)
                    result++;
            }
        }
        return result;
    }

    public NodeEvent[] getEventsOfHandler(Class uid) {
        // Count and fill run under the same lock so the array matches the events filled in.
        NodeEvent[] events;
        int pos = 0;

        synchronized (this.events) {
            events = new NodeEvent[countEventsOfHandler(uid)];
            for (int i = 0; i < this.events.size(); i++) {
                NodeEvent ev = (NodeEvent) this.events.get(i);
                if (ev.getHandler().getClass() == uid)
                    events[pos++] = ev;
            }
        }

        return events;
    }

    /**
     * nth is zero-based: 0 returns the first event of that handler class.
     */
    public NodeEvent getNthEventOfHandler(Class uid, int nth) {
        int count = 0;
        synchronized (events) {
            for (int i = 0; i < events.size(); i++) {
                NodeEvent ev = (NodeEvent) events.get(i);
                if (ev.getHandler().getClass() == uid) {
                    if (count == nth) return ev;
                    count++;
                }
            }
        }

        return null;
    }

    public NodeEvent findEventOfHandler(Class uid) {
        synchronized (events) {
            for (int i = 0; i < events.size(); i++) {
                NodeEvent ev = (NodeEvent) events.get(i);
                if (ev.getHandler().getClass() == uid)
                    return ev;
            }
        }

        return null;
    }

    /**
     * Keeps the first event of each distinct handler instance, stopping when evs is full; returns
     * how many were stored.
     */
    public int collectDistinctHandlerEvents(NodeEvent[] evs) {
        int pos = 0;

        synchronized (events) {
            for (int i = 0; i < events.size() && pos != evs.length; i++) {
                NodeEvent ev = (NodeEvent) events.get(i);

                PeerNodeMenu pev = ev.getHandler();
                boolean found = false;
                for (int j = 0; j < pos; j++) {
                    if (evs[j].getHandler() == pev) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    evs[pos++] = ev;
            }
        }

        return pos;
    }
}
