/*
 * Drives incoming file transfers for one graph client: a folder or file is chosen,
 * registerCurrentFile binds it to a tag in the KFileTransfer service, startTransfer launches a
 * DataTask, and file infos handed to queueFileInfo are batched onto the Swing thread. There
 * processFileInfo settles name conflicts through an overwrite dialog and adds a row to the
 * transfer dialog. Progress events arrive through onUpdate, are queued oldest first and applied on
 * the Swing thread by looking up the event's path in pendingItems, which is keyed by FilePath. A
 * remembered overwrite choice carries across files until registerCurrentFile or showDialog resets
 * it, and destroy stops event intake before removing every row.
 */
package qnext.external.services.common.gui;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.folder.FolderChooserDialog;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.client.DataTask;
import qnext.external.services.common.delegate.GraphDelegate;
import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.filetransferdialog.FileTransferListener;
import qnext.external.services.common.gui.filetransferdialog.transfers.status.TransferStatus;
import qnext.external.services.common.gui.filetransferdialog.view.FileTransferView;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.ColumnTypeException;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.path.FilePath;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.ServiceLocator;
import qnext.services.api.SkinAPI;

/**
 * This class implements QNExt interface to process file transfer requests.
 * It is responsible for the file selection user interaction, and processes
 * confirmation from the user.
 */
public class FileTransferController implements FileTransferListener, KFileTransfer.FileTransferListener, Destroyable {
	/**
	 * Shared by every instance and by the static chooser helpers; it seeds each new folder chooser
	 * and is replaced by the last confirmed selection.
	 */
	private static File defaultDirectory = FileSystemView.getFileSystemView().getDefaultDirectory();

	private static final boolean debugMode = false;
	private static final boolean verboseMode = debugMode && false;
    /**
     * Used as the key when looking the transfer service up in the ServiceLocator; one
     * KFileTransfer is built per controller just to obtain it.
     */
    private Class kFileTransferClass = new KFileTransfer().getClass();

	protected KFileTransfer fileTransfer;
	protected GraphDelegate clientContext;
	protected FileTransferDialog transferDialog;

	/**
	 * All transfers
	 */
	protected final Hashtable pendingItems = new Hashtable();

	protected DynamicFilter dynamicFilter;
	protected BuildGraph buildGraph;

	// Our mode in graph
	protected int clientId;

	// Current file info
	protected FilePath currentFile;

	// File transfer system tag to use (per-file basis)
	protected String fileTag;

	// Tag names for file transfer
	private static final String overwriteTagPrefix = "DOVF";
	/**
	 * Static, so tags stay distinct across all controllers: the first two registrations in the
	 * process get %%DOVF0%% and %%DOVF1%%.
	 */
	private static int tagCounter = 0;
	protected static String tagNames[];

	/**
	 * ACTION_ASK means no remembered choice; the negative codes are what resolveFileConflict
	 * returns and processFileInfo compares against.
	 */
	protected static int ACTION_ASK = 0;
	protected static int ACTION_ABORT = -1;
	protected static int ACTION_REPLACE = -2;
	protected static int ACTION_SKIP = -3;
	protected static int ACTION_RENAME = -4;
	/**
	 * Set by the apply-to-all and abort answers in resolveFileConflict and reused for later
	 * conflicts until reset to ACTION_ASK.
	 */
	protected int rememberedAction = ACTION_ASK;

	/**
	 * Work queues handled on the Swing thread
	 */
	private final LinkedList pendingQueue = new LinkedList(); // {DataTask, FilePath} pairs not yet processed
	private final LinkedList receivedEvents = new LinkedList(); // <FileTransferInfo> not yet notified about

