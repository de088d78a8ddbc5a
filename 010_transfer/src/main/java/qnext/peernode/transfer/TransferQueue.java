/*
 * Keeps the list of transfer sessions and, when limited, makes sessions wait in arrival order for
 * a slot. Slots are counted in a static counter shared by every limited TransferQueue and compared
 * with TransferConfig.getMaxConcurrent(). A slot is taken in admit and given back only when
 * purgeFinished removes an aborted session. Waiting is done by polling: admit rechecks every
 * TIMEOUT_MS.
 */
package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransferQueue {
	// Polling interval for slot acquisition in milliseconds
	protected static final int TIMEOUT_MS = 200;

	// The list of active transfers
	private List transfers = Collections.synchronizedList(new ArrayList());
	// True to limit the file transfer concurrency level
	boolean limited;
	// The number of limited transfers currently admitted
	private static volatile int waitingCount = 0;
	// The sessions waiting for a slot
	private List waitQueue = new ArrayList();

	// Creates a new <code>TransferQueue</code> object.
	public TransferQueue(boolean limitTransfers) {
		this.limited = limitTransfers;
	}

	// Admits this session to the active transfer list if there's a slot available.
	protected boolean admit(FileTransferSession session) {
		// Should we limit the concurrency level?
		if (limited) {
			// Synchronize on this
			synchronized (this) {
				// Add the session to the wait queue
				waitQueue.add(session);
				// Loop until there's an opening
				while (true) {
					// Session aborted while waiting?
					if (session.isAborted()) {
						waitQueue.remove(session);
						// Failed to acquire file slot
						return false;
					}
					// Is there a free slot?
					if (waitingCount < TransferConfig.getMaxConcurrent()) {
						// Are we first?
						FileTransferSession first = (FileTransferSession) waitQueue.get(0);
						// Only the head of the wait queue may take a free slot. With a maximum of
						// 2 and two sessions admitted, a third waits until purgeFinished drops an
						// aborted one.
						if (session == first) {
							// Continue
							waitQueue.remove(0);
							break;
						}
					}
					// Wait for a basic timeout
					try {
						// wait releases this queue's monitor so other sessions can join. Nothing
						// here notifies, so each pass sleeps up to 200 ms.
						wait(TIMEOUT_MS);
					} catch (InterruptedException ex) {
					}
					// Remove any aborted transfers
					if (waitQueue.size() >= 3) {
						// Once three or more sessions are waiting, each pass purges aborted
						// transfers, which is how slots are freed while admit holds its lock.
						purgeFinished();
					}
				}
			}
		}
		// Add to file list
		synchronized (transfers) {
			// Count the admitted limited transfer
			if (limited) {
				// The counter is static, so increments and decrements lock the class rather than a
				// single queue.
				synchronized (TransferQueue.class) {
					waitingCount++;
				}
			}
			return transfers.add(session);
		}
	}

	// The number of active file transfers
	protected int activeCount() {
		return transfers.size();
	}

	// Halts the specified file transfer.
	protected void abortTransfer(FileEvent fileEvent) {
		// Try to find the transfer
		synchronized (transfers) {
			// Sessions are matched by identity on their event, and only the first match is failed.
			for (int i = 0; i < transfers.size(); i++) {
				// Get the transfer
				FileTransferSession fts = (FileTransferSession) transfers.get(i);
				// Is this the file to halt?
				if (fileEvent == fts.fileEvent) {
					// Stop the transfer
					fts.failTransfer(fileEvent);
					break;
				}
			}
		}
	}

	// True if there is more room in the file transfer list.
	protected boolean hasCapacity() {
		// The limit here is a fixed 3 active sessions, separate from the configured maximum used
		// by admit.
		return (transfers.size() < 3);
	}

	// Removes all aborted sessions from the transfer session collection.
	protected void purgeFinished() {
		boolean removed;
		// Synchronize on the transfer list
		synchronized (transfers) {
			do {
				removed = false;
				// Try to remove as many aborted transfers as possible
				for (int i = 0; i < transfers.size(); i++) {
					// Try to remove aborted transfers
					FileTransferSession temp = (FileTransferSession) transfers.get(i);
					if (temp.isAborted()) {
						// A limited transfer ended
						if (limited) {
							synchronized (TransferQueue.class) {
								waitingCount--;
							}
						}
						// Remove the aborted transfer
						transfers.remove(temp);
						// Flag that something was removed
						removed = true;
						// The scan restarts after each removal because removing shifts later
						// indices. The outer loop ends when a full pass removes nothing.
						break;
					}
				}
			} while (removed);
		}
	}
}
