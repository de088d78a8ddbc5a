package qnext.external.services.file.client.logic.transferqueue;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.common.broadcast.transfer.TransferInfo;
import qnext.external.services.common.broadcast.transfer.TransferMonitor;
import qnext.external.services.file.client.TransferSpec;
import qnext.external.services.file.client.logic.AutoResumeTransfer;
import qnext.external.services.file.client.logic.IdQueue;
import qnext.external.services.file.client.logic.KFSTransferPairData;
import qnext.external.services.file.client.logic.RetryTransfer;
import qnext.external.services.file.client.logic.TagCallback;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.client.logic.TransferController;
import qnext.external.services.file.client.logic.TransferListener;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.common.TokenGenerator;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSStatusFlagMessage;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KFSMessageFactory;
import qnext.external.services.file.common.data.message.KFSReferenceStatusMessage;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.message.KFSTransferMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.tableview.RowSelectionData;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.transfer.TransferFilter;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.ClientAPI;

/**
 * Manages the queue of file uploads and downloads and reports
 * the changes of their status to the GUI.
 */
public final class KFSTransferQueue implements TransferMonitor.TransferListener, TransferFilter,
		TransferManager, TagCallback, Resettable {

	/**
	 * The maximum number of items that can be use the bandwidth in
     * the file transfer module at the same time. 
	 */
	public static final int MAX_CONCURRENT = 3;

	/* Objects that control the queue. */
	private TransferPairManager pairManager;
	private Hashtable/*<Long, FileTransfer>*/ pendingTransfers;

	private volatile boolean closed;

	// Other parts of the application.
	private FileTransferService callback;
	private TransferCodes guiSender;
	private FileCacheManager fileManager;
	private TransferController pairSink;
	private PermissionManager permissions;
	private int sessionId;
	
	/**
	 * Object that synchronizes access to the gui.
	 */
	private final Object guiLock = new Object();
	
	/** Indicates that transfers can be active. */
	private static final int STATE_ACTIVE = 0;

	private static final int STATE_STOPPED = 1;
	
	private static final int NO_INDEX = -1;
	
	/**
	 * Indicates the state of the queue. It can have the values
	 * <code>STATE_ACTIVE</code> or <code>STATE_STOPPED</code>.
	 * <code>STATE_ACTIVE</code> means the transfers can start.
	 */
	private int state = STATE_ACTIVE;
	
	/**
	 * Indicates if all the transfers in the queue are paused.
	 * While the flag is set, new transfers are added paused
	 * and no next transfer is started.
	 */
	private boolean allPaused = false;

	/**
	 * Taken while an upload response is handled.
	 */
	private final Object netLock = new Object();
	
	/* Constructor of the class */
	public KFSTransferQueue(int sessionId,
			ClientAPI pfs, TransferController pairSink,
			FileTransferService callback, TransferCodes guiSender,
			PermissionManager permissions) {
		this.sessionId = sessionId;
		this.callback = callback;
		this.guiSender = guiSender;
		this.permissions = permissions;
		this.closed = false;
		this.pairSink = pairSink;
		this.fileManager = new FileCacheManager();
		this.fileManager.initialize(pfs);
		this.fileManager.addListener(this);
		this.pairManager = new TransferPairManager(pairSink, permissions, fileManager, sessionId);
		this.pendingTransfers = new Hashtable();
	}
	
	/**
	 * Exports transfers pair information in order to
	 * save them in a state file before exit the application.
	 * @return the list of transfers to save.
	 */
	public List exportQueue() {
		List result = this.pairManager.getTransferInfos(this.fileManager, this.sessionId);
		if (true == DebugFlags.queueDebug) {
			DebugLog.logTo(DebugFlags.queueLog, DebugLog.formatList("Queue Export: " + result.size(), result, 1));
		}
		return result;
	}

	/**
	 * Imports a list with transfer information and proposes to the GUI those transfer queue.
	 * @param resume object that implements the logic of the Auto Resume
	 * of the transfers.
	 * @param transfers the list to import
	 */
	public void importQueue(AutoResumeTransfer resume, List transfers) {
		if (true == DebugFlags.queueDebug) {
			DebugLog.logTo(DebugFlags.queueLog, DebugLog.formatList("Queue Import: " + transfers.size(), transfers, 1));
		}
		// Stops importing as soon as the queue is closed. Entries that lack local permission or
		// fail the remote access check are logged and skipped; exceptions from one entry do not
		// stop the others.
		for (int i = 0; i < transfers.size() && false == this.closed; i++) {
			try {
				KFSPersistentPairInfo info = (KFSPersistentPairInfo) transfers.get(i);
				ShareVirtualPath destination = (ShareVirtualPath) info.getDestTagFullName();
				LocalPath local;
				KFSOperation op;
				int action;
				if (true == info.isDownload()) {
					// A download's local side is the folder that holds the saved file, so its
					// parent is checked. An upload checks the source file itself.
					local = (LocalPath) info.getSrcTagFullName().getParent();
					op = KFSOperation.DOWNLOAD;
					action = 4;
				} else {
					local = (LocalPath) info.getSrcTagFullName();
					op = KFSOperation.UPLOAD;
					action = 2;
				}
				if (false == local.hasPermission(action)) {
					String message = "Import: Cannot perform ";
					message += (true == info.isDownload())? "download": "upload";
					message += " on local path: " + local;
					DebugLog.log(message, DebugLog.Level.ERROR, false);
				} else if (false == this.permissions.checkOperation(op, destination, null).isSucceed()) {
					DebugLog.log("Import: Cannot perform " + op
							+ " on remote path: " + destination, DebugLog.Level.ERROR, false);
				} else {
					resume.startTransfer(null, info);
				}
			} catch (Exception exc) {
				DebugLog.logException(exc, DebugLog.Level.ERROR);
			}
		}
	}

	/**
	 * Add a new download file to the transfer queue.
	 * 
	 * @param transferId transfer id for a paused transfer, or <code>null</code> value
	 * @param verificationFile file that contains information to compare file hash code by revisions
     * @param virtualSrcPath path of the resource to download on the server.
	 * @param virtualDestPath path where resource will be store in the local host.
	 * @param transferListener - listener for change transfer status events. Must be <code>null</code> if not ned to listen  
  	 * @return TRUE, when the transfer may be started, FALSE otherwise.
	 */
	public boolean downloadFile(Long transferId, PersistentFile verificationFile, KPath virtualSrcPath,
			KPath virtualDestPath, TransferListener transferListener) {

		if (true == this.closed) {
			return false;
		}
		
		if (null != DebugFlags.cacheDir) {
			FileCacheManager.logDebug("KFSTransferQueue:addFileDownload(): src = " + virtualSrcPath
					+ "; dest = " + virtualDestPath);
		}

		return addTransfer(transferId, verificationFile, virtualSrcPath, virtualDestPath, true, transferListener);
	}

	/**
	 * Add a new file to the transfer queue.
	 * 
	 * @param transferId transfer id for a paused transfer, or <code>null</code> value
	 * @param virtualSrcPath local path of the resource to upload on the client.
	 * @param virtualDestPath path on the server where the file will be store after the
     * transfering.
	 * @param transferListener - listener for change transfer status events. Must be <code>null</code> if not ned to listen  
  	 * @return TRUE, when the transfer may be started, FALSE otherwise.
	 */
	public boolean uploadFile(Long transferId, KPath virtualSrcPath,
			KPath virtualDestPath, TransferListener transferListener) {

		if (true == this.closed) {
			return false;
		}
		
		if (null != DebugFlags.cacheDir) {
			DebugLog.logTo(DebugFlags.cacheDir, "KFSTransferQueue:addFileUpload(): src = "
					+ virtualSrcPath + "; dest = " + virtualDestPath);
		}
		
		return addTransfer(transferId, null, virtualSrcPath, virtualDestPath, false, transferListener);
	}

	/**
	 * @param verificationFile file that contains information to compare file hash code by revisions. The field
	 * can be <code>null</code>, when it was transfered from the FSManager and no remouting is available
	 */
	private synchronized boolean addTransfer(Long transferId,
			PersistentFile verificationFile, KPath theSrc, KPath theDest,
			boolean isDownload, TransferListener transferListener) {

		if (true == this.closed) {
			/* Return an indicator that should make other application modules
			 * discard this object. */
			return false;
		}
		boolean result = true;
		boolean startNew = true;
		// The destination includes the source item name. For example, dest folder /a with source
		// x.txt gives /a/x.txt, which is the key for the transfer.
		KPath dest = new KPath(theDest, theSrc.getItemName()); // add the basename

		// First, see if this is a new entry, or a re-transfer of an old one.
		if (null == transferId) {

		    // Now, check if file already exists
			int existResult = this.prepareTransfer(theSrc, theDest, isDownload, transferListener);
			// prepareTransfer returns -1 when the destination is rejected (report failure), 1 when
			// a matching transfer is already queued (attach the listener, add nothing), and 0 for
			// a new one, after removing stale failed entries for the same paths.
			switch (existResult){
			case -1:
				result = false;
				startNew = false;
				break;
			case 0:
				this.resumeFailedTransfers(theSrc, dest, isDownload);
				break;
			case 1:
				startNew = false;
				break;
			default:
				break;
			}
			
			/** Creates a new transfer, if no exist. */
			if (startNew) {
				// The size shown in the GUI comes from the verification file for downloads and
				// from the local file for uploads. It stays 0 when neither is available.
				long fileLength = 0;
				if (isDownload) {
					if (null != verificationFile) {
						fileLength = verificationFile.length();
					}
				} else {
					if (this.fileManager.hasEntry(this.sessionId, theSrc)) {
						fileLength = this.fileManager.getEntry(this.sessionId, theSrc).toFile().length();
					} else {
						DebugLog.log("A local path is not found for a given virtual path, when start new transfer",
								DebugLog.Level.ERROR, false);
					}
				}
				// New transfers get a fresh token as id. The same id is later used as the packet
				// UID in server answers.
				transferId = new Long(TokenGenerator.generateToken());
				FileTransfer transfer = new FileTransfer(transferId, verificationFile,
						isDownload, theSrc, dest, transferListener);
				if (this.allPaused) {
					// Add it paused while all transfers are paused.
					transfer.setConflict(true);
				}
				if (true == DebugFlags.verboseDebug) {
					DebugLog.logTo(DebugFlags.cacheDir, "Adding : "
							+ transfer.getSrcPath() + "   Pause All: " + this.allPaused);
				}
				int id = this.pairManager.addTransfer(transferId, transfer);
				KFSGuiTransferInfo info = new KFSGuiTransferInfo();
				if (transfer.localTagExists(this.fileManager, this.sessionId)) {
					info.setInitData(transferId, transfer.getLocalPath(this.fileManager, this.sessionId).getFullName(),
							id, fileLength, isDownload);
					this.guiSender.convert(301, info);
				} else {
					DebugLog.log("Not exist virtual path on KFSTransferQueue::addTransferFile",
							DebugLog.Level.ERROR, false);
				}
			}
		} else {
			// Re-transfer. Obtain the previous transfer.
			this.guiSender.convert(39, null);
			// Removing the kept transfer means each retry copy can be re-queued only once. An
			// unknown id adds nothing but still runs processQueue.
			FileTransfer transfer = (FileTransfer) this.pendingTransfers.remove(transferId);
			if (null != transfer) {
				transfer = new FileTransfer(transferId, transfer, theSrc, dest);
				transfer.addListener(transferListener);
				int id = this.pairManager.addTransfer(transferId, transfer);
				KFSGuiTransferInfo info = new KFSGuiTransferInfo();
				if (transfer.localTagExists(this.fileManager, this.sessionId)) {
					info.setUpdateData(transferId, transfer.getLocalPath(this.fileManager, this.sessionId).getFullName(),
							0, 0, id, 0);
					this.guiSender.convert(21, info);
				} else {
					DebugLog.log("Not exist virtual path on KFSTransferQueue::addTransferFile",
							DebugLog.Level.ERROR, false);
				}
			}
		}

		/* Start work on the queue. */
		if (STATE_ACTIVE == this.state) {
			this.processQueue();
		}

		return result;
	}

	/**
	 * Cancels the given transfers.
	 * 
	 * @param ids the transfers to cancel. When <code>null</code>, the queue is
	 * closed and emptied.
	 */
	public synchronized void cancelItems(Long [] ids) {
		Long id;
		int count = 0;
		
		if (null != ids) {
			LinkedList/*<Long>*/ cancellList = new LinkedList/*<Long>*/();
			count = ids.length;
			/*
			 * Active transfers are cancelled after the others.
			 */
			for (int i = 0; i < count; i++) {
				id = ids[i];
				if (this.pairManager.isActive(id)) {
					cancellList.add(id);
				} else {
					this.cancelTransfer2(id, true, false);
				}
			}
			Iterator cancellIterator = cancellList.iterator();
			while (cancellIterator.hasNext()) {
				id = (Long) cancellIterator.next();
				this.cancelTransfer2(id, true, false);
			}
			
			if (true == this.allPaused) {
				// Pause-all is cleared once the queue is empty, so new transfers are not added
				// paused.
				if (0 >= this.pairManager.getPairCount()) {
					this.allPaused = false;
				}
			}
		} else {
			// With null ids, pause-all holds off new work while the queue is emptied, and the
			// queue is closed afterwards. reopen is needed to accept transfers again.
			this.allPaused = true;
			/* Empty the queue. */
			this.clearQueue();
			this.setClosed(true);
			this.allPaused = false;
		}
	}

	/**
	 * Pause the selected set of elements.
	 * 
	 * @param ids specifies the elements to be paused. To pause all queue items,
	 * set the ids parameter to <code>null</code>
	 */
	public void pauseItems(Long [] ids) {
		KFSGuiTransferInfo [] infos;
		
		if (null == ids) {
			// Pause the entire queue
			if (true == DebugFlags.verboseDebug) {
				DebugLog.logTo(DebugFlags.cacheDir, "Pausing All");
			}
			this.allPaused = true;
			LocalPath path;
			
			PathTransferMap.PathKeyIterator activeIterator = this.pairManager.getActiveIterator(); 
			while (activeIterator.hasNext()) {
				path = activeIterator.next();
				if (false == this.isFilePaused(path)) {
					this.pauseFile(path);
					if (true == DebugFlags.verboseDebug) {
						DebugLog.logTo(DebugFlags.cacheDir, "Pausing: " + path + "   succeeded: "
								+ this.isFilePaused(path));
					}
				}
			}
			// Gather the infos for sending them as a batch to the GUI
			infos = this.pairManager.getGuiTransferInfos(true, this.fileManager, this.sessionId, this.guiSender);			
			if (true == DebugFlags.verboseDebug) {
				DebugLog.logTo(DebugFlags.cacheDir, "End Pausing All");
			}
		} else {
			LinkedList infoList = new LinkedList();
			Long id;
			LocalPath path;
			FileTransfer transfer;
			KFSGuiTransferInfo info;
			for (int i = 0; i < ids.length; i++){
				info = null;
				id = ids[i];
				path = this.pairManager.getPath(id);
				// Reads the running state before setTransferActive changes it. The GUI is told
				// with code 55 only when the transfer was not already running.
				boolean wasActive = this.pairManager.isRunning(id);
				transfer = this.pairManager.setTransferActive(id, true);
				if (null != transfer) {
					info = new KFSGuiTransferInfo();
					info.setTransferData(transfer, this.fileManager, this.sessionId);
					if (false == wasActive) {
						this.guiSender.convert(55, info);
					}
				}
				if (null != path && false == this.isFilePaused(path)) {
					this.pauseFile(path);
				}
				if (null != transfer) {
					infoList.add(info);
				}
			}
			infos = new KFSGuiTransferInfo [infoList.size()];
			infoList.toArray(infos);
		}

		/* Batch update. */
		synchronized (this.guiLock) {
			this.guiSender.convert(22, infos);
		}
	}
	
	/**
	 * Resume the selected set of elements.
	 * 
	 * @param ids specifies the elements to be resumed. To resume all
	 * elements, set the ids parameter to <code>null</code>
	 */
	public void resumeItems(Long [] ids) {
		KFSGuiTransferInfo [] infos;
		
		if (null != ids) {
			LinkedList infoList = new LinkedList();
			Long id;
			LocalPath path;
			FileTransfer transfer;
			KFSGuiTransferInfo info;
			for (int i = 0; i < ids.length; i++){
				id = ids[i];
				FileTransfer transferInfo = this.pairManager.getPairInfo(id);
				if (null != transferInfo) {
					// Reads the running state before setTransferActive changes it. The GUI is told
					// with code 56 only when the transfer was running.
					boolean wasActive = this.pairManager.isRunning(id);
					path = this.pairManager.getPath(id);
					transfer = this.pairManager.setTransferActive(id, false);
					info = new KFSGuiTransferInfo();
					info.setTransferData(transfer, this.fileManager, this.sessionId);
					if (true == wasActive) {
						this.guiSender.convert(56, info);
					}
					// Only items that were not paused in the scheduler go into the batch update.
					// Paused ones are unpaused here and report through the scheduler.
					if (null != path && true == this.isFilePaused(path)) {
						this.resumeFile(path);
					} else {
						infoList.add(info);
					}
				}
			}
			infos = new KFSGuiTransferInfo [infoList.size()];
			infoList.toArray(infos);
		} else {
			this.allPaused = false;
			FileCacheManager.logDebug("KFSTransferQueue:resumeTransfer");
			LocalPath path;

			PathTransferMap.PathKeyIterator activeIterator = this.pairManager.getActiveIterator(); 
			while (activeIterator.hasNext()) {
				path = activeIterator.next();
				if (true == this.isFilePaused(path)) {
					this.resumeFile(path);
				}
			}
			/* Prepare a list of file updates */
			infos = this.pairManager.getGuiTransferInfos(false, this.fileManager, this.sessionId, this.guiSender);
		}
		
		/* Tell GUI to resume them */
		
		synchronized (this.guiLock) {
			this.guiSender.convert(22, infos);
		}
		// Calls processQueue MAX_CONCURRENT times because each call starts at most one transfer.
		// This refills up to three slots after a resume.
		for (int i = 0; i < KFSTransferQueue.MAX_CONCURRENT; i++) {
			if (STATE_ACTIVE == this.state) {
				this.processQueue();
			}
		}
	}
	
	/**
	 * Moves the selected rows up.
	 */
	public Object moveUp(RowSelectionData data) {
		Long [] ids = data.getIds();
		int newPosition = data.getPosition();
		boolean result = this.pairManager.moveUp(ids, newPosition);
		if (result) {
			this.guiSender.convert(330, data);
		}
		return result;
	}

	/**
	 * Moves the selected rows down.
	 */
	public Object moveDown(RowSelectionData data) {
		Long [] ids = data.getIds();
		int newPosition = data.getPosition();
		boolean result = this.pairManager.moveDown(ids, newPosition);
		if (result) {
			this.guiSender.convert(331, data);
		}
		return result;
	}
	
	/**
	 * Passes the selected elements to the priorities of the pair manager.
     * @param ids Selection of element (s).
	 */
	public void setPriorities(Long [] ids) {
		this.pairManager.setPriorities(ids);
	}

	/**
	 * Removes the path from the file cache.
	 * @param theSrc path to eliminate
	 */
	public void cancelFolder(KPath theSrc) {
		this.fileManager.removeFile(theSrc);
	}
	
	/**
	 * Determines whether or not current item has been paused.
	 * 
	 * @param id the transfer that is been consulted.
	 * 
	 * @return true if the item has been paused.
	 */
	public boolean isItemPaused(Long id) {
		boolean result = false;
		if (true == this.isItemActive(id)) {
			LocalPath path = this.pairManager.getPath(id);
			if (null != path) {
				result = this.isFilePaused(path);
			}
		} else {
			FileTransfer transfer = this.pairManager.getPairInfo(id);
			if (null != transfer) {
				result = transfer.isConflict();
			}
		}
		return result;
	}
	
	/**
	 * Determines whether or not current item is in the transfer queue.
	 *  
	 * @param id the transfer that is been consulted.
	 * 
	 * @return true, when the item is found in the queue
	 */
	public boolean isItemQueued(Long id) {
		FileTransfer transfer = this.pairManager.getPairInfo(id);
		return (null != transfer);
	}

	/**
	 * Determines whether or not current item is active in the transfer queue.
	 *  
	 * @param id the transfer that is been consulted.
	 */
	public boolean isItemActive(Long id) {
		return this.pairManager.isActive(id);
	}

	/**
	 * Determines whether or not the transfer is kept to be retried.
	 *  
	 * @param id the transfer that is been consulted.
	 */
	public boolean isItemPending(Long id) {
		return (this.pendingTransfers.get(id) != null);
	}
	
	/**
	 * Returns the pause-all flag, not whether any transfer is running. It is true after
	 * pauseItems(null) and false after resumeItems(null) or cancelItems(null).
	 */
	public boolean isAllPaused() {
		return this.allPaused;
	}
	
	public boolean isEmpty() {
		boolean result = false;
		if (KFSTransferQueue.STATE_ACTIVE == this.state) {
			result = (this.pairManager.isIdle() || this.pairManager.noneRunning());
		}
		return result;
	}
	
	public boolean isIdle() {
		boolean result = false;
		result = this.pairManager.isIdle();
		return result;
	}
	
	public void clearAll() {
		this.fileManager.flush();
		FileCacheManager.logDebug("###### KFSTransferQueue.onAllTransfersFinished():\n" + DebugLog.dumpState());
	}
	
	/**
	 * Returns a number of paused files.
	 * @return a number of paused files
	 */
	private int countActive() {
		int count = 0;
		LocalPath path;

		PathTransferMap.PathKeyIterator activeIterator = this.pairManager.getActiveIterator(); 
		while (activeIterator.hasNext()) {
			path = activeIterator.next();
			if (true == this.isFilePaused(path)) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Finishes the current file transfer and removes it from the queue.
	 * @param oldEntry the transfer to finish
	 * @param theResume if true, the next transfers are started afterwards
	 * @param code the final status of the transfer
	 */
	private synchronized void finishTransfer(FileTransfer oldEntry, boolean theResume,
            int code) {
		if (null == oldEntry) {
			return;
		}
		
		if (true == this.closed) {
			return;
		}
		
		// Code 11 comes from cancelTransfer2 with theResume true. That path skips the status
		// notice and does not keep the transfer in pendingTransfers for a retry.
		if (11 != code) {
			this.notifyTransferStatus(oldEntry, code);
			this.preprocessTransfer(oldEntry);
		}
		
		// Cleanup the packet in the callback.
		this.callback.cancelPacket(oldEntry.getTransferId());
		
		// Cleanup.
		if (oldEntry.isFailed()) {
			this.pairManager.finishTransfer(oldEntry.getTransferId(),
                    (LocalPath)null);
		} else {
			this.pairManager.finishTransferWithState(oldEntry.getTransferId(),
                    null, code);
		}
		if (oldEntry.isFailed()) {
			this.guiSender.convert(332, oldEntry.getTransferId());
			FileCacheManager.logDebug("onFileFinished() - removed " + oldEntry.getTransferId());
		} else {
			this.guiSender.convert(335, oldEntry.getTransferId());
		}

		if (true == this.isIdle()) {
			this.fileManager.flush ();
		}
		// A transfer marked failed is reported as a failure; any other transfer is finished. This
		// mirrors the GUI codes above: 332 for failed transfers, 335 otherwise.
		if (oldEntry.isFailed()) {
			oldEntry.reportFailure(this.fileManager, this.sessionId);
		} else {
			oldEntry.finish (this.fileManager, this.sessionId);
		}
		this.guiSender.convert(37, null);

		if (true == theResume && KFSTransferQueue.STATE_ACTIVE == this.state) {
			this.processQueue();
		}
	}
	
	private void preprocessTransfer(FileTransfer info) {
		if (true == info.localTagExists(this.fileManager, this.sessionId)) {
			LocalPath localPath = info.getLocalPath(this.fileManager, this.sessionId);
			boolean isDownload = info.isDownload();
			PersistentFile persFile = info.getRemoteFile();
			ShareVirtualPath serverPath = null;
			if (true == isDownload) {
				serverPath = persFile.getVirtualPath();
			} else {
				serverPath = ShareVirtualPath.create(info.getDestPath(), "%%");
			}
			FileTransfer newInfo = new FileTransfer(info, localPath, serverPath);
			// Keep the finished transfer so that it can be retried.
			this.pendingTransfers.put(newInfo.getTransferId(), newInfo);
		} else {
			DebugLog.log("Not exist virtual path on preprocess: "+ info, DebugLog.Level.ERROR, false);
		}
	}
	
	private void setTransferStatus(FileTransfer oldEntry, KMessageStatus errorStatus) {
		if (null != oldEntry && null != errorStatus) {
			oldEntry.notifyStatus(errorStatus);
		}
    }
	
    /**
     * Cancels a transfer of the queue.
     * 
     * @param id the transfer to cancel.
     * @param theResume If <code>true</code>, the transfer is removed from
     * the transfers kept for a retry and is marked as failed.
     * @param showMessages decides the final status, when <code>theResume</code>
     * is <code>false</code>.
     */
    private void cancelTransfer2(Long id, boolean theResume, boolean showMessages) {
    	final int STATUS_CANCELED = 10;
        FileTransfer entry = this.pairManager.getPairInfo(id);
		if (null == entry) {
			return;
		}
		// The completed state is read before the entry may be marked failed. It is used to accept
		// a file the scheduler no longer holds.
		boolean wasCompleted = entry.isCompleted();
		// With theResume true, the kept retry copy is dropped and the entry is marked failed, so
		// finishTransfer removes it from the pair manager.
		if (true == theResume) {
			this.pendingTransfers.remove(id);
			if (null != entry) {
				entry.markFailed();
			}
		}
		if (true == entry.localTagExists(this.fileManager, this.sessionId)) {
			FileCacheManager.logDebug("cancelTransfer() - removing " +
					entry.getLocalPath(fileManager, sessionId).getFullName());
		}
		boolean cleanupDone = true;
		if (true == entry.isStarted() && true == entry.localTagExists(this.fileManager, this.sessionId)) {
			LocalPath path = entry.getLocalPath(this.fileManager, this.sessionId);
			if (false == theResume) {
				KFSGuiTransferInfo info = new KFSGuiTransferInfo();
				info.setUpdateData(entry.getTransferId(), path.getFullName(), 
						0, 0, -101, 0);
				this.guiSender.convert(21, info);
			}
			cleanupDone = this.removeFile(path);
			if (false == cleanupDone && true == wasCompleted) {
				// If the transfer finished, then it is okay that we don't succeed
				// to remove the download from the scheduler.
				cleanupDone = true;
			}
		}
		// When the scheduler still held the file and cancelling it failed, the transfer is not
		// finished. With theResume true only the GUI row is removed (332).
		if (true == cleanupDone) {
			// Maps the flags to a final code: theResume gives 11 (no notice, no retry copy),
			// showMessages gives 10, and anything else gives -102.
			int resultCode = STATUS_CANCELED;
			if (true == theResume) {
				resultCode = 11;
			} else if ( true == showMessages) {
				resultCode = STATUS_CANCELED;
			} else {
				resultCode = -102;
			}
			this.finishTransfer(entry, true, resultCode);
		} else if (true == theResume) {
			this.guiSender.convert(332, id);
		}	
	}

	/**
	 * Completely empty the transfer queue. Empty also the pendingTransfers table.
	 * @return the ids of the transfers whose files were cancelled in the scheduler.
	 */
	private IdQueue clearQueue() {
		FileTransfer currentEntry;

		// Retry copies are dropped first, so nothing cleared here can be retried later.
		this.pendingTransfers.clear();
		IdQueue resultQueue = new IdQueue();
		// Finish all currently running transfers.
		LocalPath path;
		PathTransferMap.PathKeyIterator activeIterator = this.pairManager.getActiveIterator(); 
		while (activeIterator.hasNext()) {
			path = activeIterator.next();
			currentEntry = this.pairManager.findPairByPath(path);
			if (null != currentEntry) {
				currentEntry.markFailed();
				// A transfer whose file the scheduler still held is cancelled there and its id
				// returned. Otherwise it is finished here with -102 and without starting the next
				// transfer.
				if (true == this.removeFile(path)) {
					resultQueue.addItem(currentEntry.getTransferId());
				} else {
					this.finishTransfer(currentEntry, false, -102);
				}
			}
		}
		// The pair table and the file cache are emptied after all active entries are handled. The
		// cache is flushed first when the pair manager is idle.
		this.pairManager.clear();
		if (true == this.isIdle()) {
			this.fileManager.flush ();
		}
		this.fileManager.clear();
		return resultQueue;
	}
	
	/**
	 * Starts a new transfer to be processed of the queue.
	 * @return 1 when a transfer was started, 0 when no transfer can be started,
	 * -1 when the next transfer could not be started and another one may be tried.
	 */
	private int requestNextFile() {
		if (false == this.canProcessNext()) {
			return 0;
		}
		int result;
		FileTransfer transfer;
		try {
			transfer = this.pairManager.activateNextTransfer(this.fileManager, this.sessionId, MAX_CONCURRENT);
		} catch (IOException e) {
			return -1;
		}
		if (null == transfer) {
			return 0;
		}
		
		this.guiSender.convert(37, null);
		if (false == this.checkLocalFile(transfer)) {
			this.finishTransfer(transfer, false, 10);
			return -1;
		}
		KFSTransferData message;
		if (true == transfer.isDownload()) {
			LocalPath localPath = transfer.getLocalPath(this.fileManager, this.sessionId);
			File file = new File(localPath.toString());
			Long hashCode = null;
			long fileSize = 0;
			if (true == file.exists()) {
				fileSize = file.length(); 
				// The local file is hashed only when it is no longer than the expected transfer
				// size. The size and hash are sent with the request; a larger local file sends a
				// null hash with its length.
				if (transfer.getSize(this.fileManager, this.sessionId) >= fileSize) {
					try {
						hashCode = new Long(FileUtils2.computeChecksum(file, fileSize));
					} catch (IOException exc) {
						DebugLog.logMessage("FSS Cln: IOException trying to get the hash code of: " +
								localPath.toString() + " during download");
					}
				}
			}
			message = KFSMessageFactory.newTransferMessage(transfer.getTransferId(), transfer.getSrcPath(),
					transfer.getDestPath(), hashCode, fileSize, false);
			if (true == transfer.localTagExists(this.fileManager, this.sessionId)) {
				this.fileManager.removeItem(localPath);
			} else {
				DebugLog.log("Not exist virtual path on doRequestNextFile ", DebugLog.Level.ERROR, false);
			}
		} else {
			/* Upload resource on the server */
			LocalPath localPath = transfer.getLocalPath(this.fileManager, this.sessionId);
			long localSize = new File(localPath.toString()).length();
			message = KFSMessageFactory.newSizedPathMessage(transfer.getTransferId(),
					transfer.getDestPath(), localSize);
		}

		if (this.checkPermission(transfer)) {
			this.callback.sendStatus(message, this);
			result = 1;
		} else {
			this.finishTransfer(transfer, false, 10);
			result = -1;
		}
		return result;
	}
	
	/**
     * Launches new transfers until no further one can be started.
     */
    private synchronized void processQueue() {
    	if (true == this.closed) {
    		return;
    	}

    	if (false == this.allPaused) {
	    	// Loops while requestNextFile reports -1, which means that transfer was skipped and
	    	// another may be tried. It stops on 0 (nothing to start) or 1 (one request sent), so
	    	// each call starts at most one transfer.
	    	while (-1 == this.requestNextFile()) {
	    	};
    	}
    }
    
    /**
     * Signaled when the server answered an upload request.
     * 
     * @param p the status message from the server.
     */
	private void onUploadResponse(KFSStatusMessage p) {
		if (p instanceof KFSReferenceStatusMessage) {
			KFSReferenceStatusMessage message = (KFSReferenceStatusMessage) p;

			FileTransfer transfer = null;
			
			// Upload responses run on separate threads, so netLock keeps two responses from being
			// processed at the same time.
			synchronized (this.netLock) {
				Long packetUID = p.getPacketUID();
				transfer = this.pairManager.getPairInfo(packetUID);
				if (null != transfer) {
					if (true == DebugFlags.verboseDebug) {
						DebugLog.logTo(DebugFlags.cacheDir, "UploadResponse: " + transfer);
					}
					ResourceData resourceObj = (ResourceData) p.getResource();
					if (null != resourceObj) {
                        ShareVirtualPath remotePath = new ShareVirtualPath(p.getMessageStatus().getPath());
						transfer.setRemoteFile(new PersistentFile(remotePath, resourceObj));
					}
					boolean exists = (null != resourceObj);
					
					boolean revisionMatches = false;
					if (true == message.hasRevision()) {
						LocalPath localPath = transfer.getLocalPath(this.fileManager, this.sessionId);
						File file = new File(localPath.toString());
						long revFileSize = message.getPosition();
						long fileHash = message.getRevision();
						try {
							// The server's revision is a hash of the first getPosition() bytes.
							// The local file is hashed over the same length, and only an equal
							// hash allows the transfer to start without asking about overwrite.
							revisionMatches = FileUtils2.computeChecksum(file, revFileSize) == fileHash;
						} catch (IOException exc) {
							DebugLog.logMessage("FSS Srv: IOException trying to get the hash code of: " +
									localPath.toString() + " during upload");
						}
					}
					int startStatus = this.canStartTransfer(transfer, p.getMessageStatus(), exists, revisionMatches);
					// When the transfer may start and every queued pair is already running,
					// resumeItems(null) clears pause-all and unpauses every paused active file.
					if (startStatus == 1 && this.pairManager.allRunning()) {
                        this.resumeItems((Long[])null);
					}
					if (startStatus != 0) {
						if (true == transfer.localTagExists(this.fileManager, this.sessionId)) {
							LocalPath localPath = transfer.getLocalPath(this.fileManager, this.sessionId);
							if (true == DebugFlags.verboseDebug) {
								DebugLog.logTo(DebugFlags.cacheDir, "Starting: " + transfer.getSrcPath() + "   Pause All: " + this.allPaused
										+ "   Status: " + transfer.getState());
							}
							// Clears the conflict flag before the file is handed to the scheduler.
							// If pause-all is set, the flag is set again and the file is paused
							// right after it is queued, so it never runs while everything is
							// paused.
							transfer.setConflict(false);
							this.fileManager.transferItem(this.sessionId, localPath, transfer.getDestPath().getParent(),
									1);
							if (this.allPaused) {
								transfer.setConflict(true);
								this.pauseFile(localPath);
							}
							transfer.markStarted();
							if (true == transfer.localTagExists(this.fileManager, this.sessionId)) {
								KFSGuiTransferInfo guiPair = new KFSGuiTransferInfo();
								guiPair.setInitData(transfer.getTransferId(),
										transfer.getLocalPath(this.fileManager, this.sessionId).getFullName(),
										transfer.getState(), transfer.getSize(this.fileManager, this.sessionId),
										transfer.isDownload());
								this.guiSender.convert(340, guiPair);
							} else {
								DebugLog.log("Not exist virtual path on KFSTransferQueue::onUploadResponse ",
										DebugLog.Level.ERROR, false);
							}
						}
					} else {
						// A start status of 0 cancels the transfer. A failed server answer shows
						// code 10; a successful answer that was declined is closed with -102.
						this.cancelTransfer2(packetUID, false, !p.isSucceed());
					}
				}
			}
			return;
		}
	}

	/**
	 * Handles the server's answer to a download request.
	 * 
	 * @param p the status message reporting the
	 * initial status of the file transfer.
	 * @return false when the request was sent again with the overwrite flag.
	 */
	private boolean onDownloadResponse(KFSStatusMessage p) {
		Long packetUID = p.getPacketUID();
    	FileTransfer transfer = this.pairManager.getPairInfo(packetUID);
		
		if (null != transfer) {
			if (true == p.isSucceed() && p instanceof KFSStatusFlagMessage) {
				KFSStatusFlagMessage flagged = (KFSStatusFlagMessage) p;
				if (true == flagged.isCaseSensitive()) {
					// A successful flagged answer means the request has to be repeated. The old
					// packet is dropped and the request is sent again with the last argument true
					// and the transfer marked selected, so onFileStart passes allow=true to
					// canStartTransfer.
					this.callback.cancelPacket(packetUID);
					// Resend the packet with the overwrite flag.
					transfer.setSelected(true);
					KFSTransferMessage message = KFSMessageFactory.newTransferMessage(packetUID,
                            transfer.getSrcPath(), transfer.getDestPath(), null, 0, true);
					this.callback.sendStatus(message, this);
					// Returning false tells the caller the packet was not accepted because a new
					// request replaced it.
					return false;
				} else {
					DebugLog.log("KFSTransferQueue.onDownloadResponse(): shouldn't receive success message",
							DebugLog.Level.WARNING, true);
				}
			} else if (null != transfer) {
				KMessageStatus errorStatus = p.getMessageStatus();
				this.setTransferStatus(transfer, errorStatus);

				this.cancelTransfer2(p.getPacketUID(), false, true);
			}
		}
		return true;
	}

	/**
     * Handles upload and download responses. Upload responses are handled
     * on a separate thread.
	 */
	public synchronized boolean accepts(KFSTransferData packet) {
		/* Need this packet? */
		if (packet instanceof KFSStatusMessage) {
			final KFSStatusMessage statusMsg = (KFSStatusMessage)packet;
			if (statusMsg.getMessageStatus().getOperation().equals(KFSOperation.UPLOAD)) {
                // The upload answer is handled on its own thread because canStartTransfer may
                // block on the overwrite dialog sent to the GUI (code 160). Running it here would
                // hold the queue monitor that accepts is synchronized on.
                Thread uploadResponseThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onUploadResponse(statusMsg);
                    }
                });
                uploadResponseThread.setName("onNetData thread for ask overwrite dialog");
                uploadResponseThread.start();
			} else if (statusMsg.getMessageStatus().getOperation().equals(KFSOperation.DOWNLOAD)) {
				return this.onDownloadResponse(statusMsg);
			}
		}
		// Anything but Upload/Download Response messages will succeed here.
		return true;
	}
	
	/**
	 * Resumes the file inside file scheduler.
	 */
	private void resumeFile(LocalPath path) {
		// The file manager is set in the constructor, so this check only guards against later
		// changes to that field.
		if (null == this.fileManager) {
			return;
		}
		TransferInfo fileEntry = this.fileManager.lookupEntry(this.sessionId, path);
		if (null != fileEntry) {
			fileEntry.unpause();
		}
	}
	
	/**
	 * Suspends the file inside file scheduler.
	 * @param path represents the path of the file
	 */
	private void pauseFile(LocalPath path) {
		if (null == this.fileManager) {
			return;
		}
		TransferInfo fileEntry = this.fileManager.lookupEntry(this.sessionId, path);
		if (null != fileEntry) {
			fileEntry.pause();
		}
	}
	
	/**
	 * Checks whether the file is paused inside the file scheduler.
	 * @param path denotes the path for the file.
	 * @return true when the file is paused. False otherwise
	 */
	private boolean isFilePaused(LocalPath path) {
		if (null == this.fileManager) {
			return false;
		}
		boolean result = false;
		TransferInfo fileEntry = this.fileManager.lookupEntry(this.sessionId, path);
		if (null != fileEntry) {
			result = fileEntry.isPaused();
		}
		return result;
	}

	private boolean isFileSystemRoot(KPath destination) {
		boolean result = false;
		File theFile = new File(destination.getFullName());
	    // A missing destination is reported to the GUI as a DELETE status with code 9, and the
	    // download is refused.
	    if (false == theFile.exists()) {
	        this.guiSender.convert(2002,
	                new KMessageStatus(KFSOperation.DELETE,
	                        destination, 9));
			return false;
	    }
	    // See if it's a file system root.
	    if (FileSystemView.getFileSystemView ().isFileSystem (theFile)) {
	    	result = true;
	    }
	    return result;
	}

	/**
	 * Cancels the file inside the file scheduler.
	 * @param virtualPath path associated to the file
	 * @return true when the scheduler had the file. False otherwise
	 */
	private boolean removeFile(KPath virtualPath) {
		boolean success = false;
		TransferInfo fileEntry = this.fileManager.lookupEntry(this.sessionId, virtualPath);
		if (null != fileEntry) {
			fileEntry.cancel();
			success = true;
		}
		return success;
	}
	
	private void retryOrFail(FileTransfer transfer) {
		int status = -101;
		if (true == transfer.isFailed()) {
			status = -101;
		} else {
			status = 10;
		}
		this.notifyTransferStatus(transfer, status);
	}
	
	private void notifyTransferStatus(FileTransfer transfer, int status) {
		if (true == transfer.localTagExists(this.fileManager, this.sessionId)) {
			LocalPath path = transfer.getLocalPath(this.fileManager, this.sessionId);
			this.notifyUpdate(transfer.getTransferId(), path, status);
		}
	}
	
	/**
	 * Notify to KFSGUI about an update.
	 */
	private void notifyUpdate(Long id, LocalPath file, int status) {
		KFSGuiTransferInfo info = new KFSGuiTransferInfo();
		info.setUpdateData(id, file.getFullName(), 0, 0, status, 0);
		this.guiSender.convert(21, info);
	}

	private int mapStatusCode(int code, int reason) {
		int status = code;
		// A cancel (10) with reason 3 is shown to the GUI as -102 instead of 10.
		if (code == 10) {
			if (reason == 3) {
				status = -102;
			}
		}
		return status;
	}

	/**
	 * Asks the GUI how to handle a local file that already exists.
	 * @return the overwrite state of the transfer.
	 */
	private int checkOverwrite(FileTransfer transfer) {
		LocalPath localPath = transfer.getLocalPath(this.fileManager, this.sessionId);
		ShareVirtualPath remotePath = transfer.getPathTag();
		int overwriteState = transfer.getOverwriteState();
		// Asks the GUI only when overwrite state 1 (ask) is set and the local file exists. The
		// answers map to states: 4 stores 3 and returns 3, 1 returns 3, 3 stores 2, 6 stores and
		// returns 0, 0 leaves the state unchanged, and any other answer returns the current state.
		// Answers that break out of the switch end at 2.
		if (overwriteState == 1 && new File(localPath.getFullName()).exists()) {
			KFSTransferPairData data = new KFSTransferPairData(remotePath, localPath,
					transfer.getRemoteFile(), transfer.isDownload());
			switch (((Integer) this.guiSender.convert(160, data)).byteValue()) {
			case 0:
				break;
			case 4:
				transfer.setOverwriteState(3);
				// fall through
			case 1:
				return 3;
			case 3:
				transfer.setOverwriteState(2);
				break;
			case 6:
				transfer.setOverwriteState(0);
				return 0;
			default:
				return overwriteState;
			}
			// Reached after answer 0 or 3, both of which are treated as permission to overwrite.
			overwriteState = 2;
		}
		return overwriteState;
	}

	private int canStartTransfer (FileTransfer transfer,
                                        KMessageStatus status,
                                        boolean exists, boolean allow) {
		if (1 == this.state) {
			return 0;
		}
		// Check that the local file is correct.
		if (false == this.checkLocalFile(transfer)) {
			return 0;
		}
		
		if (false == status.isSucceed()) {
			this.setTransferStatus(transfer, status);
			return 0;
		}
		
		// Stays -1 when no overwrite is needed or the transfer already started. Callers treat any
		// non-zero value as "may start".
		int result = -1;
		
		boolean overwriteRequired = false;
		if (false == transfer.localTagExists(this.fileManager, this.sessionId)) {
			DebugLog.log("Not exist virtual path on KFSTransferQueue::canStartTransfer ",
					DebugLog.Level.ERROR, false);
			return 0;
		}
		LocalPath localPath = transfer.getLocalPath(this.fileManager, this.sessionId);
		if (status.getOperation ().equals(KFSOperation.DOWNLOAD)) {
			/* See if this transfer is allowed. */
			overwriteRequired = (new File(localPath.getFullName())).exists();
		} else if (status.getOperation().equals(KFSOperation.UPLOAD)) {
			overwriteRequired = exists;
		}
		// Asks only for transfers that have not started. allow skips the question when the hashes
		// matched or the packet was resent with the overwrite flag.
		if (true == overwriteRequired && false == transfer.isStarted()) {
			if (false == allow) {
				result = this.handleStart(transfer);
				// A declined overwrite also cancels the file in the scheduler.
				if (0 == result) {
					this.removeFile(localPath);
				}
			} else {
				result = 1;
			}
		}
		return result;
	}
	
	private int handleStart(FileTransfer oldEntry) {
		int result = -1;
		int errorCode = 0;
		if (null != oldEntry) {
			int status = this.checkOverwrite(oldEntry);
			if (0 == status) {
				this.guiSender.convert(34, null);
			}
			switch (status) {
			case 0:
				result = 0;
				break;
			case 2:
				result = 1;
				break;
			case 3:
				result = 0;
				break;
			default:
				break;
			}
			if (3 == status) {
				errorCode = -102;
			}
		}
		// A refused start notifies the GUI. State 3 reports -102; other refusals report -101 for
		// failed transfers and 10 otherwise.
		if (result < 1) {
			if (0 != errorCode) {
				this.notifyTransferStatus(oldEntry, errorCode);
			} else {
				this.retryOrFail(oldEntry);
			}
		}
		return result;
	}

	/**
	 * Checks if a next file transfer can be processed.
	 * @return true when the queue is open, not paused and fewer than
	 * <code>MAX_CONCURRENT</code> files are paused. False otherwise
	 */
	private boolean canProcessNext() {
		int active = this.countActive();
		// Counts scheduler entries that are paused, not running ones. Once MAX_CONCURRENT (3)
		// active files are paused, no further transfer is started until one of them resumes or
		// finishes.
		return (false == this.closed
				&& false == this.allPaused
				&& active < MAX_CONCURRENT);
	}

	/**
	 * Checks the destination and the transfers already queued for the same paths.
	 * @return -1 when the destination can not be used, 1 when a matching transfer
	 * is already queued, 0 otherwise.
	 */
	private int prepareTransfer(KPath src, KPath dest, boolean isDownload,
			TransferListener listener) {
		int status = 0;
		if (true == isDownload) {
			if (false == this.fileManager.hasEntry(this.sessionId, dest)) {
		    	DebugLog.log("A local path is not found for a given virtual path, when start new transfer",
	    			DebugLog.Level.ERROR, false);
		    } else {
		    	// A download is refused when its local destination is missing (the GUI is told
		    	// with code 2002) or is not a file-system path.
		    	if (false == this.isFileSystemRoot(this.fileManager.getEntry(this.sessionId, dest))) {
		    		status = -1;
		    		return status;
		    	}
		    }
		}
		status = 0;
		KPath dest2 = new KPath(dest, src.getItemName());
		TransferPairManager.TransferIterator transferIterator = this.pairManager.createTransferIterator(src, dest2, isDownload, this.sessionId,
				this.fileManager);
		while (transferIterator.hasNext()) {
			TransferPairManager.PairResult pairResult = transferIterator.next();
			switch (pairResult.getResult()) {
				case 1: {
					FileTransfer oldInfo = pairResult.getPair();
					oldInfo.addListener(listener);
					// Once status is -1 it is not replaced. Each matching queued pair gets the new
					// listener and a status-17 notice.
					if (-1 != status) {
						status = 1;
					}
					KFSOperation operation = (true == isDownload)? KFSOperation.DOWNLOAD: KFSOperation.UPLOAD;
					this.setTransferStatus(oldInfo, new KMessageStatus(operation, null, 17));
				}
					break;
				default:
					break;
			}
		}
		return status;
	}

	private void resumeFailedTransfers(KPath theSrc, KPath theDest,
			boolean isDownload) {
		// Sanity check -> do failed transfers exist that point to this file?
		FileTransfer transfer;
		Enumeration enum1 = this.pendingTransfers.keys ();
		while (true == enum1.hasMoreElements()) {
			Long id = (Long) enum1.nextElement();
			transfer = (FileTransfer) this.pendingTransfers.get(id);
			if (null != transfer) {
				ShareVirtualPath serverPath = null;
				LocalPath localPath = null;
				if (true == isDownload) {
					serverPath = ShareVirtualPath.create(theSrc, "%%");
					// The destination path must exist as a local path.
	                localPath = this.fileManager.getEntry(this.sessionId, theDest);
    			} else {
    		    	localPath = this.fileManager.getEntry(this.sessionId, theSrc);
                    serverPath = ShareVirtualPath.create(theDest, "%%");
    			}
				if (null != localPath) {
					// A pending transfer is dropped only when source, destination and direction
					// all match the new request. Its GUI row is removed and the new transfer
					// replaces it.
					if (transfer.getSrcPath().equals(localPath)) {
						// Compare whole destination paths.
						boolean sameDest2 = this.permissions.isSamePath(serverPath,
                                (ShareVirtualPath) transfer.getDestPath());
						if (transfer.isDownload() == isDownload
                                && sameDest2) {
							this.pairManager.finishTransfer(id, localPath);
							this.guiSender.convert(332, id);
							this.pendingTransfers.remove(id);
						}
					}
				} else {
					DebugLog.log("A local path is not found for a given virtual path, when checks for failed Transfers ",
							DebugLog.Level.ERROR, false);
				}
			}
		}
	}

	private boolean checkPermission(FileTransfer info) {
		KFSOperation operation = null;
		ShareVirtualPath vPath = null;
		if (info.isDownload()) {
			operation = KFSOperation.DOWNLOAD;
			vPath = ShareVirtualPath.create(info.getSrcPath(), "%%");
		} else {
			operation = KFSOperation.UPLOAD;
            vPath = ShareVirtualPath.create(info.getDestPath(), "%%");
		}
		boolean result = false;
		KMessageStatus status = null;
		status = this.permissions.checkOperation(operation, vPath, null);
		result = status.isSucceed();
		if (false == result) {
			this.setTransferStatus(info, status);
		}
		return result;
	}

	private boolean checkLocalFile(FileTransfer transfer) {
		boolean result = true;
		if (true == transfer.localTagExists(this.fileManager, this.sessionId)) {
			KMessageStatus message;
			if (true == transfer.isDownload()) {
				LocalPath path = transfer.getLocalPath(this.fileManager, this.sessionId);
				PersistentFile persFile = transfer.getRemoteFile();
				File file = path.toFile();
				// A download is refused when an existing local item is a file and the remote one
				// is a folder, or the other way round. The GUI gets code 14.
				if (file.exists() && file.isFile() != persFile.isFile()) {
					message = new KMessageStatus(KFSOperation.DOWNLOAD,
							persFile.getFullName(), 14);
					this.setTransferStatus(transfer, message);
					result = false;
				}
			} else {
				LocalPath localpath = transfer.getLocalPath(this.fileManager, this.sessionId);
				File file = localpath.toFile();
				if (false == file.exists()) {
					message = new KMessageStatus(KFSOperation.UPLOAD, localpath, 10);
					this.setTransferStatus(transfer, message);
					result = false;
				}
			}
		} else {
			DebugLog.log("Not exist virtual path on PFTAPI: " + transfer, DebugLog.Level.ERROR, false);
			result = false;
		}
		return result;
	}

	private void sendCancel(FileTransfer transfer, int status, boolean preserveSelection) {
		if (false == transfer.isDownload()) {
			if (true == transfer.localTagExists(this.fileManager, this.sessionId)) {
				LocalPath localPath = transfer.getLocalPath(this.fileManager, this.sessionId);
				ShareVirtualPath destination = transfer.getPathTag();
				this.guiSender.convert(73, new TransferSpec(
                        destination, localPath, status, preserveSelection));
			} else {
				DebugLog.log("Not exist virtual path on KFSTransferQueue::cancelTransfer ",
						DebugLog.Level.ERROR, false);
			}
		}
	}
	
	private void updateGui(FileTransfer transfer, int percent, boolean delay) {
		if (true == transfer.localTagExists(this.fileManager, this.sessionId)) {
			String name2 = transfer.getLocalPath(this.fileManager, this.sessionId).getFullName();
			if (true == transfer.isDownload()) {
				this.guiSender.convert(72, name2);
			} else {
				this.sendCancel(transfer, percent, delay);
			}
		} else {
			DebugLog.log("Try to update gui with item, which is removed from FTAPI, transferID = "
					+ transfer.getTransferId(), DebugLog.Level.INFO, false);
		}
	}

	/**
	 * Called when the file scheduler reports the progress of a file.
	 * 
	 * @param info the state of the file in the scheduler
	 * @param updateGui not used
	 */
	public void onUpdate(TransferInfo info, boolean updateGui) {
		if (true == this.closed) {
			return;
		}
		
		if (1 == this.state) {
			// The queue/all transfers were stopped.
			return;
		}
		
		// Search the appropriate FileTransfer.
		LocalPath theFile = info.getLocalPath();
		int fileStatus = info.getStatus();
		int percent = info.getPercent();
		FileTransfer oldTransfer = this.pairManager.findPairByPath(theFile);
		if (null != oldTransfer) {
			// Progress is shown only for status 4 or 5 with some progress made, or for status 11.
			if ((fileStatus == 4 || fileStatus == 5) && percent > 0 || fileStatus == 11) {
				// Report the progress to the GUI.
				if (0 == this.state) {
					this.updateGui(oldTransfer, percent, true);
					this.guiSender.convert(13000, oldTransfer.isDownload() ? Boolean.TRUE : Boolean.FALSE);
				}
			}

			// Create the status message.
			int status;
			KFSGuiTransferInfo updateInfo = new KFSGuiTransferInfo();
			if (true == oldTransfer.isFailed()) {
				if (true == oldTransfer.localTagExists(this.fileManager, this.sessionId)) {
					LocalPath path = oldTransfer.getLocalPath(this.fileManager, this.sessionId);
					updateInfo.setUpdateData(oldTransfer.getTransferId(), path.getFullName(), 0, 0, -101, 0);
				} else {
					DebugLog.log("Not exist virtual path on KFSTransferQueue::onFileUpdate ", DebugLog.Level.ERROR, false);
				}
			} else {
				status = fileStatus;
				// Status 11 forces 100 percent, and 100 percent is reported as status 11, so the
				// GUI sees completion either way.
				if (fileStatus == 11) {
					percent = 100;
				} else if (percent == 100) {
					status = 11;
				}
				status = this.mapStatusCode(status, info.getReason());
				updateInfo.setUpdateData(oldTransfer.getTransferId(), theFile.getFullName(), percent, info.getBps(), status,
						info.getSize());
			}
			this.pairManager.updateProgress(oldTransfer.getTransferId(), info.getBps());
			synchronized (this.guiLock) {
				this.guiSender.convert(21, updateInfo);
			}
		}
	}

	public void onFinished(TransferInfo info) {
		// Search the appropriate FileTransfer.
		LocalPath theFile = info.getLocalPath();
		int fileStatus = info.getStatus();
		FileTransfer oldTransfer = this.pairManager.findPairByPath(theFile);
		if (null != oldTransfer) {
			// Status 11 marks the transfer completed. Reasons 0 to 2 attach a status-3 notice. In
			// both cases the pair is finished and the next transfer started.
			if (fileStatus == 11) {
			    oldTransfer.markCompleted();
			} else {
				switch (info.getReason()) {
				case 0:
				case 1:
				case 2:
					{
	                    KFSOperation operation = 
	                        (oldTransfer.isDownload())? 
	                            KFSOperation.DOWNLOAD: KFSOperation.UPLOAD;
	                    this.setTransferStatus(oldTransfer, 
	                            new KMessageStatus(operation, new KPath(theFile.getItemName()), 3));
					}
					break;
				default:
					break;
				}
			}
			this.finishTransfer(oldTransfer, true, this.mapStatusCode(fileStatus, info.getReason()));
		}
	}

	public boolean onConfirmReceive(TransferInfo info) {
		boolean shoudResume = false;
		
		LocalPath theFile = info.getLocalPath();
		FileTransfer oldTransfer = this.pairManager.findPairByPath(theFile);
		if (null != oldTransfer) {
			this.callback.cancelPacket(oldTransfer.getTransferId());
			KMessageStatus messageStatus;
			messageStatus = new KMessageStatus(KFSOperation.DOWNLOAD, theFile);
			if (info.getStatus() == 14) {
				messageStatus.setStatus(14);
			}

			// Status-14 starts are checked without the upload flags. Selected transfers, which
			// were resent with the overwrite flag, skip the overwrite question.
			int canStart = this.canStartTransfer(oldTransfer, messageStatus, false,  oldTransfer.isSelected());
			if (0 != canStart) {
				oldTransfer.markStarted();
				oldTransfer.setConflict(false);
				shoudResume = true;
				// The start is not shown in the GUI while pause-all is set.
				if (false == this.allPaused) {
					this.guiSender.convert(310, oldTransfer.getTransferId());
				}
			}
		}
		return shoudResume;
	}

	public void registerTag(String virtualPath, LocalPath localPath) {
		this.fileManager.addEntry(this.sessionId, virtualPath, localPath);
	}

	public void unregisterTag(String virtualPath) {
		this.fileManager.addNamedEntry(this.sessionId, virtualPath);
	}

	public void shutdown() {
		// Runs only once: the state becomes STOPPED, which also makes canStartTransfer refuse and
		// onFileUpdate ignore progress. After that the listener is detached.
		if (this.state == STATE_ACTIVE) {
			this.state = STATE_STOPPED;
			this.clearQueue();
			this.fileManager.addListener((TransferMonitor.TransferListener) null);
		}
	}

	public void retryItems(Long [] ids) {
        // A null or empty array only logs a warning. Only ids still kept in pendingTransfers are
        // retried, and the loop stops once the queue is closed.
        if (null == ids || 0 >= ids.length) {
            String errMsg = "A non-null Long array object was espected in KFSTransferQueue class";
            DebugLog.log(errMsg, DebugLog.Level.WARNING, false);
            return;
        }
        
        // Collect the kept transfers to retry.
        FileTransfer fileTransfer;
        Long transferId;
        RetryTransfer retrier = this.pairSink.getTransferState();
        for (int i = 0; i < ids.length && false == this.closed; i++) {
        	transferId = ids[i];
            Object temporal = this.pendingTransfers.get(transferId);
            if (null != temporal && temporal instanceof FileTransfer) {
                fileTransfer = (FileTransfer) temporal;

                retrier.addRetry(fileTransfer.getTransferId(), fileTransfer.getPairInfo());
            }
        }
        this.pairSink.sendUpdate(retrier);
	}

	public void calculateTotals(TransferStatistics stats) {
        int totalDownloaded = 0;
        int totalUploaded = 0;
        
        // Totals are summed under the stats lock so that setLimits sees a consistent pair of
        // values. Byte counts are added as int.
        synchronized (stats) {
        	Enumeration active = this.pairManager.getActiveTransfers();
        	Long transferId;
        	while (active.hasMoreElements()) {
        		PendingTransfer transfer = (PendingTransfer) active.nextElement();
        		transferId = transfer.getFileId();
        		FileTransfer fileTransfer = this.pairManager.getPairInfo(transferId);
        		if (null != fileTransfer) {
        			if (fileTransfer.isDownload()) {
        				// Update the download total.
        				totalDownloaded += transfer.getBytes();
        			} else {
        				// Update the upload total.
        				totalUploaded += transfer.getBytes();
        			}
        		}
        	}
        	stats.setLimits(totalDownloaded, totalUploaded);
        }
	}

	public void refreshTransferList(TransferStatistics stats) {
        synchronized (stats) {
            TransferEnumerator e = this.pairManager.getPairIterator();
            // One info object is reused for every row, so addInfo has to take the values it needs
            // before the next iteration overwrites them.
            KFSGuiTransferInfo info = new KFSGuiTransferInfo();
            stats.reset();

            // Add every queued transfer to the statistics.
            FileTransfer fileTransfer;
            while (e.hasNext()) {
                fileTransfer = e.next();

                info.setInitData(fileTransfer.getTransferId(),
                        fileTransfer.getPathTag().toString(),
                        fileTransfer.getState(),
                        fileTransfer.getSize(this.fileManager, this.sessionId),
                        fileTransfer.isDownload ());
                stats.onEvent(info, 1);
            }
        }
        this.calculateTotals(stats);
	}

	public void printQueue() {
		TransferEnumerator e = this.pairManager.getPairIterator();
		String queueState = "FSS: All queue items:";
		DebugLog.logMessage(queueState);
		FileTransfer fileTransfer;
		
		while (e.hasNext()) {
			fileTransfer = e.next();
			System.out.println(fileTransfer.getState () + "\t" + fileTransfer.getPathTag().toString());
		}
	}

	/**
	 * Sets the closed flag, not the pause flag: true makes addTransfer, processQueue,
	 * finishTransfer and onFileUpdate return early, and stops the import and retry loops. reopen
	 * is the only way to clear it again.
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isItemFailed(Long id) {
		boolean result = true;
		FileTransfer info = this.pairManager.getPairInfo(id);
		if (null != info) {
			// An unknown id counts as failed. Known transfers count as failed when they are
			// completed, paused or cancelled.
			result = (info.isCompleted() || info.isPaused() || info.isCancelled());
		}
		return result;
	}

	public void reopen() {
		this.setClosed(false);
	}

	public int getActiveCount() {
		return this.pairManager.getActiveCount();
	}
	
	public int getQueuedCount() {
	    return this.pairManager.getPairCount();
	}
}