	/**
	 * Guarded by flushTask's monitor; true while a flush is posted but not yet run, so a burst of
	 * queueFileInfo calls posts only one Runnable.
	 */
	private boolean flushScheduled;
	private final Runnable flushTask = new Runnable() {
		// run is synchronized on the Runnable itself, the same lock queueFileInfo takes, so no
		// pair can be added mid-iteration and the clear below drops only pairs already processed.
		public synchronized void run() {
			for (Iterator iter = pendingQueue.iterator(); iter.hasNext();) {
				Object[] pair = (Object[])iter.next();
				DataTask task = (DataTask)pair[0];
				FilePath filePath = (FilePath)pair[1];
				try {
					// A ColumnTypeException for one pair is printed and the remaining pairs are
					// still processed.
					processFileInfo(task, filePath);
				} catch (ColumnTypeException e) {
					e.printStackTrace();
				}
			}

			pendingQueue.clear();
			// Cleared inside the lock so the next queueFileInfo call schedules a fresh flush.
			flushScheduled = false;
		}
	};

	/**
	 * Written by destroy and read by enqueueEvent on other threads, hence volatile.
	 */
	private volatile int lifecycleState = 0; // 0 -- Active, 1 -- HaltIncoming

	/**
	 * Constructor.
	 * @param clientContext
	 */
	public FileTransferController(GraphDelegate clientContext) {
		this.clientContext = clientContext;

		FileTransferView view = new FileTransferView();
		view.getContext().setSkinApi(clientContext.getSkinApi());

		transferDialog = (FileTransferDialog)view.createChildDialog(FileTransferDialog.class);

        transferDialog.jbInit(this, 2);

		// Empty path until a folder is chosen or a file is registered.
		currentFile = new FilePath("");

        ServiceLocator serviceLocator = clientContext. getBuildGraph().getForwardServices();

        fileTransfer = (KFileTransfer)serviceLocator.getService(kFileTransferClass);

		// A missing service is only logged, together with every service the locator holds.
		if (null == fileTransfer)
		{
			DebugLog.log("PSS: File transfer is not initialized!!!\nEnvironment:", DebugLog.LogLevel.ERROR, false);
			serviceLocator.logServices();
		}
        // The client's mode becomes clientId, which registerCurrentFile passes to addTagName.
        clientId = ((KBaseClient)serviceLocator.getService(KBaseClient.class)).getMode();
		dynamicFilter = clientContext.getDynamicFilter();
		buildGraph = clientContext.getBuildGraph();
		// Makes this controller the receiver of KFileTransfer callbacks; onUpdate is the path by
		// which progress events arrive.
		fileTransfer.setFileListener(this);
	}

	/**
	 * Builds a skinned folder chooser starting at defaultDirectory with a localized title; callers
	 * show it and then dispose it directly or through an auto-dispose hide listener.
	 */
	private static FolderChooserDialog createFolderChooser(GraphDelegate clientContext) {
		final SkinAPI skin = clientContext.getSkinApi();
		FolderChooserDialog dlg = new FolderChooserDialog(skin,
				clientContext.getSkinFrame().getFrame(),
				null,
				false,
				false,
				false,
				new File[]{defaultDirectory},
				false);
		dlg.setTitle(clientContext.getLocalizedText(SkinStrings.MSG_SAVE_IMAGE_DEST_FOLDER_ID));
		return dlg;
	}

	/**
	 * Reads the selection after show returns, and only if the dialog was confirmed; a cancel
	 * yields null and leaves defaultDirectory unchanged.
	 */
	public static String chooseFolderPath(GraphDelegate clientContext)
	{
		FolderChooserDialog dlg = createFolderChooser(clientContext);
		dlg.show(0);
		File sel = dlg.isConfirmed() ? dlg.getChooser().getSelectedFolder() : null;
		dlg.dispose();

		if (sel == null) {
			return null;
		}
		defaultDirectory = sel;
		return sel.getPath();
	}

	/**
	 * The result comes back through the listener's hidden callback rather than a return value, and
	 * the wrapping listener disposes the dialog.
	 */
	public static void showFolderChooser(GraphDelegate clientContext, final FolderSelectionListener listener) {
		createFolderChooser(clientContext).show(
				0,
				new BasicSkinDialog.AutoDisposeHideListener(listener)
		);
	}

