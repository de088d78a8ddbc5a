/*
 * Provides a base client for a peer service: the protected fields keep the objects the host hands
 * in, and every other callback answers with a fixed value or does nothing, so a subclass overrides
 * only what it needs. setAPI fills api, and initializeClient fills broadcastNode, component and
 * descriptor; until those calls run, the fields are null.
 */
package qnext.services;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

public class DefaultClient implements PeerClient {
    protected ClientAPI api = null;
    protected JPanel component = null;
    protected PeerServiceDescriptor descriptor = null;
    /**
     * Built once per instance with this client as its user object; DefaultMutableTreeNode.toString
     * defers to the user object, so a tree that shows this node displays getName().
     */
    private DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);
    protected BroadcastNode broadcastNode = null;

    public final DefaultMutableTreeNode getNode() {
        return node;
    }

    public String toString() {
        return getName();
    }

    public String getName() {
        return "Default Client";
    }

    public String getIdentification() {
        return "DEFAULTCLIENT";
    }

    public String getVersion() {
        return "1.00.00";
    }

    public boolean requiresConnection() {
        return true;
    }

    public boolean requiresComponent() {
        return true;
    }

    public Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }

    /**
     * Keeps all three arguments as given, nulls included, without checking them, and reports
     * success for every input.
     */
    public boolean initializeClient(BroadcastNode node,
        JPanel component,
        PeerServiceDescriptor descriptor) {
        this.broadcastNode = node;

        this.descriptor = descriptor;
        this.component = component;

        return true;
    }

    public void closeClient() {
    }

    public final void setAPI(ClientAPI api) {
        this.api = api;
    }

    /**
     * Accepts any data, whatever the node.
     */
    public boolean parseData(BroadcastNode node, Object data) {
        return true;
    }

    public void threadInitialized(BroadcastNode node, Object data) {
    }

    public void threadClosing(Object data) {
    }

    public void threadFailed(Object data) {
    }

    public void zoneActivate(boolean activate) {
    }

    public void attachingPeerClient(PeerClient child) {
    }

    public void detachingPeerClient(PeerClient child) {
    }

    public boolean isStreamable() {
        return true;
    }

    public void initializeSearchCriteria() {
    }
}
