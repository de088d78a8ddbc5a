/*
 * Provides a base panel for a live zone that registers itself with its extension API on initialize
 * and unregisters on close. getZonePanel exposes one empty JPanel for the life of the object. Most
 * other methods return fixed values or do nothing.
 */
package qnext.services;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.LiveZonePanel;
import qnext.services.api.LiveExtensionAPI;

public class DefaultLiveZoneExtension implements LiveZonePanel {
    protected LiveExtensionAPI api = null;
    /**
     * Made at construction; getZonePanel returns this same instance every time.
     */
    protected JPanel panel = new JPanel();

    public DefaultLiveZoneExtension() {
    }

    /**
     * Needs setAPI to have run first: if api is still null, the NullPointerException is caught and
     * printed, and the panel is never registered. newZone and criteria are not used.
     */
    public void initialize(boolean newZone, Hashtable criteria) {
        try {
            api.add(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Removes what initialize added; if api is null, the failure is printed instead of being
     * thrown.
     */
    public void close() {
        try {
            api.remove(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean getVoiceChat() {
        return false;
    }

    public boolean getSearchEnabled() {
        return false;
    }

    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default Live Extension";
    }

    public String getTitle() {
        return "Live Extension";
    }

    public String getIdentification() {
        return "DEFAULTLIVEEXTENSION";
    }

    public String getVersion() {
        return "1.00.00";
    }

    public final void setAPI(LiveExtensionAPI api) {
        this.api = api;
    }

    public String getURL() {
        return "";
    }

    public void setNewSearchCriteria(Hashtable criteria) {
    }

    public void sendActivateMessage(boolean active) {
    }

    public JComponent getZonePanel() {
        return panel;
    }

    public void createMenu(JComponent parent) {
    }

    public void serverInitialized() {
    }
}