	public abstract static class FolderSelectionListener implements IHideListener {
		/**
		 * The folder becomes the next default only after the subclass callback has run.
		 */
		public void hidden(AbstractShowable dlg) {
			FolderChooserDialog f = (FolderChooserDialog)dlg;
			if (f.isConfirmed()) {
				final File selFile = f.getChooser().getSelectedFolder();
				onFolderSelected(selFile.getPath());
				defaultDirectory = selFile;
			}
		}

		/**
		 * Call the method IF and only if 'OK' button has been pressed
		 *
		 * @param path String path.
		 */
		protected abstract void onFolderSelected(String path);
	}

	/**
	 * Shows the folder chooser.
	 * @return Selected target folder, or null if user declined
	 * folder selection.
	 */
	public FilePath chooseTargetFolder() {
		// On a cancel currentFile keeps its previous value.
		String result = chooseFolderPath(clientContext);
		if (result != null) {
			currentFile = new FilePath(result, true);
			return currentFile;
		}
		return null;
	}

	/**
	 * Register currently selected file to be processed on file transfer request.
	 * @param file The file to be processed.
	 */
	public void registerCurrentFile(FilePath file) {
		// normalize is called on the caller's own FilePath object, since currentFile now refers to
		// it.
		this.currentFile = file;
		this.currentFile.normalize();

		// Each newly registered file starts with no remembered overwrite choice.
		rememberedAction = ACTION_ASK;

		fileTag = "%%" + overwriteTagPrefix + tagCounter + "%%";
		tagCounter++;

		// The tag is bound to the file under this client's mode; startTransfer and processFileInfo
		// pass the same tag to the task.
		fileTransfer.addTagName(clientId, fileTag, file);
	}

	/**
	 * Shows the file transfer dialog and resets the remembered overwrite action.
	 */
	public void showDialog() {
		transferDialog.setVisible(true);
		// Reset after showing, so each dialog session asks again on its first conflict.
		rememberedAction = ACTION_ASK;
	}

	public void startTransfer(Duid duid, int c) {
		DataTask task = new DataTask(this, duid);
		task.setDynamicFilter(dynamicFilter);
		task.setBuildGraph(buildGraph);
		// The selection is set after start2, using the tag and path from the latest
		// registerCurrentFile or chooseTargetFolder call.
		task.start2();

		task.setSelection(fileTag, currentFile);
	}

	/**
	 * Queues file info to be processed on the Swing thread.
	 */
	public void queueFileInfo(DataTask task, FilePath filePath) {
		// Locks flushTask, the same monitor its run method holds, so adding to and draining the
		// queue never overlap.
		synchronized (flushTask) {
			pendingQueue.add(new Object[] {task, filePath});
			if (false == flushScheduled) {
				flushScheduled = true;
				SwingUtilities.invokeLater(flushTask);
			}
		}
	}

	public void processFileInfo(DataTask task, FilePath filePath) throws ColumnTypeException {
		final Duid duid = task.getDuid();
		FileTransferItem item = new FileTransferItem(duid, task, filePath);

		// Filled by resolveFileConflict only when the user picks rename.
		StringBuffer newName = new StringBuffer(0);
		final int overwriteResult = resolveFileConflict(filePath, newName, task.getServerTime(), task.getServerDate());
		// Conflict resolution, which may show a dialog, runs before the duplicate check, so the
		// question can be asked even for a DUID that is already pending.
		final FileTransferItem previousItem = findMatchingItem(item);

		// Allow item adding if there is no item yet, or if it's obsolete
		boolean allow = true;
		// A still-running item with the same DUID blocks this one; a finished one is removed so
		// its row can be replaced.
		if (previousItem != null) {
			if (previousItem.isDone()) {
				removeItem(previousItem);
			} else {
				allow = false;
			}
		}

		if (allow && overwriteResult != ACTION_ABORT) {
			// Rename adds no item or row: the task is pointed at the new name's parent folder and
			// this pass ends.
			if (overwriteResult == ACTION_RENAME) {
				final FilePath newRec = new FilePath(newName.toString());
				item.fileInfo = newRec;

				task.setSelection(fileTag, newRec.getParent());

				// This will ignore this transfer
				return;
			}

			addPendingItem(item);

			// Skip is also what resolveFileConflict returns when nothing exists at the path, so
			// the ordinary no-conflict case proceeds through sendSlotOne.
			if (ACTION_SKIP == overwriteResult) {
				task.sendSlotOne();
			} else if (ACTION_REPLACE == overwriteResult) {
				// Replace marks the row with -102, the same status processEvents shows for a
				// transfer ending with status 10 and reason 3.
				item.status = -102;
				transferDialog.getModel().setStatusById(duid.longValue(), item.status);
			}
			else
			{
				// This item doesn't required until user confirms
				item.status = 10;
				transferDialog.getModel().setStatusById(duid.longValue(), item.status);
				task.stopUpdates();
			}
		}
	}

