/*
 * Debounces spell check requests on a daemon thread. requestCheck records the range and the time
 * of a pending request. run waits until one second passes with no new request, then starts a
 * SpellCheckRunner for that range unless a check is already running. The document's full pass
 * clears pending through clearPending, and shutdown ends the loop.
 */
package qnext.peernode.message;

public class SpellChecker extends Thread {
	//***********************************************************************************
	//Member Variables:
	//***********************************************************************************
	private static final long SPELL_DELAY_MS = 1 * 1000;
	private boolean pending = false;
	private long lastRequestTime = 0;
	private SpellCheckDocument document;
	private boolean stopRequested = false;
	private int startOffset = 0;
	private int endOffset = 0;
	protected boolean checking = false;

	//***********************************************************************************
	//Constructors:
	//***********************************************************************************
	public SpellChecker(InstantMessagePanel panel, SpellCheckDocument document) {
		super(MessageNode.threadGroup, "IM SpellCheck: " + panel.getPeerUID());
		setDaemon(true);
		this.document = document;
	}

	//***********************************************************************************
	//Other Methods:
	//***********************************************************************************
	protected boolean isPending() {
		return pending;
	}

	protected synchronized void clearPending() {
		pending = false;
		this.notifyAll();
	}

	protected synchronized void requestCheck(int startOffset, int endOffset) {
		// For example, a pending range of 10–20 followed by a request for 5–12 becomes 5–20.
		if (!pending) {
			this.startOffset = startOffset;
			this.endOffset = endOffset;
		}
		else {
			//---- widen the pending range to cover both requests
			this.startOffset = Math.min(this.startOffset, startOffset);
			this.endOffset = Math.max(this.endOffset, endOffset);
		}
		pending = true;
		lastRequestTime = System.currentTimeMillis();
		this.notifyAll();
	}

	protected synchronized void shutdown() {
		stopRequested = true;
		this.notifyAll();
	}

	public synchronized void run() {
		for(; !stopRequested ;) {
			// Waits with no time limit while idle, otherwise up to the delay. notifyAll from
			// requestCheck, clearPending or shutdown wakes it early.
			try { if (!pending) { this.wait(); } else { this.wait(SPELL_DELAY_MS); } } catch (Exception ignore) {}
			// Each new request resets lastRequestTime, so continuous typing keeps postponing the
			// check, and checking stops a second runner from overlapping the first.
			if (pending && !stopRequested && System.currentTimeMillis() - lastRequestTime >= SPELL_DELAY_MS && !checking) {
				checking = true;
				new SpellCheckRunner(document, this, startOffset, endOffset).start();
			}
		}
	}
}
