package qnext.services.api;

import java.util.ArrayList;

import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NodeEvent;
import qnext.client.user.ProtocolSubscriberNode;
import qnext.client.user.SubscriberNode;
import qnext.client.user.UserAccount;
import qnext.services.peernode.ClientSubscriber;
import qnext.services.peernode.PeerNodeSubscriber;
import qnext.services.peernode.PeerNodeWrapper;
import qnext.services.peernode.ProtocolSubscriber;
import qnext.services.threadpool.ThreadHandler;

// QNext client node menu api, allows for building of client/server node menus
public final class PeerMenuAPI extends BaseAPI {
  
  // init auto-generated node id counters
  private static int nextNodeId = -1000, nextProtocolNodeId = -200;
  public SkinAPI skin = null;
  
  public PeerMenuAPI(QNextServer attachedServer) {
    // save local server reference
    super.setServer(attachedServer);
    skin = new SkinAPI(attachedServer);
  }
  
  public UDPAPI getUDPManager() {
    // The UDP manager is read straight from the worker factory each call; nothing is cached here.
    return server.udpManager.udpApi;
  }
  
  public PeerNodeWrapper getNode(int nodeId) {
    return new PeerNodeWrapper(server,nodeId);
  }
  
  public PeerNodeWrapper [] getNodes(int nodeId) {
    // result object
    PeerNodeWrapper [] nodes=null;
    // get the list of nodes
    ArrayList list=server.getUserAccounts().getSelectedSession().getPeers().getNodesOfType(nodeId);
    // The wrapper array is sized to the search result, so an id with no matching nodes yields an
    // empty array rather than null.
    nodes=new PeerNodeWrapper[list.size()];
    for (int i=0;i<nodes.length;i++) {
      // for each index in our results, create a wrapper for the node and transfer to results array
      nodes[i]=new PeerNodeWrapper(server,(ClientTreeNode)list.get(i));
    }
    // finally, return the result
    return nodes;
  }
  
  public PeerNodeWrapper createNode(PeerNodeSubscriber subObject) {
    // create the empty node
    SubscriberNode newNode=new SubscriberNode(server.getUserAccounts().getSelectedSession().getPeers(),subObject,nextNodeId--);
    // return a wrapper to this node
    return new PeerNodeWrapper(server,newNode);
  }
  
  /**
   * Creates a new protocol-filtering subscriber node
   * @param protocolSub the protocol-specific subscriber
   * @return the generated node wrapper
   */
  public PeerNodeWrapper createNode(ProtocolSubscriber protocolSub) {
    // create the empty node
    ProtocolSubscriberNode newNode=new ProtocolSubscriberNode(server.getUserAccounts().getSelectedSession().getPeers(),protocolSub,nextProtocolNodeId--);
    // return a wrapper to this node
    return new PeerNodeWrapper(server,newNode);
  }
  
  /**
   * Adds a protocol node to the protocol node subtree
   * @param node the node to add
   * @return true if the node was added, false if not
   */
  public boolean addProtocolNode(PeerNodeWrapper node) {
    // check to make sure we have a valid proto node id
    if (node.isProtocolNode()) {
      // get and wrap the protocol node
      PeerNodeWrapper protocolNode=new PeerNodeWrapper(server,server.getUserAccounts().getSelectedSession().getPeers().getProtocolsNode());
      // add the specified node as a child
      return protocolNode.addChild(node);
    } else {
      return false;
    }
  }
  
  public BroadcastNode getBroadcastNode(int uid) {
    // resultant variable
    BroadcastNode ref=null;
    // get the user from the root of the tree
    ClientTreeNode item=server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(uid);
    // check to see if the node exists
    if (item!=null) {
      // get the thread out of it
      PeerThread thread=item.presence.getIdleThread();
      // create the broadcast node with this
      if (thread!=null) ref=new BroadcastNode(thread);
    }
    return ref;
  }
  
  public boolean hasDebugToken(String token) {
    return server.isDebugEnabled(token);
  }
  
