package qnext.peernode.video;

import qnext.client.user.NodeEvent;
import qnext.external.services.cache.RateLimiter;
import qnext.peernode.video.conference.AudioControls;
import qnext.peernode.video.congestion.BitRateManager;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.protocol.AvcMessageUtil;
import qnext.peernode.video.protocol.CallResponse;
import qnext.peernode.video.protocol.CaptureResponse;
import qnext.peernode.video.protocol.ProtocolRequest;
import qnext.peernode.video.settings.AvcProperties;
import qnext.peernode.video.settings.AvcSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.PeerMenuAPI;

/**
 * The video call session represents the video client's state for a single active or ringing call session.
 */
public class VideoCallSession implements BroadcastNodeListener, VideoStateListener, StateCallback
{
	/**
	 * Refers to the containing video plugin instance.
	 */
	private final VideoPlugin context;

	// nodes currently in a call
	private PeerNodeRegistry participants = new PeerNodeRegistry();

	// track states of video call protocol
	private CaptureResponse protocolState = null;

	// start capture upon initiation
	private CaptureStarter captureStarter = null;

	/**
	 * Set by onChange once the capture close task finishes; endCall polls it so it does not tear
	 * down the call while processors are still closing. It is cleared before each capture close,
	 * so every wait in the same session waits for its own close.
	 */
	private boolean stopRequested = false;

	/**
	 * Tracks calls per sender; addConference registers each incoming sender and answerCall
	 * unregisters it once the call is answered.
	 */
	private final RateLimiter blacklist;

	/**
	 * Constructs a new video call session.
	 */
	public VideoCallSession(VideoPlugin context)
	{
		this.context = context;
		
		AvcSettings settings = AvcProperties.getInstance();
		// The limiter is configured entirely from avc.blacklist.* settings read once at
		// construction; changes to those settings take effect only for new sessions.
		this.blacklist = new RateLimiter(1, settings.readInt("avc.blacklist.item.timeout"),
		                                    settings.readInt("avc.blacklist.time.interval"),
		                                    settings.readInt("avc.blacklist.num.calls"));
	}

	/**
	 * Returns null when no capture has been started or after endCall has cleared the capture
	 * starter.
	 */
	public BitRateManager getCaptureThread()
	{
		if (null != captureStarter)
			return captureStarter.getDynamicControl();
		else
			return null;
	}

	protected boolean isBlacklisted(int uid)
	{
		return blacklist.isBlocked(uid);
	}
	
	/**
	 * Gets the video call protocol status
	 *
	 * @return the video call protocol status
	 */
	protected CaptureResponse getProtocolState()
	{
		return protocolState;
	}

	/**
	 * Gets the collection of participants
	 *
	 * @return the collection of participants
	 */
	protected PeerNodeRegistry getParticipants()
	{
		return participants;
	}

	/**
	 * Convenience method to get the current conference session.
	 *
	 * @return Current conference session
	 */
	protected ConferenceSession getCurrentParticipant()
	{
		// Assumes the registry holds ConferenceSession nodes; the node at index 0 is treated as
		// the one call partner.
		return (ConferenceSession) getParticipants().getNode(0);
	}

	/**
	 * Sets the call status of the video call.
	 *
	 * @param status The status value
	 */
	private void setParticipantStatus(int status)
	{
		PeerNode part = getCurrentParticipant();
		if (part != null)
		{
			AvcLog.logMessageDirect(2, "Status set to " + part.statusName(status));
			part.setStatus(status);
		}
	}

	/**
	 * Gets the call status of the video call.
	 *
	 * @return The call status of the call
	 */
	protected int getCallState()
	{
		ConferenceSession participant = getCurrentParticipant();
		// Zero doubles as "no participant", and endCall treats it as "nothing to end".
		return participant != null ? participant.getStatus() : 0;
	}

	/**
	 * Gets the thread id of the current participant.
	 *
	 * @return The thread id of the current participant, or zero if there is none
	 */
	protected int getParticipantThreadId()
	{
		ConferenceSession participant = getCurrentParticipant();
		return participant != null ? participant.getThreadId() : 0;
	}

