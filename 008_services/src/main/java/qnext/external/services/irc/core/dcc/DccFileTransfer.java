/*
 * Tracks one DCC file transfer: the session that moves the bytes, the direction, nick, file, size,
 * resume position and a state. The session reports progress through started, transmitted, finished
 * and stopped, which update the state and tell the DCCFileListener instances. abort and leave
 * close the session on request. A transfer counts as over once its state is STATE_DONE or
 * STATE_STOPPED, which canCancel and stopped both check.
 */
package qnext.external.services.irc.core.dcc;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import qnext.external.services.irc.core.dcc.session.DccFileSession;

/**
 * One file sent to or received from a nick over DCC, and its course.
 * <p>
 * States: STATE_NEW, then the GUI's marks (1 an offered send, 3 an accepted get), then
 * STATE_RUNNING, and at the end STATE_DONE or STATE_STOPPED.
 */
public class DccFileTransfer {
	public static final int STATE_NEW = 0;
	public static final int STATE_RUNNING = 5;
	public static final int STATE_DONE = 6;
	public static final int STATE_STOPPED = 7;

	/**
	 * Shared by all transfers so each one gets a distinct id, counting from 1.
	 */
	private static final AtomicLong nextId = new AtomicLong(1);

	private final long id = nextId.getAndIncrement();
	private final DccFileSession session;
	private final boolean receiving;
	private final String nick;
	private volatile File file;
	private volatile long size;
	private volatile long startPosition;
	/**
	 * setState accepts any value, so the GUI's marks sit between STATE_NEW and STATE_RUNNING
	 * without being checked.
	 */
	private volatile int state = STATE_NEW;
	private volatile boolean fileExists;
	private final List<DCCFileListener> listeners = new CopyOnWriteArrayList<DCCFileListener>();

	public DccFileTransfer(DccFileSession session, boolean receiving, String nick, File file, long size) {
		this.session = session;
		this.receiving = receiving;
		this.nick = nick;
		this.file = file;
		this.size = size;
	}

	public long getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public DccFileSession getSession() {
		return session;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * The size of the file in bytes.
	 */
	public long getSize() {
		return size;
	}

	public boolean isReceiving() {
		return receiving;
	}

	public boolean isSending() {
		return !receiving;
	}

	public boolean isDone() {
		return state == STATE_DONE;
	}

	public boolean isStopped() {
		return state == STATE_STOPPED;
	}

	public boolean canCancel() {
		return state != STATE_DONE && state != STATE_STOPPED;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Gets a send ready: the session starts listening for the other side. Repeated calls do
	 * nothing more.
	 */
	public void prepare() {
		session.prepare();
	}

	/**
	 * Stops the transfer; listeners are told it failed.
	 */
	public void abort() {
		// Does nothing on a finished or stopped transfer; otherwise the session is closed before
		// listeners hear failed.
		if (canCancel()) {
			session.close();
			stopped();
		}
	}

	/**
	 * Ends the transfer and lets its connection forget it.
	 */
	public void leave() {
		if (canCancel()) {
			abort();
		}
		// Runs even for a finished transfer, so the connection drops it in every case.
		session.getContext().removeTransfer(session);
	}

	/**
	 * Where a get resumes: the transfer goes on from there, within what the file already holds
	 * (a position past the end of the file, or a file that is not there, starts at that end).
	 */
	public void setStartPosition(Integer position) {
		// Example: position 5000 with a 3000 byte file gives 3000; null or -10 gives 0; a missing
		// file gives 0.
		long wanted = position == null ? 0 : Math.max(0, position.longValue());
		long present = (file != null && file.isFile()) ? file.length() : 0;
		startPosition = Math.min(wanted, present);
	}

	public long getStartPosition() {
		return startPosition;
	}

	public void setFileExists(boolean exists) {
		fileExists = exists;
	}

	/**
	 * Whether the user must say what becomes of a file that is already there.
	 */
	public boolean needsOverwritePrompt() {
		// Needs both the flag set earlier and the file still on disk at the time of asking.
		return receiving && fileExists && file != null && file.exists();
	}

	public void addListener(DCCFileListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DCCFileListener listener) {
		listeners.remove(listener);
	}

	/* The course, as the session reports it. */

	public void setSize(long size) {
		this.size = size;
	}

	public void started() {
		// The state is set before listeners run, so they already see STATE_RUNNING.
		state = STATE_RUNNING;
		for (DCCFileListener l : listeners) {
			try {
				l.started(this);
			}
			catch (RuntimeException e) {
				report(e);
			}
		}
	}

	public void transmitted(long position) {
		// Listeners take an Integer, so a position of 3000000000 is passed as 2147483647.
		Integer value = Integer.valueOf((int) Math.min(position, Integer.MAX_VALUE));
		for (DCCFileListener l : listeners) {
			try {
				l.transmitted(value, this);
			}
			catch (RuntimeException e) {
				report(e);
			}
		}
	}

	public void finished() {
		// Unlike stopped, finished does not check the state and tells listeners on every call.
		state = STATE_DONE;
		for (DCCFileListener l : listeners) {
			try {
				l.finished(this);
			}
			catch (RuntimeException e) {
				report(e);
			}
		}
	}

	public void stopped() {
		// Repeated calls, or a call after finishing, return here, so listeners hear failed at most
		// once.
		if (state == STATE_DONE || state == STATE_STOPPED) {
			return;
		}
		state = STATE_STOPPED;
		for (DCCFileListener l : listeners) {
			try {
				l.failed(this);
			}
			catch (RuntimeException e) {
				report(e);
			}
		}
	}

	private static void report(RuntimeException e) {
		// Hands a listener's exception to the current thread's uncaught handler so the loop goes
		// on.
		Thread thread = Thread.currentThread();
		thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
	}
}
