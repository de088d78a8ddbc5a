package qnext.peernode.video;

import com.zalrelix.utility.BackgroundTask;
import com.zalrelix.utility.LockObject;

import qnext.peernode.video.congestion.Rate;
import qnext.peernode.video.congestion.SpeedController;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.measure.AnalysisListener;
import qnext.peernode.video.measure.MeasureStats;
import qnext.peernode.video.protocol.AvcMessageUtil;
import qnext.peernode.video.protocol.CallResponse;
import qnext.peernode.video.settings.AvcProperties;
import qnext.peernode.video.settings.AvcSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.PeerMenuAPI;

/**
 * Manages per conference settings
 *
 * A single conference has a single controller, which initiates the addition of all participants
 * to the conference.
 */
public final class ConferenceController implements BroadcastNodeListener
{
	// constant fixed value of 0
	private static final int DEFAULT_CODE = 0;

	// no call in progress
	public static final int STATE_CLEAR = 0;

	// call in progress
	public static final int STATE_IN_CALL = 1;

	// ending multiparticipant video call
	public static final int STATE_CLOSING = 2;

	// the last assigned call state
	private static final int LAST_STATE = STATE_CLOSING;

	// maps call state to human readable state name
	private static final String[] STATE_NAMES =
	{
		"Clear",
		"In Call",
		"Closing"
	};
	
	// indicates successful result
	public static final int RESULT_OK = DEFAULT_CODE;

	// incorrect attempt for start call encountered
	public static final int ERR_BUSY = -1;

	// non controller cannot add users
	public static final int ERR_NOT_CONTROLLER = -2;

	// closing in progress
	public static final int ERR_CLOSING = -3;

	// failure occurred adding the users
	public static final int ERR_ADD_FAILED = -4;

	// too many participants
	public static final int ERR_TOO_MANY = -5;

	// have lost track of the conference
	public static final int ERR_UNKNOWN_CONFERENCE = -6;

	// participant not found
	public static final int ERR_NOT_FOUND = -10;

	// encountered where transmitters are busy
	public static final int ERR_TRANSMITTERS_BUSY = -11;
	
	// no conference is in progress
	public static final int ERR_NO_CONFERENCE = -20;

	// verbose logging switch (currently unused)
	private final static boolean VERBOSE_LOG = false;

	// current conference state
	private int state = STATE_CLEAR;

	// true for sending controller
	private boolean controller = false;

	// ensure atomic operations
	private LockObject lock = new LockObject();

	// nodes currently in a call
	private PeerNodeRegistry participants = new PeerNodeRegistry();

	// manages multiparty conference bandwidth
	private SpeedController monitor = null;

	// keeps track of all conference numbers (whether in call or not)
	private static int sequence = 0;
	
	/**
	 * The owning plugin.
	 */
	private final VideoPlugin plugin;

	/**
	 * Counts remote participants added while this client is controller; reaching zero stops the
	 * plugin session.
	 */
	private int joinedCount;
	

	/**
	 * Creates a new video conference participant.
	 * 
	 * @param plugin The video plugin to connect with
	 */
	protected ConferenceController(VideoPlugin plugin)
	{
		this.plugin = plugin;
	}

	/**
	 * Sets whether this is the controller (initiator of call, locked into call from start).
	 *
	 * @param controller True for controller, otherwise false.
	 */
	private void setController(boolean controller)
	{
		this.controller = controller;
	}

	/**
	 * In multiparty call, returns whether this participant is the controller of that call.
	 *
	 * @return True for the controller, otherwise false
	 */
	protected boolean isController()
	{
		return controller;
	}

	/**
	 * Gets the current participants in the conference
	 * 
	 * @return The participants currently in the conference
	 */

	public PeerNodeRegistry getParticipants()
	{
		return participants;
	}

	/**
	 * Gets the speed controller instance managing conference bandwidth.
	 *
	 * @return Current speed controller (may be null)
	 */
	public SpeedController getMonitor()
	{
		return monitor;
	}

	/**
	 * Returns the lock object.
	 *
	 * @return Current lock object
	 */
	protected LockObject getLock()
	{
		return lock;
	}

