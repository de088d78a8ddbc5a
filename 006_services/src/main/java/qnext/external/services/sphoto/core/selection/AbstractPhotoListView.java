package qnext.external.services.sphoto.core.selection;

import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ListIterator;

import qnext.external.services.common.gui.WheelScrollPaneUI;
import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.album.model.Photo;

/**
 * Base for photo list views: sets up key handling and leaves item layout and selection to
 * subclasses.
 */
public abstract class AbstractPhotoListView implements Destroyable {
	
	static {
		if (null != PhotoSettings.FIELD_C) {
			// Runs once per class load; logging is only set up when a log configuration is
			// present.
			DebugLog.log(PhotoSettings.FIELD_C, System.out, 0);
		}
	}
	
	/*******************************************************************************
	 * The listmodel used to paint the items in the view
	 *******************************************************************************/
	public PhotoViewPanel listModel;
	
	protected InstanceScrollPane scrollPane;

	/** A listener responsible for handing key events */
	private KeyListener keyListener;

	/** The skin used by the application */
	protected GuiHost skinRef;
	
	protected boolean multiSelect;
	
	protected DateFormat dateFormat;

	/**
	 * Key handling is installed here, so the scroll pane must not be null.
	 */
	public AbstractPhotoListView(GuiHost skin, InstanceScrollPane scrollPane, boolean multiSelect) {
		skinRef = skin;
		this.scrollPane = scrollPane;
		this.multiSelect = multiSelect;
		// HH is the 24-hour clock, so morning and evening times differ without a marker.
		this.dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		try {
		// Failures are printed and ignored; the view is built without key handling.
		initKeyHandling();
		}catch(Exception e) {
			e.printStackTrace();
		}
	
	}
	private void initKeyHandling() throws Exception {
		WheelScrollPaneUI scrollPaneUI = new WheelScrollPaneUI();
		// The UI is replaced before the listener is added, so the listener is attached to the pane
		// that uses the wheel UI.
		scrollPane.setUI(scrollPaneUI);
		keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// If not active
				if (false == canHandleKeys()) {
					// Subclasses decide through canHandleKeys whether key presses are passed to
					// the skin's key map.
					return;
				}
	
				// Handle key with the key map
				skinRef.getSkinFrame().getAccelerators().dispatchKeyEvent(e);
			}
		};
	
		// Add key handler to scroll pane
		scrollPane.addKeyListener(keyListener);
	}
	/*******************************************************************************
	 * @return Returns the scrollpane that contains the list
	 *******************************************************************************/
	public InstanceScrollPane getScrollPane() {
		return scrollPane;
	}

	/*******************************************************************************
	 * @return the skin
	 *******************************************************************************/
	public GuiHost getSkin() {
		return skinRef;
	}

	/*******************************************************************************
	 * @param listModel Sets the list model
	 *******************************************************************************/
	public void setListModel(PhotoViewPanel listModel) {
		this.listModel = listModel;
	}

	/*******************************************************************************
	 * Called when list gains focus
	 *******************************************************************************/
	public void onFocusGained(){};

	/*******************************************************************************
	 * Called when list loses focus
	 *******************************************************************************/
	public void onFocusLost(){};

	/**
	 * Mark all the list items as selected
	 * @param selected The items to mark
	 * @param c True to make the items active, false for inactive
	 */
	public void selectItems(List selected, boolean c) {
		// If no selection in effect
		if (null == selected || selected.isEmpty()) {
			// Abandon selection
			return;
		}

		// For each selected item
		ListIterator iterator = selected.listIterator();
		// Items not in the model give index -1, which is passed on to setItemActive as it is.
		while (iterator.hasNext()) {
			// Obtain element
			Object object = iterator.next();
			
			// Obtain element position
			int indexOf = listModel.getPhotos().indexOf(object);
			
			// Select element
			setItemActive(indexOf, c);
		}
	}

	/*******************************************************************************
	 * Replace the current selection with fresh selections
	 * @param elements The elements to select
	 *******************************************************************************/
	public void replaceSelection(List elements) {
		// Prevent scrolling
		setScrollable(false);
		
		// If no selection in effect
		if (null == elements || elements.isEmpty()) {
			// Abandon selection
			return;
		}
	
		// For each item to select
		ListIterator iterator = elements.listIterator();
		// Scrolling stays disabled after this call, even when the list is empty; callers must
		// enable it again.
		while (iterator.hasNext()) {
			// Obtain element
			Object object = iterator.next();
	
			// Obtain element position
			int indexOf = listModel.getPhotos().indexOf(object);
			
			// Select item
			selectItem(indexOf, true);
		}
	}

	/*******************************************************************************
	 * Changes a list entry to active
	 * @param listIndex The index of the entry in the list, starting from 0
	 *******************************************************************************/
	public abstract void selectItem(int listIndex, boolean c);

	/*******************************************************************************
	 * Ensure the update is shown
	 * @param item The item to update
	 * @param ensureVisible True ensures the image is always visible, false avoids unnecessary scrolling
	 *******************************************************************************/
	public abstract void updateItem(Image2 item, boolean ensureVisible);

	/*******************************************************************************
	 * @param use True if the component is multi select, false for single select
	 *******************************************************************************/
	public abstract void setMultiSelectMode(boolean use);

	/*******************************************************************************
	 * Sets a list entry to active or inactive
	 * @param listIndex The position of the entry in the list, from 0
	 * @param active     True for active, otherwise false
	 *******************************************************************************/
	public abstract void setItemActive(int listIndex, boolean active);

	/*******************************************************************************
	 * @param c The point to test
	 * @return The item at the point
	 *******************************************************************************/
	public abstract int indexAt(Point c);

	/*******************************************************************************
	 * @param insert The photo items to insert
	 * @param index The index where the items should be added
	 *******************************************************************************/
	public abstract void insertItems(List insert, int index);

	/*******************************************************************************
	 * Remove all the items from the screen
	 *******************************************************************************/
	public abstract void clearSelection();

	/*******************************************************************************
	 * @param index The item position
	 *******************************************************************************/
	public abstract void removeAt(int index);

	/*******************************************************************************
	 * @param items The items to remove
	 *******************************************************************************/
	public abstract void removeItems(List items);

	/*******************************************************************************
	 * Refresh the component to display current photo items
	 *******************************************************************************/
	public abstract void layoutItems();

	/*******************************************************************************
	 * @return The items in the view
	 *******************************************************************************/
	public abstract List getItems();

	/*******************************************************************************
	 * @return The selected items
	 *******************************************************************************/
	public abstract List getSelectedItems();

	/*******************************************************************************
	 * Refresh the view
	 *******************************************************************************/
	public abstract void refresh();

	/*******************************************************************************
	 * @param use Whether the view should allow scrolling
	 *******************************************************************************/
	public abstract void setScrollable(boolean use);

	/*******************************************************************************
	 * @return The item focused on by the cursor
	 *******************************************************************************/
	public abstract Object getFocusedItem();

	/*******************************************************************************
	 * Give keyboard focus to the specified item
	 * @param item The item to focus on
	 *******************************************************************************/
	public abstract void setFocusedItem(Object item);

	/*******************************************************************************
	 * @return The list of selection descriptors
	 *******************************************************************************/
	public abstract List getSelectedKeys();

	/*******************************************************************************
	 * Make an adjustment to the current selection
	 * @param elements The list of selections
	 * @param adjust The number of rows to move up (negative) or down (positive)
	 *******************************************************************************/
	public abstract void moveSelection(List elements, int adjust);

	/*******************************************************************************
	 * Toggle enabling and disabling of the item selection
	 *******************************************************************************/
	public abstract void setInteractive(boolean use);

	/*******************************************************************************
	 * @return True if the component needs key press targetting, otherwise false
	 *******************************************************************************/
	public abstract boolean canHandleKeys();
	
	/*******************************************************************************
	 * @return True if this is a multi select view
	 *******************************************************************************/
	public boolean isMultiSelect() {
		// Fixed at construction; setMultiSelectMode is left to subclasses.
		return multiSelect;
	}

	/*******************************************************************************
	 * Remove an item from the list model
	 * @param element The element to remove
	 *******************************************************************************/
	protected void submitTask(Photo element) {
		// Remove from list
		listModel.removePhoto(element);
	}

	/*******************************************************************************
	 * Release all resources help by this
	 *******************************************************************************/
	@Override
	public void destroy() {
		// The state 0 means live and 1 means destroyed; a repeat call returns here.
		if(destroyed!=0) {
			if(destroyed==1) {
				return;
			}
		}
		else {
				// Only the first caller sets the flag; a second caller that raced past the first
				// check still runs the teardown.
				synchronized (this) {
					if(destroyed==0) {
						destroyed=1;
					}
				}
		}
		// Remove key listener
		scrollPane.removeKeyListener(keyListener);

		// Release resources
		scrollPane.setViewportView(null);
	}
	/**
	 * This field is declared after destroy but is initialised before any method can run.
	 */
	private int destroyed = 0;
	

}
