/*
 * Runs one file transfer with one peer over an encrypted BroadcastNode, as sender or receiver
 * depending on the FileEvent. start2 marks the event as connecting and asks the thread pool to
 * allocate a connection. connectCallback then sets the node and calls startTransfer. There the
 * sender opens its file, while the receiver authorizes the destination, checks for a partial copy,
 * sends a TransferWrapper and asks for either a resume checksum or a start offset. Data then moves
 * through handleData one packet at a time: the receiver acknowledges each data packet and the
 * sender answers with the next chunk. closeTransfer is the single cleanup point. It marks the
 * session aborted and hands control back to the manager on a new thread.
 */
package qnext.peernode.transfer;

import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import javax.swing.JFrame;

import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;
import qnext.services.api.SkinAPI;
import qnext.services.peernode.PeerNodeWrapper;
import qnext.services.threadpool.ThreadConnector;
import qnext.services.threadpool.ThreadListener;

public class FileTransferSession implements BroadcastNodeListener, ThreadListener {
	// Shared constants for send/receive handling
	private static final int STEP_IDLE = 0;
	private static final int STEP_READING = 1;
	private static final int STEP_DONE = 2;

	/**
	 * This is the starting payload size per data packet. After data packets, updateBufferSize
	 * replaces it with a value clamped between the two limits below.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8192;
	private static final int MIN_BUFFER_SIZE = 2048;
	private static final int MAX_BUFFER_SIZE = 32768;

	private static final int MS_PER_SECOND = 1000;

	/**
	 * The size of the send buffer.
	 */
	protected static final int SEND_BUFFER_SIZE = 24576;
	/**
	 * The size of the receive buffer.
	 */
	protected static final int RECEIVE_BUFFER_SIZE = 24576;

	// The peernode network node object
	private BroadcastNode node = null;
	// The current file event
	protected FileEvent fileEvent = null;
	// File has been aborted (nothing left to do)
	private boolean aborted = false;
	// The file transfer thread manager
	private TransferQueueThread manager = null;
	// The output file stream
	private BufferedOutputStream outputStream = null;
	// The input file stream
	private BufferedInputStream inputStream = null;
	// Length of the existing partial file (resume offset)
	private long checksumOfExisting = 0;
	// Bytes sent/received in current transfer
	private long bytesTransferred = 0;
	// Bytes written (may not equal bytesTransferred when resuming)
	private long bytesWritten = 0;
	// The node ID of the other party
	private int peerNodeId = 0;
	// The current packet size
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	// The current step (sending only)
	private int step = STEP_READING;
	// Indicates that we're resuming a file transfer
	private boolean resumable = false;
	// The destination file
	private File destFile = null;
	// The checksum of the local partial file (if resuming)
	private long remoteChecksum = 0;

	// Constructor
	public FileTransferSession(TransferQueueThread manager, int nodeID) {
		this.manager = manager;
		this.peerNodeId = nodeID;
	}

