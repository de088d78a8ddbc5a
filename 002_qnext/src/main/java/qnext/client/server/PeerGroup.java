package qnext.client.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.user.Zone;
import qnext.client.user.ZoneManager;

/**
 * Provides a handler for the port listeners of a peer group.
 * The peer group manager class maintains a list of its port listeners and
 * the GUI tree entries of the group.
 */
public final class PeerGroup {

  // Instance data
  private QNextServer      server;          // Local context
  /**
   * Elements are TcpPortListener instances; the methods here cast without checking.
   */
  private List             peers;           // List of peers (threads)
  private ConnectionRegistry groupTree;     // GUI node

  /**
   * Constructs a new peer group manager which will manage a set of port
   * listeners. The context provides the common access context.
   *
   * @param pContext    Common access context used to handle peers
   */
  public PeerGroup( QNextServer pContext ) {

      // The list is synchronized for single calls, but index loops must still hold its lock.
      peers  = Collections.synchronizedList( new ArrayList() );
      server = pContext;
      groupTree = new ConnectionRegistry( this );
      }

  /**
   * This method will retrieve the associated local access context which is
   * used by the peers managed by this group.
   *
   * @return Context providing shared peer access methods
   */
  public QNextServer getServer() {

      return server;
      }

  /**
   * This method returns the GUI tree node which this connection registry
   * handler has created for our tab entry.
   *
   * @return Parent tree node of GUI tree
   */
  public ConnectionRegistry getGroupTree() {

      return groupTree;
      }

  /**
   * This method will set the running state of all known peers belonging to
   * this peer group.
   *
   * @param state          The active state of the port peers
   */
  public synchronized void setAllActive( boolean state ) {

      // Holds the list lock so that no listener is added or removed between size() and get().
      synchronized ( peers ) {

        for (int idx = 0; idx < peers.size(); idx ++) {
             ((TcpPortListener) peers.get( idx )).setRunning( state );
             }
        }
      }

  /**
   * Will stop all port listeners of this peer group and close the entries
   * of the group tree.
   */
  public void closeAll() {

      // Iterates over a snapshot, since stopListening may call removePeer and change the live
      // list.
      Object[] list = peers.toArray();
      for (int index = 0; index < list.length; index ++) {
           ((TcpPortListener) list[ index ]).stopListening();
           }
      // The tree entries are closed only after every listener has been asked to stop.
      groupTree.closeAll();
      }

  /**
   * Returns the number of TCP port peers this group is listening on.
   *
   * @return Returns the size of the port peer list
   */
  public int getPeerCount() {

      return peers.size();
      }

  /**
   * Will locate the port listener whose port matches the given identifier.
   * If no listener is found, then null is returned.
   *
   * @param id       The port of the listener to locate
   * @return Returns the listener if found, else null is returned
   */
  public TcpPortListener findPeerById( int id ) {

      // Holding the list lock keeps indices stable while scanning; the first listener with the
      // given port wins.
      synchronized ( peers ) {
        for (int idx = 0; idx < peers.size(); idx ++) {
             TcpPortListener peer = (TcpPortListener) peers.get( idx );
             if (peer.getPort() == id) {
                 return peer;
                 }
             }
        }
      // Also reached when the list is empty.
      return null;
      }

  /**
   * This method will refresh the list of virtual groups from the
   * zone manager list.
   **/
  public synchronized void refreshGroups() {

      // The three fixed entries use ids 0 to 2 and are added on every refresh, before the zone
      // entries.
      groupTree.addEntry( "Limbo", 0 );
      groupTree.addEntry( "Known Peers", 1 );
      groupTree.addEntry( "Unknown Peers", 2 );

      int                   index;
      ZoneManager           manager;

      manager = getServer().getUserAccounts().getSelectedSession().getZones();
      for (index = 0; index < manager.getZoneCount(); index ++) {
           Zone zone = manager.getZone( index );
           groupTree.addEntry( zone.getName(), zone.getUid() );
           }
      }

  /**
   * This command creates a new port listener for the given port, adds it
   * to this group and begins listening for connections on the port.
   *
   * @return boolean         True if the port is listening
   */
  public synchronized boolean connectPeer( int port, boolean addBug ) {

      try {
         TcpPortListener peer = new TcpPortListener( this, port, addBug );
         // The listener is added before listening starts, so it stays in the list even when
         // startListening returns false.
         peers.add( peer );
         return peer.startListening();
         }

      catch (Exception ioError) {
        }

      // Any exception from construction or startup is swallowed and reported only as false.
      return false;
      }
      
  /**
   * Will stop the first peer of this group until the list of peers managed
   * by this group is empty.
   */
  public synchronized void clearPeers() {

      // This loop ends only when stopListening removes the listener from the list; otherwise it
      // spins on the same first element.
      while (peers.size() > 0) {
        TcpPortListener peer = ((TcpPortListener) peers.get( 0 ));
        peer.stopListening();
        }
      }

  /**
   * Will remove a port listener from our peer list.
   *
   * @param peer          Socket listener to be removed
   * @return True if the listener was removed from the peer list
   */
  public boolean removePeer( TcpPortListener peer ) {

      // Returns false when the listener was not in the list.
      return peers.remove( peer );
      }
  }
