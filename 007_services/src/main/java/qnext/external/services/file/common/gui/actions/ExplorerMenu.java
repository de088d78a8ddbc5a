/*
 * Builds a skinned popup menu for a file browser. Its entries are a subclass's own items followed
 * by fixed explorer entries: open folder, new folder, rename, delete, select all, six type
 * filters, cut, copy and paste. Each entry's position is both its listener slot in items and its
 * enable bit, so buildFlags turns a SelectionState into an int mask for setEnabledState. The
 * constructor fills items through addMenuListeners, subclass entries first, before the popup is
 * created, and getComponentId and isSeparator describe each position by id.
 */
package qnext.external.services.file.common.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import qnext.external.services.common.gui.skin.PopupMenuController;
import qnext.external.services.file.common.gui.browser.FileTableController;
import qnext.external.services.file.common.gui.tableview.FileTableFilter;
import qnext.services.api.SkinAPI;

public abstract class ExplorerMenu extends PopupMenuController
{
	protected static final String MENU_PREFIX = "FileShare.MenuItem.Explorer.";
	private static final String OPEN_CONTAINING_FOLDER_ID = MENU_PREFIX+"OpenContainingFolder";
	private static final String NEW_FOLDER_ID = MENU_PREFIX+"NewFolder";
	private static final String RENAME_ID = MENU_PREFIX+"Rename";
	private static final String DELETE_ID = MENU_PREFIX+"Delete";
	private static final String SELECT_ALL_ID = MENU_PREFIX+"SelectAll";
	private static final String CUT_ID = MENU_PREFIX+"Cut";
	private static final String COPY_ID = MENU_PREFIX+"Copy";
	private static final String PASTE_ID = MENU_PREFIX+"Paste";
	private static final String[] ITEM_IDS = new String[]{
																	OPEN_CONTAINING_FOLDER_ID, NEW_FOLDER_ID, RENAME_ID, DELETE_ID, SELECT_ALL_ID,
                                                   MENU_PREFIX+"FilterAllFiles", MENU_PREFIX+"FilterMusic", MENU_PREFIX+"FilterMovies",
                                                   MENU_PREFIX+"FilterPictures", MENU_PREFIX+"FilterDocs", MENU_PREFIX+"FilterSoft",
                                                   CUT_ID, COPY_ID, PASTE_ID
                                                   };
   // kept sorted for binary search
   static String[] SORTED_IDS = new String[]{DELETE_ID, SELECT_ALL_ID};
   // -------------- Indices ----------------
   private final int subCount = countSpecificItems();
	/**
	 * subCount comes from countSpecificItems during field initialization, before any subclass
	 * field initializer runs, so overrides may use only static or constant data. With one subclass
	 * item, open folder lands at index 1 and paste at 14.
	 */
	public final int openFolderIndex = subCount;
   public final int newFolderIndex = openFolderIndex + 1;
   public final int renameIndex = newFolderIndex + 1;
   public final int deleteIndex = renameIndex + 1;
	public final int selectAllIndex = deleteIndex + 1;
	public final int filterAllIndex = selectAllIndex + 1;
   public final int filterMusicIndex = filterAllIndex + 1;
	public final int filterMoviesIndex = filterMusicIndex + 1;
	public final int filterPicturesIndex = filterMoviesIndex + 1;
	public final int filterDocsIndex = filterPicturesIndex + 1;
	public final int filterSoftIndex = filterDocsIndex + 1;
   public final int cutIndex = filterSoftIndex + 1;
   public final int copyIndex = cutIndex + 1;
   public final int pasteIndex = copyIndex + 1;
   // ------------- Flags -----------------
   private final int openFolderFlag = 1 << openFolderIndex;
   private final int newFolderFlag = 1 << newFolderIndex;
   private final int renameFlag = 1 << renameIndex;
   private final int deleteFlag = 1 << deleteIndex;
   private final int selectAllFlag = 1 << selectAllIndex;
   private final int filterAllFlag = 1 << filterAllIndex;
   private final int filterMusicFlag = 1 << filterMusicIndex;
   private final int filterMoviesFlag = 1 << filterMoviesIndex;
   private final int filterPicturesFlag = 1 << filterPicturesIndex;
   private final int filterDocsFlag = 1 << filterDocsIndex;
   private final int filterSoftFlag = 1 << filterSoftIndex;
   private final int cutFlag = 1 << cutIndex;
   private final int copyFlag = 1 << copyIndex;
   private final int pasteFlag = 1 << pasteIndex;
   /**
    * The filter entries are enabled together while the state is idle; with a subCount of 2 this
    * mask covers bits 7 through 12.
    */
   private final int filterFlags = filterAllFlag | filterMusicFlag | filterMoviesFlag | filterPicturesFlag | filterDocsFlag | filterSoftFlag;
   protected FileTableController controller;
   /**
    * Listeners indexed by entry position; a position with no inserted listener makes
    * createListener return null.
    */
   protected Vector items;
   
   
	public ExplorerMenu(SkinAPI skinAPI, FileTableController controller)
	{
		super(skinAPI, false);
      this.controller = controller;
		items = new Vector(getComponentCount());
		// This calls the overridable addMenuListeners before the subclass constructor body or
		// field initializers have run, so subclass code there must depend only on constants,
		// statics or the controller set above.
		addMenuListeners();
      super.createPopup();
	}
	
	
   protected abstract int countSpecificItems();
	
