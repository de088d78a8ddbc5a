/*
 * Reports typing state to the controller. touch records activity and, if no IdleWatcher exists,
 * starts one. The watcher switches typing on and then sleeps until two seconds pass without
 * another touch, then switches typing off. endTyping can also be called directly; it cancels the
 * current watcher. The typing flag ensures setTypingState is called only when the state actually
 * changes.
 */
package qnext.peernode.message;

public class TypingTimer {
	//***********************************************************************************
	//Member Variables:
	//***********************************************************************************
	private static final int IDLE_TIMEOUT_MS = 2 * 1000;
	private IdleWatcher watcher = null;
	private long lastActivity = 0;
	private InstantMessagePanel controller = null;
	private boolean typing = false;

	//***********************************************************************************
	//Constructors:
	//***********************************************************************************
	public TypingTimer(InstantMessagePanel controller) {
		this.controller = controller;
	}

	//***********************************************************************************
	//Other Methods:
	//***********************************************************************************
	protected void touch() {
		synchronized(this) {
			lastActivity = System.currentTimeMillis();
			if (watcher == null) {
				watcher = new IdleWatcher();
				watcher.start();
			}
		}
	}

	private void clearWatcher() {
		synchronized(this) {
			watcher = null;
		}
	}

	private void beginTyping() {
		synchronized(this) {
			if (typing) return;
			typing = true;
		}

		// setTypingState is called after the lock is released.
		controller.setTypingState(true);
	}

	protected void endTyping() {
		IdleWatcher current;
		synchronized(this) {
			if (!typing) return;
			current = watcher;
			typing = false;
		}

		// Cancelling clears the watcher field, so the next touch starts a fresh watcher thread.
		if (current != null) current.cancel();

		controller.setTypingState(false);
	}

	//***********************************************************************************
	//Private class: IdleWatcher
	//***********************************************************************************
	private class IdleWatcher extends Thread {
		private boolean cancelled = false;

		private synchronized void cancel() {
			cancelled = true;
			clearWatcher();
		}

		public synchronized void run() {
			beginTyping();
			for(;;) {
				// For example, a last touch at t=1000 with now at t=2500 gives a delay of 500 ms.
				// A touch during the wait moves the deadline later, and the loop recomputes the
				// delay.
				long delay = (lastActivity + TypingTimer.IDLE_TIMEOUT_MS) - System.currentTimeMillis();
				if (delay <= 0) {
					// A cancelled watcher returns without reporting, since endTyping has already
					// sent false.
					if (!cancelled) endTyping();
					return;
				}
				try { this.wait(delay); } catch (InterruptedException ignore) {}
			}
		}
	}
}
