/*
 * Maps a SelectionState onto eight toolbar enable bits, bit n for TOOLBAR_ITEM_n, and hands the
 * mask to the skin decorator's setEnabledState each time updateToolbar is called.
 */
package qnext.external.services.file.common.gui.actions;

import qnext.external.services.common.gui.skin.SkinDecorator;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.debuglog.DebugLog;

public class ToolbarButtons extends SkinDecorator
{
	private static final int TOOLBAR_ITEM_0 = 0;
	private static final int TOOLBAR_ITEM_1 = 1;
	private static final int TOOLBAR_ITEM_2 = 2;
	private static final int TOOLBAR_ITEM_3 = 3;
	private static final int TOOLBAR_ITEM_4 = 4;
	private static final int TOOLBAR_ITEM_5 = 5;
	private static final int TOOLBAR_ITEM_6 = 6;
	private static final int TOOLBAR_ITEM_7 = 7;
	private static final int BUTTON_FLAG_1 = 1 << TOOLBAR_ITEM_0;
	private static final int BUTTON_FLAG_2 = 1 << TOOLBAR_ITEM_1;
	private static final int BUTTON_FLAG_4 = 1 << TOOLBAR_ITEM_2;
	private static final int BUTTON_FLAG_8 = 1 << TOOLBAR_ITEM_3;
	private static final int BUTTON_FLAG_16 = 1 << TOOLBAR_ITEM_4;
	private static final int BUTTON_FLAG_32 = 1 << TOOLBAR_ITEM_5;
	private static final int BUTTON_FLAG_64 = 1 << TOOLBAR_ITEM_6;
	private static final int BUTTON_FLAG_128 = 1 << TOOLBAR_ITEM_7;
	
	
	public ToolbarButtons(SkinLayout layout, String [] items)
	{
		super(layout, items);
	}	

	
	public void updateToolbar(SelectionState state)
	{	
		super.setEnabledState(computeButtonFlags(state));
	}
	
	
	/**
	 * Bits 0 to 2 all reduce to wait being false, so they switch on and off together. Example: not
	 * waiting, 10 objects with 1 selected, create, delete and rename allowed, and not a file gives
	 * bits 0 to 6, binary 1111111 (127).
	 */
	private static final int computeButtonFlags(SelectionState state)
	{
		int toolbarState = 0;
		if (true == state.isReady())
		{
			toolbarState |= BUTTON_FLAG_1;
		}
		if (true == state.isIdle())
		{
			toolbarState |= BUTTON_FLAG_2;
		}
		if (true == state.isActive())
		{
			toolbarState |= BUTTON_FLAG_4;
		}
		if (true == state.canCopy())
		{
			toolbarState |= BUTTON_FLAG_8;
		}
		if (true == state.canCreate())
		{
			toolbarState |= BUTTON_FLAG_16;
		}
		if (true == state.canDelete())
		{
			toolbarState |= BUTTON_FLAG_32;
		}
		if (true == state.canRename())
		{
			toolbarState |= BUTTON_FLAG_64;
		}
		if (true == state.canOpenFile())
		{
			toolbarState |= BUTTON_FLAG_128;
		}
      // Logged in binary so each button shows as one digit, with the lowest bit rightmost.
      if (DebugFlags.debugState)
      {
         DebugLog.log(DebugFlags.tempDir, "\t\tToolbar buttons: " + Integer.toBinaryString(toolbarState));
      }
		return toolbarState;
	}
}
