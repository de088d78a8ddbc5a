/*
 * Keeps the list of open zone panels, opens or refocuses zones by owner and zone id, and tells
 * panels when they gain or lose the selected tab. Each new or failed panel is initialized on its
 * own worker thread, while sidebar expansion runs on the event thread and blocks the caller until
 * it is done. stateChanged maps the selected tab index straight onto the list index, so it relies
 * on the list order matching the tab order.
 */
package qnext.client.zone;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.client.implement.LiveZonePanel;
import qnext.client.server.QNextServer;
import qnext.services.proxy.LiveZonePanelCalls;

public class ZonePanelManager implements ChangeListener {

    //
    // The parent
    private QNextServer server = null;
    //
    // All open panels are stored here
    private List panels = Collections.synchronizedList(new ArrayList());
    //
    // The currently active panel
    private LiveZonePanel selectedPanel = null;

    public ZonePanelManager(QNextServer srv) {
        server = srv;
    }

    public QNextServer getServer() {
        return server;
    }

    public int size() { return panels.size(); }

    /**
     * Removes from the front until the list is empty, closing each panel through removePanel.
     */
    public void removeAll() {
        while (panels.size() > 0) {
            removePanel(getPanel(0));
        }
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public LiveZonePanel getPanel(int index) {
        try {
            return (LiveZonePanel)panels.get(index);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns a snapshot array, or null if copying fails.
     */
    public Object [] toArray() {
        try {
            return panels.toArray();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Collects panels whose identification string equals name exactly, while holding the list's
     * lock so that nothing is added or removed during the scan; the array is empty when nothing
     * matches.
     */
    public LiveZonePanel [] getPanelsByName(String name) {
        ArrayList matching = new ArrayList();
        synchronized (panels) {
            for (int i = 0; i < panels.size(); i++) {
                LiveZonePanel peerPanel = (LiveZonePanel)panels.get(i);
                if (LiveZonePanelCalls.getPanelIdentification(peerPanel).equals(name)) {
                    matching.add(peerPanel);
                }
            }
        }
        LiveZonePanel [] list = new LiveZonePanel[matching.size()];
        for (int i = 0; i < matching.size(); i++) {
            list[i] = (LiveZonePanel)matching.get(i);
        }
        return list;
    }

    /**
     * Only ZoneExtension panels are considered; returns null when no zone matches both ids.
     */
    public ZoneExtension findPanel(int ownerId, int zoneId) {
        synchronized (panels) {
            for (int i = 0; i < panels.size(); i++) {
                LiveZonePanel peerPanel = (LiveZonePanel)panels.get(i);
                if (peerPanel instanceof ZoneExtension) {
                    ZoneExtension panel = (ZoneExtension)peerPanel;
                    // A zone is identified by both owner id and zone id; the first match wins.
                    if ((panel.ownerId == ownerId) && (panel.zoneId == zoneId)) {
                        return panel;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Waits until the event thread has expanded a collapsed sidebar; an already expanded sidebar
     * is left as it is.
     */
    private void expandSidebar() {
        Toolbox.invokeAndWait(new Runnable()
        {
            public void run()
            {
                if (getServer().qnextApp.isCollapsed()) {
                    getServer().qnextApp.toggleCollapse();
                }
            }
        });
    }

    /**
     * With a null panel, the only effect is the optional sidebar expansion.
     */
    public synchronized void addPanel(LiveZonePanel panel, Hashtable params, boolean expand) {
        if (expand) expandSidebar();
        if (panel != null) {
            panels.add(panel);
            new ZoneInitializer(panel, true, params).start();
        }
    }

    /**
     * An existing zone with an error is initialized again without activation. An existing healthy
     * zone is selected and given the new search criteria, but only if it already has a tab. Any
     * other request creates, lists and initializes a new activated zone.
     */
    public synchronized void openZone(int ownerId, int zoneId, String name, Hashtable params) {
        expandSidebar();
        ZoneExtension panel = findPanel(ownerId, zoneId);
        if (panel != null) {
            if (panel.hasError()) {
                new ZoneInitializer(panel, false, params).start();
            }
            else {
                if (getServer().getZoneTabs().indexOfComponent(LiveZonePanelCalls.getPanelZone(panel)) >= 0) {
                    getServer().getZoneTabs().setSelectedComponent(LiveZonePanelCalls.getPanelZone(panel));
                    LiveZonePanelCalls.setPanelSearchCriteria(panel, params);
                }
            }
        }
        else {
            panel = new ZoneExtension(this, ownerId, zoneId, name);
            panels.add(panel);
            new ZoneInitializer(panel, true, params).start();
        }
    }

    /**
     * Closes the panel even when it was not in the list; the result reports only the list removal,
     * and any exception yields false.
     */
    public boolean removePanel(LiveZonePanel panel) {
        try {
            boolean isRemoved = panels.remove(panel);
            LiveZonePanelCalls.closePanel(panel);
            return isRemoved;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Deactivates the previous panel before activating the new one. An index outside the list,
     * such as a negative one, counts as no panel, so the previous panel is only deactivated.
     */
    public void stateChanged(ChangeEvent ce) {
        LiveZonePanel panel = null;
        int index = getServer().getZoneTabs().getSelectedIndex();
        if (index < panels.size() && index >= 0) {
            panel = (LiveZonePanel)panels.get(index);
        }
        if (selectedPanel != panel) {
            if (selectedPanel != null) {
                LiveZonePanelCalls.sendPanelActivateMessage(selectedPanel, false);
            }
            if (panel != null) {
                LiveZonePanelCalls.sendPanelActivateMessage(panel, true);
            }
            selectedPanel = panel;
        }
    }

    /**
     * The ZoneInitializer class provides a simple way to initialize our zones in a new thread.
     */
    private class ZoneInitializer extends Thread
    {
        private LiveZonePanel panel;
        private boolean activate = true;
        private Hashtable params;

        public ZoneInitializer(LiveZonePanel zone, boolean active, Hashtable params)
        {
            setName("Zone initializer worker thread");
            panel = zone;
            activate = active;
            this.params = params;
        }

        public void run()
        {
            // Initialization runs on this worker thread, not on the caller's thread.
            LiveZonePanelCalls.initializePanel(panel, activate, params);
        }
    }

}
