package qnext.peernode.video;

import com.sun.media.rtp.RTPSessionMgr;

import javax.media.bean.playerbean.MediaPlayer;
import javax.media.rtp.Participant;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.media.rtp.event.StreamMappedEvent;

import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.rtp.QueuedInputStream;
import qnext.peernode.video.rtp.RtpConnector;
import qnext.services.api.UDPAPI;

/**
 * Receives an RTP session over a pair of UDP streams, the payload "data
 * stream" and the "control stream", and creates players for the incoming
 * media streams.
 */
public class ReceiveStreamHandler implements ReceiveStreamListener {

	private RTPSessionMgr sessionManager = null;

	private int controlStreamId, dataStreamId;

	// The label for logging. Use as a toString() substitute.
	private String label;

	// Reference to the table of input streams
	private StreamTable tracker;

	// Reference to the session that owns this stream manager
	final ConferenceSession owner;

	// CONSTRUCTORS

	/**
	 * Create a media stream session manager on the streams allocated for it.
	 */
	public ReceiveStreamHandler(StreamTable tracker, String label,
			int controlStreamId, int dataStreamId, ConferenceSession owner) {

		// Assign the reference ID
		this.tracker = tracker;
		this.label = label;

		// Assign the stream IDs
		this.controlStreamId = controlStreamId;
		this.dataStreamId = dataStreamId;

		// Assign the session manager that owns this stream handler
		this.owner = owner;

	} // END CONSTRUCTOR

	// METHODS

	/** Disposes the stream's session manager. */
	protected boolean disposeSessionManager() {
		// Setting the field to null makes a second call do nothing; the method always returns
		// true.
		if (sessionManager != null) {
			sessionManager.dispose();
			sessionManager = null;
		}
		return true;
	}// END METHOD

	private String getLogPrefix() {
		return "Listener ";
	}// END METHOD

	/**
	 * Creates the RTP session manager over the two UDP streams. If it cannot be
	 * created, returns false.
	 * 
	 * @return boolean True if the session manager was created, otherwise false.
	 */
	protected boolean createSessions(UDPAPI udpManager, boolean parity) {
		try {

			// Create a connector to these two RTP input streams and get its
			// input connectors
			RtpConnector connector = new RtpConnector(udpManager,
					controlStreamId, dataStreamId, parity, null);
			QueuedInputStream _controlStream = (QueuedInputStream) connector
					.getControlInputStream();
			QueuedInputStream _dataStream = (QueuedInputStream) connector
					.getDataInputStream();

			// Keep the connections to write to the process stream later
			tracker.putStream(controlStreamId, _controlStream);
			tracker.putStream(dataStreamId, _dataStream);

			// Create the session manager
			sessionManager = MediaFactory.createSessionManager(connector, this); // Monitor
																					// events
																					// from
																					// this
																					// session
																					// manager

			// If failed, return that the sessions were not created
			if (sessionManager == null) {
				AvcLog
						.logDirect(
								5,
								getLogPrefix()
										+ " : Failed to create audio session manager ("
										+ label + ")");
				return false;
			}

			// Return a value to say that all was successful
			AvcLog
					.logMessageDirect(5, getLogPrefix()
							+ ": dsID[" + dataStreamId + "] csID["
							+ controlStreamId + "] Created (" + label + ")");

		} catch (Exception jms) {
			// Any exception, including a failed cast to QueuedInputStream, is reported as a false
			// return.
			jms.printStackTrace();
			return false;
		}
		return true;
	} // END CREATE AUDIO SESSIONS

  //IMPLEMENTATION OF ReceiveStreamListener
	
	public void update(ReceiveStreamEvent event) {

		if (event instanceof NewReceiveStreamEvent) { // New receive media stream
			ReceiveStream s = event.getReceiveStream();

			MediaPlayer player = MediaFactory.wrapDataSource(s.getDataSource());
			if (player == null) {
				// Log and give up if the playback media couldn't be created
				AvcLog.logDirect(5,
						"Create media player failed");
				return;
			} // ENDIF player is null

			// Creates a bean wrapper and adds it to the owner's stream list
			MediaPlayerWrapper wrapper = new MediaPlayerWrapper(player, s
					.getDataSource());
			// The wrapper joins the owner's list before prefetch starts, so player events can find
			// it.
			owner.addStream(wrapper);
			PlayerListener playerListener = new PlayerListener(wrapper, owner);
			wrapper.addControllerListener(playerListener);

			// Start fetching data and record that this player is now listening
			playerListener.beginPrefetch();
			owner.bindPendingStream(s, wrapper);

			// Discover whether this is audio or a video medium
			if (wrapper.hasNoVisual()) {
				AvcLog.logMessageDirect(5,
						getLogPrefix() + ": Incoming audio stream detected");
			} else {
				AvcLog.logMessageDirect(5,
						getLogPrefix() + ": Incoming video stream detected");
			}// END ELSE is video stream
		} else if (event instanceof StreamMappedEvent) {
			ReceiveStream stream = event.getReceiveStream();
			try {
				Participant part = stream.getParticipant();
				String name = part.getCNAME();
				// The ID is the text after the first dot of the CNAME; for "x.42" that gives 42.
				// With no dot, indexOf returns -1 and the whole name is parsed.
				int start = name.indexOf(".");
				name = name.substring(start + 1);
				int sid = Integer.parseInt(name);
				owner.onStreamReceived(sid, stream);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	//END IMPLEMENTATION

}
