package qnext.client.server;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.user.HostAddress;

/**
 * The peer Registry class serves as an associative list to maintain
 * zones and peer nodes for a related owner zone.
 */
public class PeerRegistry {

  // Instance data
  private Zone         owner;           // Owner zone node
  /**
   * Elements are PeerThread instances, and their order matches the child order of the owner tree
   * node.
   */
  private List         peers;           // Array list of peers

  /**
   * Constructs a new peer registry based on the given zone node as an owner.
   *
   * @param client          Parent zone node owning peers
   */
  public PeerRegistry( Zone client ) {

      peers = Collections.synchronizedList( new ArrayList() );
      owner = client;
      }

  /**
   * This command will return the number of peers attached to this peer
   * registry.
   *
   * @return Returns the size of the peer list
   */
  public int getPeerCount() {

      return peers.size();
      }

  /**
   * Disconnects all peers at once from the connect manager. Each peer
   * thread is asked to abort with a timeout.
   */
  public void disconnectAll() {

      // A snapshot is used because aborting a peer may remove it from the live list.
      Object[] list = peers.toArray();
      for (int index = 0; index < list.length; index ++) {
           ((PeerThread) list[ index ]).abortWithTimeout( true );
           }
      }

  /**
   * Requests for the owner client context. This will return the client context
   * associated with the owner zone node.
   *
   * @return Returns the client context of our owner zone
   */
  public QNextServer getContext() {

      return owner.getClient();
      }

  /**
   * Returns the owner node of this connect manager. The owner node identifies
   * the parent zone node where our incoming peer connects will be added to.
   *
   * @return Returns our parent owner node
   */
  public Zone getOwner() {

      return owner;
      }

  /**
   * This method will return an Object array of the peers. The peers
   * are the connection manager peers which reside on the given zone.
   *
   * @return Object array containing the node's peers
   */
  public Object[] getPeers() {

      return peers.toArray();
      }

  /**
   * Will add a new peer to this connect managers list. The connect code
   * will identify the code used to initiate the connect request which
   * will create this peer.
   *
   * @param socket Socket formulating the peers connection
   * @param local The local connect state of this peer
   * @param connectCode The connect code creating this socket peer
   * @param useEnc Indicates whether encryption should be initiated
   * @param port The associated port
   * @param host The associated host identification record
   * @return Returns true if the peer was successfully added
   */
  public boolean addPeer( Socket socket,
                          boolean local,
                          int connectCode,
                          boolean useEnc,
                          int port,
                          HostAddress host ) {

      PeerThread  peer;
      
      peer = new PeerThread( this, socket, local,
                             connectCode, owner, useEnc, port, host );
      
      // The peer is added first, so size() - 1 is its index as a child of the owner node; adds
      // running at the same time could break that match.
      peers.add( peer );
      synchronized ( getContext().getTreeModel() ) {
         getContext().getTreeModel().insertNodeInto( peer.getTreeNode(),
                                                     owner.getTreeNode(),
                                                     peers.size() - 1 );
         }
     
      // The thread starts only after the tree node is inserted.
      peer.start();
      return true;
      }

  /**
   * Appends a peer thread to our registration list. The peer must have
   * the valid owner as this manager.
   *
   * @param peer           Peer to append to our list of peers
   */
  public void attachPeer( PeerThread peer ) {

      // The owner is switched before the peer is listed, so callbacks from it reach this registry.
      peer.setOwner( this );
      peers.add( peer );
      synchronized ( getContext().getTreeModel() ) {
         getContext().getTreeModel().insertNodeInto( peer.getTreeNode(),
                                                     owner.getTreeNode(),
                                                     peers.size() - 1 );
         }
      }

  /**
   * Removes a peer from the list of peers and its node from the tree model.
   *
   * @param peer          Peer to remove
   * @return True if the peer was removed from the peer list
   */
  public boolean removePeer( PeerThread peer ) {

      boolean result = peers.remove( peer );
      synchronized ( getContext().getTreeModel() ) {
         // The tree node is removed even when the peer was not in the list.
         getContext().getTreeModel().removeNodeFromParent( peer.getTreeNode() );
         }
      return result;
      }
  }
