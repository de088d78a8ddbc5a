/*
 * Groups the peer threads of one zone under a ConnectionRegistry. The constructor creates a Swing
 * tree node whose user object is the zone and a PeerRegistry bound to it. The peer methods pass
 * straight through to that registry, and register disconnects every peer and then removes the zone
 * from its owning registry.
 */
package qnext.client.server;

import java.net.Socket;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.HostAddress;

public class Zone 
{
    private DefaultMutableTreeNode treeNode = null;
    private ConnectionRegistry server = null;
    private PeerRegistry zoneChildren = null;
    private String name = null;
    private int zoneId = 0;



    public Zone(
        ConnectionRegistry server,
        String name,
        int id) {

        // The tree node holds this zone as its user object, so the node's text comes from toString
        // below.
        this.treeNode = new DefaultMutableTreeNode(this);
        this.zoneChildren = new PeerRegistry(this);
        this.server = server;
        this.name = name;
        this.zoneId = id;
    }



    /**
     * getClient : utility accessor for server information
     * @return QNextServer
     */
    public QNextServer getClient() {
        return server.getClient();
    }



    /**
     * getServer : return server that owns this zone
     * @return ConnectionRegistry
     */
    public ConnectionRegistry getServer() {
        return server;
    }



    /**
     * getName : return the zone name
     * @return String
     */
    public String getName() {
        return name;
    }



    /**
     * getId : return the id of the zone
     * @return int
     */
    public int getId() {
        return zoneId;
    }



    /**
     * getTreeNode : return tree node for the zone
     * @return DefaultMutableTreeNode
     */
    public DefaultMutableTreeNode getTreeNode() {
        return treeNode;
    }



    /**
     * toString : return string representation of zone
     * @return String
     */
    public String toString() {
        // For id 7 and name "Music" this gives "Zone [7]: Music".
        return "Zone [" + zoneId + "]: " + name;
    }



    /**
     * getChildren : return peers in this zone
     * @return Object[]
     */
    public Object[] getChildren() {
        return zoneChildren.getPeers();
    }



    /**
     * register : destroy all peers in zone and remove from server
     */
    public void register() {
        // Peers are disconnected first, and only then does the registry drop this zone.
        zoneChildren.disconnectAll();
        server.removeEntry(this);
    }



    /**
     * addThread : add a peer to this zone
     * @param thread PeerThread
     */
    public void addThread(PeerThread thread) {
        zoneChildren.attachPeer(thread);
    }



    /**
     * containsThread : pass a peer to PeerRegistry.removePeer()
     * @param thread PeerThread
     * @return boolean
     */
    public boolean containsThread(PeerThread thread) {
        // Calling this takes the thread out of the zone's registry, so it is not a read-only
        // check. The result is removePeer's boolean.
        return zoneChildren.removePeer(thread);
    }



    /**
     * attachSocket : utility wrapper around PeerRegistry.addPeer()
     * @param socket Socket
     * @param serverdefined boolean
     * @param zoneId int
     * @param usesproxy boolean
     * @param localport int
     * @param remoteSocketAddress HostAddress
     * @return boolean
     */
    public boolean attachSocket(Socket socket, boolean serverdefined, int zoneId, boolean usesproxy, int localport, HostAddress remoteSocketAddress) {
        // The zoneId argument is passed through as given and need not equal this zone's own id.
        return zoneChildren.addPeer(socket, serverdefined, zoneId, usesproxy, localport, remoteSocketAddress);
    }
}