  public void addEvent(NodeEvent event) {
    // replicate this event to all nodes under this uid
    ArrayList list=server.getUserAccounts().getSelectedSession().getPeers().getNodesOfType(event.getUID());
    // The tree selection moves to the event's user before the events are queued.
    server.selectNode(event.getUID());
    int index=0;
    while (index<list.size()) {
      ((ClientTreeNode)list.get(index++)).childList.addEvent(event);
    }
  }
  
  public void addEvent(NodeEvent [] events) {
    // All events in the batch are filed under the first event's uid, so a batch must belong to a
    // single user; an empty array does nothing.
    if (events.length>0) {
      // get a list of all user instances
      ArrayList list=server.getUserAccounts().getSelectedSession().getPeers().getNodesOfType(events[0].getUID());
      server.selectNode(events[0].getUID());
      // loop through all children in the list and insert into the child's queue
      int index=0;
      while (index<list.size()) {
        ((ClientTreeNode)list.get(index++)).childList.addEvents(events);
      }
    }
  }
  
  public void removeEvent(NodeEvent event) {
    // get a list of all user instances
    ArrayList list=server.getUserAccounts().getSelectedSession().getPeers().getNodesOfType(event.getUID());
    // loop through all children in the list and remove from the child's queue
    int index=0;
    while (index<list.size()) {
      ((ClientTreeNode)list.get(index++)).childList.removeEvent(event);
    }
  }
  
  public void removeEvent(NodeEvent [] events) {
    // As with addEvent, the whole batch is removed from the nodes of the first event's uid only.
    if (events.length>0) {
      // get a list of all user instances
      ArrayList list=server.getUserAccounts().getSelectedSession().getPeers().getNodesOfType(events[0].getUID());
      // loop through all children in the list and remove from the child's queue
      int index=0;
      while (index<list.size()) {
        ((ClientTreeNode)list.get(index++)).childList.removeEvents(events);
      }
    }
  }
  
  public NodeEvent [] getHandlerEvents(int uid, Class handler) {
    // get the node by its uid from the peers list
    ClientTreeNode node=server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(uid);
    // An unknown uid yields an empty array, never null, so callers can loop without a check.
    if (node!=null) {
      // return the events for the specified handler
      return node.childList.getEventsOfHandler(handler);
    } else {
      // return an empty list
      return new NodeEvent[0];
    }
  }
  
  public int getHandlerEventCount(int uid, Class handler) {
    // get the node by its uid from the peers list
    ClientTreeNode node=server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(uid);
    if (node!=null) {
      // return the event count for the specified handler
      return node.childList.countEventsOfHandler(handler);
    } else {
      // no node, no events
      return 0;
    }
  }
  
  public NodeEvent getNextHandlerEvent(int uid, Class handler) {
    // get the node by its uid from the peers list
    ClientTreeNode node=server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(uid);
    if (node!=null) {
      // return the next event for the specified handler
      return node.childList.findEventOfHandler(handler);
    } else {
      // no node, no event
      return null;
    }
  }
  
  public PeerNodeMenu getPeerNodeMenu(String resourceName) {
    return server.findMenuByName(resourceName);
  }
  
  public ThreadPool createThreadPool(int maxThreads, long timeout) {
    // create the thread dispatcher list
    ThreadHandler cachlorix=new ThreadHandler(server,maxThreads,timeout);
    // start the dispatcher
    cachlorix.start();
    // return the handler object inside an API package wrapper
    return new ThreadPool(cachlorix);
  }
  
  /**
   * Creates a flasher object to flash the window with the given title
   */
  public Flasher createFlasher(String title, int threadId) {
    // get the window handle for the specified windows
    int handle=server.nativeLink.getWindowHandle(title);
    // check to see if the result is valid  
    if (handle==0) {
      return null;
    } else {
      // create and return the flasher object
      return new Flasher(server.nativeLink,handle,threadId);
    }
  }
  
  public ArrayList getUsers(boolean online, boolean recent) {
    return getUsers(online,recent,true);
  }
  
