/*
 * Wraps one peer socket in a read side and a queued write side. readMessage tells frames from
 * plain lines by the first byte. The write methods build frames, encrypting through the peer's
 * outbox when asked and a session key exists, and pass every byte to a FaultTolerantOutputStream
 * whose output is throttled. After a socket swap, rebindStreams points both sides at the new
 * socket and wakes a writer waiting in the write state.
 */
package qnext.client.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The wire of a peer connection. Protocol messages travel in frames: a type byte (object, bytes
 * or text), an encryption flag, a four byte length and the payload. Plain text lines and raw bytes
 * pass unframed, so a web browser can talk HTTP on the same port: a read that does not start with
 * a frame type returns the text line up to its line feed. Writes are queued on a fault tolerant
 * writer, limited by the bandwidth throttle of the connection's kind.
 */
final class PeerProtocolHandler
{
	static final int FRAME_OBJECT = 0;
	static final int FRAME_BYTES = 1;
	static final int FRAME_TEXT = 2;
	/**
	 * Upper bound of a frame payload, 64 MiB; a larger or negative length read from the wire is
	 * rejected before any buffer is allocated.
	 */
	private static final int MAX_FRAME = 64 * 1024 * 1024;

	private SocketWrapper connection;
	private PeerThread peer;
	private DataInputStream in = null;
	private FaultTolerantOutputStream writer = null;
	private ThrottledWriterThread throttle;

	public PeerProtocolHandler(SocketWrapper connection, PeerThread peer) throws IOException
	{
		this.connection = connection;
		this.peer = peer;
		// The throttle is chosen once here; rebinding to a new socket does not reclassify the
		// connection.
		this.throttle = peer.getContext().getThrottle(classify());
		bindInput();
		writer = new FaultTolerantOutputStream(peer, new ThrottledOutput(connection.getSocket().getOutputStream()));
		writer.start();
	}

	/**
	 * Kind of connection for the bandwidth throttle: 3 proxied, 0 localhost, 1 local network,
	 * 2 internet.
	 */
	private int classify()
	{
		if (peer.isProxy()) return 3;
		Socket socket = connection.getSocket();
		if (socket != null && socket.getInetAddress() != null && socket.getInetAddress().isLoopbackAddress()) return 0;
		return peer.getContext().checkSubnet(connection.getHostAddress2()) == QNextServer.MODE_LOCAL ? 1 : 2;
	}

	private void bindInput() throws IOException
	{
		in = new DataInputStream(new BufferedInputStream(connection.getSocket().getInputStream()));
	}