	// Decrypts the data in TransferData.
	protected static void decryptData(TransferData td, BroadcastNode node) {
		// Sanity checks
		if (node == null) {
			return;
		}
		// Decrypt the data
		try {
			// Decrypt the packet data
			if (td.data != null) {
				// td.data is replaced in place. If decryption throws, the exception is printed and
				// td.data keeps its previous bytes.
				td.data = node.decryptToBytes(td.data);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Sends the data in TransferData to the given broadcast node.
	private void sendData(TransferData td, BroadcastNode node) {
		// Sanity checks
		if (node == null) {
			return;
		}
		// Encrypt the data
		if (td.data != null) {
			// td.data is overwritten with its encrypted form, so a given TransferData must pass
			// through here only once. A packet whose data is null is broadcast without encryption.
			try {
				// Encrypt the packet data
				td.data = node.encryptToBytes(td.data);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Send the packet
		node.broadcast(td);
	}

	// Closes the node.
	protected void closeNode() {
		// Sanity check
		if (node != null) {
			// Close the node
			node.terminate();
		}
	}

	// Sets the network node for this transfer.
	protected void setNode(BroadcastNode node) {
		this.node = node;
		// Keep-alive pings are unwanted here
		if (node != null) {
			node.setPingEnabled(false);
		}
	}

	// Resets the transfer variables.
	private void closeTransfer(FileEvent nextEvent) {
		// Clear node
		node = null;
		// Detach this session from the event
		if (fileEvent != null) {
			// The node reference is dropped before anything else. A later broadcastNodeClosing for
			// the old node then fails its identity check and does nothing. The event's timer is
			// detached from this session next.
			fileEvent.setTimer((FileTransferSession) null);
		}
		// Close output stream
		if (outputStream != null) {
			try {
				// Release resource
				if (fileEvent != null) {
					// The receive path is released only when an output stream is open. This block
					// must run before fileEvent is cleared below, because it reads the path from
					// it.
					OpenPathRegistry.releasePath(fileEvent.getReceivePath());
				}
				// Close the stream
				outputStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Clear the output stream
			outputStream = null;
		}
		// Clear the file event
		fileEvent = null;
		// Close input stream
		if (inputStream != null) {
			try {
				// Close the stream
				inputStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Clear the input stream
			inputStream = null;
		}
		// Mark as aborted
		aborted = true;
		// Start another transfer
		(new FileEventCompletionThread(nextEvent)).start();
	}

	// Returns true if this file is no longer functional.
	protected boolean isAborted() {
		// Set only by closeTransfer and never reset, so a session is single-use. TransferQueue
		// polls this flag to drop waiting sessions and to free slots.
		return aborted;
	}

	// Cancels/halts the transfer and cleans up after a fatal error.
	protected void failTransfer(FileEvent nextEvent) {
		// Kill the network node
		if (node != null) {
			// The node is killed through the pool while the field is still set, because
			// closeTransfer clears it.
			manager.threadPool.kill(node);
		}
		// Passing null means nothing is requeued; the completion thread only wakes the manager.
		// The status is set afterwards on the parameter, because closeTransfer has already cleared
		// fileEvent.
		closeTransfer((FileEvent) null);
		// Mark the file as failed
		nextEvent.setStatus(10);
	}

	// Called when a remote node is closing.
	public void broadcastNodeClosing(BroadcastNode node) {
		// Sanity checks
		if (node != this.node) {
			// Callbacks from any node other than the current one are ignored, including a node
			// already cleared by closeTransfer.
			return;
		}
		// If the node is closing, the transfer is halted
		if (fileEvent != null) {
			synchronized (this) {
				// Status 14 is set, and the same event is passed as the next event. The completion
				// thread therefore hands it to manager.queueFirst instead of dropping it.
				fileEvent.setStatus(14);
				closeTransfer(fileEvent);
			}
		}
	}

	// Thread connector callback.
	public void connectCallback(ThreadConnector connector, boolean success) {
		// Connection successful?
		if ((success) && (connector.getNode() != null)) {
			// Set the node for this connection
			connector.getNode().addListener(this);
			// Set this instance as the user object
			connector.getNode().setUserObject(this);
			// Set the node
			setNode(connector.getNode());
			// Proceed with the data transfer
			if (manager.isQueued(fileEvent)) {
				// Proceed with the transfer
				startTransfer(fileEvent, connector.getNode());
			} else {
				// The manager no longer has this event queued, so the fresh connection is failed
				// with reason 3 and its node is killed.
				fileEvent.setReason(3);
				failTransfer(fileEvent);
			}
		} else {
			// Connection failed
			fileEvent.setReason(2);
			// On connection failure nothing is requeued, but closeTransfer still marks the session
			// aborted so its queue slot can be purged.
			fileEvent.setStatus(10);
			closeTransfer((FileEvent) null);
		}
	}

	// The peer the thread pool opens this session's connection to.
	public int getNodeId() {
		return peerNodeId;
	}

	// Starts the actual transfer and waits for the thread manager to send its connection callback.
	protected void start2(FileEvent fe) {
		// Synchronize the file event
		fileEvent = fe;
		// Mark as connecting
		fileEvent.setStatus(7);
		// Reserve space for the connection
		manager.threadPool.allocate(this);
	}

	// Asks the user whether to overwrite a file.
	private boolean askOverwrite() {
		// The dialog parent is the skin's frame 0, unless the host window is visible, in which
		// case the host frame is used.
		SkinAPI skin = manager.getHost().getPeerMenuAPI().skin;
		JFrame activeWindow = skin.getFrame(0);
		if (manager.getHost().isWindowVisible()) {
			activeWindow = manager.getHost().getFrame();
		}
		String[] options = new String[2];
		options[0] = skin.getSkin().findStringTableEntry("alert.overwrite");
		options[1] = skin.getSkin().findStringTableEntry("alert.cancel");
		// Display overwrite confirmation dialog
		manager.getHost().lock.waitForLock();
		// The host lock is held for the whole dialog and released in finally, even if the dialog
		// throws.
		try {
			int val = manager.getHost().getPeerMenuAPI().doAlertDialog(
				activeWindow,
				Skin.findImage("Common.Question"),
				"question",
				skin.getSkin().findStringTableEntry(
					"alert.the.file.already"
				),
				fileEvent.getFilename(),
				options,
				1
			);
			// Only option index 0, the overwrite entry, returns true; any other result returns
			// false.
			if (val == 0) {
				return true;
			}
		} finally {
			manager.getHost().lock.releaseLock();
		}
		return false;
	}

	// Prepares to overwrite pre-existing file (cleans out old data and delegate to user if necessary).
	private boolean prepareReceive() {
		// Close the current output stream
		try {
			// Reached only from handleData opcode 10 on a receiver whose resume checksum did not
			// match. At that point openReceiveFile has already opened outputStream on the partial
			// file. Close errors are ignored because the file is deleted next.
			outputStream.close();
		} catch (IOException ex) {
		}
		// Okay to overwrite?
		try {
			// The user is asked only when the policy is 0 and silent replace is off. Any other
			// combination overwrites without asking.
			if (
				// Policy says ask?
				(fileEvent.getReplacePolicy() == 0) &&
				// Not in silent replace mode
				(manager.getHost().isSilentReplace() == false)
			) {
				// Ask user for overwrite permission
				if (askOverwrite() == false) {
					// User aborted the file transfer
					OpenPathRegistry.releasePath(fileEvent.getReceivePath());
					// On refusal the path is released and the event handed to
					// queueSingle(fileEvent, false). The event is then failed with reason 3 and
					// status 10, and handleData calls failTransfer on the false return.
					manager.getHost().queueSingle(fileEvent, false);
					this.outputStream = null;
					// Fail the transfer
					fileEvent.setReason(3);
					fileEvent.setStatus(10);
					return false;
				}
			}
			// Delete the old file
			this.destFile.delete();
			// Reset the resume offset
			this.checksumOfExisting = 0;
			// Offsets go back to zero. The opcode 1 packet that handleData sends next therefore
			// asks the sender to start from byte 0.
			this.bytesWritten = 0;
			// Set default transfer offset
			this.fileEvent.setBytesExisting(0);
			// Output stream
			OpenPathRegistry.releasePath(fileEvent.getReceivePath());
			// The path is released and then reopened on the same destFile, which no longer exists
			// after the delete above.
			this.outputStream = OpenPathRegistry.openOutputStream(destFile);
			if (this.outputStream == null) {
				fileEvent.setReason(1);
				fileEvent.setStatus(10);
				return false;
			}
			fileEvent.setReceiveFileOpened(true);

			// Okay
			return true;

		} catch (Exception ex) {
			if (fileEvent != null) {
				// Set the remaining properties of the fileEvent object
				ex.printStackTrace();
				fileEvent.setReason(1);
				fileEvent.setStatus(10);
			}
		}
		// Failed
		return false;
	}

	// Verifies whether the file already exists.
	private long checkExistingFile(File f) {
		// Returns the resume offset. It is 0 when there is no file or the file was deleted for
		// overwrite, the existing length when resuming, and -1 when the transfer must stop because
		// the file is not writable, the event is no longer active, or the user declined.
		long result = 0;
		// Sanity check
		if (!f.exists()) {
			return result;
		}
		// Check for write access
		if (!f.canWrite()) {
			fileEvent.setReason(1);
			fileEvent.setStatus(10);
			return -1;
		}
		// Try to resume
		int choice = 0;
		// Any existing file no longer than the announced size is treated as a partial copy. A
		// 300-byte file for a 1000-byte transfer resumes at 300; a file of exactly 1000 bytes
		// resumes at 1000. destFile is set only here, and both prepareReceive and the checksum in
		// startTransfer rely on it; both are reached only when resumable.
		if (f.length() <= fileEvent.getSize()) {
			this.resumable = true;
			this.destFile = f;
			choice = 1;
		} else {
			// Okay to overwrite?
			if (fileEvent.getReplacePolicy() == 0) {
				// Ask user for overwrite permission
				if (askOverwrite()) {
					// Overwrite file
					choice = 0;
				} else {
					// User aborts the transfer
					choice = 2;
				}
			}
		}
		// Transfer no longer queued for processing?
		if (!fileEvent.isActive()) {
			// This check comes after any dialog, since the event may stop being active while the
			// user decides.
			return -1;
		}
		// Do what the user said
		switch (choice) {
			// Choice 0 is reached either by confirming overwrite or, with a nonzero replace
			// policy, without asking. The file is deleted and the offset stays 0.
			case 0:
				// Delete the current file
				f.delete();
				break;
			case 1:
				// Resume file get
				result = f.length();
				break;
			default:
			// default falls through to case 2. Only reason 3 is set here; the status is left
			// unchanged.
			case 2:
				// Transfer aborted
				fileEvent.setReason(3);
				return -1;
		}

		// Return result
		return result;
	}

	// Ensure that the parent directory of `path` exists, creating it if needed.
	private static File ensureParentDir(FileEvent fileEvent, String path) {
		File target = new File(path);
		File parent = target.getParentFile();
		// mkdirs runs only when the parent is missing. If it fails, reason 1 and status 10 are set
		// and null is returned.
		if (!parent.exists() && !parent.mkdirs()) {
			fileEvent.setReason(1);
			fileEvent.setStatus(10);
			return null;
		}
		return target;
	}

	// Resolve and authorize the local path for an incoming transfer.
	private File resolveReceivePath(FileEvent fileEvent, PeerNodeWrapper peerNode, boolean applyLimit) {
		// The destination must already be registered with FileMonitorRegistry. Otherwise the event
		// fails with reason 4 and status 10, and the warning dialog is queued only if the event is
		// still active.
		String destPath = manager.getHost().computeDestination(fileEvent, peerNode);
		if (FileMonitorRegistry.isDebug()) System.out.println("Testing file register for: " + destPath);
		if (!FileMonitorRegistry.isRegistered(destPath)) {
			if (FileMonitorRegistry.isDebug()) System.out.println("File: " + destPath + " has failed security check");
			if (fileEvent.isActive()) {
				Toolbox.invokeLater(
					new SecurityWarningTask(
						destPath,
						peerNode.getUID()
					)
				);
			}
			fileEvent.setReason(4);
			fileEvent.setStatus(10);
			return null;
		}
		// The monitor is read before the path is unregistered. The path is unregistered whether or
		// not the extended check passes.
		FileTransferAPI.FileTransferMonitor fileMonitor = FileMonitorRegistry.getMonitor(destPath);
		FileMonitorRegistry.unregisterFile(destPath);
		// A null monitor skips the extended check. A monitor that rejects confirmReceive fails the
		// event with reason 4.
		if ((fileMonitor != null) && (!fileMonitor.confirmReceive(fileEvent))) {
			if (FileMonitorRegistry.isDebug()) System.out.println("File: " + destPath + " failed extended security check");
			fileEvent.setReason(4);
			fileEvent.setStatus(10);
			return null;
		}
		if (FileMonitorRegistry.isDebug()) System.out.println("File: " + destPath + " has passed security check");
		return ensureParentDir(fileEvent, destPath);
	}

	// Opens the receive file to begin the file transfer.
	private boolean openReceiveFile() {
		try {
			PeerNodeWrapper peerNode = manager.getHost().getPeerMenuAPI().getNode(peerNodeId);
			// An unknown peer ID returns false without setting a reason or status.
			if (peerNode == null) return false;
			File destFile = resolveReceivePath(this.fileEvent, peerNode, true);
			if (destFile == null) return false;
			// Holds the resume offset from checkExistingFile. A value of -1 means that call has
			// already recorded why the transfer stopped.
			this.checksumOfExisting = checkExistingFile(destFile);
			if (this.checksumOfExisting < 0) {
				return false;
			}
			this.outputStream = OpenPathRegistry.openOutputStream(destFile);
			if (this.outputStream == null) {
				fileEvent.setReason(1);
				fileEvent.setStatus(10);
				return false;
			}
			this.fileEvent.setReceiveFileOpened(true);
			return true;
		} catch (Exception ex) {
			if (fileEvent != null) {
				ex.printStackTrace();
				fileEvent.setReason(1);
				fileEvent.setStatus(10);
			}
		}
		return false;
	}

	// Opens the input file stream.
	private boolean openSendFile() {
		try {
			File f = new File(fileEvent.getSendPath());
			// Only a regular file can be sent; a missing path or a folder fails with reason 1.
			if (!f.isFile()) {
				fileEvent.setReason(1);
				fileEvent.setStatus(10);
				return false;
			}
			inputStream = new BufferedInputStream(new FileInputStream(f));
			return true;
		} catch (Exception ex) {
			if (fileEvent != null) {
				ex.printStackTrace();
				fileEvent.setReason(1);
				fileEvent.setStatus(10);
			}
		}
		return false;
	}

	// Reads and sends the next packet.
	private void sendChunk() throws IOException {
		// A fresh buffer is sized from bufferSize on every call, so a size changed by
		// updateBufferSize applies to the next read.
		byte[] data = new byte[bufferSize];
		// Attempt to read data from the input stream
		int result = inputStream.read(data);
		// End of stream means the file has been copied fully
		if (result < 0) {
			// Send end file packet
			sendData(new TransferData(4, 0L), node);
			// Finished the transfer
			fileEvent.setStatus(11);
			// closeTransfer clears fileEvent, so callers must check it before touching the event
			// again after this call.
			closeTransfer((FileEvent) null);
		} else {
			// Transfer in-progress
			this.step = STEP_DONE;
			// Create the file packet
			TransferData td = new TransferData(3, 0L);
			// Write the data we read
			td.data = new byte[result];
			// Only the bytes actually read are sent. With an 8192-byte buffer and 3000 bytes read,
			// the packet carries 3000 bytes.
			System.arraycopy(data, 0, td.data, 0, result);
			// Send the next packet
			sendData(td, node);
			// Add the size to the amount copied so far
			bytesTransferred += result;
		}
	}

	// Sends the pause flag packet.
	protected synchronized void sendPauseState() {
		// Sanity check
		if ((node == null) || (fileEvent == null)) {
			return;
		}

		// Create pause packet
		TransferData td = null;
		// Opcode 5 is sent when locally paused and 6 otherwise. The peer's handleData maps these
		// to setRemotePaused(true) and setRemotePaused(false).
		if (fileEvent.getLocalPause()) {
			// Paused
			td = new TransferData(5, 0L);
		} else {
			// Unpaused
			td = new TransferData(6, 0L);
		}
		// Send the packet
		sendData(td, node);
	}

	// Sends the remote pause flag packet.
	protected synchronized void sendPauseFlag(boolean flag) {
		// Sanity check
		if ((node == null) || (fileEvent == null)) {
			return;
		}

		// Create pause packet
		TransferData td = null;
		// In the peer's handleData, opcode 7 starts its event timer and opcode 8 stops it.
		if (flag) {
			// Paused
			td = new TransferData(7, 0L);
		} else {
			// Unpaused
			td = new TransferData(8, 0L);
		}
		// Send the packet
		sendData(td, node);
	}

	// Starts to send the next packet.
	protected synchronized void sendNext() {
		// This does something only for a sending session. step starts as STEP_READING, and
		// sendChunk switches it to STEP_DONE after the first data packet. From then on, each call
		// also resizes the buffer.
		if (fileEvent == null) {
			return;
		}
		// Sending this file?
		try {
			if (fileEvent.isSender()) {
				switch (step) {
					case STEP_READING:
						fileEvent.stopTimer();
						sendChunk();
						fileEvent.setBytesProcessed(bytesTransferred);
						break;
					case STEP_DONE:
						fileEvent.stopTimer();
						sendChunk();
						fileEvent.setBytesProcessed(bytesTransferred);
						// Update the buffer size
						updateBufferSize();
						break;
				}
			}
		} catch (Exception ex) {
			if (fileEvent != null) {
				// Set the remaining properties of the fileEvent object
				ex.printStackTrace();
				fileEvent.setReason(1);
				fileEvent.setStatus(10);
				// Fail the transfer
				failTransfer(fileEvent);
			}
		}
	}

	// Updates the buffer size for the next packet sent.
	private void updateBufferSize() {
		// Sanity check
		if (fileEvent == null) {
			return;
		}
		// Determine the next buffer size
		bufferSize = (int) (fileEvent.getBPS() * 1000L / MS_PER_SECOND);
		// Clamp between 2k and 32k
		bufferSize = Math.max(bufferSize, MIN_BUFFER_SIZE);
		// The rate is multiplied and then divided by 1000, so the packet size follows getBPS,
		// clamped. A rate of 50000 gives 32768, 1500 gives 2048, and 10000 stays 10000.
		bufferSize = Math.min(bufferSize, MAX_BUFFER_SIZE);
	}

	// Handles remote data packet received.
	public synchronized void handleData(TransferData td) {
		// Sanity check
		if (fileEvent == null) {
			// A null fileEvent means the session was closed, so late packets are dropped.
			return;
		}
		try {
			// What kind of packet is this?
			switch (td.opcode) {
				// Sender side, carrying the receiver's starting offset. skip may move fewer bytes
				// than requested, so bytesTransferred takes the actual count while bytesExisting
				// records the requested offset.
				case 1:
					// Skip to position
					bytesTransferred = inputStream.skip(td.fileIndex);
					// Keep track of the existing file transfer index
					fileEvent.setBytesExisting(td.fileIndex);
					// Update the timing
					fileEvent.setStartTime(System.currentTimeMillis());
					// The size copied so far
					fileEvent.setBytesProcessed(bytesTransferred);
					// Paused?
					if (!fileEvent.isPaused()) {
						// Not paused, send the next block
						sendChunk();
						// Update the size on-disk
						if (fileEvent != null) {
							// sendChunk may have reached end of file and closed the session,
							// leaving fileEvent null.
							fileEvent.setBytesProcessed(bytesTransferred);
						}
					} else {
						// Start the timer
						fileEvent.startTimer();
					}
					break;
				// Receiver side. The first data packet moves the event from status 13, set in
				// startTransfer, to 5. Packets arriving in any other state are neither written nor
				// acknowledged. Each written packet is acknowledged with opcode 2, and the sender
				// sends its next chunk only on that acknowledgement, so one data packet is in
				// flight at a time.
				case 3:

					// Set the state to receiving file
					if (fileEvent.getAbsoluteStatus() == 13) {
						fileEvent.setStatus(5);
					}
					// Are we receiving?
					if (fileEvent.getAbsoluteStatus() == 5) {
						// Write the data to the disk
						outputStream.write(td.data);
						// Update the bytes written
						bytesWritten += td.data.length;
						// Report the number of bytes written
						fileEvent.setBytesProcessed(bytesWritten);
						// Ask for the next packet
						sendData(new TransferData(2, 0L), node);
					}
					break;
				case 2:
					// Ready to receive more data
					if (!fileEvent.isPaused()) {
						// Not paused, send the next packet
						sendChunk();
						// Update the progress
						if (fileEvent != null) {
							fileEvent.setBytesProcessed(bytesTransferred);
							// Update the buffer size
							updateBufferSize();
						}
					} else {
						// Start the timer
						fileEvent.startTimer();
					}
					break;
				// Receiver side of the end packet. The node is released back to the pool here,
				// whereas failTransfer kills it.
				case 4:
					// Mark the transfer as complete
					fileEvent.setStatus(11);
					// Close the node
					node.removeListener(this);
					manager.threadPool.release(node);
					// Halt the transfer
					closeTransfer((FileEvent) null);
					break;
				case 5:
					// Remote is paused
					fileEvent.setRemotePaused(true);
					break;
				case 6:
					// Remote is not paused
					fileEvent.setRemotePaused(false);
					break;
				case 7:
					// Start timer
					fileEvent.startTimer();
					break;
				case 8:
					// Stop timer
					fileEvent.stopTimer();
					break;
				case 9:
					{
						// Sender side of a resume: checksum the same prefix of the file being sent
						File f = new File(fileEvent.getSendPath());
						// td.fileIndex is the receiver's partial-file length, so both sides
						// checksum the same prefix under the same 4 MiB cap.
						long cs = computeChecksum(f, td.fileIndex);
						// Send the checksum
						TransferData td2 = new TransferData(10, cs);
						sendData(td2, node);
					}
					break;
				case 10:
					// Receiver side of a resume: on mismatch the partial file is discarded and the transfer restarts
					if ((this.remoteChecksum == td.fileIndex) || (prepareReceive())) {
						this.fileEvent.setStartTime(System.currentTimeMillis());
						// Ask the sender to continue from the current offset
						sendData(new TransferData(1, this.bytesWritten), node);
					} else {
						// Release the node and clean up the failed transfer
						failTransfer(fileEvent);
					}
					break;
			}
		} catch (Exception ex) {
			if (fileEvent != null) {
				// Set the remaining properties of the fileEvent object
				ex.printStackTrace();
				fileEvent.setReason(1);
				fileEvent.setStatus(10);
				// Kill the transfer
				failTransfer(fileEvent);
			}
			return;
		}
	}

	// Compute a CRC32 checksum for a prefix of a local file.
	private long computeChecksum(File f, long max2Read) {
		// Read at most 4MB
		max2Read = Math.min(max2Read, 4194304);
		// Read the first so many bytes of the file, and compute a checksum over them
		try {
			// At most 4194304 bytes are hashed, using 1 MiB reads, and only max2Read bytes of the
			// last read count. With max2Read of 1500000 and full reads, 1048576 bytes and then
			// 451424 bytes are hashed. The loop ends when the remainder goes negative or the file
			// ends.
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(f));
			CRC32 crc32 = new CRC32();
			byte[] buffer = new byte[1048576];
			// Read data
			while (max2Read > 0) {
				// Read next section
				int result = is.read(buffer);
				if (result < 0) {
					break;
				}
				// Update checksum
				crc32.update(buffer, 0, (int) Math.min(result, max2Read));
				// Update bytes left
				max2Read -= result;
			}
			is.close();
			// The checksum
			return crc32.getValue();
		} catch (Throwable ex) {
			// Any failure returns 0, which is then compared like any other checksum.
			ex.printStackTrace();
		}
		return 0;
	}

	// Starts the file transfer.
	protected void startTransfer(FileEvent fe, BroadcastNode node) {
		// Set buffer sizes
		if (node != null) {
			// Socket buffers are set to 24576 bytes each way before setup, for both sending and
			// receiving sessions.
			node.setSendBufferSize(SEND_BUFFER_SIZE);
			node.setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
		}
		// Sanity check
		if (node != null) {
			// Synchronize the transfer
			synchronized (this) {
				// handleData synchronizes on this same object, so it cannot run on another thread
				// until setup ends. In particular, a reply to the opcode 9 request sent below
				// waits until remoteChecksum has been computed.
				this.fileEvent = fe;
				// Attach this session to the event
				fe.setTimer(this);
				// Notify the manager
				manager.finishEvent(fe, false);
				// Modify the status
				if (fe.isSender()) {
					// Set the status of the file
					fe.setStatus(4);
					// Open the file we're sending
					if (!openSendFile()) {
						// Inform the owner of the failure
						manager.getHost().cancelEvent(fe);
						// Halt the transfer
						failTransfer(fe);
					} else {
						// Send the pause state
						if (fe.getLocalPause()) {
							sendPauseState();
						}
					}
				} else {
					// Finish the setup
					try {
						// Name the node's thread
						if (node != null) {
							node.setName(
								Toolbox.replaceAll(
									manager.getHost().getPeerMenuAPI().skin.getSkin().findStringTableEntry("status.receive.file.thread"),
									"%1",
									fe.getFilename()
								)
							);
							// Status 13 marks the receiver as waiting for data; handleData
							// switches it to 5 on the first data packet.
							fe.setStatus(13);
						}
						if (!openReceiveFile()) {
							// Inform the owner of the failure
							manager.getHost().cancelEvent(fe);
							// Halt the transfer
							failTransfer(fe);
						} else {
							// Send the transfer wrapper
							TransferWrapper tw = new TransferWrapper(
								fe.getFilename(),
								fe.getDestinationPath(),
								fe.getSize(),
								5,
								false
							);
							// The wrapper is sent through TransferPacketCodec ahead of any
							// TransferData packet.
							TransferPacketCodec.sendWrapper(tw, node);
							// Updated the total transferred
							bytesWritten = this.checksumOfExisting;
							fe.setBytesExisting(this.checksumOfExisting);
							// Set the time that the transfer started
							fe.setStartTime(System.currentTimeMillis());
							// Send the pause state
							if (fe.getLocalPause()) {
								sendPauseState();
							}
							// Send the transfer packet
							if (resumable) {
								// Ask the sender for a checksum of the same prefix
								sendData(new TransferData(9, this.checksumOfExisting), node);
								// Compute the checksum of the local partial file
								remoteChecksum = computeChecksum(destFile, destFile.length());
							} else {
								// Begin the transfer...
								sendData(new TransferData(1, this.checksumOfExisting), node);
							}
						}
					} catch (Exception ex) {
						// An exception during receiver setup fails the event with the status set
						// by failTransfer, without setting a reason.
						if (fe != null) {
							// Halt the transfer
							failTransfer(fe);
						}
					}
				}
			}
		}
	}

	// Displays a security policy error to the user.
	private class SecurityWarningTask implements Runnable {
		private String destPath = "";
		private int userID = 0;

		public SecurityWarningTask(String path, int nodeID) {
			destPath = path;
			userID = nodeID;
		}

		/**
		 * Runs later through Toolbox.invokeLater. The message shows only the file name, not the
		 * full path, with %1 replaced by the peer ID and %2 by the name.
		 */
		public void run() {
			// Get the file object
			File f = new File(destPath);
			// Warn the user
			SkinAPI skin = manager.getHost().getPeerMenuAPI().skin;
			JFrame activeWindow = skin.getFrame(0);
			if (manager.getHost().isWindowVisible()) {
				activeWindow = manager.getHost().getFrame();
			}
			String[] options = new String[1];
			options[0] = skin.getSkin().findStringTableEntry("file.warn.Ok");
			String msg = skin.getSkin().findStringTableEntry("file.warn.Body");
			msg = Toolbox.replaceAll(msg, "%1", Integer.toString(userID));
			msg = Toolbox.replaceAll(msg, "%2", f.getName());
			// Display security warning dialog
			manager.getHost().lock.waitForLock();
			try {
				manager.getHost().getPeerMenuAPI().doAlertDialog(
					activeWindow,
					Skin.findImage("Common.Warning"),
					"notify",
					msg,
					skin.getSkin().findStringTableEntry("file.warn.Title"),
					options,
					0
				);
			} finally {
				manager.getHost().lock.releaseLock();
			}
		}
	}

	// Hands the next event back to the manager, or wakes it up.
	private class FileEventCompletionThread extends Thread {
		private FileEvent fileEvent;

		// Constructor
		public FileEventCompletionThread(FileEvent fileEvent) {
			this.fileEvent = fileEvent;
		}

		// Main thread function
		@Override
		public void run() {
			// Runs on its own thread, so the manager calls happen off the thread that called
			// closeTransfer, often one inside handleData or a node callback. A non-null event goes
			// to the front of the queue; null just wakes the manager.
			if (fileEvent != null) {
				// Start the next transfer
				manager.queueFirst(fileEvent);
			} else {
				manager.wakeUp();
			}
		}
	}
}
