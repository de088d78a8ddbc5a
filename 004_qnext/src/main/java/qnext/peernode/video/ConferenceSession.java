/*
 * Runs the receive side of one conference call. It counts UDP sessions announced through
 * registerSession and pairs each with a stream id once getSessions() knows that session; when the
 * identified count reaches the count fixed by onReady, it builds an audio ReceiveStreamHandler
 * and, in conference mode 2, a video one. Incoming packets reach the tracker's QueuedInputStream
 * for their session through deliverData. Received RTP streams are tied to MediaPlayerWrapper
 * entries by matching data source, or parked in pendingStreams until bindPendingStream. When
 * measuring is on, packet sizes feed two AdaptiveMeasure collectors whose MeasureReporter
 * listeners broadcast rate reports to the peer, and notifySessions tears everything down.
 */
package qnext.peernode.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.media.protocol.DataSource;
import javax.media.rtp.ReceiveStream;

import qnext.client.user.NodeEvent;
import qnext.peernode.video.congestion.Rate;
import qnext.peernode.video.conference.AudioControls;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.measure.AdaptiveMeasure;
import qnext.peernode.video.measure.AnalysisListener;
import qnext.peernode.video.measure.MeasureCollector;
import qnext.peernode.video.measure.MeasurePoint;
import qnext.peernode.video.measure.MeasureStats;
import qnext.peernode.video.protocol.AvcMessageUtil;
import qnext.peernode.video.protocol.ProtocolRequest;
import qnext.peernode.video.protocol.StatsReport;
import qnext.peernode.video.rtp.PacketListener;
import qnext.peernode.video.rtp.QueuedInputStream;
import qnext.peernode.video.settings.AvcProperties;
import qnext.peernode.video.settings.AvcSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;

public final class ConferenceSession extends PeerNode implements PacketListener, Finishable {

    /**
     * Status set by markRinging; setStatus does not forward it to the controller for data-only
     * sessions, and statusName gives it its own label.
     */
    public static final int RINGING = 100;

    /**
     * Local participant id: updateEntries and adjustStream skip streams carrying it, and setPeer
     * and the measures use it as the reporting id.
     */
    private final int conferenceId;

    /**
     * Read once from settings; setPeer sends a rate report only when this is 0 or more.
     */
    private final int uploadLimit;

    /**
     * Read by MeasureReporter at report time, so reports made before setPeer are only logged.
     */
    private ProtocolRequest peer = null;

    private NodeEvent currentEvent = null;

    // pair of sessionId & streamId
    private ArrayList pendingSessionPairs = new ArrayList();

    /**
     * Raised each time registerSession pairs a known session with its stream id.
     */
    private int identifiedCount = 0;

    /**
     * Stays 0 until onReady copies totalCount in, so registerSession cannot start players before
     * onReady: identifiedCount is at least 1 when it compares.
     */
    private int expectedCount = 0;

    /**
     * Counts registerSession calls with notify set; replays from onSessionRegistered pass false,
     * so one session is never counted twice.
     */
    private int totalCount = 0;

    // two Player objects, one handle an audio stream, another handle an video stream.
    private final ReceiveStreamHandler[] players = new ReceiveStreamHandler[2];

    // audio/video stream warpper
    private final ArrayList streams = new ArrayList();

    // pending stream
    private final Map pendingStreams = new HashMap();

    /**
     * Null when dataOnly or dynamic mode 1, which is why every use is null-checked.
     */
    private final MeasureCollector videoMeasure;

    private final MeasureCollector audioMeasure;

    // audio/video window controls
    protected final AudioControls controller;

    private final boolean dataOnly;

    protected ConferenceSession(int threadId, int localId, BroadcastNode node,
            UdpSessionRouter sessionVisitor, boolean dataOnly, BroadcastNodeListener listener,
            AudioControls controller) {
        super(threadId, node, sessionVisitor, listener);
        this.conferenceId = localId;
        this.controller = controller;
        this.dataOnly = dataOnly;

        AvcSettings config = AvcProperties.getInstance();
        uploadLimit = config.readInt("avc.manage.limit.speed.upload");
        int dynamicMode = config.readInt("avc.dynamic.control.mode");
        // No measuring in data-only sessions or dynamic mode 1; otherwise each collector gets a
        // reporter of type 2 (video) or 1 (audio), the only types MeasureReporter accepts.
        if (dataOnly || 1 == dynamicMode) {
            this.audioMeasure = null;
            this.videoMeasure = null;
        } else {
            this.videoMeasure = new AdaptiveMeasure(localId, false, false, config);
            this.videoMeasure.addListener(new MeasureReporter(2));
            this.audioMeasure = new AdaptiveMeasure(localId, false, true, config);
            this.audioMeasure.addListener(new MeasureReporter(1));
        }
        AvcLog.logMessageDirect(3, "( " + getNode().getActiveThreadID()
                + " ) created. Dynamic mode=" + dynamicMode);
    }

