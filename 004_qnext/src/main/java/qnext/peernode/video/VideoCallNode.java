package qnext.peernode.video;

import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.measure.AdaptiveMeasure;
import qnext.peernode.video.measure.AnalysisListener;
import qnext.peernode.video.measure.MeasureCollector;
import qnext.peernode.video.measure.MeasurePoint;
import qnext.peernode.video.protocol.AvcMessageUtil;
import qnext.peernode.video.protocol.CallResponse;
import qnext.peernode.video.protocol.CaptureResponse;
import qnext.peernode.video.protocol.ProtocolRequest;
import qnext.peernode.video.settings.AvcProperties;
import qnext.peernode.video.settings.AvcSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.UDPAPI;

/** Manages the UDP stream connections for a node and forwards incoming data to the other nodes. */
public final class VideoCallNode extends PeerNode{

  // Further possible state, in addition to the constants in the superclass
  public static final int STATUS_CALLING = 200;

  // Members
  private final PeerNodeRegistry manager;
  private CaptureResponse callInfo = null;
  /**
   * This field is final and may be null, so every use below first checks it for null.
   */
  private final MeasureCollector dynamicControl; // Dynamic control object, or null when the mode is 1

  // CONSTRUCTORS

  protected VideoCallNode(int threadID, BroadcastNode node, UdpSessionRouter sessionVisitor, PeerNodeRegistry managerObj, BroadcastNodeListener listener, AnalysisListener statusClient){
    super(threadID, node, sessionVisitor, listener);
    this.manager = managerObj;

    // Create the dynamic control object unless the configured mode is 1
    AvcSettings p = AvcProperties.getInstance();
    int mode = p.readInt("avc.dynamic.control.mode");
    // Any mode other than 1 turns dynamic control on, including a missing or zero setting.
    if(1!=mode){
      dynamicControl = new AdaptiveMeasure(getThreadId(), true, false, p);
      dynamicControl.addListener(statusClient);
    }else{
      dynamicControl = null;
    }
    AvcLog.logMessageDirect(1, "( "+threadID+" ) "+"created. Dynamic mode="+mode);
  }

  // METHODS

  protected void setCallInfo(CaptureResponse callInfo){
    this.callInfo = callInfo;
  }// END METHOD

  protected CaptureResponse getCallInfo(){
    return callInfo;
  }// END METHOD

  /** Sends a call request message to the remote client, unless a call is already under way. */
  protected boolean requestCall(int seqId){
    // Only a node in STATUS_CLEAR may start a call; the check and the move to STATUS_CALLING share
    // the node lock so two callers cannot both send.
    synchronized(this){
      if(getStatus()!=STATUS_CLEAR)return false;
      setStatus(STATUS_CALLING);
      ProtocolRequest call = new ProtocolRequest(100, seqId, VideoNode.getConferenceMode());
      AvcMessageUtil.broadcast(getNode(), call);
    }// END SYNCHRONISED
    return true;
  }

  /** Opens the UDP sessions for this node: four, or eight in conference mode 2. */
  protected void createConnections(){
    // Each session gets its stream use right after it is opened. Mode 2 adds uses 0, 1, 4 and 5,
    // giving 8 sessions instead of 4.
    synchronized(this){

      // Sessions carrying this party's data, uses 2 and 3
      int sid_ao = sessionVisitor.openSession(this, getThreadId());
      getSessions().addSession(sid_ao);
      getSessions().setStreamId(sid_ao, 2);

      int sid_vo = sessionVisitor.openSession(this, getThreadId());
      getSessions().addSession(sid_vo);
      getSessions().setStreamId(sid_vo, 3);

      if(VideoNode.getConferenceMode()==2){
        // Sessions carrying this party's data, uses 0 and 1
        int sid_ai = sessionVisitor.openSession(this, getThreadId());
        getSessions().addSession(sid_ai);
        getSessions().setStreamId(sid_ai, 0);
        int sid_vi = sessionVisitor.openSession(this, getThreadId());
        getSessions().addSession(sid_vi);
        getSessions().setStreamId(sid_vi, 1);
      }

      // Sessions carrying data forwarded from other parties, uses 6 and 7
      int sid_a1 = sessionVisitor.openSession(this, getThreadId());
      getSessions().addSession(sid_a1);
      getSessions().setStreamId(sid_a1, 6);

      int sid_v1 = sessionVisitor.openSession(this, getThreadId());
      getSessions().addSession(sid_v1);
      getSessions().setStreamId(sid_v1, 7);

      if(VideoNode.getConferenceMode()==2){
        // Sessions carrying data forwarded from other parties, uses 4 and 5
        int sid_ao1 = sessionVisitor.openSession(this, getThreadId());
        getSessions().addSession(sid_ao1);
        getSessions().setStreamId(sid_ao1, 4);
        int sid_vo1 = sessionVisitor.openSession(this, getThreadId());
        getSessions().addSession(sid_vo1);
        getSessions().setStreamId(sid_vo1, 5);
      }

      AvcLog.logMessageDirect(1, "( "+getThreadId()+" ) "+"requested "+getSessions().sessionCount()+" connections");
    } // END SYNCRONISED
  } // END METHOD

