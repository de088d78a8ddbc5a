package qnext.external.services.irc.core.dcc.session;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcCoreIds;
import qnext.external.services.irc.core.dcc.DccFileTransfer;

/**
 * A file sent or received over DCC.
 * <p>
 * Created with the nick of a user who offered a file (CTCP DCC SEND, see
 * IrcConnection.takeFileOffer) it receives that file into the given file; created with any other
 * nick, it sends the given file to that nick.
 * <p>
 * The sender listens and sends the file in blocks; the receiver connects, writes the blocks and
 * answers each with the position it has reached, as a 4-byte number. A get that starts inside the
 * file (DccFileTransfer.setStartPosition) first asks the sender with "DCC RESUME file port
 * position" and connects once the sender answers "DCC ACCEPT"; it then adds to the file from
 * there.
 */
public class DccFileSession extends DccSession {
	private static final int BLOCK = 4096;

	private final DccFileTransfer transfer;
	private final String offerName;
	private volatile String offerHost;
	private volatile int offerPort;
	private volatile ServerSocket server;
	private volatile Socket socket;
	private volatile boolean closed;
	private volatile boolean started;
	private volatile boolean awaitingAccept;

	public DccFileSession(IrcConnection context, String nick, File file) {
		super(context);
		DccOffer offer = context.takeFileOffer(nick);
		if (offer != null) {
			transfer = new DccFileTransfer(this, true, offer.nick, file, offer.size);
			offerName = offer.name;
			offerHost = offer.host;
			offerPort = offer.port;
		}
		else {
			Integer size = context.getSecurity().getFileSize(file);
			transfer = new DccFileTransfer(this, false, nick, file, size == null ? 0 : size.longValue());
			offerName = file.getName();
		}
	}

	public DccFileTransfer getTransfer() {
		return transfer;
	}

	/**
	 * The name the file is offered under.
	 */
	public String getName() {
		return offerName;
	}

	/**
	 * The port of the offer: the one listened on when sending, the sender's when receiving.
	 */
	public int getPort() {
		return offerPort;
	}

	/**
	 * Starts listening for the receiver of a send. Repeated calls do nothing more.
	 */
	public synchronized void prepare() {
		if (transfer.isReceiving() || server != null || closed) {
			return;
		}
		try {
			server = listen();
			if (getTimeout() > 0) {
				server.setSoTimeout(getTimeout());
			}
		}
		catch (IOException e) {
			report(IrcCoreIds.DCC_UNABLE_PASSIVE_MODE);
			stopped();
			return;
		}
		offerPort = server.getLocalPort();
		final ServerSocket listening = server;
		start("DCC send " + offerName, new Runnable() {
			public void run() {
				try {
					Socket accepted = listening.accept();
					closeQuietly(listening);
					send(accepted);
				}
				catch (SocketTimeoutException e) {
					closeQuietly(listening);
					report(IrcCoreIds.DCC_UNABLE_TO_SEND_TO);
					stopped();
				}
				catch (IOException e) {
					closeQuietly(listening);
					if (!closed) {
						report(IrcCoreIds.DCC_ERROR);
					}
					stopped();
				}
			}
		});
	}

	/**
	 * The address, port and size to put after the file name in the "DCC SEND" offer.
	 */
	public String getSendOffer() {
		prepare();
		String address = localAddress();
		if (address == null || server == null) {
			return "";
		}
		return address + ' ' + offerPort + ' ' + transfer.getSize();
	}

	/**
	 * The receiver asks to resume the send listening on that port from a position; true when this
	 * is that send and it has not started, in which case it will send from there.
	 */
	public boolean resume(int port, long position) {
		if (transfer.isReceiving() || started || server == null || port != offerPort) {
			return false;
		}
		transfer.setStartPosition(Integer.valueOf((int) Math.min(position, Integer.MAX_VALUE)));
		return true;
	}

	/**
	 * Receives the offered file from the sender at that address and port.
	 */
	public void requestFile(String host, String port) {
		if (!transfer.isReceiving()) {
			return;
		}
		offerHost = host;
		try {
			offerPort = Integer.parseInt(port.trim());
		}
		catch (NumberFormatException e) {
			report(IrcCoreIds.DCC_UNABLE_TO_OPEN_CONNECTION);
			stopped();
			return;
		}
		long position = transfer.getStartPosition();
		if (position > 0) {
			awaitingAccept = true;
			context.sendMessage(transfer.getNick(), "\u0001DCC RESUME " + quote(offerName) + ' ' + offerPort
					+ ' ' + position + '\u0001');
		}
		else {
			receive(0);
		}
	}

	/**
	 * The sender accepted the resume of the get from that port; true when this is that get.
	 */
	public boolean accepted(int port, long position) {
		if (!awaitingAccept || port != offerPort) {
			return false;
		}
		awaitingAccept = false;
		receive(Math.min(position, transfer.getStartPosition()));
		return true;
	}

	@Override
	public void close() {
		closed = true;
		closeQuietly(server);
		closeQuietly(socket);
	}