    /**
     * The peer is stored even when no report can be sent; the report carries type 3, the local id,
     * the peer id and uploadLimit as a Rate.
     */
    protected void setPeer(ProtocolRequest p) {
        this.peer = p;
        BroadcastNode ch = getNode();
        if (uploadLimit > -1) {
            if (null != ch && null != p) {
                AvcMessageUtil.broadcast(ch, new StatsReport(3,
                        conferenceId, p.getId(), new Rate(uploadLimit)));
            } else {
                AvcLog.logMessage(3,
                        "Trying to broadcast data without connection to conference");
            }
        }
    }

    protected ProtocolRequest getPeer() {
        return this.peer;
    }

    protected NodeEvent getCurrentEvent() {
        return currentEvent;
    }

    protected void setCurrentEvent(NodeEvent event) {
        this.currentEvent = event;
    }

    /**
     * Every status reaches the controller except RINGING in a data-only session.
     */
    @Override
    protected void setStatus(final int s) {
        super.setStatus(s);
        if (null != controller && (RINGING != s || !dataOnly))
            controller.setCallState(s);
    }

    protected void addStream(MediaPlayerWrapper stream) {
        synchronized (streams) {
            streams.add(stream);
        }
    }

    /**
     * Removes streams matching node
     */
    protected void removeStreams(int participantId) {
        Vector remove = new Vector(2);
        synchronized (streams) {
            for (Iterator iter = streams.iterator(); iter.hasNext();) {
                MediaPlayerWrapper stream = (MediaPlayerWrapper) iter.next();
                if (stream.getParticipantId() == participantId) {
                    // The participant id will act as an identifier
                    remove.add(stream);
                }
            }
            for (Iterator iter = remove.iterator(); iter.hasNext();) {
                MediaPlayerWrapper stream = (MediaPlayerWrapper) iter.next();
                stream.stop();
                stream.close();
                streams.remove(stream);
            }
        }
    }

    /**
     * Find the stream in the streams list and update its participant id and status with the received stream
     * source.
     */
    protected void onStreamReceived(int participantId, ReceiveStream stream) {
        final DataSource source = stream.getDataSource();
        synchronized (streams) {
            MediaPlayerWrapper currentStream;

            if (source != null) {
                for (int i = 0; i < streams.size(); i++) {
                    currentStream = (MediaPlayerWrapper) streams.get(i);
                    if (currentStream.getDataSource() == source) {
                        AvcLog.logMessageDirect(3, "( " + participantId + " : "
                                + ((currentStream.hasNoVisual()) ? "audio" : "video") + " ) "
                                + "identified");

                        currentStream.setParticipantId(participantId);

                        controller.handleEvent(currentStream);

                        return;
                    }
                }
            }

            // Reached when the source is null or no wrapper shares it; bindPendingStream later
            // resolves the entry by the same ReceiveStream key.
            AvcLog.logMessageDirect(3, "( " + participantId
                    + " ) media datasource not found, added to pending: " + stream);
            pendingStreams.put(stream, new Integer(participantId));
        }
    }

    /**
     * Binds pending stream with player
     */
    protected void bindPendingStream(ReceiveStream stream, MediaPlayerWrapper player) {
        // Silently does nothing for a null stream, a null player or a player without a data
        // source.
        if (null == stream || null == player || null == player.getDataSource())
            return;

        synchronized (streams) {
            if (pendingStreams.size() > 0) {
                // Removing the entry means each pending stream binds to a player at most once.
                Integer participantId = (Integer) pendingStreams.remove(stream);
                if (participantId != null) {
                    player.setParticipantId(participantId.intValue());

                    controller.handleEvent(player);
                    AvcLog.logMessageDirect(3, "( " + participantId.intValue() + " : "
                            + ((player.hasNoVisual()) ? "audio" : "video") + " ) "
                            + "identified from pending");
                }
            }
        }
    }

    /**
     * Marks conference as ringing
     */
    protected boolean markRinging() {
        synchronized (this) {
            if (getStatus() != 0)
                return false;

            setStatus(RINGING);
            return true;
        }
    }