  /** Sends information about all of the UDP connections to the remote client for this node. */
  private void sendSessionInfo(){
    // Requires setCallInfo to have been called, since callInfo.getId() is read for every message.
    SessionRegistry.Session[] sList = getSessions().toSessionArray();
    for(int i = 0; i < sList.length; i++){
      AvcLog.logMessageDirect(1, "( "+getThreadId()+" ) "+"UDP Session "+sList[i].getSessionId()+" identified as use: "+sList[i].getStreamId());
      // The session ID is sent negated, with message code 8 per session and code 9 once at the
      // end.
      CallResponse message = new CallResponse(8, true, callInfo.getId(), -sList[i].getSessionId(), sList[i].getStreamId());
      AvcMessageUtil.broadcastMessage(getNode(), message);
    }
    // Signal that the identification is complete
    CallResponse message = new CallResponse(9, true, callInfo.getId());
    AvcMessageUtil.broadcastMessage(getNode(), message);
  }

  /** Resets the dynamic control and closes the sessions, marking the node closing and then closed. */
  @Override
  protected void notifySessions(){
    // STATUS_CLOSING is set before the sessions close, so sessionClosed callbacks fired during
    // closing do not report the node as closing again.
    setStatus(STATUS_CLOSING);
    if(dynamicControl!=null)dynamicControl.reset();
    super.notifySessions();
    setStatus(STATUS_CLOSED);
  }

  // IMPLEMENTATIONS OF UDPInterface

  /** Reports that session status has changed: 0 is ignored, 1 means ready, anything else closes the node. */
  public void sessionCallback(int sessionID, int status){
    synchronized(this){
      switch(status){

        case 0:
          break;

        case 1:

          AvcLog.logMessageDirect(1, "( "+getThreadId()+" ) "+"UDP Session "+sessionID+" reports ready");

          // Mark that this session is ready
          getSessions().setReady(sessionID, true);

          // Once all sessions are ready, identify them to the remote client and enter the call
          if(getSessions().allReady()){
            AvcLog.logMessageDirect(1, "( "+getThreadId()+" ) "+"UDP Sessions all report ready");
            sendSessionInfo();
            setStatus(STATUS_IN_CALL);
            if(dynamicControl!=null)dynamicControl.resume();
          }
          break;

        default:
          listener.broadcastNodeClosing(getNode());
          break;
      }
    } // END SYNCHRONISED
  }// END METHOD

  /** Receives data from a UDP stream and forwards it on to the other clients. */
  public void parseUDPData(int sessionID, byte[] buf){

    // The packet size is recorded for every packet before the use check, including packets that
    // are then dropped.
    if(dynamicControl!=null)dynamicControl.addPoint(new MeasurePoint(buf.length));

    // Find out what use the session this packet came from has
    int streamUse = getSessions().getStreamIdBySessionId(sessionID);
    // An unknown session returns -1, which passes this check. Uses 0 to 3 map to forwarding uses 4
    // to 7 on the other nodes; for example, use 2 goes to use 6.
    if(streamUse>=4)return; // Only forward data from uses below 4, otherwise throw it away.

    // All nodes known to the registry
    PeerNode[] emi = manager.getNodeArray();

    // Get the UDP session manager and loop through the other clients
    UDPAPI udpManager = sessionVisitor.getUdpManager();
    for(int i = 0; i<emi.length; i++){
      if(emi[i].getThreadId()!=getThreadId()){ // Skip this node itself

        // Get the forwarding session ID matching this use for this party and check that it is ready for data
        int sid_n = emi[i].getSessions().getSessionIdByStreamId(4+streamUse);
        // A zero ID means the peer has no session for that use; peers whose session is not ready
        // yet are skipped.
        if(sid_n!=0&&emi[i].getSessions().isReady(sid_n)){
          udpManager.broadcast(sid_n, buf, 0, buf.length);
        }// END IF STREAM READY
      }// END IF THIS NODE
    }// END FOR EACH EMI
  }// END METHOD

  /** Returns the given status unchanged. */
  public boolean acceptUser(boolean status){
    return status;
  }// END METHOD

  /** Reports that a session has been closed. */
  public void sessionClosed(int sessionID){
    AvcLog.logMessageDirect(1, "( "+getThreadId()+" ) "+"UDP Session "+sessionID+" reports session closed");
    // Outside a deliberate close, losing any session tears down the whole node.
    if(getStatus()!=STATUS_CLOSING)listener.broadcastNodeClosing(getNode());
  }// END METHOD

  /** Overidden to handle the status value specific to this class. */
  @Override
  protected String statusName(int status){
    // The value 200 is STATUS_CALLING, which lies above STATUS_MAX and so is not in the base name
    // table.
    if(status==200)return ("Calling [200]");
    return super.statusName(status);
  }

}// END CLASS
