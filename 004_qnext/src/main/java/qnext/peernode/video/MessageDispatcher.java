package qnext.peernode.video;

import qnext.peernode.video.conference.AudioControls;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.protocol.AvcMessageUtil;
import qnext.peernode.video.protocol.CallResponse;
import qnext.peernode.video.protocol.CaptureResponse;
import qnext.peernode.video.protocol.ProtocolRequest;
import qnext.services.api.BroadcastNode;

/** Handles incoming call protocol messages.
 */
public class MessageDispatcher{

  /**
   * A response for a sequence other than the current one is ignored, but the method still returns
   * true.
   */
  public static boolean applyCallInfo(BroadcastNode sender, CaptureResponse message, ConferenceController menuApi){
    try{
      menuApi.getLock().waitForLock();
      // The return inside the try still runs the finally, so the lock is released on this path
      // too.
      if(menuApi.getSequence()!=message.getId())return true;
      VideoCallNode e = (VideoCallNode) menuApi.getParticipants().findNode(sender.getActiveThreadID());
      if(e!=null)e.setCallInfo(message);
    }finally{
      menuApi.getLock().releaseLock();
    }// END TRY
    return true;
  }

  /** Handles a call request command from a controlling system or a peer. */
  public static boolean handleCallRequest(BroadcastNode sender, ProtocolRequest message, VideoPlugin client){

    ConferenceController menuApi = client.getPeerMenu();
    ConferenceConfig config = client.getConfig();
    VideoCallSession acceptor = client.getSessionListener();

    try{
      menuApi.getLock().waitForLock();

      // Check the call status and reject immediately if busy
      if(!(acceptor.getCallState()==0)||CaptureStarter.isCapturing()){
        AvcMessageUtil.broadcastMessage(sender, new CallResponse(1, false, message.getId()));
      }else{ // First verify that the system is not configured for no calls, then check the list of banned users
        if(config.isDoNotDisturb()){
          AvcMessageUtil.broadcastMessage(sender, new CallResponse(2, false, message.getId()));
        }else{
          if(acceptor.isBlacklisted(sender.getActiveThreadID())){
            // A blacklisted caller gets code 6 and then code 7, so it sees both a decline and an
            // end of call.
            AvcMessageUtil.broadcastMessage(sender, new CallResponse(6, false, message.getId()));
            AvcMessageUtil.broadcastMessage(sender, new CallResponse(7, false, message.getId()));
          }else{
            // This sets the conference mode for the whole process, which VideoCallNode later reads
            // when opening sessions.
            VideoNode.setConferenceMode(message.getMode());// Set the conference mode used for this conference
            acceptor.addConference(sender.getActiveThreadID(), message, client.getConference());
          }
        } // ENDIF CALLS ALLOWED
      } // ENDIF BUSY
    }finally{
      menuApi.getLock().releaseLock();
    }
    return true;
  }// END METHOD

  /**
   * Only owner events can match; the comparison is with the current participant's thread id, not a
   * sequence ID.
   */
  private static boolean isAddressedTo(BroadcastNode nodeInterface, CallResponse event, int participantThreadId){
    if(event.isOwner()){
      return (nodeInterface.getActiveThreadID()==participantThreadId);
    }
    return false;
  }