  public ArrayList getUsers(boolean online, boolean recent, boolean clients) {
    return getUsers(online,recent,clients,false);
  }
  
  /**
   * Gets a list of users matching certain criteria
   * @param recent true to look at online users
   * @param known true to look at all users explicitly entered in the online list
   * @param clients true to include non-qnext clients as well
   * @return the list of peer node wrappers
   */
  public ArrayList getUsers(boolean recent, 
                            boolean known, 
                            boolean clients, 
                            boolean local) {
    // filter the root node to match the online/known precepts
    Object [] array=server.getUserAccounts().getSelectedSession().getPeers().filterUsers(recent,known,local).toArray();
    // build an array of proper node items
    ArrayList results=new ArrayList();
    // loop through the items found
    for (int i=0;i<array.length;i++) {
      // get the client tree node reference
      ClientTreeNode userNode=(ClientTreeNode)array[i];
      if (userNode!=null) {
        // if the node is found, create a wrapper to it
        PeerNodeWrapper wrapper=this.getNode(userNode.getNodeId());
        // When clients is false, only nodes that are external, Qnext or email clients are kept;
        // every other node is dropped.
        if ((!clients) && (!wrapper.isExternalNode()) && (!wrapper.isQnextClient()) && (!wrapper.isEmailClient())) {
          // part of filter - make submission null for this filtering
          wrapper = null;
        }
        // final test for inclusion - a non-null wrapper
        if (wrapper != null) results.add(wrapper);
      }
    }
    return results;
  }
  
  /**
   * Adds a new pending object to the scheduler
   * @param className the name of the pending class
   * @param uid the node id for the pending object
   * @param subObject the subscriber object receiving the event
   */
  public void addPendingObject(String className, int uid, Object subObject) {
    server.pendingManager.add(className,uid,subObject);
  }
  
  /**
   * Deletes all protocol specific and other related menu nodes from the map
   * @param protocol removes only nodes relevant to the specified protocol
   */
  public void removeMenuNodes(int protocol) {
    server.removeNodeMenus(protocol);
  }
  
  /**
   * Sets the online status of a specified user node into the node tree
   * @param uid
   * @param online
   */
  public void setNodeOnline(int uid,boolean online) {
    server.getUserAccounts().getSelectedSession().getPeers().setOnline(uid,online);
  }
  
  /**
   * Adds a peer node subscriber to the list for any/all clients
   * @param sub the subscriber to register
   */
  public void addClientSubscriber(ClientSubscriber sub) {
    server.getClientSubscribers().add(sub);
  }
  
  /**
   * Removes a singular user event subscriber from the client
   * @param sub the subscriber to remove
   */
  public void removeClientSubscriber(ClientSubscriber sub) {
    server.getClientSubscribers().remove(sub);
  }
  
  /**
   * Adds a peer node event listener to the client to listener for peer events posted by
   * clients specific to a particular menu/resource
   * @param listener the event listener
   */
  public void addEventListener(PeerEventListener listener) {
    server.eventHandler.addListener(listener);
  }
  
  /**
   * Removes a peer node event listener from the client listening to peer events
   * @param listener the event listener
   */
  public void removeEventListener(PeerEventListener listener) {
    server.eventHandler.removeListener(listener);
  }
  
  /**
   * Posts a new peer event to the list of event handlers along with associated listeners
   * @param event the event object posted
   */
  public void postEvent(PeerEvent event) {
    server.eventHandler.postEvent(event);
  }
  
  /**
   * Posts an email outside of the normal window environment
   * @param email
   * @param subject
   * @param body
   * @return true if the email send was successful, false if not
   */
  public boolean postEmail(String email, String subject, String body) {
    // get the current account
    UserAccount account=server.getUserAccounts().getSelectedSession();
    // send the email
    return (server.redirectLayer.sendEmail(account.getUid(),account.getLastStatus(),account.getPriority(),
                                           "CLIENT_EMAIL_CHAT",subject,email,body,null).getErrorCode()==1);
  }

}
