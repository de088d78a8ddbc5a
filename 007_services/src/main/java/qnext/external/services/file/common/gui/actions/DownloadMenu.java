/*
 * Adds one download entry in front of the shared explorer entries of ExplorerMenu. Its item sits
 * at index 0, and every inherited index moves up by one. The download listener is inserted before
 * the base listeners. The entry is enabled when the selection can be sent and pasted, and its id
 * is reported as a separator alongside the base separators.
 */
package qnext.external.services.file.common.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import qnext.external.services.file.common.gui.browser.FileTableController;
import qnext.services.api.SkinAPI;

public class DownloadMenu extends ExplorerMenu
{
	public final static int DOWNLOAD_INDEX = 0;
   /**
    * Its value 1 is ORed in directly as a flag, which equals 1 << DOWNLOAD_INDEX, the bit of the
    * download entry.
    */
   private final int reservedIndex = 1;
   private static final String DOWNLOAD_ID = MENU_PREFIX+"Download";
   private static final String[] ITEM_IDS3 = new String[]{
                                                               DOWNLOAD_ID
                                                         };
   private static final String[] SORTED_IDS = new String[]{ITEM_IDS3[DOWNLOAD_INDEX]};
   
   
	public DownloadMenu(SkinAPI api, FileTableController controller)
	{
		super(api, controller);
	}

   
	@Override
	protected int buildFlags(SelectionState state)
	{
		int flags = super.buildFlags(state);
      if ((true == state.canSendItems()) && (true == state.canPaste()))
      {
         flags |= reservedIndex;
      }
		return flags;
	}
	
   
	@Override
	protected void addMenuListeners()
	{
		// This insert must come before the super call: the base inserts at index 1 and upward, and
		// Vector.insertElementAt needs every lower slot filled already.
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) 
                                 { 
                                    controller.executeCommand(); 
                                 } 
										}, DOWNLOAD_INDEX);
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
      if (index < ITEM_IDS3.length)
      {
         return ITEM_IDS3[index]; 
      }  
		// Indices past the local entry map back into the base table, e.g. index 1 becomes base
		// index 0, the open-folder entry.
		return super.getComponentId(index - ITEM_IDS3.length);
	}

	
	@Override
	protected int countSpecificItems()
   {
      return ITEM_IDS3.length;
   }
}
