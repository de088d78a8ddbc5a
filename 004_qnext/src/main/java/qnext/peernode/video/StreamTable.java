/*
 * Maps integer ids to QueuedInputStream queues in a Hashtable; RtpTransmitter fills it, and
 * unknown ids return null.
 */
package qnext.peernode.video;

import java.util.Hashtable;

import qnext.peernode.video.rtp.QueuedInputStream;

public class StreamTable {
	private Hashtable streams = new Hashtable();

	protected void putStream(int sendId, QueuedInputStream stream) {
		streams.put(new Integer(sendId), stream);
	}

	protected QueuedInputStream getStream(int id) {
		return (QueuedInputStream)streams.get(new Integer(id));
	}
}
