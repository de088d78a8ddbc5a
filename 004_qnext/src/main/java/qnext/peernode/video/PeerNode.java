package qnext.peernode.video;

import qnext.peernode.video.log.AvcLog;
import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.UDPInterface;

/**
 * Represents a peer node and its UDP sessions.
 */
public abstract class PeerNode implements UDPInterface{

  // Possible states.
  public static final int STATUS_CLEAR = 0;
  public static final int STATUS_CONNECTING = 1;
  public static final int STATUS_IN_CALL = 2;
  public static final int STATUS_CLOSING = 3;
  public static final int STATUS_CLOSED = 4;

  // The initial value, meaning that the instance has been created but not used, equals the first constant.
  private static final int STATUS_INITIAL = STATUS_CLEAR;

  /**
   * statusName checks its argument against this bound before indexing STATUS_NAMES; for example, 5
   * gives "Unknown status: 5".
   */
  private static final int STATUS_MAX = STATUS_CLOSED; // Higher values are invalid

  // Text descriptions of the status values, in the same order as the constants above.
  private static final String[] STATUS_NAMES = {"Clear", "Connecting", "In Call", "Closing", "Closed"};

  // Members of this object
  private int threadId; // Thread ID of the client that this object represents
  private final BroadcastNode node;
  private int status = STATUS_INITIAL; // Where this node is in the call setup process
  final UdpSessionRouter sessionVisitor; // UDP session manager to add/remove sessions
  private final SessionRegistry sessions = new SessionRegistry(); // Table of sessions currently belonging to this node
  private StreamTable tracker = new StreamTable(); // Table of streams currently open
  protected final BroadcastNodeListener listener;

  // CONSTRUCTORS

  /** Sole constructor; registers the listener with the broadcast node. */
  protected PeerNode(int threadId, BroadcastNode node, UdpSessionRouter sessionVisitor, BroadcastNodeListener listener){
    this.threadId = threadId;
    this.listener = listener;
    this.node = node;
    this.sessionVisitor = sessionVisitor;
    // The listener is registered on the node during construction, before a subclass constructor
    // has run.
    node.addListener(listener);
  }

  protected boolean isVideoNode(){
    return this instanceof VideoCallNode;
  }

  // METHODS

  /** Returns this object's current state. */
  protected int getStatus(){
    return status;
  }

  /** Sets this object's current state and logs it. */
  protected void setStatus(int status){
    this.status = status;
    // Log level 1 is used for VideoCallNode and 3 for other nodes.
    AvcLog.logMessageDirect(isVideoNode()?1:3, "("+node.getActiveThreadID()+")"+": Status set to "+statusName(status));
  }

  /** Returns the thread ID of the client that this object represents. */
  protected int getThreadId(){
    return threadId;
  }

  /** Returns the broadcast node connection associated with this client. */
  public BroadcastNode getNode(){
    return node;
  }

  /** Returns this instance's table of sessions. */
  protected SessionRegistry getSessions(){
    return sessions;
  }

  protected int lookupSessionId(int streamId){
    return sessions.getSessionIdByStreamId(streamId);
  }

  protected StreamTable getTracker(){
    return tracker;
  }

  /** Closes this object's open UDP sessions. */
  protected void notifySessions(){
    sessions.reportAndClear(sessionVisitor);
  }// END METHOD

  /** Instance method that returns the name and code for the state specified. */
  protected String statusName(int status){
    if(status<STATUS_INITIAL||status>STATUS_MAX)return "Unknown status: "+status;
    // The array index is the status minus STATUS_INITIAL (0), so the array order must follow the
    // constants; for example, 2 gives "In Call[2]".
    return STATUS_NAMES[status-STATUS_INITIAL]+"["+status+"]";
  }

} // END CLASS
