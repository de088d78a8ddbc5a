/*
 * Holds one snapshot of the file browser's state, an object count, a selection count and
 * capability switches, and turns it into the yes/no answers the menus and toolbar use to enable
 * entries. Nearly every query first requires that wait, set from inSend, is false, then adds a
 * count or switch test. Fields are set only in the constructors and only read afterwards.
 */
package qnext.external.services.file.common.gui.actions;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.debuglog.DebugLog;

public class SelectionState
{
	private long count;
   private long selectedCount;
   private boolean busy;
   private boolean wait;
   private boolean file;
   private boolean send;
   private boolean receive;
   private boolean paste;
   private boolean create;
   private boolean delete;
   private boolean rename;
   private boolean selected;
   private boolean cutCopy;
	
	
	/**
	 * Counts stay 0 and paste stays false by default, so only isIdle, isReady, isActive and
	 * canSend return true for this state.
	 */
	public SelectionState()
	{
      wait = false;
      busy = false;
      cutCopy = false;
      selected = false;
		rename = false;
		delete = false;
      create = false;
      receive = false;
      send = false;
      file = false;
	}

	
	public SelectionState(long objectCount, long selectedNumber, boolean inSend, boolean allFile,
                          boolean canSend, boolean canReceive, boolean canPaste, boolean canCreate, boolean canDelete,
                          boolean canRename, boolean copyCutOps, boolean canceled, boolean selectionDone)
	{
      count = objectCount;
      selectedCount = selectedNumber;
      wait = inSend;
      file = allFile;
      send = canSend;
      receive = canReceive;
      paste = canPaste;
      create = canCreate;
      delete = canDelete;
      rename = canRename;
      cutCopy = copyCutOps;
		// The canceled argument becomes busy, which only canSend reads.
		busy = canceled;
		selected = selectionDone;
      if (DebugFlags.debugState)
      {
         DebugLog.log(DebugFlags.tempDir, "   New state: " + (this));
      }
	}
				   
	
	private long getCount()
	{
		return count;
	}
	
	
	private long getSelectedCount()
	{
		return selectedCount;
	}
	
	
	public boolean isIdle()
	{
		return (false == wait);
	}
	
	
	/**
	 * True only when objects exist and not all of them are selected: 3 of 10 selected gives true,
	 * 10 of 10 gives false. ExplorerMenu uses it to enable select all.
	 */
	public boolean canCopy()
	{
		return ((false == wait) && (0 < getCount()) && ( getSelectedCount() != getCount()));
	}
	
	
	public boolean isReady()
	{
		return (false == wait);
	}
	
	
	public boolean canCreate()
	{
		// create a folder
		return ((false == wait) && (true == create));
	}
	
	
	public boolean canDelete()
	{
		return ((false == wait) && (getSelectedCount() > 0) && (true == delete));
	}
	
	
	public boolean canRename()
	{
		return ((false == wait) && (getSelectedCount() == 1) && (true == rename));
	}

	
	public boolean canOpenFile()
	{
		return ((false == wait) && (getSelectedCount() == 1) && (true == file));
	}
	
	
	public boolean canSendItems()
	{
		return ((false == wait) && (true == send) && (getSelectedCount() > 0));
	}

	
	public boolean canReceive()
	{
		return ((false == wait) && (true == receive));
	}
	
	
	public boolean canPaste()
	{
		return ((false == wait) && (true == paste));
	}
	
	
	public boolean isActive()
	{
		return (false == wait);
	}
	
	
	public boolean canSend()
	{
		return ((false == wait) && (false == busy));
	}		
	
	
	/**
	 * Unlike the other queries this ignores wait; it needs only a finished selection of exactly
	 * one item.
	 */
	public boolean canEditSingle()
	{
		return ((selected) && (getSelectedCount() == 1));	
	}
	
	
	public boolean canFilter()
	{
		return false;
	}
	
	
	public boolean canOpenFolder()
	{
		return false;
	}
	
	
	
	public boolean canSelect()
	{
		return false;
	}
	
	
	@Override
	public String toString()
	{
      // The field dump is built only when debugState is on; otherwise the default Object form is
      // returned.
      if (DebugFlags.debugState)
      {
         return "Count="+getCount()+"; Selected="+getSelectedCount() + "; Wait="+wait+"; file="+file +
             "; Send="+send + "; Receive="+receive+"; Create="+create+"; Delete="+delete+
             "; Rename="+
             rename+"; CutCopyOp="+cutCopy;
      }
      return super.toString();
	}
}