	/**
	 * Creates the next conference sequence number to differentiate conferences.
	 */
	protected void nextSequence()
	{
		// Static, so conference numbers are shared by all controllers in the process and never
		// reused.
		sequence++;
	}

	/**
	 * Gets the current conference sequence number.
	 *
	 * @return Current conference sequence number
	 */
	public int getSequence()
	{
		return sequence;
	}

	/**
	 * Sets the current conference state.
	 * 
	 * @param state New state value, which must be defined as constant in this class
	 */
	private void setState(int state)
	{
		this.state = state;
		
		// Guards the name lookup; states outside 0..2 are logged as unknown.
		String text = state >= 0 && state <= LAST_STATE
		            ? STATE_NAMES[state]
		            : "unknown";

		AvcLog.logMessageDirect(0, "Status set to " + text + " [" + state + "]");
	}

	/**
	 * Gets the current conference state.
	 *
	 * @return Current conference state, which shall be constant value from this class
	 */
	protected int getState()
	{
		return state;
	}

	/**
	 * Whether this client controls a conference in progress, so that members can be added to it.
	 *
	 * @return True for the controller of a conference in call
	 */
	protected boolean isMediaAvailable()
	{
		return isController() && getState() == STATE_IN_CALL;
	}

	/**
	 * Gets the number of nodes in the conference, the local client included.
	 *
	 * @return Current number of participants
	 */
	protected int getActiveCallCount()
	{
		return getParticipants().getNodeCount();
	}

	/**
	 * Called when event for closing is fired.
	 *
	 * @param broadcaster Broadcast node closing
	 */
	public void broadcastNodeClosing(BroadcastNode broadcaster)
	{
		AvcLog.logMessageDirect(0, "Broadcast node reports closing for UID ("
				+ broadcaster.getActiveThreadID() + ")");

		removeParticipant(broadcaster.getActiveThreadID());
	}

	/**
	 * Starts a multiparty conference video call between the local user and the specified nodes.
	 * 
	 * @param id ID of remote node in the conference call
	 * @param type The perform mode, such as perform.video
	 * @return RESULT_OK, otherwise one of many failure codes
	 */
	private int startConference(int id, String type)
	{
		try
		{
			lock.waitForLock();
			
			if (getState() != STATE_CLEAR)
			{
				AvcLog.logDirect(0, "Initiating conference attempt while conference is active");
				return ERR_BUSY;
			}

			AvcLog.logMessageDirect(0, "Initiating");

			setState(STATE_IN_CALL);
			setController(true);
			// Each new conference gets a fresh sequence, which every message sent for it carries.
			nextSequence();

			plugin.setMode(VideoNode.getConferenceMode());

			PeerMenuAPI api = plugin.getMenuApi();

			int source = api.getClientThreadID();

			if (type.equals("perform.video"))
			{
				AvcSettings settings = AvcProperties.getInstance();

				int mode = settings.readInt("avc.dynamic.control.mode");
				
				if (1 != mode)
					monitor = new SpeedController(sequence, source, participants, settings);
			}
			
			// The local client is added first; the caller then adds id. If id is the local client
			// it is added only once.
			if (id != source)
			{
				addParticipant(source, type);
			}
		}
		finally
		{
			lock.releaseLock();
		}

		return RESULT_OK;
	}

	/**
	 * Clears all conference contents and sets the state to clear.
	 */
	protected void endConference()
	{
		new BackgroundTask(VideoPlugin.threadGroup, "End Conference", true)
		{
			/**
			 * Performs the actual ending the conference operations
			 */
			public void performTask()
			{
				try
				{
					lock.waitForLock();

					// With -1 this counts only when -1 differs from the local id, which takes one
					// slot and may stop the session.
					releaseSlot(-1);

					if (ConferenceController.this.getState() != STATE_IN_CALL)
					{
						return;
					}

					AvcLog.logMessageDirect(0, "Ending...");

					setState(STATE_CLOSING);

					// Ends the local call before the participants are removed.
					plugin.getSessionListener().endCall(7);

					// Always removes index 0 because each removal shrinks the list.
					while (getParticipants().getNodeCount() > 0)
					{
						PeerNode node = getParticipants().getNode(0);
						removeParticipant(node.getThreadId());
					}

					setController(false);
					if (monitor != null)
					{
						monitor.reset();
						monitor = null;
					}
										
					setState(STATE_CLEAR);
					AvcLog.logMessageDirect(0, "Closed");
				}
				finally
				{
					lock.releaseLock();
				}
			}
		}.start();
	}

