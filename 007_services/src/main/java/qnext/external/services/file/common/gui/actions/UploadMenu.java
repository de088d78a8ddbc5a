/*
 * Extends ExplorerMenu with two leading entries, upload at index 0 and view file at index 1, so
 * every inherited index moves up by two. Upload is enabled when the selection can be sent and
 * pasted, and view file when a single file can be opened. The view file id is also reported as a
 * separator.
 */
package qnext.external.services.file.common.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import qnext.external.services.file.common.gui.browser.FileTableController;
import qnext.services.api.SkinAPI;

public class UploadMenu extends ExplorerMenu
{
	public final int uploadIndex = 0;
   private static final String UPLOAD_ID = MENU_PREFIX+"Upload";
   /**
    * These indices are constant variables, so addMenuListeners, which runs from the ExplorerMenu
    * constructor before this class's field initializers, still sees 0 and 1.
    */
   private final int viewFileIndex = 1;
   private final int extraIndex = 1;
   private final int reservedIndex = 2;
   private static final String[] ITEM_IDS2 = new String[]{
                                                               UPLOAD_ID, "FileShare.MenuItem.ViewFile"
                                                        };
   private static final String[] SORTED_IDS = new String[]{ITEM_IDS2[1]};
   
   
	public UploadMenu(SkinAPI api, FileTableController controller)
	{
		super(api, controller);
	}

	
	@Override
	protected int buildFlags(SelectionState state)
	{
		int flags = super.buildFlags(state);
      if ((true == state.canSendItems()) && (true == state.canPaste()))
      {
         // extraIndex is 1, so this sets bit 0, the upload entry; the next test shifts it to bit 1
         // for view file.
         flags |= extraIndex;
      }
      if (true == state.canOpenFile())
      {
         flags |= (1 << extraIndex);
      }
		return flags;
	}
	
	
	@Override
	protected void addMenuListeners()
	{
		// Both local listeners go in before super.addMenuListeners, so slots 0 and 1 exist when
		// the base starts inserting at index 2.
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) 
                                 { 
                                    controller.executeCommand(); 
                                 } 
										}, uploadIndex);
      items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) 
                                 { 
                                    controller.onHide();
                                 } 
										}, viewFileIndex);
		super.addMenuListeners();
	}
	
	
   @Override
   protected boolean isSeparator(String componentId)
   {
      if (true == super.isSeparator(componentId))
      {
         return true;
      }
      return Arrays.binarySearch(SORTED_IDS, componentId) >= 0;   
   }
 
	
	@Override
	protected String getComponentId(int index)
	{
      if (index < ITEM_IDS2.length)
      {
         return ITEM_IDS2[index]; 
      }  
		// Example: index 5 maps to base index 3, the delete entry, matching deleteIndex 5 when two
		// local items come first.
		return super.getComponentId(index - ITEM_IDS2.length);
	}
   

	@Override
	protected int countSpecificItems()
   {
      return ITEM_IDS2.length;
   }
}