	public void onUpdate(FileTransferInfo fileInfo, boolean inViewTransfer) {
		// Only queues the event; the boolean argument is not consulted.
		enqueueEvent(fileInfo);
	}

	/**
	 * Queues a file transfer event and schedules its processing on the Swing thread.
	 * @param fileInfo
	 */
	private final void enqueueEvent(final FileTransferInfo fileInfo) {
		if (fileInfo.getStatus() == 10) {
            DebugLog.log("Receive failed event: " + fileInfo, DebugLog.LogLevel.INFO, false);
		}

		// Once destroy has begun, events are dropped without being queued.
		if (lifecycleState == 1) {
			// Do not generate errors due to the destroying
			// Ignore any other events
			return;
		}

		synchronized (receivedEvents) {
				// Events are pushed to the back and processEvents takes from the front, so a
				// backlog is handled oldest first.
				receivedEvents.addLast(fileInfo);
		}

		//TODO: Wait on semaphore here?

		try {
			// One Runnable is posted per event, but each drains the whole queue, so later runs may
			// find it empty and return at once.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						processEvents();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes one event at a time under the queue lock, then updates the dialog under this
	 * controller's monitor. It stops when the queue is empty, when the dialog is null, or at the
	 * first event whose path has no pending item; anything left is handled by a later posted run.
	 */
	private void processEvents() {
            while (true) {
		FileTransferInfo fileInfo = null;

		synchronized (receivedEvents) {
			if (0 == receivedEvents.size()) {
				return;
			}
			fileInfo = (FileTransferInfo) receivedEvents.removeFirst();
		}

		// Here we are in swing thread queue
		synchronized (this) {
//				TODO: Shall not be here?
			if (transferDialog == null) {
				return;
			}

			FilePath file = fileInfo.getPath();

			int status = fileInfo.getStatus();
			final int reason = fileInfo.getReason();

			// Lookup is by FilePath key, so the event's path must equal the path used when the
			// item was added.
			FileTransferItem item = findItem(file);
			if (item != null) {
					long duid = item.getUid().longValue();

					switch (status)	{
							case 4:
							case 5:
									// Percent is scaled to a fraction before reaching the model;
									// for example, 45 becomes 0.45.
									transferDialog.getModel().updateProgressById(duid, fileInfo.getPercent() / 100., status, fileInfo.getBps());
									break;

							case 6:
									transferDialog.getModel().setStatusById(duid, 6);
									break;

							case 10:
									// an aborted transfer is shown with status -102 instead of an error
									if ( reason == 3) {
										if (item != null) {
											transferDialog.getModel().setStatusById(duid, -102);
										}
									} else {
											transferDialog.getModel().setStatusById(duid, 10);
									}
									break;

							case 11:
									transferDialog.getModel().updateProgressById(duid, fileInfo.getPercent() / 100., 11, fileInfo.getBps());
									break;

							case 12:
									transferDialog.getModel().setStatusById(duid, 12);
									break;

							default:
									transferDialog.getModel().setStatusById(duid, status);
									break;
					}

					transferDialog.onSelectionChanged();

					if (item != null) {
						// Stored last; isDone and onView read this raw event code.
						item.status = status;
					}
					continue;
				}

			DebugLog.log("Cannot find file info for: " + file, DebugLog.LogLevel.INFO, false);
			return;
		}

            }

	}

	private final void ignoreEvent(int status, FilePath file) {
	}

	/**
	 * Add file info to the file transfer queue.
	 * @param fileInfo
	 * @throws ColumnTypeException
	 */
	private final void addPendingItem(FileTransferItem fileInfo) throws ColumnTypeException {
		// The same FilePath serves as map key and as the row's user object, which is how
		// findItemByUid gets from a row id back to its item.
		synchronized (pendingItems) {
			pendingItems.put(fileInfo.fileInfo, fileInfo);
			transferDialog.getModel().addTransferWithId(fileInfo.getUid().longValue(),
			                                                 fileInfo.fileInfo.getPath(),
			                                                 0,
			                                                 "***",
			                                                 fileInfo.transfer.getServerTime(),
			                                                 0,
			                                                 0,
			                                                 -1,
			                                                 fileInfo.fileInfo);
		}
	}

	/**
	 * Remove file info from the file transfer queue.
	 * @param fileInfo
	 */
	private final void removeItem(FileTransferItem fileInfo) {
		synchronized (pendingItems) {
			// A missing key is logged, but the row is still removed and the item still destroyed.
			if (null == pendingItems.remove(fileInfo.fileInfo)) {
				DebugLog.log("Cannot delete from file info queue: " + fileInfo.fileInfo, DebugLog.LogLevel.ERROR, true);
			}
			transferDialog.getModel().removeRowById(fileInfo.getUid().longValue());
		}
		// Runs outside the map lock and also destroys the item's DataTask.
		fileInfo.destroy();
	}


	// ------ QNExt response
	public void onComplete(FileTransferInfo transfer) {
	}

	public boolean onConfirmReceive(FileTransferInfo fileInfo) {
			// Accepts an incoming file only when a pending item exists for exactly that path.
			return findItem(fileInfo.getPath()) != null ? true : false;
	}

	public void onRemove(long[] uids, boolean b) {
		// Holding the map lock across the loop keeps the batch whole; removeItem re-enters the
		// same monitor.
		synchronized (pendingItems) {
			for (int i = 0; i < uids.length; i++) {
				FileTransferItem item = findItemByUid(uids[i]);
				if (item != null) {
					removeItem(item);
				}
			}
		}
	}

	public void onPause(long[] uids) {
		for (int i = 0; i < uids.length; i++) {
			FileTransferItem item = findItemByUid(uids[i]);
			item.transfer.sendSlotTwo();
		}
	}

	public void onView(long[] uids) {
		for (int i = 0; i < uids.length; i++) {
			FileTransferItem item = findItemByUid(uids[i]);
			// Only items whose last event status was 11 are confirmed for viewing.
			if (item != null && item.status == 11) {
				fileTransfer.confirmView(item.fileInfo.getFile());
			}
		}
	}

	public void onDialogHidden() {
	}

	/**
	 * A linear scan comparing DUIDs rather than paths, so it finds an earlier transfer of the same
	 * data even under another name.
	 */
	protected FileTransferItem findMatchingItem(FileTransferItem fileInfo) {
		FileTransferItem result = null;

		synchronized (pendingItems) {
			for (Enumeration e = pendingItems.elements(); e.hasMoreElements();) {
				FileTransferItem item = (FileTransferItem)e.nextElement();
				if (item.matches(fileInfo)) {
					result  = item;
					break;
				}
			}
		}

		return result;
	}

	public boolean allItemsDone() {
		boolean result = false;

		synchronized (pendingItems) {
			Enumeration e = pendingItems.elements();
			// true only if there are items and all of them are done
			result = e.hasMoreElements();
			for (; e.hasMoreElements();) {
				FileTransferItem item = (FileTransferItem)e.nextElement();
				result = result && item.isDone();
			}
		}

		return result;
	}

	/**
	 * A remembered choice is returned without asking. Otherwise the overwrite dialog compares the
	 * existing file with the incoming one: answers 3 and 4 are the apply-to-all forms of skip and
	 * replace, and any other unlisted answer aborts and is remembered, so later conflicts abort
	 * without a dialog until the choice is reset.
	 */
	protected int resolveFileConflict(FilePath toTransfer, StringBuffer newNameBuf, long totalSize, Date lastModified) {
		if (new File(toTransfer.getPath()).exists()) {
			if (rememberedAction != ACTION_ASK) {
				return rememberedAction;
			}

			SkinAPI skin = clientContext.getSkinApi();

			final String imageName = toTransfer.getPath();
			final Long sizeObj = new Long(totalSize);
			final OverwriteItemFileUnknown imported = new OverwriteItemFileUnknown(skin, imageName, null, sizeObj, lastModified);
			final OverwriteItemFile existing = new OverwriteItemFile(skin, new File(toTransfer.getPath()));
			final OverwriteDlg dlg = new OverwriteDlg(skin, transferDialog,  existing, imported);
			dlg.show(0);
			switch (dlg.getAnswerCode()) {
				case 0:
					return ACTION_SKIP;
				case 1:
					return ACTION_REPLACE;
				case 2:
					newNameBuf.append(dlg.getNewName());
					return ACTION_RENAME;

				case 3:
					rememberedAction = ACTION_SKIP;
					return rememberedAction;
				case 4:
					rememberedAction = ACTION_REPLACE;
					return rememberedAction;

				default:
					rememberedAction = ACTION_ABORT;
					return rememberedAction;
			}
		} else {
			// No file at the target means no conflict, and skip is the result that lets
			// processFileInfo start the transfer.
			return ACTION_SKIP;
		}
	}

	/**
	 * A second call returns at once; the first removes every dialog row with its item, then hands
	 * the dialog and the map to MemoryUtil.release.
	 */
	public void destroy() {
		// Because we do threading, it is necessary to check if we are not destroying already
		if (lifecycleState == 0) {
			lifecycleState = 1;
		} else if (lifecycleState == 1) {
			return;
		}

		if (null == transferDialog) {
			return;
		}

		onRemove(transferDialog.getModel().getAllIds(), true);
		MemoryUtil.release(transferDialog);
		MemoryUtil.release(pendingItems);
	}

	private final FileTransferItem findItemByUid(long uid) {
			// Goes from the row id to the row's FilePath user object, then looks that path up in
			// the map.
			return findItem((FilePath)transferDialog.getModel().getTransferById(uid).getUserObject());
	}

	private final FileTransferItem findItem(FilePath file) {
		FileTransferItem result = null;

		synchronized (pendingItems) {
			result  = (FileTransferItem)pendingItems.get(file);
		}

		return result;
	}

	/**
	 * Pairs a transfer's DUID, its DataTask and its target path with the last status seen; status
	 * starts at STATUS_NEW and is later overwritten with raw event codes.
	 */
	protected static class FileTransferItem implements Destroyable {
		private Duid uid;
		private DataTask transfer;
		private FilePath fileInfo;
		private int status;

		public static final int STATUS_NEW = 0;
		public static final int STATUS_ACTIVE = 1;
		public static final int STATUS_DONE = 2;

		public FileTransferItem(Duid uid, DataTask transfer, FilePath fileInfo) {
			this.uid = uid;
			this.transfer = transfer;
			this.fileInfo = fileInfo;

			status = STATUS_NEW;
		}

		public boolean matches(FileTransferItem item) {
			// Items match on DUID alone.
			return this.uid.equals(item.getUid());
		}

		public Duid getUid() {
			return uid;
		}

		public boolean isDone() {
			// Which codes count as finished is decided by TransferStatus.isTerminal.
			return TransferStatus.isTerminal(status);
		}

		/**
		 * Clears the references and destroys the task, so the item cannot be used afterward.
		 */
		public void destroy() {
			uid = null;
			fileInfo = null;

			transfer.destroy();
			transfer = null;
		}

		public String toString() {
			return "duid=" + uid + "; name=" + fileInfo + "; status=" + status;
		}
	}
}
