package qnext.client.user;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;

import qnext.client.server.QNextServer;

/**
 * Global listener tracking pending events across all queues and driving tray flashing.
 */
public class NodeEventMonitor
        implements NodeEventQueue.NodeEventListener {
    private final static boolean flashEnabled = true;

    public final static int TYPE_NONE = 0;
    public final static int TYPE_OTHER = 1;
    public final static int TYPE_INSTANT_MESSAGE = 2;
    public final static int TYPE_FILE_TRANSFER = 3;
    public final static int TYPE_VIDEO = 4;
    public final static int TYPE_AUDIO = 5;

    // Reference to current client object
    private QNextServer client;

    // List of pending events
    private ArrayList pendingEvents = new ArrayList();
    private NodeEvent currentEvent = null;

    public NodeEventMonitor(QNextServer client) {
        // Reference to current client object
        this.client = client;
        // Set the global event handler to us
        NodeEventQueue.setGlobalListener(this);
    }

    public synchronized void onEventAdded(NodeEvent newEvent) {
        // Increase the reference count of the event
        newEvent.index++;

        // Report inconsistent reference counts
        if (pendingEvents.contains(newEvent)) {
            if (newEvent.index < 2)
                System.err.println("ERROR: Updating an existing node event with reference count<2");
        } else if (newEvent.index != 1)
            System.err.println("ERROR: Adding a new node event with reference count==" + newEvent.index);

        // For the first reference to the event object, add it to the pending list
        if (newEvent.index == 1)
            pendingEvents.add(newEvent);

        // If this is the first event, initiate system tray flashing
        if (getPendingCount() == 1 && newEvent.index == 1) {
            currentEvent = newEvent;

            client.skin.performStateAction("NodeEventMonitor=true");

            // Start flashing the system tray
            client.nativeLink.startSystemTrayFlash(getCurrentEventType(), getCurrentDescription());
        }
    }

    // Remove event
    public synchronized void onEventRemoved(NodeEvent oldEvent) {
        // Decrease the reference count of the event
        oldEvent.index--;

        // Report removal of an event that is not pending
        if (!pendingEvents.contains(oldEvent))
            System.err.println("ERROR: Attempt to remove a nonexisting node event from the global monitor");

        try {
            // Kept pending until the last queue lets go of it.
            if (oldEvent.index == 0)
                pendingEvents.remove(oldEvent);
        } catch (Exception ignored) {
        }

        // All events have been processed, so shut down the flashing service
        if (getPendingCount() == 0) {
            currentEvent = null;

            client.skin.performStateAction("NodeEventMonitor=false");

            // Stop the flashing
            client.nativeLink.endSystemTrayFlash(getCurrentDescription());
        } else if (oldEvent.index == 0 && currentEvent == oldEvent) {
            // Switch to the next unprocessed event
            currentEvent = nextUnprocessedEvent();

            // Start flashing switching to the new event
            client.nativeLink.updateSystemTrayFlash(getCurrentEventType(), getCurrentDescription());
        }
    }

    public synchronized int getPendingCount() {
        return pendingEvents.size();
    }

    // Build the description text of the given event
    public String describeEvent(NodeEvent node) {
        String delivery = client.skin.findStringTableEntry("event.unknown");

        ClientTreeNode from = client.getUserAccounts().
                getSelectedSession().getPeers().findNodeByType(node.getUID());
        if (from != null) {
            delivery = from.getName();
        }

        String methodName = node.getHandler().getEventName(node.getUID(), node);
        String broadcast = client.skin.findStringTableEntry("event.incoming");

        return Toolbox.replaceAll(
                Toolbox.replaceAll(broadcast, "%1", methodName), "%2", delivery);
    }

    public String getCurrentDescription() {
        if (getCurrentEventType() == TYPE_NONE || currentEvent == null)
            return client.skin.findStringTableEntry("event.no.qnext.events");
        else
            return describeEvent(currentEvent);
    }

    public synchronized void acceptCurrentEvent(int trayId) {
        if (currentEvent == null) {
            return;
        }

        ClientTreeNode node = client.getUserAccounts().getSelectedSession().getPeers().findNodeByType(currentEvent.getUID());

        if (node != null) {
            // Restore old tray image and tooltip if video event
            int eventType = getCurrentEventType();
            // Tray id 4, flags 0 and empty tooltip restore the tray after an audio or video event.
            if (eventType == TYPE_VIDEO || eventType == TYPE_AUDIO)
                client.nativeLink.initializeSystemTray(trayId, 4, 0, null, "");

            client.dispatchNodeEvent(node, currentEvent);

            currentEvent = nextUnprocessedEvent();
            client.nativeLink.updateSystemTrayFlash(getCurrentEventType(), getCurrentDescription());
        }
    }

    // Classify the current event by its handler
    public synchronized int getCurrentEventType() {
        if (currentEvent == null)
            return TYPE_NONE;

        // Handler names are matched case-insensitively; anything unmatched, including unmatched
        // video commands, is TYPE_OTHER.
        if (currentEvent.getHandler().getName().equalsIgnoreCase("Instant Message"))
            return TYPE_INSTANT_MESSAGE;
        else if (currentEvent.getHandler().getName().equalsIgnoreCase("File Transfer"))
            return TYPE_FILE_TRANSFER;
        else if (currentEvent.getHandler().getName().equalsIgnoreCase("Video Conference")) {
            if (currentEvent.getHandler().getPerformCommand(currentEvent.getUID(), currentEvent).equalsIgnoreCase("perform.audio"))
                return TYPE_AUDIO;
            else if (currentEvent.getHandler().getPerformCommand(currentEvent.getUID(), currentEvent).equalsIgnoreCase("perform.video"))
                return TYPE_VIDEO;
        }

        return TYPE_OTHER;
    }

    // Find the next unprocessed event
    public synchronized NodeEvent nextUnprocessedEvent() {
        NodeEvent ev = null;

        // Find the topmost event which has not been processed
        for (int i = 0; i < getPendingCount(); i++) {
            ev = (NodeEvent) pendingEvents.get(i);
            if (!ev.getGlobalEventProcessed())
                break;
        }

        if (ev == null)
            // No pending events
            return null;

        // Once every event is processed, flags are reset and the search restarts, so events cycle
        // round-robin.
        if (ev.getGlobalEventProcessed()) {
            // No more unfinished events, restart the processing
            for (int i = 0; i < getPendingCount(); i++) {
                ((NodeEvent) pendingEvents.get(i)).setGlobalEventProcessed(false);
            }

            // Recurses once: after the reset the first pending event is unprocessed.
            return nextUnprocessedEvent();
        } else {
            currentEvent = ev;

            // Set this event as processed and return it
            ev.setGlobalEventProcessed(true);
        }

        return ev;
    }
}