	/**
	 * Called the conference participant accepts a call.
	 *
	 * @param id ID of acceptor
	 *
	 * @return If the call is accepted
	 */
	protected boolean acceptCall(int id)
	{
		try
		{
			lock.waitForLock();

			if (getState() != STATE_IN_CALL)
			{
				return false;
			}

			VideoCallNode participant = (VideoCallNode) getParticipants().findNode(id);

			if (participant == null)
			{
				AvcLog.logDirect(0, "Unable to find participant for call accepted ("
						+ id + ")");
				return false;
			}

			// Only status 200 may accept; this moves it to 1 and opens connections.
			if (participant.getStatus() != 200)
			{
				AvcLog.logDirect(0, "Node in improper status for call accepted ("
						+ id + "): " + participant.getStatus());
				return false;
			}

			AvcLog.logMessageDirect(0, "Call accepted from participant ("
					+ id + ")");

			participant.setStatus(1);
			participant.createConnections();
		}
		finally
		{
			lock.releaseLock();
		}

		return true;
	}

	/**
	 * Adds a participant to the ongoing conference.
	 * 
	 * @param id Id of recipient
	 * @param type The type of conference
	 * @return RESULT_OK, otherwise one of many failure codes
	 */
	protected int addParticipant(int id, String type)
	{
		try
		{
			lock.waitForLock();
			
			if (getState() == STATE_CLEAR)
			{
				// Capture is static, so a call on another path blocks a new conference.
				if (CaptureStarter.isCapturing())
				{
					AvcLog.logDirect(0, "Transmitters are busy");
					return ERR_TRANSMITTERS_BUSY;
				}
				else
				{
					// startConference takes the same lock while it is held, and calls
					// addParticipant recursively for the local client.
					int result = startConference(id, type);

					if (result != RESULT_OK)
					{
						return result;
					}
				}
			}

			AvcLog.logMessageDirect(0, 
					"Adding participant (" + id + ")...");

			if (! isController())
			{
				AvcLog.logDirect(0, "Attempt to add participant by non controller");
				return ERR_NOT_CONTROLLER;
			}
			if (getState() == STATE_CLOSING)
			{
				AvcLog.logDirect(0, "Attempt to add participant to closing conference");
				return ERR_CLOSING;
			}
			// The limit comes from the perform type; the count includes the local client.
			if (getParticipants().getNodeCount() >= plugin.getPerformFlags(type))
			{
				AvcLog.logDirect(0, "Too many participants to add (" + id + ")");
				return ERR_TOO_MANY;
			}

			PeerMenuAPI api = plugin.getMenuApi();
			BroadcastNode broadcaster = api.getBroadcastNode(id);
			if (broadcaster == null || (! getParticipants().addNodeWithListener(id, broadcaster,
			                                      plugin.getPeerEvents(), this, new RateLimitedListener())))
			{
				AvcLog.logDirect(0, "Unable to add participant (" + id + ")");
				return ERR_ADD_FAILED;
			}

			VideoCallNode participant = (VideoCallNode) getParticipants().findNode(id);

			if (participant == null)
			{
				AvcLog.logDirect(0, "Unable to find participant to add (" + id + ")");
				return ERR_ADD_FAILED;
			}

			// Sends the request carrying the current conference sequence.
			participant.requestCall(getSequence());

			AvcLog.logMessageDirect(0,
			                        "Participant added (" + id + ")");

			getParticipants().notifyJoined(participant.getNode(), getSequence());

			claimSlot(id);

			if (monitor != null)
			{
				monitor.addPeer(id);
			}
		}
		finally
		{
			lock.releaseLock();
		}

		return RESULT_OK;
	}

