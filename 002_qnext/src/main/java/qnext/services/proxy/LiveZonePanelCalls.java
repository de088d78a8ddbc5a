/*
 * Offers static one-line pass-throughs to a LiveZonePanel. Each call runs on the caller's thread
 * with no timeout and no catch, so a null panel or an exception from the panel reaches the caller
 * directly. This differs from PeerServiceCalls, which sends its lifecycle calls through
 * ProxyCallThread.
 */
package qnext.services.proxy;

import java.util.Hashtable;

import javax.swing.JComponent;

import qnext.client.implement.LiveZonePanel;
import qnext.services.api.LiveExtensionAPI;

public final class LiveZonePanelCalls {
    public static void initializePanel(LiveZonePanel panel, boolean newZone,
        Hashtable criteria) {
        // For DefaultLiveZoneExtension this registers the panel through its API, so setPanelAPI
        // must be called first or the registration fails and is only printed.
        panel.initialize(newZone, criteria);
    }

    public static void closePanel(LiveZonePanel panel) {
        panel.close();
    }

    public static boolean hasVoiceChat(LiveZonePanel panel) {
        return panel.getVoiceChat();
    }

    public static boolean isSearchEnabled(LiveZonePanel panel) {
        return panel.getSearchEnabled();
    }

    /**
     * For the default classes, toString is final and returns getName(), so this gives the same
     * string as getPanelName.
     */
    public static String getPanelString(LiveZonePanel panel) {
        return panel.toString();
    }

    public static String getPanelName(LiveZonePanel panel) {
        return panel.getName();
    }

    public static String getPanelTitle(LiveZonePanel panel) {
        return panel.getTitle();
    }

    public static String getPanelIdentification(LiveZonePanel panel) {
        return panel.getIdentification();
    }

    public static String getPanelVersion(LiveZonePanel panel) {
        return panel.getVersion();
    }

    public static void setPanelAPI(LiveZonePanel panel, LiveExtensionAPI api) {
        panel.setAPI(api);
    }

    public static String getPanelURL(LiveZonePanel panel) {
        return panel.getURL();
    }

    public static void setPanelSearchCriteria(LiveZonePanel panel,
        Hashtable criteria) {
        panel.setNewSearchCriteria(criteria);
    }

    public static void sendPanelActivateMessage(LiveZonePanel panel,
        boolean activate) {
        panel.sendActivateMessage(activate);
    }

    /**
     * Returns whatever panel the implementation keeps; the default gives the same JPanel every
     * time.
     */
    public static JComponent getPanelZone(LiveZonePanel panel) {
        return panel.getZonePanel();
    }

    public static void createPanelMenu(LiveZonePanel panel, JComponent parent) {
        panel.createMenu(parent);
    }
}