	/**
	 * Starts from an empty mask and ORs in one bit per permission. Select all follows canCopy,
	 * which holds only while not every object is selected, and open folder follows canEditSingle.
	 */
	protected int buildFlags(SelectionState state)
	{
      int flags = 0;
		if (true == state.isIdle()) 
      {
         flags |= filterFlags;
      }
		if (true == state.canEditSingle()) 
      {
         flags |= openFolderFlag;
      } 
		if (true == state.canCreate()) 
      {
         flags |= newFolderFlag;
      }   
      if (true == state.canDelete())
      {
         flags |= deleteFlag;
      }
      if (true == state.canCopy())
      {
         flags |= selectAllFlag;
      }
      if (true == state.canRename())
      {
         flags |= renameFlag;
      }      
      return flags;
	}
   
	
	public void updateState(SelectionState state)
	{
      super.setEnabledState(buildFlags(state));
	}
	
	
	/**
	 * At most one filter bit is set. The type code picks its entry using the same codes the filter
	 * listeners pass to fireMenuAction, e.g. type 2 sets filterMoviesFlag, and an unknown type
	 * passes 0.
	 */
	public void updateForTableSelection(FileTableFilter filterView)
	{
      int flags = 0;
      int flag = 0;
		switch (filterView.getType()) 
		{
			case 0: {flag = filterMusicFlag; break;}
			case 1: {flag = filterPicturesFlag; break;}
			case 2: {flag = filterMoviesFlag; break;}
			case 3: {flag = filterSoftFlag; break;}
			case 4: {flag = filterDocsFlag; break;}
			case 5: {flag = filterAllFlag; break;}
			default: {break;}
		}
      updateItemStates(flags | flag);
	}

	
	@Override
	protected final int getComponentCount()
	{
      return (countSpecificItems() + ITEM_IDS.length);
	}
	
	
	@Override
	protected final ActionListener createListener(int index)
	{
		// Positions beyond the inserted listeners, such as cut, copy and paste, get null.
		if (items.size() > index)
		{
			return (ActionListener) items.get(index);
		}
		return null;
	}
	
	
	/**
	 * Inserts in ascending index order starting at openFolderIndex. This relies on the subclass
	 * having filled slots 0 to subCount - 1 first; otherwise insertElementAt throws for an index
	 * past the Vector's size.
	 */
	protected void addMenuListeners()
	{
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.onBeforeClose(); } 
										}, openFolderIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.createFolder(); } 
										}, newFolderIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.beginRename(); } 
										}, renameIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.deleteSelected(); } 
										}, deleteIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.selectAllRows(); } 
										}, selectAllIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.fireMenuAction(5); } 
										}, filterAllIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.fireMenuAction(0); } 
										}, filterMusicIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.fireMenuAction(2); } 
										}, filterMoviesIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.fireMenuAction(1); } 
										}, filterPicturesIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.fireMenuAction(4); } 
										}, filterDocsIndex);
		items.insertElementAt(new ActionListener()
										{
											public void actionPerformed(ActionEvent e) { controller.fireMenuAction(3); } 
										}, filterSoftIndex);
	}
   
   
   @Override
   protected boolean isSeparator(String componentId)
   {
      return Arrays.binarySearch(SORTED_IDS, componentId) >= 0;
   }
	
	
	/**
	 * Covers only the base entries: subclasses subtract their own count before delegating, so
	 * index here is relative to ITEM_IDS.
	 */
	@Override
	protected String getComponentId(int index)
	{
      return ITEM_IDS[index];
	}
}
