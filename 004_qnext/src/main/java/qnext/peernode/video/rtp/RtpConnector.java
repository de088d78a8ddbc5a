package qnext.peernode.video.rtp;

import javax.media.protocol.PushSourceStream;
import javax.media.rtp.OutputDataStream;
import javax.media.rtp.RTPConnector;

import qnext.services.api.UDPAPI;

/**
 * The connector between RTP and UDP for video packets delivery.
 */
public class RtpConnector implements RTPConnector {

	private boolean debugMode;
	/**
	 * UDP Transport for data delivery.
	 */
	private UDPAPI udp;
	/**
	 * UDP port for video packets delivery.
	 */
	private int dataPort;
	/**
	 * UDP port for RTCP packets.
	 */
	private int controlPort;
	/**
	 * An input stream for responsible for data delivery.
	 * It is acquired by getDataInputStream.
	 */
	private QueuedInputStream dataInputStream = null;
	
	/**
	 * An input stream for RTCP packets.
	 * It is acquired by getControlInputStream.
	 */
	private QueuedInputStream controlInputStream = null;

	/**
	 * An output stream for responsible for data delivery.
	 * It is acquired by getDataOutputStream.
	 */
	private UdpOutputStream dataOutputStream = null;
	
	/**
	 * An output stream for RTCP packets
	 */
	private UdpOutputStream controlOutputStream = null;
	
	private PacketListener listener;
	 
	/**
	 * Constructs the connector given the necessary information
	 * @param udp - UDP Transport for data delivery.
	 * @param controlPort - UDP port for RTCP packets.
     * @param dataPort	- UDP port for video packets delivery.
	 * @param debugMode - if video is debugged
     * @param listener - optional listener passed to the output streams
	 */
	public RtpConnector(UDPAPI udp, int controlPort, int dataPort, boolean debugMode, PacketListener listener) {
		this.udp = udp;
		this.dataPort = dataPort;
		this.controlPort = controlPort;
		this.debugMode = debugMode;
		this.listener = listener;
	}

	@Override
	public PushSourceStream getDataInputStream() {
		// Each stream is made lazily and then reused, so repeated getter calls return the same
		// object; the getters are not synchronized.
		if (dataInputStream == null) {
			dataInputStream = new QueuedInputStream(debugMode);
		}
        return dataInputStream;
	}
	
	@Override
	public PushSourceStream getControlInputStream() {
		if (controlInputStream == null) {
			controlInputStream = new QueuedInputStream(debugMode);
		}
        return controlInputStream;
	}

	@Override
	public OutputDataStream getDataOutputStream() {
		if (dataOutputStream == null) {
			// The data and control output streams share one transport and one listener and differ
			// only in port, which reaches the listener as its stream type.
			dataOutputStream = new UdpOutputStream(udp, dataPort, debugMode, listener);
		}
        return dataOutputStream;
	}
	
	@Override
	public OutputDataStream getControlOutputStream() {
		if (controlOutputStream == null) {
			controlOutputStream = new UdpOutputStream(udp, controlPort, debugMode, listener);
		}
        return controlOutputStream;
	}

	/**
	 * Close does nothing, so the streams and the transport stay as they are.
	 */
	@Override
	public void close() {
	}

	@Override
	public void setReceiveBufferSize(int size) {

	}

	@Override
	public int getReceiveBufferSize() {

		// Buffer sizes and bandwidth fractions are reported as -1, and the setters ignore their
		// values.
		return -1;
	}

	@Override
	public void setSendBufferSize(int size) {
	}

	@Override
	public int getSendBufferSize() {
		return -1;
	}

	@Override
	public double getRTCPBandwidthFraction() {

		return -1;
	}
	
	@Override
	public double getRTCPSenderBandwidthFraction() {

		return -1;
	}
	
}
