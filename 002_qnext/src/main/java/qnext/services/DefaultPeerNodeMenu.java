/*
 * Provides a base menu for peer nodes: every node callback is a no-op or returns a fixed value, so
 * a subclass overrides only the events it handles. Node ids are passed through but never read
 * here. The one object with state is the PeerNodeAPI, built with this menu when the object is
 * created and returned by getPeerNodeAPI.
 */
package qnext.services;

import com.zalrelix.skin.SkinRegistry;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.pending.PendingEvent;
import qnext.client.user.NodeEvent;
import qnext.services.api.PeerMenuAPI;

public class DefaultPeerNodeMenu implements PeerNodeMenu {
    protected PeerMenuAPI api = null;
    /**
     * Built during field initialisation, so it exists before the constructor body runs and is the
     * same instance for the life of the menu.
     */
    private PeerNodeAPI peerNodeApi = new PeerNodeAPI(this);

    public DefaultPeerNodeMenu() {
    }

    public void createNodeMenu(JComponent parent, int nodeId) {
    }

    public String getName() {
        return "Default Peer Node Menu";
    }

    /**
     * Unlike the other default classes, this setter is not final, so a subclass may override it.
     */
    public void setAPI(PeerMenuAPI api) {
        this.api = api;
    }

    public void initialize() {
    }

    public void close() {
    }

    public void nodeUpdate(int nodeId, boolean active) {
    }

    public void nodeChanged(int nodeId) {
    }

    public void nodeAdd(int nodeId) {
    }

    public void nodeRemove(int nodeId) {
    }

    public boolean eventActivated(int nodeId, NodeEvent e) {
        return false;
    }

    public String getNodeData(int nodeId) {
        return null;
    }

    public void setNodeData(int nodeId, String nodeData) {
    }

    /**
     * Returns the constant 2 for any data, null included.
     */
    public int getDropStatus(Object data) {
        return 2;
    }

    public void dropData(int nodeId, Object data) {
    }

    public void actionPerformed(int nodeId, String menuItem) {
    }

    public void actionPerformed(ActionEvent e) {
    }

    public boolean isDefault() {
        return false;
    }

    public PeerNodeAPI getPeerNodeAPI() {
        return peerNodeApi;
    }

    public void initializeSkinRegistry(SkinRegistry registry) {
    }

    public String getConfigurationData(int nodeId) {
        return null;
    }

    public void setConfigurationData(int nodeId, String data) {
    }

    /**
     * Reports true for every event, whatever the activation time.
     */
    public boolean processPendingEvent(PendingEvent event,
        long nodeActivateTime) {
        return true;
    }

    public Icon getTreeNodeImage(int nodeId, NodeEvent event) {
        return null;
    }

    /**
     * Gives the same command string for every node and event.
     */
    public String getPerformCommand(int nodeId, NodeEvent event) {
        return "perform";
    }

    /**
     * Defers to getName, so a subclass that overrides getName renames its events too.
     */
    public String getEventName(int nodeId, NodeEvent event) {
        return getName();
    }

    public Object writeNodeEvent(int nodeId, NodeEvent event) {
        return null;
    }

    public void readNodeEvent(int nodeId, Object data) {
    }
}