  /**
   * Handles an incoming event relating to a conference in progress.
   */
  public static boolean handleSubscriberEvent(BroadcastNode nodeInterface, CallResponse event, VideoPlugin client){

    ConferenceController controller = client.getPeerMenu();
    try{
      controller.getLock().waitForLock();
      AudioControls conference = client.getConference();

      // If you are the controller, interpret only events for the current sequence
      if(controller.isController()&&event.getId()!=controller.getSequence())return true;
      int selfId = client.getMenuApi().getClientThreadID();

      // Depending on what the event was, perform the corresponding action
      switch(event.getRid()){

        case 1:
          AvcLog.logMessageDirect(9, "Subscriber Busy ("+nodeInterface.getActiveThreadID()+")");
          if(controller.isController())controller.getParticipants().notifyValue(nodeInterface, controller.getSequence(), 1);
          controller.removeParticipant(nodeInterface.getActiveThreadID());
          // Only the busy case changes the scheduler state; the DND case does not.
          client.getScheduler().playTone(2);
          break;

        case 2:
          AvcLog.logMessageDirect(9, "Subscriber DND ("+nodeInterface.getActiveThreadID()+")");
          if(controller.isController())controller.getParticipants().notifyValue(nodeInterface, controller.getSequence(), 2);
          controller.removeParticipant(nodeInterface.getActiveThreadID());
          break;

        case 3:
          AvcLog.logMessageDirect(9, "Subscriber is Ringing ("+nodeInterface.getActiveThreadID()+")");
          break;

        case 4:
          AvcLog.logMessageDirect(9, "Subscriber Accepted ("+nodeInterface.getActiveThreadID()+")");
          controller.acceptCall(nodeInterface.getActiveThreadID());
          if(controller.isController()){
            if(nodeInterface.getActiveThreadID()!=selfId){
              controller.getParticipants().notifyState(nodeInterface, controller.getSequence(), 6);
              controller.getParticipants().notifyStatus(nodeInterface, controller.getSequence());
            }else{ // The accepting party is this client itself
              conference.setParticipantMode(selfId, 6);
            }
          }
          break;

        case 5:
          AvcLog.logMessageDirect(9, "Subscriber No Answer ("+nodeInterface.getActiveThreadID()+")");
          // If you are the controlling node, notify the participants
          if(controller.isController())controller.getParticipants().notifyValue(nodeInterface, controller.getSequence(), 3);
          break;

        case 6:
          AvcLog.logMessageDirect(9, "Subscriber Declined ("+nodeInterface.getActiveThreadID()+")");
          if(controller.isController()) // If you are the controlling node, reset invitee to declined
            controller.getParticipants().notifyState(nodeInterface, controller.getSequence(), 4);
          break;

        case 7:
          if(isAddressedTo(nodeInterface, event, client.getSessionListener().getParticipantThreadId())){
            client.getSessionListener().endCall(7);
          }else{
            AvcLog.logMessageDirect(9, "Ending Call ("+nodeInterface.getActiveThreadID()+")");
            controller.removeParticipant(nodeInterface.getActiveThreadID());
          } // END IF addressed to this node
          // The controller relays the end state whether or not the event was addressed to this
          // client.
          if(controller.isController())
            controller.getParticipants().notifyState(nodeInterface, controller.getSequence(), 7);
          break;

        case 8:
          AvcLog.logMessageDirect(9, "Subscriber Identify ("+nodeInterface.getActiveThreadID()+")");
          ConferenceSession incoming = client.getSessionListener().getCurrentParticipant();
          if(incoming!=null)incoming.registerSession(event.getSid(), event.getStype(), true);
          break;

        case 9:
          AvcLog.logMessageDirect(9, "Subscriber Identify complete ("+nodeInterface.getActiveThreadID()+")");
          // Identification is complete
          incoming = client.getSessionListener().getCurrentParticipant();
          if(incoming!=null)incoming.onReady();
          break;

        case 10:
          AvcLog.logMessageDirect(9, "Subscriber added ("+event.getSid()+")");
          // Only process event if addressed to the current conference id
          if(isAddressedTo(nodeInterface, event, client.getSessionListener().getParticipantThreadId())){
            int labelId = event.getSid();
            conference.addParticipant(labelId, event.getData());
            if(controller.isController()){ // If you are the controlling node
              conference.setParticipantMode(event.getSid(), 5);
            }else{
              // A non-controller in call state 100 shows the new participant with status 9 instead
              // of 5; its own entry is being called.
              if(client.getSessionListener().getCallState()==100&&event.getSid()!=selfId)
                conference.setParticipantMode(event.getSid(), 9);
              else
                conference.setParticipantMode(event.getSid(), 5);
            }
          }
          break;

        case 11:
          AvcLog.logMessageDirect(9, "Subscriber removed ("+event.getSid()+")");
          // Only process event if addressed to the current conference id
          if(isAddressedTo(nodeInterface, event, client.getSessionListener().getParticipantThreadId())){
            incoming = client.getSessionListener().getCurrentParticipant();
            if(incoming!=null)incoming.removeStreams(event.getSid());
            conference.scheduleRemoval(event.getSid());
          }
          break;

        case 12:
          AvcLog.logMessageDirect(9, "Subscriber update comment ("+event.getSid()+"): "+event.getData());
          // If you are the controlling node, broadcast comment change
          if(controller.isController())controller.notifyCommentChanged(event.getSid(), event.getData());
          conference.setLabel(event.getSid(), event.getData());
          break;

        case 13:
          AvcLog.logMessageDirect(9, "Subscriber update status ("+event.getSid()+")");
          // The status arrives as text; a value that is not a number is logged and skipped, not
          // thrown.
          try{
            int newStatus = Integer.parseInt(event.getData());
            conference.setParticipantMode(event.getSid(), newStatus);
          }catch(NumberFormatException nf){
            AvcLog.logDirect(9, "Invalid status ID: "+event.getData()+": "+nf.toString());
          }
          break;

        default:
          break;
      }// END SWITCH
    }finally{
      controller.getLock().releaseLock();
    }
    return true;
  } // END METHOD
}