	/**
	 * Gets the broadcast node associated with the call.
	 *
	 * @return The broadcast node of the call
	 */
	protected BroadcastNode getBroadcastNode()
	{
		PeerNode participant = getCurrentParticipant();
		return participant != null ? participant.getNode() : null;
	}

	/**
	 * Gets the active node event associated with the call.
	 *
	 * @return The node event of the call
	 */
	protected NodeEvent getNodeEvent()
	{
		ConferenceSession participant = getCurrentParticipant();
		return participant != null ? participant.getCurrentEvent() : null;
	}

	/**
	 * Interface handler for events related to ending of a call.
	 *
	 * @param node Broadcast node associated with the call.
	 */
	public void broadcastNodeClosing(BroadcastNode node)
	{
		AvcLog.logMessageDirect(2, "Broadcast node reports closing for UID ("
				+ node.getActiveThreadID() + ")");

		// The controller tears down the whole conference instead of only this call; endConference
		// itself later calls endCall(7).
		if (context.getPeerMenu().isController())
		{
			context.getPeerMenu().endConference();
		}
		else
		{
			// Reason 7 is also the final message endCall always sends, so endCall skips the
			// separate reason message for it.
			endCall(7);
		}
	}

	/**
	 * Performs required actions when a stream state for a conference changes.
	 * 
	 * @param cmd The type of change (ID command constant)
	 * @param enabled True for an audio status, false for a video status
	 */
	public void setEntryFlag(int cmd, boolean enabled)
	{
		AvcLog.logMessageDirect(11, "Status: " + (enabled ? "Audio" : "Video") + " message - " + cmd);
	}

	/**
	 * Starts media capture and transmission.
	 * @throws VideoException Thrown if the transmitters are already initialized
	 */
	protected void startCapture() throws VideoException
	{
		// One starter per session; a second start without endCall in between is refused.
		if (captureStarter != null)
		{
			throw new VideoException("Unable to reinitialize transmitters");
		}

		boolean audio = getProtocolState().isCaptureAudio();
		// Video is sent only when the protocol asks for it and the conference mode is 2; audio
		// depends on the protocol alone.
		boolean video = getProtocolState().isCaptureVideo() && (VideoNode.getConferenceMode() == 2);

		// Capture state is static, shared by all sessions, so if another call is already capturing
		// this one silently starts nothing and captureStarter stays null.
		if (! CaptureStarter.isCapturing())
		{
			captureStarter = new CaptureStarter(this, audio, video, context.getConfig(), 
					getCurrentParticipant(), context.getMenuApi());
			captureStarter.start();
		}
	}

	/**
	 * Updates the state of the data transmitters.
	 */
	protected synchronized void updateTransmitters()
	{
		ConferenceConfig config = context.getConfig();

		boolean mute = config.isOnHold();

		if (captureStarter != null)
		{
			captureStarter.setMute(mute);
		}
	}

	/**
	 * Starts a video conference call after it has been accepted
	 */
	protected void answerCall()
	{
		ConferenceController videoNode = context.getPeerMenu();

		try
		{
			videoNode.getLock().waitForLock();

			int status = getCallState();

			// Only a participant in status 100 (ringing) may be answered; any other state leaves
			// the call untouched.
			if (status != 100)
			{
				return;
			}

			BroadcastNode broadcaster = getBroadcastNode();

			AvcMessageUtil.broadcastMessage(broadcaster, new CallResponse(
					4,
					false,
					protocolState.getId()));

			PeerMenuAPI api = context.getMenuApi();
			NodeEvent event = getNodeEvent();

			if (event != null)
			{
				api.removeEvent(event);
			}

			// no sessions for controller
			if (! context.getPeerMenu().isController())
			{
				// Only a non-controller stops the ring tone and answer flashing here.
				context.stopRinging();
			}
			
			// The sender was registered in addConference; answering the call removes it from the
			// limiter.
			blacklist.unregister(broadcaster.getActiveThreadID());

			setParticipantStatus(1);

			int adjustment = 6;
			context.getConference().setParticipantMode(api.getClientThreadID(), adjustment);
			context.getConference().setParticipantMode(broadcaster.getActiveThreadID(), adjustment);

			try
			{
				// Capture failure is logged but does not undo the answered call; the status stays
				// 1.
				startCapture();
			}
			catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}
		finally
		{
			videoNode.getLock().releaseLock();
		}
	}
	