	/**
	 * Removes a participant from the ongoing conference and notifies the remaining participants.
	 * 
	 * @param id Id of recipient
	 * @return RESULT_OK, otherwise one of many failure codes
	 */
	protected int removeParticipant(int id)
	{
		try
		{
			lock.waitForLock();

			PeerNode source = getParticipants().findNode(id);

			if (source == null)
			{
				AvcLog.logMessageDirect(0, "Cannot find participant for removing: "
						+ id);
				return ERR_NOT_FOUND;
			}

			if (monitor != null)
			{
				monitor.removePeer(id);
			}

			releaseSlot(id);

			AvcLog.logMessageDirect(0, "Removing participant ("
					+ id + ")...");

			CallResponse msg;

			// Message 11 tells the others who left, sent before removal so the leaving node gets
			// it too.
			msg = new CallResponse(11, true, getSequence(), id, 0);

			getParticipants().broadcast(msg);
			getParticipants().remove(source);

			// Message 7 closes the call on the removed node only.
			msg = new CallResponse(7, true, getSequence());

			// notify client ends the call
			AvcMessageUtil.broadcastMessage(source.getNode(), msg);

			// remove the event listener associated with removed node
			source.getNode().removeListener(this);

			source.notifySessions();

			AvcLog.logMessageDirect(0, "Removed participant ("
					+ id + ")");
		}
		finally
		{
			lock.releaseLock();
		}

		return RESULT_OK;
	}

	/**
	 * Notifies all currently active participants that a participant's comment was added or changed.
	 * The local client is not sent the notification.
	 *
	 * @param id ID of changing sender
	 * @param comment Comment string sent by participant
	 */
	public void notifyCommentChanged(int id, String comment)
	{
		try
		{
			lock.waitForLock();

			AvcLog.logMessageDirect(0, "Participant comment changed ("
					+ id + "): " + comment);

			// to notify all participants in the conference
			PeerNodeRegistry participants = getParticipants();

			int count = participants.getNodeCount();

			for (int index = 0; index < count; ++index)
			{
				PeerNode source = participants.getNode(index);

				BroadcastNode broadcaster = source.getNode();

				// client messages not broadcast to themselves
				if (source.getThreadId() != plugin.getMenuApi().getClientThreadID())
				{
					AvcMessageUtil.broadcastMessage(broadcaster, new CallResponse(
							12, true, getSequence(), id,
							0, comment));
				}
			}
		}
		finally
		{
			lock.releaseLock();
		}
	}

	/**
	 * Counts a joined participant other than the local client when acting as controller.
	 *
	 * @param id The full id to compare with
	 */
	private void claimSlot(int id)
	{
		if (isOtherParticipant(id))
		{
			// A remote participant joining starts the ring only when this client is not the controller.
			plugin.startRinging(! controller);
			joinedCount ++;
		}
	}

	/**
	 * Releases a joined participant slot and stops the ringing when none are left.
     *
	 * @param id The full id to compare with
	 */
	private void releaseSlot(int id)
	{
		if (isOtherParticipant(id))
		{
			// Stays at zero or more; a release with no count is ignored, but still stops the
			// ringing.
			if (DEFAULT_CODE < joinedCount)
				joinedCount --;
			if (DEFAULT_CODE == joinedCount)
			{
				plugin.stopRinging();
			}
		}
	}

	/**
	 * Gets the whether the user ID and controller state point to another user for the current call session
	 *
	 * @param id The id to compare with
	 *
	 * @return the whether the user ID and controller state point to another user
	 */
	private boolean isOtherParticipant(final int id)
	{
		return isController() && id != plugin.getMenuApi().getClientThreadID();
	}


	/**
	 * Used to rate limit updates from the remote API.
	 */
	private class RateLimitedListener implements AnalysisListener
	{
		private long lastReportTime = 0;
		public void onAnalysis(int id, MeasureStats stats)
		{
			long now = System.currentTimeMillis();

			// The first sample only sets the time; samples are forwarded at most once per the
			// report minimum.
			if (0 == lastReportTime)
				lastReportTime = now;
			else
			{
				if ((now - lastReportTime) >= stats.getReportTimeMin())
				{
					lastReportTime = now;

					if (monitor != null)
					{
						int score = stats.getAnalysis();
						monitor.onSample(id, new Rate(score));
					}
				}
			}
		}
	}
}