    /**
     * Audio handler takes the session ids mapped to stream ids 7 and 6, video those for 5 and 4;
     * any Throwable is printed, not rethrown.
     */
    private void startPlayers() {
        try {
            // Status 2 is set before the handlers are built, so it holds even if handler creation
            // fails.
            setStatus(2);

            if (null != videoMeasure) {
                videoMeasure.resume();
            }
            if (null != audioMeasure) {
                audioMeasure.resume();
            }

            AvcLog.logMessageDirect(3, "( " + getNode().getActiveThreadID()
                    + " ) " + "UDP Sessions all report ready");

            final String suffix = "." + getNode().getActiveThreadID();

            players[0] = new ReceiveStreamHandler(getTracker(), "audio" + suffix, getSessions()
                    .getSessionIdByStreamId(7), getSessions()
                    .getSessionIdByStreamId(6), this);
            players[0].createSessions(sessionVisitor.getUdpManager(), true);

            if (VideoNode.getConferenceMode() == 2) {
                players[1] = new ReceiveStreamHandler(getTracker(), "video" + suffix,
                        getSessions().getSessionIdByStreamId(5),
                        getSessions().getSessionIdByStreamId(4), this);
                players[1].createSessions(sessionVisitor.getUdpManager(), false);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Example: three sessions registered with notify, two identified; onReady sets expectedCount
     * to 3 and waits, and the third identification starts players from registerSession.
     */
    protected void onReady() {
        synchronized (this) {
            expectedCount = totalCount;
            if (expectedCount == identifiedCount) {
                startPlayers();
            }
        }
    }

    /**
     * Collect all pending session pairs and if a session record contains all identified streams
     * start players.
     * 
     * @param sessionId UDP session id
     * @param streamId stream id
     * @param notify whether the session counts towards the expected total
     */
    protected void registerSession(final int sessionId, final int streamId, final boolean notify) {
        synchronized (this) {
            if (notify) {
                totalCount++;
            }
            if (null == getSessions().findBySessionId(sessionId)) {
                final int[] sessionPair = new int[2];
                sessionPair[0] = sessionId; // UDP session ID
                sessionPair[1] = streamId; // stream id

                pendingSessionPairs.add(sessionPair);
            } else {
                getSessions().setStreamId(sessionId, streamId);
                identifiedCount++;

                AvcLog.logMessageDirect(3, "( "
                        + getNode().getActiveThreadID() + " ) " + "UDP Session " + sessionId
                        + " identified as use: " + streamId);

                if (expectedCount == identifiedCount) {
                    startPlayers();
                }
            }
        }
    }

    /**
     * Adds the session first so the pending pairs replayed below take registerSession's identified
     * branch instead of being queued again.
     */
    protected void onSessionRegistered(int sessionId) {
        synchronized (this) {
            getSessions().addSession(sessionId);
            AvcLog.logMessageDirect(3, "( " + getNode().getActiveThreadID()
                    + " ) " + "UDP Session " + sessionId + " registered");

            for (int i = 0; i < pendingSessionPairs.size(); i++) {
                final int[] idpair = (int[]) pendingSessionPairs.get(i);
                if (idpair[0] == sessionId) {
                    // The pair is removed before the replay, so registerSession's own checks
                    // cannot leave it queued.
                    pendingSessionPairs.remove(idpair);
                    registerSession(idpair[0], idpair[1], false);
                }
            }
        }
    }

    /**
     * Status 3 is set first because sessionClosed only asks the listener to close the node when
     * the status is not 3, so sessions closing during this teardown do not trigger that.
     */
    @Override
    protected void notifySessions() {
        setStatus(3);

        if (null != videoMeasure) {
            videoMeasure.reset();
        }
        if (null != audioMeasure) {
            audioMeasure.reset();
        }

        // False keeps the window reference, so the next call can reuse the same window.
        controller.resetWindow(false);

        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].disposeSessionManager();
                players[i] = null;
            }
        }
        synchronized (streams) {
            while (streams.size() > 0) {
                MediaPlayerWrapper stream = (MediaPlayerWrapper) streams.get(0);
                stream.stop();
                stream.close();
                streams.remove(stream);
            }
            pendingStreams.clear();
        }

        super.notifySessions();
        // Back to 0 last, which lets markRinging succeed for the next call.
        setStatus(0);
    }

    public void sessionCallback(int sessionId, int state) {
        // State 0 is ignored, 1 marks the session ready, and any other value asks the listener to
        // close the node.
        switch (state) {
        case 0:
            break;
        case 1:
            AvcLog.logMessageDirect(3, "( " + getNode().getActiveThreadID()
                    + " ) " + "UDP Session " + sessionId + " reports ready");
            getSessions().setReady(sessionId, true);
            break;
        default:
            listener.broadcastNodeClosing(getNode());
            break;
        }
    }