	private void receive(final long from) {
		start("DCC get " + offerName, new Runnable() {
			public void run() {
				Socket connected;
				try {
					connected = security().getSocket(decodeAddress(offerHost), Integer.valueOf(offerPort));
				}
				catch (IOException e) {
					report(IrcCoreIds.DCC_UNABLE_TO_OPEN_CONNECTION);
					stopped();
					return;
				}
				socket = connected;
				if (closed) {
					closeQuietly(connected);
					return;
				}
				OutputStream file = null;
				long position = from;
				long size = transfer.getSize();
				try {
					file = openForWriting(transfer.getFile(), from);
					InputStream in = connected.getInputStream();
					OutputStream acks = connected.getOutputStream();
					started = true;
					post(new Runnable() {
						public void run() {
							transfer.started();
						}
					});
					byte[] buffer = new byte[BLOCK];
					int read;
					while ((size <= 0 || position < size) && (read = in.read(buffer)) >= 0) {
						file.write(buffer, 0, read);
						position += read;
						acks.write(ack(position));
						acks.flush();
						progress(position);
					}
					file.close();
					file = null;
					closeQuietly(connected);
					if (size > 0 && position < size) {
						report(IrcCoreIds.DCC_STREAM_CLOSED);
						stopped();
					}
					else {
						finished();
					}
				}
				catch (IOException e) {
					closeQuietly(file);
					closeQuietly(connected);
					if (!closed) {
						report(IrcCoreIds.DCC_ERROR);
					}
					stopped();
				}
			}
		});
	}

	private void send(Socket accepted) {
		socket = accepted;
		started = true;
		InputStream file = null;
		try {
			long size = transfer.getSize();
			long position = transfer.getStartPosition();
			file = security().getFileInputStream(transfer.getFile());
			skipFully(file, position);
			OutputStream out = accepted.getOutputStream();
			DataInputStream acks = new DataInputStream(accepted.getInputStream());
			post(new Runnable() {
				public void run() {
					transfer.started();
				}
			});
			byte[] buffer = new byte[BLOCK];
			int read;
			while (position < size && (read = file.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
				out.flush();
				position += read;
				while (acks.available() >= 4) {
					acks.readInt();
				}
				progress(position);
			}
			file.close();
			file = null;
			// The receiver has it all once it acknowledges the end, or closes.
			accepted.setSoTimeout(30000);
			int last = (int) position;
			try {
				while (acks.readInt() != last) {
					// earlier acknowledgement
				}
			}
			catch (EOFException e) {
				// the receiver closed after the last block
			}
			closeQuietly(accepted);
			finished();
		}
		catch (IOException e) {
			closeQuietly(file);
			closeQuietly(accepted);
			if (!closed) {
				report(IrcCoreIds.DCC_ERROR);
			}
			stopped();
		}
	}

	/**
	 * Opens the file to write from a position: at 0 the file is written anew; further in, what
	 * the file holds before that position is kept.
	 */
	private OutputStream openForWriting(File target, long from) throws IOException {
		if (from <= 0) {
			return security().getFileOutputStream(target);
		}
		File kept = new File(target.getPath() + ".resume");
		FileInputStream in = security().getFileInputStream(target);
		FileOutputStream copy = security().getFileOutputStream(kept);
		try {
			copyBytes(in, copy, from);
		}
		finally {
			in.close();
			copy.close();
		}
		FileOutputStream out = security().getFileOutputStream(target);
		in = security().getFileInputStream(kept);
		try {
			copyBytes(in, out, from);
		}
		catch (IOException e) {
			out.close();
			throw e;
		}
		finally {
			in.close();
			kept.delete();
		}
		return out;
	}

	private static void copyBytes(InputStream in, OutputStream out, long count) throws IOException {
		byte[] buffer = new byte[BLOCK];
		long left = count;
		while (left > 0) {
			int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			if (read < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, read);
			left -= read;
		}
	}

	private static void skipFully(InputStream in, long count) throws IOException {
		long left = count;
		while (left > 0) {
			long skipped = in.skip(left);
			if (skipped <= 0) {
				throw new EOFException();
			}
			left -= skipped;
		}
	}

	/**
	 * The acknowledgement of a position: its low 32 bits, most significant byte first.
	 */
	private static byte[] ack(long position) {
		return new byte[] { (byte) (position >> 24), (byte) (position >> 16), (byte) (position >> 8),
				(byte) position };
	}

	/**
	 * A file name as DCC writes it: in quotes when it holds spaces.
	 */
	static String quote(String name) {
		return name.indexOf(' ') >= 0 ? '"' + name + '"' : name;
	}

	private void progress(final long position) {
		post(new Runnable() {
			public void run() {
				transfer.transmitted(position);
			}
		});
	}

	private void finished() {
		post(new Runnable() {
			public void run() {
				transfer.finished();
			}
		});
	}

	private void stopped() {
		post(new Runnable() {
			public void run() {
				transfer.stopped();
			}
		});
	}

	private void report(final int messageId) {
		post(new Runnable() {
			public void run() {
				context.getStatusSource().report(context.text(messageId, transfer.getNick(), offerName));
			}
		});
	}

	private static void start(String name, Runnable work) {
		Thread thread = new Thread(work, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void post(Runnable task) {
		IrcCommands.post(task);
	}
}
