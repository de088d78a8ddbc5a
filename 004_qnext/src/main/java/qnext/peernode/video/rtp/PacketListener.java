package qnext.peernode.video.rtp;

/**
 * Receives a copy of every packet written to a UDP output stream.
 */
public interface PacketListener {
	/**
	 * The listener gets the caller's buffer with offset and length; only that range holds the
	 * packet.
	 */
	void onData(int streamType, byte[] bufer, int offset, int length);
}