    /**
     * Every byte count goes to the audio collector, before any routing check.
     */
    public void onData(int index, byte[] buffer, int offset, int byteCount) {

        if (null != audioMeasure) {
            audioMeasure.addPoint(new MeasurePoint(byteCount));
        }

        // data from index stream id and route to the relative stream id.
        int sessionId = getSessions().getStreamIdBySessionId(index);
        // Only stream ids 0 to 3 are relayed, each to the session holding stream id plus 4; for
        // example data on stream id 1 goes to the session for stream id 5, and a lookup result of
        // 0 drops it.
        if (sessionId < 4 && sessionId >= 0) {
            sessionId += 4;

            int targetSessionId = getSessions().getSessionIdByStreamId(sessionId);
            if (targetSessionId != 0) {
                byte[] bytes = buffer;
                // A copy is made only when the bytes are a slice, so deliverData always gets an
                // array holding exactly byteCount bytes.
                if (offset != 0 || byteCount != buffer.length) {
                    bytes = new byte[byteCount];
                    System.arraycopy(buffer, offset, bytes, 0, byteCount);
                }
                deliverData(targetSessionId, bytes);
            }
        }
    }

    /**
     * Each packet's length goes to the video collector, then the packet is queued unchanged for
     * its own session.
     */
    public void parseUDPData(int sessionId, byte[] data) {

        if (null != videoMeasure) {
            videoMeasure.addPoint(new MeasurePoint(data.length));
        }

        deliverData(sessionId, data);
    }

    private void deliverData(final int sessionId, final byte[] data) {
        // Data for a session with no tracked stream is dropped.
        QueuedInputStream stream = getTracker().getStream(sessionId);
        if (null != stream) {
            stream.addData(data);
        }
    }

    public boolean acceptUser(boolean outgoing) {
        // Accepts only outgoing users.
        return outgoing;
    }

    public void sessionClosed(int sessionId) {
        AvcLog.logMessageDirect(3, "( " + getNode().getActiveThreadID() + " ) "
                + "UDP Session " + sessionId + " reports session closed");
        // Status 3 means notifySessions is already tearing down, so closures then are not
        // reported.
        if (getStatus() != 3) {
            listener.broadcastNodeClosing(getNode());
        }
    }

    @Override
    protected String statusName(int status) {
        if (status == RINGING) {
            return "Ringing [" + RINGING + "]";
        } else
            return super.statusName(status);
    }

    /**
     * Disconnects from peer
     */
    public void finish() {
        listener.broadcastNodeClosing(getNode());
    }

    /**
     * Stops/starts all streams
     */
    void applyToStreams(boolean pause) {
        synchronized (streams) {
            for (Iterator iter = streams.iterator(); iter.hasNext();) {
                MediaPlayerWrapper stream = (MediaPlayerWrapper) iter.next();
                if (pause) {
                    stream.stop();
                } else {
                    stream.start();
                }
            }
        }
    }

    /**
     * Updates audio streams entries
     */
    void updateEntries(ConferenceConfig state) {
        synchronized (streams) {
            for (Iterator iter = streams.iterator(); iter.hasNext();) {
                MediaPlayerWrapper stream = (MediaPlayerWrapper) iter.next();
                // Only audio streams of other participants are changed.
                if (stream.getParticipantId() != conferenceId && stream.hasNoVisual()) {
                    stream.setVolumeChecked(state.getEffectiveLevel(stream.getParticipantId()), false);
                }
            }
        }
    }

    /**
     * Adjust specified stream
     */
    int adjustStream(int participantId, int level) {
        // Returns setVolumeChecked's result for the first audio stream of that participant, or 0
        // for the local id or when none matches.
        if (participantId != conferenceId) {
            synchronized (streams) {
                for (Iterator iter = streams.iterator(); iter.hasNext();) {
                    MediaPlayerWrapper stream = (MediaPlayerWrapper) iter.next();
                    if (stream.getParticipantId() == participantId && stream.hasNoVisual()) {
                        return stream.setVolumeChecked(level, false);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * This inner class is used to report performing measure to peer
     * 
     */
    private class MeasureReporter implements AnalysisListener {

        private int measureType;

        /**
         * Zero means nothing has been reported yet.
         */
        private long lastReportTime = 0l;

        public MeasureReporter(final int type) {
            if (type != 1 && type != 2) {
                throw new IllegalArgumentException("Invalid measure type");
            }
            this.measureType = type;
        }

        // reports at most once per the minimum report interval of the stats
        public void onAnalysis(int superVisorId, MeasureStats state) {
            // The first call only stores the time; later calls send when the minimum interval has
            // passed, e.g. with a 2000 ms minimum, calls at 0, 1500 and 2100 ms store, skip and
            // send, and the send resets the clock.
            long now = System.currentTimeMillis();
            if (lastReportTime == 0l) {
                lastReportTime = now;
            } else if (now - lastReportTime < state.getReportTimeMin()) {
                return;

            } else {
                lastReportTime = now;
                BroadcastNode ch = getNode();
                if (null != ch && null != peer) {
                    AvcMessageUtil.broadcast(ch, new StatsReport(measureType, superVisorId, peer
                            .getId(), new Rate(state.getAnalysis())));
                } else {
                    AvcLog.logMessage(3,
                            "Trying to broadcast measure data without connection to conference");
                }
            }
        }
    }

} // class ConferenceSession
