/*
 * Sets up RTP sending for each stream of a push-buffer data source. createStreams polls the
 * ConferenceSession every 100 ms until it reports nonzero control and data ids. It then gives
 * every stream its own RTPManager over an RtpConnector and starts a send stream tagged with the
 * session name. cancel() ends the polling early, and closeManagers() removes targets from, and
 * disposes, every manager created.
 */
package qnext.peernode.video;

import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.rtcp.SourceDescription;

import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.rtp.QueuedInputStream;
import qnext.peernode.video.rtp.RtpConnector;
import qnext.services.api.UDPAPI;

public final class RtpTransmitter {
	private RTPManager[] sessionManagers = null;
	private DataSource dataSource;
	private String sessionName;
	private boolean cancelled = false;
	
	public RtpTransmitter(DataSource dataSource, String sessionName) {
		this.dataSource = dataSource;
		this.sessionName = sessionName;
	}
	
	protected void cancel() {
		cancelled = true;
	}
	
	/**
	 * The array is nulled afterwards, so a second call only logs.
	 */
	protected synchronized void closeManagers() {
		AvcLog.logMessageDirect(10, "Closing RTPManager(s) (" + sessionName + ")...");
		if (sessionManagers != null) {
	        for (int i = 0; i < sessionManagers.length; i++) {
	        	if (sessionManagers[i] != null) {
	                sessionManagers[i].removeTargets("Session ended.");
	                sessionManagers[i].dispose();
	        	}
	        }
	        sessionManagers = null;
		}
        AvcLog.logMessageDirect(10, "Closed (" + sessionName + ")...");
	}
	
	/**
	 * Returns false on a null session, a source that is not push-buffer, cancellation before the
	 * ids arrive, or the first exception while building a stream.
	 */
	protected synchronized boolean createStreams(boolean audioMode, ConferenceSession session, UDPAPI udpApi) {
		if (session == null) {
			return false;
		}
		if (!(dataSource instanceof PushBufferDataSource)) {
			AvcLog.logMessage(10, "dataOutput does not implement PushBufferDataSource");
			return false;
		}
		PushBufferStream[] streams = ((PushBufferDataSource)dataSource).getStreams();
		sessionManagers = new RTPManager[streams.length];
		// Poll until the session has assigned both ids, or until cancelled
		while (!cancelled) {
			int controlId = session.lookupSessionId(audioMode ? 3 : 1);
			int dataId = session.lookupSessionId(audioMode ? 2 : 0);
			// A zero id means the session has not assigned that channel yet, so the loop waits and
			// asks again.
			if (controlId != 0 && dataId != 0) {
				SourceDescription[] desc = new SourceDescription[] {
						new SourceDescription(SourceDescription.SOURCE_DESC_CNAME, sessionName, 1, false),
						new SourceDescription(SourceDescription.SOURCE_DESC_TOOL, "Qnext RTP Transmitter", 1, false)};
				for (int i = 0; i < streams.length; i++) {
				    try {
				    	RtpConnector connector = new RtpConnector(udpApi, controlId, dataId, audioMode, session);
						StreamTable streamTable = session.getTracker();
						// Registers the connector's input queues in the session's tracker under
						// the control and data ids.
						streamTable.putStream(controlId, (QueuedInputStream)connector.getControlInputStream());
						streamTable.putStream(dataId, (QueuedInputStream)connector.getDataInputStream());
				    	sessionManagers[i] = RTPManager.newInstance();
				    	sessionManagers[i].initialize(connector);
				    	AvcLog.logMessageDirect(10,
				    			"dsID[" + dataId + "] csID[" + controlId + "] Created (" + sessionName + ")");
				    	SendStream sendStream = sessionManagers[i].createSendStream(dataSource, i);
				    	sendStream.setSourceDescription(desc);
				    	sendStream.start();
				    }catch (Exception e) {
				    	e.printStackTrace();
				    	return false;
				    }
				}
				AvcLog.logMessageDirect(10, "Initialized (" + sessionName + ")");
				return true;
			}
			try {
				// wait releases this object's monitor, so closeManagers can run while polling goes
				// on; the 100 ms timeout bounds how long a cancel() takes to be noticed.
				wait(100);
			}catch (InterruptedException eccezione) {
			}
		}
		return false;
	}
	
}
