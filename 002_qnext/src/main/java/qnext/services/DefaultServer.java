/*
 * Provides a base server side for a peer service. Its identification strings tie it to a client
 * and a configuration: the client id and version it reports match DefaultClient, and the
 * configuration id and version match DefaultConfiguration. initializeService keeps the two data
 * strings in protected fields for subclass code. All other hooks, HTTP ones included, return fixed
 * values or do nothing.
 */
package qnext.services;

import java.net.Socket;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.http.HTTPConnect;
import qnext.client.implement.HTTPService;
import qnext.client.implement.PeerService;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

public class DefaultServer implements PeerService, HTTPService {
    protected ServiceAPI api = null;
    protected String configurationData = null;
    protected String serverData = null;
    /**
     * The three icon fields are private and assigned nowhere but here, so their getters always
     * return null; a subclass must override the getters to supply icons.
     */
    private ImageIcon configurationIcon = null;
    private ImageIcon wizardIcon = null;
    private ImageIcon contactIcon = null;
    private DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);

    public final DefaultMutableTreeNode getNode() {
        return node;
    }

    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default Server";
    }

    public String getIdentification() {
        return "DEFAULTSERVER";
    }

    public String getVersion() {
        return "1.00.00";
    }

    /**
     * Equals DefaultClient.getIdentification() and getVersion().
     */
    public String getClientIdentification() {
        return "DEFAULTCLIENT";
    }

    public String getClientVersion() {
        return "1.00.00";
    }

    /**
     * Equals DefaultConfiguration.getIdentification() and getVersion().
     */
    public String getConfigurationIdentification() {
        return "DEFAULTCONFIG";
    }

    public String getConfigurationVersion() {
        return "1.00.00";
    }

    /**
     * Stores both strings as given, nulls included, and reports success.
     */
    public boolean initializeService(String configurationData, String data) {
        this.configurationData = configurationData;
        this.serverData = data;

        return true;
    }

    public void closeService() {
    }

    public void deleteService() {
    }

    public final void setAPI(ServiceAPI api) {
        this.api = api;
    }

    /**
     * Rejects all data, while DefaultClient.parseData accepts all data.
     */
    public boolean parseData(BroadcastNode node, Object data) {
        return false;
    }

    public void threadAdded(BroadcastNode node, int id) {
    }

    public void threadRemoved(BroadcastNode node, int id) {
    }

    public Icon getConfigurationIcon() {
        return configurationIcon;
    }

    public Icon getWizardIcon() {
        return wizardIcon;
    }

    public Icon getContactIcon() {
        return contactIcon;
    }

    public String getContentSearchData() {
        return "";
    }

    /**
     * null, not an empty table, so callers must handle a missing result.
     */
    public Hashtable getProperties() {
        return null;
    }

    public boolean processResourceRequest(HTTPConnect client) {
        return false;
    }

    public boolean processGet(HTTPConnect client) {
        return false;
    }

    public boolean processPost(HTTPConnect client) {
        return false;
    }

    public boolean sendingResource(HTTPConnect client, String resource) {
        return true;
    }

    public void processChildConnection(HTTPConnect client, int port,
        Socket child) {
    }

    /**
     * Returns 0, while DefaultHTTPApplication returns 1.
     */
    public int getSupportLevel() {
        return 0;
    }
}
