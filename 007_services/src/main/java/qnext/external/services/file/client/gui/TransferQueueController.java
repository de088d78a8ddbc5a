/*
 * Connects the transfer queue table, its toolbar flags and its menu to the queue logic by handling
 * numeric command codes in convert. Each code acts on the queue with the table's selected ids,
 * updates table rows, or refreshes the shared TransferStatistics object and sends it to the parent
 * handler with code 2004. Codes it does not handle are passed to the parent, and the parent's
 * result is returned. setupViews and setQueueLogic must be called before most codes are used,
 * since they set the panel, toolbar, menu and queue references. Button and menu states are
 * recomputed in updateViewState, which updateView posts to run later through
 * SkinUtils.invokeLater.
 */
package qnext.external.services.file.client.gui;

import java.io.File;

import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableRow;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.file.client.gui.live.LiveComponentIds;
import qnext.external.services.file.client.gui.live.LiveLayoutBase;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.client.logic.TransferOwner;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.client.logic.transferqueue.KFSTransferQueue;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.gui.actions.QueueMenu;
import qnext.external.services.file.common.gui.actions.ToolbarFlags;
import qnext.external.services.file.common.gui.tableview.RowSelectionData;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.debuglog.DebugLog;

public class TransferQueueController implements TransferCodes
{
	private TransferOwner queueModel;
	private TransferManager queueLogic;
	/**
	 * Receives each 2004 totals update and every command code that convert does not handle.
	 */
	private TransferCodes parentHandler;
	private FileTableView transferPanel;
	ToolbarFlags transferStatusDisplay;
	/**
	 * One statistics object is kept for the controller's whole life: the queue refreshes it in
	 * place, clearQueues resets it, and it is sent to the parent after each change.
	 */
	TransferStatistics transferBatch;
	QueueMenu queueActionBar;
	public TransferQueueController(TransferCodes appController)
	{
		parentHandler = appController;
		transferBatch = new TransferStatistics();
	}
	public void setupViews(LiveLayoutBase _mainLayout, final FileTableView _transferPanel)
	{
		final LiveLayoutBase mainLayout = _mainLayout;
		final FileTableView transferPanel = _transferPanel;

		// The toolbar flags are bound to the layout's queue button ids, and the menu is given the
		// layout's skin API and this controller.
		transferStatusDisplay = new ToolbarFlags(mainLayout, LiveComponentIds.QUEUE_BUTTON_IDS);
		queueActionBar = new QueueMenu(mainLayout.getSkinApi(), this);

		this.transferPanel = transferPanel;
	}
	/**
	 * The manager must be a KFSTransferQueue for the codes that cast it, such as 22, 21 and 332;
	 * otherwise those casts throw ClassCastException.
	 */
	public void setQueueLogic(TransferManager _queueLogic, TransferOwner _queueModel)
	{
		queueLogic = _queueLogic;
		queueModel = _queueModel;
	}
	/* (non-Javadoc)
	 * @see qnext.external.services.file.client.logic.TransferCodes#convert(int, java.lang.Object)
	 */
	public Object convert(int cmdDevice, Object cmdObj)
	{
		// Only the default branch sets this; code 112 returns directly, and every other handled
		// code returns null.
		Object returnObj = null;
		switch(cmdDevice)
		{
			// The transfers' rows are updated only when an array is passed, but the totals are
			// refreshed and sent to the parent either way.
			case 22:
				if(null!=cmdObj)
					transferPanel.addTransfers((KFSGuiTransferInfo[]) cmdObj);
				((KFSTransferQueue) queueLogic).refreshTransferList(transferBatch);
				parentHandler.convert(2004, transferBatch);
				break;
			case 37:
				updateView();
				break;
			case 112:
				return transferPanel.getSelectedPath();
			case 301:
				// cmdObj must be a single KFSGuiTransferInfo here; the row is added before the
				// view and the totals are refreshed.
				KFSGuiTransferInfo transferInfo = (KFSGuiTransferInfo) cmdObj;
				transferPanel.addTransfer(transferInfo);
				updateView();
				((KFSTransferQueue) queueLogic).refreshTransferList(transferBatch);
				parentHandler.convert(2004, transferBatch);
				break;
			case 310:
			case 340:
				((KFSTransferQueue) queueLogic).refreshTransferList(transferBatch);
				updateView();
				parentHandler.convert(2004, transferBatch);
				transferPanel.resumeAutoScroll();
				break;
			case 21:
				// The totals are computed and sent before the row cast, so a cmdObj of the wrong
				// type still reaches the parent but leaves the row and view unchanged, because the
				// ClassCastException is swallowed.
				try
				{
					((KFSTransferQueue) queueLogic).calculateTotals(transferBatch);
					parentHandler.convert(2004, transferBatch);
					transferPanel.updateTransfer((KFSGuiTransferInfo) cmdObj);
					updateView();
				}
				catch(ClassCastException e)
				{
				}
				break;
			case 31:
				if(null!=cmdObj)
					moveDown(cmdObj);
				break;
			case 30:
				if(null!=cmdObj)
					moveUp(cmdObj);
				break;
			case 32:
				// A null selection leaves the queue untouched here, while codes 54, 33 and 52 pass
				// the selection on even when it is null.
				Long[] ids = transferPanel.getSelectedIds();
				if(null!=ids)
					queueLogic.cancelItems(ids);
				break;
			case 54:
				ids = transferPanel.getSelectedIds();
				queueLogic.pauseItems(ids);
				updateView();
				break;
			case 33:
				ids = transferPanel.getSelectedIds();
				queueLogic.resumeItems(ids);
				updateView();
				transferPanel.pauseAutoScroll();
				break;
			case 34:
				// The queue is not closed here: cancelItems(null) closes it only after it has
				// finished the active transfers.
				// On the event thread the queues are cleared on a worker thread so the GUI does
				// not freeze; on any other thread they are cleared directly.
				if(SwingUtilities.isEventDispatchThread())
				{
					Thread t = new Thread(new Runnable(){
						public void run()
						{
							clearQueues();
						}});
						t.setName("removing all files from internal queues");
						t.start();
				}
				else
				{
					clearQueues();
				}
				SkinUtils.invokeLater(new Runnable(){
					public void run()
					{
						refreshPanel();	
					}
				});
				// The parent is sent null here; the reset batch follows from clearQueues, which
				// may still be running on the worker thread.
				parentHandler.convert(2004, null);
				break;
			case 35:
				updateView();
				queueActionBar.applyItem(cmdObj);
				break;
			case 12000:
				((KFSTransferQueue) queueLogic).printQueue();
				break;
			case 52:
				ids = transferPanel.getSelectedIds();
				queueLogic.retryItems(ids);
				break;
			case 89:
				ids = (Long []) cmdObj;
				// Every listed item is passed to setPriorities as the new priority queue, and then only
				// the ids passed in are selected again.
				Long[] allIds = transferPanel.getAllIds();
				queueLogic.setPriorities(allIds);
				transferPanel.selectIds(ids);
				break;
			case 50:
				// A null cmdObj uses the selected path as a local path, and a KPath is used as it
				// is. Any other type leaves path null and only logs an error.
				KPath path = null;
				if(cmdObj==null)
				{
					path = new LocalPath(transferPanel.getSelectedPath());
				}
				else if(cmdObj instanceof KPath)
				{
					path = (KPath) cmdObj;
				}
				if(null!=path)
				{
					// The path is checked on the local file system. A folder that does not exist
					// is not cancelled; instead it is reported to the parent with code 2002, as a
					// status with operation OTHER and code 21.
					if(new File(path.toString()).exists())
						queueLogic.cancelFolder(path);
					else
					{
						KMessageStatus status = new KMessageStatus(KFSOperation.OTHER,
							path, 21);
						parentHandler.convert(2002, status);
					}
				}
				else
					DebugLog.log("Invalid cmd object: " + cmdObj, DebugLog.LogLevel.ERROR, true);
				break;	
			case 900:
				// The null check lets this code run before setupViews has set the panel.
				if(null!=transferPanel)
					transferPanel.setUpdating(false);
				break;
			case 1300:
				// Both bulk codes pass null in place of a selection, unlike codes 33 and 54.
				transferPanel.pauseAutoScroll();
				queueLogic.resumeItems(null);
				updateView();
				break;
			case 1301:
				queueLogic.pauseItems(null);
				updateView();
				break;
			case 39:
			case 55:
				((KFSTransferQueue) queueLogic).refreshTransferList(transferBatch);
				parentHandler.convert(2004, transferBatch);
				break;
			case 56:
			case 335:
				((KFSTransferQueue) queueLogic).refreshTransferList(transferBatch);
				parentHandler.convert(2004, transferBatch);
				break;
			case 84:
				transferPanel.resetHeaderState();
				updateView();
				break;
			case 330:
				// The queue moved the rows towards its head; the view's moveDown moves rows towards
				// row 0 (and 331's moveUp towards the end).
				if(null!=cmdObj)
				{
					transferPanel.moveDown((RowSelectionData) cmdObj);
					updateView();
				}
				break;
			case 331:
				if(null!=cmdObj)
				{
					transferPanel.moveUp((RowSelectionData) cmdObj);
					updateView();
				}
				break;
			case 332:
				transferPanel.removeItem((Long) cmdObj);
				updateView();
				((KFSTransferQueue) queueLogic).refreshTransferList(transferBatch);
				parentHandler.convert(2004, transferBatch);
				transferPanel.pauseAutoScroll();
				transferPanel.resumeAutoScroll();
				break;
			case 1400:
				if(null!=transferPanel)
				{
					transferPanel.selectAll();
					updateView();
				}
				break;
			default:
				// An unknown code goes to the parent, and the parent's result becomes this
				// method's result.
				returnObj = parentHandler.convert(cmdDevice, cmdObj);
				break;
		}
		return returnObj;
	}
	/**
	 * Cancels every item and closes the queue because null is passed, then resets the batch and
	 * sends it to the parent.
	 */
	private void clearQueues()
	{
		queueLogic.cancelItems(null);
		updateView();
		transferBatch.reset();
		parentHandler.convert(2004, transferBatch);
	}
	private void refreshPanel()
	{
		transferPanel.clear();
	}
	/**
	 * For a RowSelectionData the shift is reduced until the row it lands on can be selected. For
	 * example, with minimum index 5 and shift 3, if row 2 is locked the shift becomes 2 and row 3
	 * is checked. Otherwise cmdObj must be an Integer giving the shift for the current selection.
	 */
	public void moveUp(Object cmdObj)
	{
		if(cmdObj instanceof RowSelectionData)
		{
			RowSelectionData queueMoveInfo = (RowSelectionData) cmdObj;
			int selectedMinIndex = queueMoveInfo.getMinIndex();
			int rowShift = queueMoveInfo.getPosition();
			// shrink the shift until the target row can be selected
			while(false==isSelectable(transferPanel.getItem(selectedMinIndex-(rowShift)).getId()))
			{
				rowShift--;
			}
			// The reduced shift is written back into the same object before it goes to the queue.
			queueMoveInfo.setPosition(rowShift);
			queueLogic.moveUp(queueMoveInfo);
		}
		else if(transferPanel.getSelectedCount() > 0)
		{
			Long[] selectedIds = transferPanel.collectSelectedIds(true, true);
			RowSelectionData queueMoveInfo = new RowSelectionData(selectedIds, false);
			// cmdObj must be an Integer here or the cast throws. The position is set before the
			// null-ids check, so nothing is moved when collectSelectedIds returns null.
			queueMoveInfo.setPosition(((Integer)cmdObj).intValue());
			if(null!=selectedIds)
				queueLogic.moveUp(queueMoveInfo);
		}
	}
	public void moveDown(Object cmdObj)
	{
		if(cmdObj instanceof RowSelectionData)
		{
			RowSelectionData queueMoveInfo = (RowSelectionData) cmdObj;
			// tii and queueMoveInfo refer to the same object.
			RowSelectionData tii = (RowSelectionData) cmdObj;
			int selectedMaxIndex = tii.getMaxIndex();
			int rowShift = tii.getPosition();
			// shrink the shift until the target row lies inside the queue
			while(queueLogic.getQueuedCount() <= (selectedMaxIndex+(rowShift)))
			{
				rowShift--;
			}
			tii.setPosition(rowShift);
			queueLogic.moveDown(tii);
		}
		else if(transferPanel.getSelectedCount() > 0)
		{
			Long[] selectedIds = transferPanel.collectSelectedIds(true, true);
			RowSelectionData queueMoveInfo = new RowSelectionData(selectedIds, false);
			// As in moveUp, cmdObj must be an Integer in this branch.
			queueMoveInfo.setPosition(((Integer)cmdObj).intValue());
			if(null!=selectedIds)
				queueLogic.moveDown(queueMoveInfo);
		}
	}
	private void updateView()
	{
		// Each call posts a separate recount, so the state it reads is the state when the runnable
		// runs, not when updateView was called.
		SkinUtils.invokeLater(new Runnable(){public void run(){
			updateViewState();
		}});
	}
	private void updateViewState()
	{
		// The two button flags are bit 1 and bit 2 in both buttonValues and active_buttons;
		// BUTTON_COUNT 3 has both bits set.
		final int BUTTON_COUNT = 3;
		final byte RETURN_BUTTON_VALUE = 1;
		final byte CLEAR_BUTTON_VALUE = 2;
		int buttonValues = 0;

		boolean anypending = false;
		Long [] selectedIds = transferPanel.getSelectedIds();
		boolean isPaused = queueLogic.isAllPaused();
		if(null!=selectedIds)
		{
			int length = selectedIds.length;
			Long id;
			boolean ispending = false, isfailed = false;
				for(int i = 0; i < length; i++)
				{
					id = selectedIds[i];
					ispending = queueLogic.isItemPending(id);
					// anypending is true if any selected item is kept for a retry, not only if all are.
					anypending = anypending || ispending;
					isfailed = queueLogic.isItemFailed(id);
					// Failed items and a fully paused queue add no bits. Otherwise a paused item
					// adds bit 2 and any other item adds bit 1, so a mixed selection gives 3.
					if(!isPaused&&!isfailed)
					{
						if(queueLogic.isItemPaused(id))
						{
							buttonValues = buttonValues | CLEAR_BUTTON_VALUE;
						}
						else
						{
							buttonValues = buttonValues | RETURN_BUTTON_VALUE;
						}
					}
				}
		}
		int active_buttons = BUTTON_COUNT;
		boolean isidle = queueLogic.isIdle();
		// allpaused is always the opposite of isPaused, so a queue that is not idle always enters
		// the branch below and clears one bit. All paused gives 2, otherwise the result is 1, and
		// an idle queue gives 0.
		boolean allpaused = !isPaused;
		if(true == isidle)
		{
			active_buttons = active_buttons & ~RETURN_BUTTON_VALUE & ~CLEAR_BUTTON_VALUE;
		}
		else if(isPaused!=allpaused)
		{
			if(isPaused)
				active_buttons = active_buttons & ~RETURN_BUTTON_VALUE;
			if(allpaused)
				active_buttons = active_buttons & ~CLEAR_BUTTON_VALUE;
		}
		boolean setAvailable = transferPanel.isEmpty();
		boolean no_selection = transferPanel.hasSelection();
		boolean allselected = transferPanel.isAllSelected();
		int selectedRowCount = (selectedIds == null)?0:selectedIds.length;
		boolean unavail_down = true;
		boolean unavail_up = true;
		int i = 0;
		// Each selected row is checked together with its neighbours, and the loop stops at the
		// first unavailable one, so only that row decides which move flag is cleared.
		if(false== allselected)
		{
			int[] tableRows = transferPanel.getSelectedRows();
			for(i = 0; i < tableRows.length; i++)
			{
				FileTableRow tableItem = transferPanel.getItem(tableRows[i]);
				FileTableRow above = transferPanel.getItem(tableRows[i]-1);
				FileTableRow below = transferPanel.getItem(tableRows[i]+1);
				if(isUnavailable(tableItem))
				{
					// An unavailable selected row clears both move flags.
					unavail_down = unavail_up = false;
					break;
				}
				else if(true== isUnavailable(above))
				{
					unavail_up = false;
					break;
				}
				else if(true==isUnavailable(below))
				{
					unavail_down = false;
					break;	
				}
			}
		}
		else
		{
			// With every row selected, both move flags are cleared.
			unavail_down = unavail_up = false;
		}
		// The toolbar and the menu receive the same two bit sets. Only the toolbar also gets the
		// move flags, and only the menu gets the selected row count and the pending flag.
		transferStatusDisplay.applyState(setAvailable, no_selection,
			allselected, buttonValues, active_buttons, unavail_down,
			unavail_up);
		queueActionBar.updateFlags(setAvailable, selectedRowCount, allselected,
			buttonValues, active_buttons, anypending);
	}
	private boolean isUnavailable(FileTableRow tableItem)
	{
		// A null row counts as unavailable, and so does a failed or active item.
		boolean result = false;
		if(null!=tableItem)
		{
			long itemId = tableItem.getId();
			Long id = new Long(itemId);
			boolean isfailed = queueLogic.isItemFailed(id);
			boolean isactive = queueLogic.isItemActive(id);
			if(isfailed||isactive)
				result = true;
		}
		else
			result = true;
		return result;
	}
	/**
	 * Only active items count as locked; failed items, which isSelectable also excludes, are not
	 * locked.
	 */
	public boolean isLocked(Long id)
	{
		return queueLogic.isItemActive(id);
	}
	/**
	 * Returns the active count, not the queued count that moveDown checks against.
	 */
	public int getQueueCount()
	{
		return queueLogic.getActiveCount();
	}
	public boolean isPaused()
	{
		return queueLogic.isAllPaused();
	}
	/**
	 * An item can be selected only if it has not failed and is not active.
	 */
	public boolean isSelectable(Long id)
	{
		return ((false == queueLogic.isItemFailed(id)) &&
			(false == queueLogic.isItemActive(id)));
	}
}