	/**
	 * Callback from the capture close task; wakes the wait loop in endCall.
	 */
	public synchronized void onChange()
	{
		stopRequested = true;
		this.notifyAll();
	}

	/**
	 * Closes a video call.
	 *
	 * @param reason The reason the call is ending
	 */
	
	protected void endCall(int reason)
	{
		ConferenceController videoNode = context.getPeerMenu();

		try
		{
			// All call state changes hold the controller lock so they cannot interleave with
			// conference changes.
			videoNode.getLock().waitForLock();

			// Already ended or never set up; makes repeated endCall calls harmless.
			if (getCallState() == 0)
			{
				return;
			}

			context.stopRinging();
			
			synchronized(this)
			{
				if (captureStarter != null)
				{
					// The close runs on a background task; this thread waits in short slices until
					// onChange sets stopRequested. An interrupt abandons the wait early.
					stopRequested = false;
					captureStarter.stopCapture(this);
					captureStarter = null;
					try
					{
						while (! stopRequested)
							this.wait(100);
					}
					catch (InterruptedException ignore)
					{
					}
				}
			}

			BroadcastNode broadcaster = getBroadcastNode();

			AvcLog.logMessageDirect(2, "Ending call (reason: "
					+ CallResponse.statusText(reason) + " ) with conference ("
					+ broadcaster.getActiveThreadID() + ") ...");

			// A specific reason is sent only while the call is still ringing, before the closing
			// message 7.
			if (reason != 7 && getCallState() == 100)
			{
				AvcMessageUtil.broadcastMessage(broadcaster, new CallResponse(
						reason, false, protocolState.getId()));
			}

			AvcMessageUtil.broadcastMessage(broadcaster, new CallResponse(
					7, false, protocolState
					.getId()));

			broadcaster.removeListener(this);

			PeerMenuAPI api = context.getMenuApi();
			NodeEvent event = getNodeEvent();

			if (event != null)
			{
				api.removeEvent(event);
			}

			PeerNode peerNode = getCurrentParticipant();

			if (peerNode != null)
			{
				peerNode.notifySessions();
			}

			// clear the participant list
			getParticipants().clear();

			AvcLog.logMessageDirect(2, "Call ended");
		}
		finally
		{
			videoNode.getLock().releaseLock();
		}
	}