	/**
	 * Rebinds the streams after the connection's socket was replaced; queued writes carry on over
	 * the new socket.
	 */
	public void rebindStreams()
	{
		try
		{
			bindInput();
			writer.setOutput(new ThrottledOutput(connection.getSocket().getOutputStream()));
			// Called last, so a writer woken in handleError retries on the output set just above.
			peer.getWriteState().socketReplaced();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public FaultTolerantOutputStream getOutputWriter()
	{
		return writer;
	}

	public void flushOutput()
	{
		try
		{
			writer.flushOutput(FaultTolerantOutputStream.DEFAULT_TIMEOUT);
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Reads the next message: an object, a byte array, or a text line. Returns null at the end of
	 * the stream. Only a timeout before the first byte is passed on (InterruptedIOException).
	 */
	public Object readMessage() throws IOException, ClassNotFoundException
	{
		// Read directly rather than through readByte, so a socket timeout here reaches the caller
		// even when the peer is not aborted.
		int type = in.read();
		if (type < 0) return null;
		Object message;
		// Plain text must therefore never begin with a byte 0, 1 or 2, or it is read as a frame
		// header.
		if (type == FRAME_OBJECT || type == FRAME_BYTES || type == FRAME_TEXT)
		{
			int flags = readByte();
			int length = readInt();
			if (length < 0 || length > MAX_FRAME) throw new IOException("Invalid frame length " + length);
			byte[] payload = new byte[length];
			readFully(payload, 0, length);
			// Bit 0 of the flags marks an encrypted payload; other bits are ignored.
			if ((flags & 1) != 0)
			{
				try
				{
					payload = peer.outbox.decryptToBytes(payload);
				}
				catch (Exception e)
				{
					throw new IOException("Unable to decrypt frame: " + e);
				}
			}
			if (type == FRAME_OBJECT)
			{
				PeerObjectInputStream objects = new PeerObjectInputStream(peer, new ByteArrayInputStream(payload));
				message = objects.readObject();
				objects.close();
			}
			else if (type == FRAME_TEXT) message = new String(payload, "UTF-8");
			else message = payload;
		}
		else message = readLine(type);
		// Marked only once a whole frame or line has been read.
		peer.getReadState().markReceived();
		return message;
	}

	private String readLine(int first) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = first;
		// readByte throws EOFException instead of returning -1, so a stream that ends mid-line
		// fails instead of yielding a partial line.
		while (c >= 0 && c != '\n')
		{
			line.write(c);
			c = readByte();
		}
		byte[] bytes = line.toByteArray();
		int length = bytes.length;
		// CRLF and bare LF endings give the same string, e.g. "GET / HTTP/1.1\r\n" yields "GET /
		// HTTP/1.1".
		if (length > 0 && bytes[length - 1] == '\r') length--;
		return new String(bytes, 0, length, "UTF-8");
	}

	/**
	 * Reads the given number of raw bytes.
	 */
	public byte[] readBytes(int count) throws IOException
	{
		byte[] data = new byte[count];
		readFully(data, 0, count);
		peer.getReadState().markReceived();
		return data;
	}

	private int readByte() throws IOException
	{
		while (true)
		{
			try
			{
				int c = in.read();
				if (c < 0) throw new EOFException();
				return c;
			}
			catch (InterruptedIOException e)
			{
				// Once a message has begun, a timeout is retried unless the peer is aborted, so a
				// slow sender does not break a frame in the middle.
				if (peer.isAborted()) throw e;
			}
		}
	}

	private int readInt() throws IOException
	{
		// Big-endian: bytes 00 00 01 2C give 300. Each readByte is 0..255, so only a first byte of
		// 128 or more makes the result negative.
		return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
	}

	private void readFully(byte[] data, int offset, int length) throws IOException
	{
		while (length > 0)
		{
			try
			{
				int count = in.read(data, offset, length);
				if (count < 0) throw new EOFException();
				offset += count;
				length -= count;
			}
			catch (InterruptedIOException e)
			{
				if (peer.isAborted()) throw e;
			}
		}
	}

	/**
	 * Sends an object in a frame. Given a socket instead, it relays everything that arrives on
	 * this connection to that socket until the stream ends (the proxy hand-over).
	 */
	public boolean writeObject(Object obj)
	{
		if (obj instanceof Socket) return relayTo((Socket)obj);
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			// Object frames are never encrypted here, whatever the session key.
			return writeFrame(FRAME_OBJECT, bytes.toByteArray(), false);
		}
		catch (Exception e)
		{
			if (peer.getContext().isDebugEnabled("connect"))
				System.out.println("{" + peer + "} Unable to send " + obj + ": " + e);
			return false;
		}
	}

	public boolean writeStream(ByteArrayOutputStream stream, boolean flush)
	{
		boolean sent = writeFrame(FRAME_BYTES, stream.toByteArray(), false);
		if (sent && flush) flushOutput();
		return sent;
	}

	/**
	 * Encrypted bytes go in a frame; unencrypted ones are written raw.
	 */
	public boolean writeBytes(byte[] buffer, int start, int length, boolean encrypt)
	{
		if (encrypt)
		{
			byte[] data = new byte[length];
			System.arraycopy(buffer, start, data, 0, length);
			// The range is copied into its own array because writeFrame works on a whole array.
			return writeFrame(FRAME_BYTES, data, true);
		}
		return writeRaw(buffer, start, length);
	}

	/**
	 * Encrypted text goes in a frame; unencrypted text is written raw, ended by a line break when
	 * terminate is set.
	 */
	public boolean writeLine(String str, boolean encrypt, boolean terminate)
	{
		try
		{
			if (encrypt) return writeFrame(FRAME_TEXT, str.getBytes("UTF-8"), true);
			byte[] data = (terminate ? str + "\r\n" : str).getBytes("UTF-8");
			return writeRaw(data, 0, data.length);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private boolean writeFrame(int type, byte[] payload, boolean encrypt)
	{
		try
		{
			// With no session key yet, the frame goes out plain with flag 0 and the receiver skips
			// decryption; asking for encryption is only a request.
			boolean encrypted = encrypt && peer.outbox.hasSessionKey();
			if (encrypted) payload = peer.outbox.encryptToBytes(payload);
			// Example: an unencrypted 2 byte payload gives 8 bytes: type, flag 0, length 00 00 00
			// 02, then the payload.
			byte[] frame = new byte[6 + payload.length];
			frame[0] = (byte)type;
			frame[1] = (byte)(encrypted ? 1 : 0);
			int length = payload.length;
			frame[2] = (byte)(length >>> 24);
			frame[3] = (byte)(length >>> 16);
			frame[4] = (byte)(length >>> 8);
			frame[5] = (byte)length;
			System.arraycopy(payload, 0, frame, 6, length);
			writer.writeQueued(frame, 0, frame.length);
			// True means the frame was queued, not that it reached the peer.
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private boolean writeRaw(byte[] data, int start, int length)
	{
		try
		{
			writer.writeQueued(data, start, length);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private boolean relayTo(Socket target)
	{
		try
		{
			OutputStream out = target.getOutputStream();
			byte[] buffer = new byte[8192];
			while (true)
			{
				int count;
				try
				{
					// Reads through the buffered input, so bytes already buffered but not yet
					// taken by readMessage are relayed first.
					count = in.read(buffer);
				}
				catch (InterruptedIOException e)
				{
					// A timeout is retried; only an aborted peer ends the relay, and that still
					// counts as success.
					if (peer.isAborted()) break;
					continue;
				}
				if (count < 0) break;
				// Relayed traffic is charged to this connection's throttle before it is written.
				throttle.consume(count);
				out.write(buffer, 0, count);
				out.flush();
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Stops the writer and closes the socket, unless init is set (the socket was handed on).
	 */
	public void close(boolean init) throws IOException
	{
		writer.shutdown();
		if (!init) connection.closeSocket();
	}

	/**
	 * The socket's output, slowed to the connection kind's bandwidth limit.
	 */
	private class ThrottledOutput extends OutputStream
	{
		private OutputStream out;

		ThrottledOutput(OutputStream out)
		{
			this.out = out;
		}

		public void write(int b) throws IOException
		{
			// Single bytes go through the array write, so each one is charged to the throttle too.
			write(new byte[] { (byte)b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			try
			{
				throttle.consume(len);
			}
			catch (InterruptedException e)
			{
				// An interrupted wait in the throttle reaches the writer as an
				// InterruptedIOException.
				throw new InterruptedIOException();
			}
			out.write(b, off, len);
		}

		public void flush() throws IOException
		{
			out.flush();
		}

		public void close() throws IOException
		{
			out.close();
		}
	}
}
