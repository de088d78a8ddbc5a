/*
 * Keeps a file-transfer table in step with a transfer queue. addTransfer inserts one row per
 * transfer. updateTransfers and addTransfers rewrite the progress, speed or status of rows found
 * by transfer id. The move methods shift a row by removing it and reinserting it with its id. The
 * role column text comes from the labels loaded by applySkin, so applySkin has to run before rows
 * are added. Sorting takes the selection from the FileTableView and notifies the TransferCodes
 * queue set by setTransferQueue, which must be set before any sort.
 */
package qnext.external.services.file.common.gui.tableview;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.table.multitypetablemodel.Row;
import qnext.external.services.common.gui.table.multitypetablemodel.TypeMismatchException;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.client.gui.FileTableView;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.common.gui.FileSkinStrings;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.services.api.SkinAPI;

public class FileTransferTableModel extends qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableModel 
	implements Resettable
{	
	//----------------------------------------------------------------------------------------------------------------------
	
	private TransferCodes transferQueue;
	
	/**
	 * Role texts filled by applySkin; they are null until it runs, so rows added earlier get a
	 * null role.
	 */
	private String sendLabel;
	private String receiveLabel;
	private String defaultLabel;
	
	/**
	 * Supplies the selected row ids that sortByColumn forwards to the queue.
	 */
	private FileTableView fileTable;
	
	//----------------------------------------------------------------------------------------------------------------------
	
	public FileTransferTableModel( SkinAPI api, FileTableView table)
	{
		super( api);
		fileTable = table;
	}
	
	@Override
	public void sortByColumn(int column)
	{
		// the ids are taken before sorting and passed along with command 89
		Long[] selectedIds = fileTable.getSelectedIds();
		// The model is sorted first and the queue is told afterwards, with the ids captured
		// beforehand; an unset transferQueue makes the next line throw after the table has already
		// been resorted.
		super.sortByColumn(column);
		transferQueue.convert( 89, selectedIds);
	}

	public void addTransfer( KFSGuiTransferInfo transfer)
	{
		// Any transfer type other than 1 or 2 keeps defaultLabel; for example, type 2 gives
		// receiveLabel.
		String role = defaultLabel;
		switch ( transfer.getTypeOfTransfer())
		{
		case 1: 	role = sendLabel; break;
		case 2:		role = receiveLabel; break;
		}

		try
		{
			// Version is fixed at 0, time left at -1 and comment at null; only the id, name, role,
			// size, speed, progress and state come from the transfer.
			insertTransfer( transfer.getID(),							// id
											transfer.getFileName(), 	// path
											0,												// version
											role,											// role
											transfer.getSize(),			// size
											transfer.getSpeedKBps(),						// speed
											transfer.getProgress(),		// progress
											-1,												// time left
											transfer.getState(),			// status
											null													// comment
			);
		}
		catch ( TypeMismatchException e)
		{
			// On a type mismatch the transfer gets no row, and only a stack trace is printed.
			e.printStackTrace();
		}
	}

	@Override
  public void reset()
	{
		super.reset();
	}

	public void setTransferQueue( TransferCodes queue)
  {
		transferQueue = queue;
  }

	public void moveRowForward( int row, int count)
	{
		// The index row + count applies to the list after removal: moving row 2 forward by 1
		// reinserts it at index 3, just after the row that was at 3 and has slid to 2.
		Object itemRaw = removeRow( row);
		// Reinsertion needs a Row, because its id is passed along so that later lookups by id
		// still find it.
		if ( itemRaw instanceof Row)
		{
			Row item = ( Row) itemRaw;
			try
			{
				insertRowWithId( item.getId(), item, row + count);
			}
			catch ( TypeMismatchException e)
			{
				DebugLog.log( e, DebugLog.Level.ERROR);
			}
		}
	}

	public void moveRowBackward( int row, int count)
	{
		Object itemRaw = removeRow( row);
		if ( itemRaw instanceof Row)
		{
			Row item = ( Row) itemRaw;
			try
			{
				// The index is again taken after removal: row 5 moved back by 2 is reinserted at
				// index 3, ahead of the two rows that preceded it.
				insertRowWithId( item.getId(), item, row - count);
			}
			catch ( TypeMismatchException e)
			{
				DebugLog.log( e, DebugLog.Level.ERROR);
			}
		}
	}
		
	/**
	 * Reads the three role labels from the skin layout's string context for later calls to
	 * addTransfer.
	 */
	public void applySkin( SkinLayout layout)
	{
    sendLabel 		= layout.getContext().getString( FileSkinStrings.queueActionReceiveKey);
    receiveLabel 	= layout.getContext().getString( FileSkinStrings.queueActionSendKey);
    defaultLabel 	= layout.getContext().getString( FileSkinStrings.queueActionNoneKey);
	}

	public void updateTransfers( KFSGuiTransferInfo[] transfers)
	{
		for ( int i = 0; i < transfers.length; i++)
		{
			KFSGuiTransferInfo transfer = transfers[ i];
			int state = transfer.getState();
			// A transfer at progress 100 that still reports state 12 is shown with state 11; at
			// progress 99, state 12 is kept.
			if ( transfer.getProgress( ) == 100 && state == 12 ) state = 11;
			updateProgressById(
				transfer.getID(),  
				transfer.getProgress(),
				state,
				transfer.getSpeedKBps()
			);
		}
	}

	/**
	 * The queue's batch after a pause or resume (its command 22), of transfers the table shows:
	 * only the status column of their rows changes. Progress and speed keep their last values.
	 */
	public void addTransfers( KFSGuiTransferInfo[] transfers)
	{
		for ( int i = 0; i < transfers.length; i++)
		{
			KFSGuiTransferInfo transfer = transfers[ i];
			setProgressStatusById( 
				transfer.getID(),
				transfer.getState()
			);
		}
	}
}