	/**
	 * Adds the conference of a sender and announces it to the sender's broadcast node.
	 *
	 * @param sender Client id of the sender initiating the call
	 * @param request Result protocol request message
	 * @param controls Audio controls for the added participant
	 *
	 * @return Zero for success, otherwise an error result
	 */
	protected int addConference(int sender, ProtocolRequest request, AudioControls controls)
	{
		ConferenceController videoNode = context.getPeerMenu();

		try
		{
			videoNode.getLock().waitForLock();

			AvcLog.logMessageDirect(2, "Adding conference (" + sender + ")...");

			// Registered before any failure check, so a sender is counted even if adding fails.
			blacklist.register(sender);
			
			// Replaced on every call; messages sent later for this session carry this id.
			protocolState =  context.createProtocolParams(request.getId());

			BroadcastNode broadcaster = context.getMenuApi().getBroadcastNode(sender);

			// always add the sending participant
			if (broadcaster == null || !getParticipants().addNode(sender, context.getMenuApi().getClientThreadID(),
					broadcaster, context.getPeerEvents(), videoNode.isController(), this, controls))
			{
				AvcLog.logDirect(2, "Adding conference (" + sender + ")");
				return ConferenceController.ERR_ADD_FAILED;
			}

			ConferenceSession participant = (ConferenceSession) getParticipants().findNode(sender);

			if (participant == null)
			{
				AvcLog.logDirect(2, "Unable to find added conference (" + sender + ")");
				return ConferenceController.ERR_ADD_FAILED;
			}
			
			participant.markRinging();
			participant.setPeer(request);

			PeerMenuAPI api = context.getMenuApi();

			// For a call the local client started itself, no incoming event is shown and no
			// ringing response is sent.
			if (api.getClientThreadID() != sender)
			{
				NodeEvent event = new NodeEvent(context.getVideoNode(), request, sender);
				api.addEvent(event);
				participant.setCurrentEvent(event);

				// update runtime settings based on mode
				int mode = VideoNode.getConferenceMode();
				context.setMode(mode);

				boolean canSwitch = ! videoNode.isController();
				context.startRinging(canSwitch);
			}

			BroadcastNode node = getBroadcastNode();

			AvcMessageUtil.broadcastMessage(node, protocolState);

			if (api.getClientThreadID() != sender)
			{
				// Response 3 tells the remote side the call is ringing here.
				AvcMessageUtil.broadcastMessage(node, new CallResponse(
						3, false, protocolState.getId()));
			}

			AvcLog.logMessageDirect(2, "Conference added (" + sender + ")");

			// own conference starts immediately
			if (api.getClientThreadID() == sender)
			{
				// answerCall runs with the lock still held; this relies on waitForLock
				// allowing the same thread to enter again.
				answerCall();
			}
			// auto answer
			else
			{
				// Auto answer needs both the setting and an active plugin session; otherwise the
				// call stays ringing until answered.
				if (context.getConfig().isAutoAnswer() && context.isSessionActive())
					answerCall();
			}

			return ConferenceController.RESULT_OK;
		}
		finally
		{
			videoNode.getLock().releaseLock();
		}
	}

	/**
	 * Sets the mute state of current audio and video data transmissions.
	 *
	 * @param muted Current mute state
	 */
	public void setMuted(boolean muted)
	{
		if (null != captureStarter)
			captureStarter.setMute(muted);
		
		// set mute for all streams of all participants
		PeerNode[] nodes = participants.getNodeArray();
		for (int index = 0; index < nodes.length; ++index)
		{
			PeerNode node = nodes[index];
			// Only ConferenceSession entries have streams; video nodes in the registry are
			// skipped.
			if (! node.isVideoNode())
				((ConferenceSession) node).applyToStreams(muted);
		}
	}

	/**
	 * Applies the settings to all media info modifiers
	 * @param config Settings to apply
	 */
	public void applySettings(ConferenceConfig config)
	{
		PeerNode[] nodes = participants.getNodeArray();

		// apply to stream for all participants
		for (int index = 0; index < nodes.length; ++index)
		{
			PeerNode node = nodes[index];
			if (! node.isVideoNode())
				((ConferenceSession) node).updateEntries(config);
		}
	}

	/**
	 * Forwards a stream adjustment to the current participant.
	 *
	 * @return The participant's result, or zero if there is no participant
	 */
	public int sendRequest(int sender, int type)
	{
		ConferenceSession conferenceSession = getCurrentParticipant();

		if (null != conferenceSession)
		{
			return conferenceSession.adjustStream(sender, type);
		}

		return 0;
    }


	/**
	 * Notifies the conference that the comment of a participant has changed.
	 *
	 * @param id Id of the participant whose comment changed
	 * @param comment The new comment text
	 */
	protected void notifyCommentChanged(int id, String comment)
	{
		ConferenceController videoNode = context.getPeerMenu();

		try
		{
		    videoNode.getLock().waitForLock();

			AvcLog.logMessageDirect(2, "Participant comment changed ("
					+ id + ")");

			BroadcastNode node = getBroadcastNode();

			if (null != node)
			{
				// Message 12 carries the comment to this session's peer only; unlike the
				// controller version it does not filter by sender.
				AvcMessageUtil.broadcastMessage(node, new CallResponse(
						12, true, protocolState.getId(),
						id, 0, comment));
			}
		}
		finally
		{
			videoNode.getLock().releaseLock();
		}
	}

} // end class VideoCallSession
