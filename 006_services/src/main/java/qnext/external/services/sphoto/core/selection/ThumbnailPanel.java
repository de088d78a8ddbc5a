/*
 * Shows a photo list as a Swing panel of thumbnail components inside a scroll pane, and keeps
 * three sequences aligned by index: the container's children, the thumbs vector and the list
 * model's photos. Edits such as insert, move, remove and replace change the container and thumbs
 * together. Most of them then call updateLastComponent, and several also call onFocusGained, which
 * recomputes the container's preferred size from the last child's bounds and scrolls the selected
 * thumbnail back into view. The orientation decides the layout mode, which scroll bar is active
 * and how grid origins are derived. Each thumbnail carries two separate flags: checked, set by the
 * index-based selection methods, and selected, set by range and multi-select calls and rewritten
 * by the scroll listener.
 */
package qnext.external.services.sphoto.core.selection;

import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.gui.SkinInstancePanel;
import qnext.external.services.common.gui.dragdrop.PointProvider;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.common.gui.table.cellselection.ViewportDelegateUI;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.util.MathUtil;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.browser.ThumbnailComponent;
import qnext.external.services.sphoto.album.tree.AlbumView;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.viewer.PhotoItem;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;
import qnext.external.services.sphoto.transfer.PhotoTransferHandler;

/**
 * The View implementation of PhotoListView, display the list in a panel with thumbnails
 */
public class ThumbnailPanel extends AbstractPhotoListView implements PointProvider, SelectionSource
{
	public static final int THUMBNAIL_SIZE = 140;
	/**
	 * Only its level is changed from outside, through addModel; refreshAll hands this same object
	 * to every thumbnail as its size provider.
	 */
	protected ZoomLevels thumbModel = new ZoomLevels(); 
	/**
	 * Holds RotatableThumbnail entries in the same order as the container's children and as
	 * listModel.getPhotos(); getItemAt, getFocusedItem, updateItem and getItems all rely on index
	 * i meaning the same photo in each.
	 */
	protected Vector thumbs = new Vector();
	/**
	 * The container child that currently carries resizeListener; updateLastComponent keeps it on
	 * the last child, and computeViewportSize reads its bottom edge.
	 */
	protected Component lastComponent = null;
	protected ViewportResizeAdapter resizeListener = new ViewportResizeAdapter();
	/**
	 * Registered only on the selected thumbnail's component; setSelectedThumb moves it whenever
	 * the selection changes.
	 */
	private ComponentListener moveListener = new ComponentMoveListener(); 
	/**
	 * The focused thumbnail; it is drawn as focused only while the container owns keyboard focus.
	 */
	private RotatableThumbnail selectedThumb;
	private MouseListener pressListener;
	private MouseListener releaseListener;
	private KeyListener keyListener2;
	private FocusListener focusListener;
	private SelectionPanelUI ui;
	private ChangeListener scrollListener;
	/**
	 * Stays 0 until initUi calls setOrientation; computePosition throws for any value other than
	 * the three MODE constants.
	 */
	private int orientation;
	public static final int MODE_COLUMN_FIRST = 1;
	public static final int MODE_SINGLE_ROW = 2;
	public static final int MODE_ROW_FIRST = 3;
	
	private boolean multiSelect2;
	public ScrollablePanel container;
	
	/**
	 * When an Image2 reports state 3, this clears its highlight through updateItem and, in an
	 * album view, refreshes the current node; all other data is ignored.
	 */
	private EdtDispatcher dataListener = new EdtDispatcher() {
		@Override
		public void handle(Object data) {
			if (data instanceof Image2) {
				Image2 photo = (Image2) data;
				if (3 == photo.getState()) {
					updateItem(photo, false);
					
					if(skinRef instanceof AlbumView)
						((AlbumView)skinRef).refreshCurrentNode();
				}
			}
		}
	};
	
	public int getOrientation() {
		return orientation;
	}
	
	/**
	 * Does nothing when the mode is unchanged. Otherwise the layout gets mode 1 for row-first and
	 * 0 for the other two modes, and the scroll bars are reconfigured. Origins are then recomputed
	 * even in single-row mode, because force is true, and the preferred size is recalculated.
	 */
	public void setOrientation(int orientation) {
		if (orientation != this.orientation) {
			this.orientation = orientation;
			LayoutManager lm = container.getLayout();
			
			if (lm instanceof ThumbnailLayout) {
				ThumbnailLayout thlm = (ThumbnailLayout) lm;
				thlm.setLayoutMode(orientation == MODE_ROW_FIRST ? 1 : 0);
			}
			
			updateScrollPolicy();
			updateLayout(true); // refresh will cause component offsets in pixels to be calculated and fixed
			onFocusGained();
		}
	}
	
	/**
	 * Stores the same flag that the constructor's multiSelect argument sets and that
	 * isMultiSelect2 reads.
	 */
	public void setSelectionEnabled(boolean v) {
		multiSelect2 = v;
	}
	
	public boolean isMultiSelect2() {
		return multiSelect2;
	}
	
	/**
	 * Exceptions from initUi are printed and swallowed, so the constructor returns even when the
	 * skin frame is not a PhotoBrowseView and the cast in initUi throws.
	 */
	public ThumbnailPanel(InstanceScrollPane scrollPane, GuiHost host, boolean startListener, boolean multiSelect) {
		super(host, scrollPane, startListener);
		multiSelect2 = multiSelect;
		try {
			initUi();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The container must be the viewport view and must already own its ThumbnailLayout before
	 * setOrientation runs, because setOrientation reads that layout and then sizes and scrolls the
	 * container. The viewport's UI is built on the container UI's interaction object, so both
	 * share it.
	 */
	private void initUi() throws Exception {
		container = new ScrollablePanel(skinRef.getSkinFrame());
		scrollPane.setViewportView(container);
		JViewport vport = scrollPane.getViewport();
		scrollListener = new ScrollStateListener();
		scrollPane.getViewport().addChangeListener(scrollListener);
		ui = new SelectionPanelUI(this);
		container.setUI(ui);
		vport.setUI(new ViewportDelegateUI(ui.getInteraction()));
		PhotoBrowseView psf = (PhotoBrowseView)skinRef.getSkinFrame();
		container.setLayout(new ThumbnailLayout(1, psf.getThumbnailSpacingX(), psf.getThumbnailSpacingY(), this));
		setOrientation(MODE_ROW_FIRST);
		
		// Any press on the viewport, the container or the active scroll bar calls onFocusLost,
		// which pulls keyboard focus to the container.
		pressListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				onFocusLost();
			}
		};
		scrollPane.getViewport().addMouseListener(pressListener);
		// A press on the thumbnails (forwarded to the container) focuses the view as well.
		container.addMouseListener(pressListener);
		
		// A release without Ctrl clears the selected flag of every thumbnail; a consumed event is
		// skipped, so handlers that consume it keep their selection.
		releaseListener = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (true == e.isConsumed())
					return;
				
				if (0 == (InputEvent.CTRL_DOWN_MASK & e.getModifiersEx())) {
					setMultiSelectMode(false);
				}
			}
		};
		
		scrollPane.getViewport().addMouseListener(releaseListener);
		
		// Key presses on the container are handed to the skin frame's accelerators.
		keyListener2 = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				skinRef.getSkinFrame().getAccelerators().dispatchKey(e);
			}
		};
		container.addKeyListener(keyListener2);
		
		// Mirrors container focus onto the selected thumbnail, the counterpart of the focus check
		// in setSelectedThumb.
		focusListener = new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (null != selectedThumb)
					selectedThumb.setFocused(true);
			}
			public void focusLost(FocusEvent e) {
				if (null != selectedThumb)
					selectedThumb.setFocused(false);
			}
		};
		container.addFocusListener(focusListener);
	}
	
	/**
	 * Single-row and column-first scroll horizontally: the vertical bar is never shown, the
	 * horizontal bar appears as needed unless it is already set to always, and the container
	 * tracks the viewport height. Row-first is the reverse and does not track height. The press
	 * listener is added to whichever bar scrolls, and destroy later removes it from the bar that
	 * matches the orientation at that time.
	 */
	private void updateScrollPolicy() {
		int hpolicy = scrollPane.getHorizontalScrollBarPolicy();
		int vpolicy = scrollPane.getVerticalScrollBarPolicy();
		if (orientation == MODE_SINGLE_ROW || orientation == MODE_COLUMN_FIRST) {
			if (hpolicy != JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS)
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			if (vpolicy != JScrollPane.VERTICAL_SCROLLBAR_NEVER)
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			
			container.setTracksViewportHeight(true);
			scrollPane.getHorizontalScrollBar().addMouseListener(pressListener);
		}
		else {
			if (hpolicy != JScrollPane.HORIZONTAL_SCROLLBAR_NEVER)
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			if (vpolicy != JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED)
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.getVerticalScrollBar().addMouseListener(pressListener);
			container.setTracksViewportHeight(false);
		}
	}
		
	/**
	 * Copies only the level, so thumbModel remains the same object the thumbnails hold.
	 */
	public void addModel(ZoomLevels thumbSize) {
		thumbModel.setLevel(thumbSize.getLevel());
	}
	
	/**
	 * Requests keyboard focus for the container if it does not already own it; every mouse press
	 * on the view calls this.
	 */
	@Override
	public void onFocusLost() {
		if (false == container.isFocusOwner())
			container.requestFocus();
	}

	public ZoomLevels getThumbModel() {
		return thumbModel;
	}
	
	/**
	 * The viewport and the container both get popup handling and one shared PhotoTransferHandler
	 * built on the new model, so transfers work from either of them; destroy removes both.
	 */
	@Override
	public void setListModel(PhotoViewPanel photoViewList) {
		super.setListModel(photoViewList);
		photoViewList.addPopupListener(scrollPane.getViewport());
		photoViewList.addPopupListener(container);
		
		PhotoTransferHandler photoTransferHdl = new PhotoTransferHandler(photoViewList);
		container.setTransferHandler(photoTransferHdl);
		scrollPane.getViewport().setTransferHandler(photoTransferHdl);
	}
	
	/**
	 * Order matters: the old thumbnail is unfocused and loses moveListener before the field
	 * changes. The new one is focused only if the container owns focus, then scrolled to the
	 * nearer edge with keepSelectedOnTop false. Passing null clears the selection without
	 * scrolling.
	 */
	protected void setSelectedThumb(RotatableThumbnail thumb) {
		if (selectedThumb == thumb)
			return;
	
		// removing all old thumb's listeners
		if (null != selectedThumb) {
			selectedThumb.setFocused(false);
			selectedThumb.getComponent().removeComponentListener(moveListener);
		}
		
		selectedThumb = thumb;
		if (null != selectedThumb) {
			if (container.isFocusOwner())
				selectedThumb.setFocused(true);
			selectedThumb.getComponent().addComponentListener(moveListener);
			scrollToComponent(selectedThumb.getComponent(), false);
		}
	}
	
	public RotatableThumbnail getSelectedThumb() {
		return selectedThumb;
	}
	
	/**
	 * selectedThumb --> indexInList --> selectedData in the Image2List
	 */
	@Override
	public Object getFocusedItem() {
		// Finds the selected thumb's index by a linear scan and returns the photo at that index in
		// the model. It returns null if nothing is selected or the thumb is not listed.
		List imageList = listModel.getPhotos();
		int count = thumbs.size();
		for (int i = 0; i < count; ++i) {
			if (getItemAt(i) == selectedThumb)
				return imageList.get(i);
		}
		return null;
	}
	
	@Override
	public void setFocusedItem(Object itemData) {
		// Only PhotoItem input is handled, with its image view cast to RotatableThumbnail; any
		// other type is ignored.
		if (itemData instanceof PhotoItem) {
			setSelectedThumb((RotatableThumbnail) ((PhotoItem) itemData).getImageView());
		}
	}
	
	public void selectByKey(TreeItem key){
		
		// The scan continues after a match, so with duplicate keys the last matching thumbnail
		// ends up selected.
		for (int i = 0; i < thumbs.size(); i++){
			RotatableThumbnail thumb = (RotatableThumbnail) thumbs.get(i);
			if(thumb.getItemData().equals(key)){
				setSelectedThumb(thumb);
			}
		}
	}
	
	public EdtDispatcher getDataListener() {
		return dataListener;
	}
	
	@Override
	public void updateItem(Image2 photo, boolean isPlaying) {
		// The photo's index in the model is reused as the thumbnail index, and a photo not in the
		// model is ignored. The thumbnail at that index must be a ThumbnailComponent.
		int idx = listModel.getPhotos().indexOf(photo);
		if (-1 == idx)			
			return;
		ThumbnailComponent image2 = (ThumbnailComponent) getItemAt(idx);
		image2.setHighlighted(isPlaying);
	}
	
	public List collectIndices( boolean select) {
		List ret = new LinkedList();
		// Walks from the end, so the returned Integer indices come out in descending order; for
		// example, matches at 1, 4 and 6 give [6, 4, 1].
		for (int i = thumbs.size()-1; i >= 0; --i) {
			RotatableThumbnail image = getItemAt(i);
			if (select == image.isChecked())
				ret.add(new Integer(i));
		}
		return ret;
	}
	
	@Override
	public void layoutItems() {
		// Flips the checked flag of each thumbnail whose selected flag is set and leaves the
		// others as they are.
		int count = thumbs.size() - 1;
		while (count >= 0) {
			RotatableThumbnail item = getItemAt(count);
			if (item.isSelected())
				item.setChecked(!item.isChecked());
			count--;
		}
	}
	
	@Override
	public void setScrollable(boolean v) {
		// Sets the checked flag of every thumbnail to v, whatever its selected flag.
		int count = thumbs.size() - 1;
		while (count >= 0) {
			RotatableThumbnail item = getItemAt(count);				
			item.setChecked(v);			
			count--;
		}
	}

	public void setSelectedIndices(List selectIndices, boolean select) {
		// Sorts the caller's list in place; every index in it must be valid for thumbs.
		Collections.sort(selectIndices);

		Iterator idxItr = selectIndices.iterator();
		while(idxItr.hasNext())	{
			RotatableThumbnail image = getItemAt(((Integer)idxItr.next()).intValue());
			image.setChecked(select);
		}
	}
	
	@Override
	public void selectItem(int index, boolean select) {
		RotatableThumbnail comp = getItemAt(index);
		comp.setChecked(select);
	}
	
	/************************** Edit operation ********************************/
	@Override
	public void refresh() {
		// Empties both the container and thumbs, which also detaches the last-component listener,
		// then recomputes the preferred size.
		container.removeAll();
		thumbs.clear();
		updateLastComponent();
		onFocusGained();
		container.revalidate();
		container.repaint();
	}

	@Override
	public void removeAt(int index) {
		// Changes only the container and thumbs; the list model is not updated by this method.
		container.remove(index);
		thumbs.remove(index);
		updateLastComponent();
		onFocusGained();
		container.revalidate();
		container.repaint();
	}

	@Override
	public void removeItems(List ids) {
		// Indices are sorted ascending and taken from the front of the caller's list, which is
		// left empty. Each removal shifts later children left by one, so beforeCount is
		// subtracted; for example, ids [2, 5, 7] remove current positions 2, 4 and 5.
		Collections.sort(ids);
		int beforeCount = 0;
		int newSelectionIdx = -1;

		while (0 < ids.size()) {
			Integer idx = (Integer)ids.remove(0);
			
			container.remove(idx.intValue() - beforeCount);
			RotatableThumbnail deleted = (RotatableThumbnail) thumbs.remove(idx.intValue() - beforeCount);
			// Records, in post-removal terms, where the selected thumbnail sat if it was deleted.
			if (getSelectedThumb() == deleted)
				newSelectionIdx = idx.intValue() - beforeCount;

			++beforeCount;
		}
		
		// Selection moves to the item just before the deleted selected one, or to the first item;
		// for example, adjusted index 4 moves to 3. The move happens only if such a child still
		// exists.
		if (-1 != newSelectionIdx) {
			newSelectionIdx = newSelectionIdx - 1;
			if (newSelectionIdx < 0)
				newSelectionIdx = 0;
			if (newSelectionIdx < container.getComponentCount())
				setSelectedThumb(getItemAt(newSelectionIdx));
		}
		
		// The layout bookkeeping is queued on the event thread and runs after the current event
		// has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateLastComponent();
				onFocusGained();
				container.revalidate();
				container.repaint();
			}
		});
	}

	public void removeByState(boolean selected) { // true for selected index, false for unselectectIndex
		// collectIndices supplies the indices in descending order; the actual removal is left to
		// the list model.
		List shallRemove = collectIndices(selected);
		listModel.removePhotosByIndex(shallRemove);
	}
	
	@Override
	public void clearSelection() {
		// Removes, by index and from the view only, every thumbnail whose selected flag is set;
		// the model's photos stay.
		removeItems(getSelectedKeys());
	}
	
	public void removeIndex(int index){
		// Removes the photo through the model, unlike removeAt, and then refreshes the album node
		// when the skin is an album view.
		listModel.removePhotoAt(index);
		if(skinRef instanceof AlbumView)
			((AlbumView)skinRef).refreshCurrentNode();
	}
	
	
	/************************* Selection operation ******************************/
	@Override
	public void setItemActive(int index, boolean v) {
		// Out-of-range indices are ignored instead of raising an error.
		if (index < 0 || index > container.getComponentCount()-1)
			return;
		
		getItemAt(index).setSelected(v);
	}

	@Override
	public List getItems() {
		// Walks thumbs and the model's photos in step and returns the photos whose thumbnail is
		// checked. The photo list must be at least as long as thumbs, or next() throws.
		LinkedList ret = new LinkedList();
		int count = thumbs.size();
		Iterator itr = listModel.getPhotos().iterator();
		
		for (int i = 0; i < count; i++) {
			RotatableThumbnail item = getItemAt(i);
			Object key = itr.next();
			
			if (item.isChecked())
				ret.add(key);
		}
		return ret;
	}
	
	public List getSelectedItemList() {
		// item data placed at each thumb's origin x
		Vector selectedItems = new Vector();
		// The vector starts as count nulls. Origins outside 0..count-1 are skipped, slots that no
		// origin names stay null, and when two thumbnails share an x the later index wins.
		int count = thumbs.size();
		selectedItems.setSize(count);
		for (int i = 0; i < count; ++i) {
			RotatableThumbnail item = getItemAt(i);
			Point pt = item.getOrigin();
			
			if (pt.x < 0 || pt.x >= selectedItems.size())
				continue;
			selectedItems.set(pt.x, item.getItemData());
		}
		return selectedItems;
	}
		
	
	@Override
	public List getSelectedItems() {
		// Returns, by shared index, the model photos whose thumbnail has the selected flag, not
		// the checked flag.
		LinkedList ret = new LinkedList();
		List photos = listModel.getPhotos();
		int count = thumbs.size();
		for (int i = 0; i < count; i++) {
			RotatableThumbnail item = getItemAt(i);
			if (item.isSelected())
				ret.add(photos.get(i));
		}
		return ret;
	}

	@Override
	public List getSelectedKeys() {
		// Returns the indices of selected thumbnails as Integer objects in ascending order.
		LinkedList ret = new LinkedList();
		int count = thumbs.size();
		for (int i = 0; i < count; ++i) {
			RotatableThumbnail item = getItemAt(i);
			if (item.isSelected())
				ret.add(new Integer(i));			
		}
		return ret;
	}
	
	/***************  ThumbnailPanel related ********************/
	private void updateLastComponent() {
		// Keeps resizeListener on exactly the last child. It does nothing when that child is
		// unchanged; otherwise it detaches the listener from the previous child and attaches it to
		// the new one. With no children, lastComponent becomes null.
		int count = container.getComponentCount();
		Component comp = null;
		
		if (0 < count)
			comp = container.getComponent(count - 1);
		if (comp == lastComponent)
			return;

		if (null != lastComponent) {
			lastComponent.removeComponentListener(resizeListener);
			lastComponent = null;
		}
		
		if (null != comp) {
			lastComponent = comp;
			lastComponent.addComponentListener(resizeListener);
		}
	}
	
	public void replaceItem(PhotoItem newItem) {
		RotatableThumbnail item;
		// Only the first thumbnail whose item data equals newItem's data is replaced, at the same
		// index in both the container and thumbs. The selection field is reassigned directly, so
		// no focus or scroll step runs for it.
		for (int i = 0; i < thumbs.size(); ++i) {
			item = (RotatableThumbnail) thumbs.get(i);
			if (item.getItemData().equals(newItem.getDataItem())) {

				RotatableThumbnail newItem2 = (RotatableThumbnail) newItem.getImageView();
				newItem2.initListeners();
				JComponent comp = newItem2.getComponent();

				container.remove(i);
				container.add(comp, i);
				thumbs.setElementAt(newItem2, i);

				if (selectedThumb == item)
					selectedThumb = newItem2;

				comp.setVisible(true);

				updateLastComponent();
				onFocusGained();
				container.revalidate();
				container.repaint();
				
				break;
			}
		}
	}

	/**
	 * Reads index as laid out in rows of y entries and returns row + col * x; for example, index
	 * 7, y 3 and x 4 give row 2, col 1 and result 6. It throws when y is 0.
	 */
	private static int toGridIndex(int index, int y, int x) { // row[y], col[x]
		if (y == 0)
			throw new IllegalArgumentException("Y count of thumnails can not be 0");
		
		int row = (int) Math.floor(index / y);
		int col = index % y;
		return row + col * x;
	}
	
	/**
	 * Returns a cell as (x, y). Column-first fills columns of gridSize.y cells, so index 7 with
	 * gridSize.y 3 gives (2, 1). Row-first fills rows of gridSize.x cells, so index 7 with
	 * gridSize.x 4 gives (3, 1). Single-row puts index i at (i, 0). Any other orientation, such as
	 * the initial 0, throws.
	 */
	private static Point computePosition(int index, int total, Point gridSize, int orientation){
		switch(orientation){
		case MODE_COLUMN_FIRST: // col[y], row[x]
			return new Point(index / gridSize.y, index % gridSize.y);
		case MODE_SINGLE_ROW:
			return new Point(index, 0);
		case MODE_ROW_FIRST:
			return new Point(index % gridSize.x, index / gridSize.x);
		default:
			throw new IllegalStateException("Thumbnails orientation is not set correctly");
		}
	}

	/**
	 * Returns the grid size as (columns, rows) for computePosition, derived from the first
	 * thumbnail's label width or preferred height plus the frame's spacing.
	 */
	public Point getScrollOffset(){
		int elements = thumbs.size();
		Point result = null;
		
		if (elements == 0) 
			return new Point(0, 0);
		
		RotatableThumbnail comp = (RotatableThumbnail) thumbs.elementAt(0);
		Dimension cellSize = new Dimension(comp.getLabelWidth(), comp.getPreferredHeight());
		PhotoBrowseView psf = (PhotoBrowseView) skinRef.getSkinFrame();
		int spacingx = psf.getThumbnailSpacingX(), spacingy = psf.getThumbnailSpacingY();
		
		// Row-first: columns are the number of cells that fit across the container's width, at
		// least 1, and rows are elements/w + elements%w. For example, width 600 and cells of 140
		// plus spacing 10 give 4 columns, and 10 elements give 2 + 2 = 4 rows. Math.round receives
		// an int quotient here, so it does not round.
		if (orientation == MODE_ROW_FIRST) {

			int height = (int) container.getSize().getWidth();
			int width = cellSize.width == 0 ? 1 : cellSize.width + spacingx;
			int w = Math.round(height / width);
			if (w <= 0) // view narrower than one cell, or not laid out yet
				w = 1;
			int w1 = elements/w + elements%w;
			result = new Point(w, w1);

		} else {
			// In the other modes, rows are the number of cells that fit in the view height, taken
			// from the main splitter in an expanded viewer and from the container otherwise.
			// Columns use the same elements/w + elements%w formula.
			Dimension viewSize = null;
			SkinLayout frame = skinRef.getSkinFrame();
			if(frame instanceof ExpandedViewerSkin){
				viewSize = ((ExpandedViewerSkin) frame).getMainSplitter().getSize();
			}
			else{
				viewSize = container.getSize();
			}
			int height = (int) viewSize.getHeight();
			int width = cellSize.height == 0 ? 1 : cellSize.height + spacingy;
			int w = Math.round(height / width);
			if (w == 0) // view lower than one cell
				w = 1;
			int w1 = elements/w + elements%w;
			result = new Point(w1, w);

		}
		return result;
	}

	public void updateLayout(boolean force) {
		// Single-row origins are recomputed only when forced; the other modes update them on every
		// call.
		if (!force && MODE_SINGLE_ROW == orientation){
			return;
		}

		int elements = thumbs.size();
		if (elements == 0) 
			return;
		
		Point gridSize = getScrollOffset();
		for (int i = 0; i < elements; i++) {
			RotatableThumbnail comp = (RotatableThumbnail) thumbs.elementAt(i);
			Point offset = computePosition(i, elements , gridSize, orientation);
			comp.setOrigin(offset);
		}
	}
	
	@Override
	public void moveSelection(List items, int seqno) {
		// A value of -1 means append after the last child.
		if (-1 == seqno)
			seqno = container.getComponentCount();
		int base = 0;
	
		ListIterator itr = items.listIterator();
		while (itr.hasNext()) { 
			Object objView = null;
			RotatableThumbnail paintView = null;			
						
			objView = itr.next();
			// Each photo gets a new ThumbnailComponent built from its path. The position is
			// clamped to 0..child count, and a position equal to the count becomes -1 so the
			// component is appended.
			if (objView instanceof  Image2) {
				Image2 photo = (Image2) objView;
				File fileObj = new File(photo.getPath());
				paintView = new ThumbnailComponent((PhotoBrowseView) skinRef.getSkinFrame(), this, fileObj,photo);
				paintView.initListeners();
				
				seqno = MathUtil.clampInt(0, container.getComponentCount(), seqno);
				int insertPos;
				if (seqno == container.getComponentCount())
					insertPos = -1;
				else
					insertPos = seqno;
				container.add(paintView.getComponent(), insertPos);
				if (-1 == insertPos)
					thumbs.add(paintView);
				else
					thumbs.insertElementAt(paintView, insertPos);							
			} else if (objView instanceof PhotoItem) {
				// A PhotoItem reuses its existing view, inserted at seqno without clamping, so
				// seqno must lie within 0..child count.
				paintView = (RotatableThumbnail) ((PhotoItem) objView).getImageView();
				paintView.initListeners();
				JComponent comp = paintView.getComponent();
				container.add(comp, seqno);
				thumbs.insertElementAt(paintView, seqno);
				comp.setVisible(true);
			}
			// Origins are recomputed after every inserted item, not once per call.
			updateLayout(true);
			
			// In row-first the first item of the batch (base 0) becomes selected; in the other
			// modes it is the item placed at position 0, if any. For an element that is neither
			// Image2 nor PhotoItem, paintView stays null and the counters still advance.
			if (0 == (orientation == MODE_ROW_FIRST ? base : seqno))
				setSelectedThumb(paintView);
			++base;
			++seqno;
		}

		updateLastComponent();
		container.revalidate();
		container.repaint();
	}
	
	/**
	 * Calculate viewport size by increasing elements count in row/column as row number/column number of left space permitted.
	 * 
	 * @return the scrolled direction size is the same as last component position
	 */
	Dimension computeViewportSize(int mode) {
		// lastPos is the bottom edge of the last child. A bottom of exactly 0 becomes -1, so null
		// is returned and onFocusGained keeps the old preferred size. With no last child, lastPos
		// stays 0 and sizing continues.
		int lastPos = 0;
		if (null != lastComponent) {
			Point pos = lastComponent.getLocation();
			lastPos = pos.y + (int) lastComponent.getSize().getHeight();
			if (0 == lastPos)
				lastPos = -1;
		}
		
		// computing would head to zero dimension if pos == -1, reset the size to old.
		if (0 > lastPos)
			return null;

		// determine viewport size by component size, but the last
		// component position determines the scrolled direction size.
		Dimension viewportSize;

		// convert component location to viewport size.
		PhotoBrowseView psf = (PhotoBrowseView) skinRef.getSkinFrame();
		int count = container.getComponentCount();
		// Single-row: the width is (first child's width + spacingX) times the child count, so 10
		// children of 140 with spacing 10 give 1500; the height follows the parent.
		if (mode == MODE_SINGLE_ROW) {
			if (count != 0)
				viewportSize = new Dimension((container.getComponent(0).getWidth() + psf.getThumbnailSpacingX()) * count, container.getParent().getHeight());
			else
				viewportSize = new Dimension(container.getParent().getWidth(), container.getParent().getHeight());
		}
		else if (mode == MODE_ROW_FIRST) {
			// Row-first: the height is the last child's bottom plus spacingY, so y 300, height 160
			// and spacing 10 give 470; the width is left at 0.
			viewportSize = new Dimension(0, lastPos + psf.getThumbnailSpacingY());
		}
		else if (mode == MODE_COLUMN_FIRST) {
			int width;
			if (count != 0) {
				Dimension viewSize = null;
				SkinLayout frame = skinRef.getSkinFrame();
				if(frame instanceof ExpandedViewerSkin){
					viewSize = ((ExpandedViewerSkin) frame).getMainSplitter().getSize();
				}
				else{
					viewSize = container.getSize();
				}
				
				// Column-first: cells per column are the view height divided by (first child's
				// height + spacingY), and columns are ceil(count / cells), with 0 cells treated as
				// 1. For example, height 500, child 150 and spacing 10 give 3 per column, 10
				// children need 4 columns, and the width is (140 + 10) * 4 = 600.
				int col = (int) viewSize.getHeight()
						/ (container.getComponent(0).getHeight() + psf.getThumbnailSpacingY());
				int row;
				if (0 == col) // yet rarely happens, adjusts
					row = (int) Math.ceil((float) count / 1);
				else
					row = (int) Math.ceil((float) count / col);
				
				width = (container.getComponent(0).getWidth() + psf.getThumbnailSpacingX()) * row;
			} else {
				width = container.getParent().getWidth();
			}
			viewportSize = new Dimension(width, container.getParent().getHeight());
		}
		else
			viewportSize = new Dimension(container.getParent().getWidth(), container.getParent().getHeight());
		return viewportSize;
	}
	
	@Override
	public void onFocusGained() {
		// Applies computeViewportSize only when it returns a different size, so a call with no
		// layout change neither revalidates nor scrolls.
		Dimension originalSize = container.getPreferredSize();
		Dimension calculatedSize = computeViewportSize(orientation);	
		if (null == calculatedSize)
			return;
		
		if (originalSize.equals(calculatedSize))
			return;
	
		container.setPreferredSize(calculatedSize);
		container.revalidate();
		// Makes sure the selected component would appear to ensure scroll behavior is
		// correct.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				RotatableThumbnail selected = getSelectedThumb();
				if (null == selected)
					return;
				JComponent comp = selected.getComponent();
				scrollToComponent(comp, true);
			}
		});
	}
	
	@Override
	public void insertItems(List items, int seq) {
		// Moves the children at the given Integer indices next to the target seq. seq must name an
		// existing child and the list must be non-empty, otherwise nothing happens.
		if(items == null || items.size() < 1 || seq < 0 || seq > container.getComponentCount()-1)
			return;
		
		Vector removals = new Vector();
		int offset = 0, count = 0, put2Last = 1;
		RotatableThumbnail selected = null;
		
		// Walks the indices from the end, so with ascending input a removal never shifts an index
		// still to be handled. removals is filled from the front to keep the original order.
		// offset counts moved items that sat before seq, and put2Last stays 1 only when all of
		// them did.
		for (int i = items.size() - 1; i > -1; --i) {
			// remove RotatableThumbnail from the list
			int idx = ((Integer) items.get(i)).intValue();
			
			if (idx <= -1 || idx >= container.getComponentCount()) {
				continue;
			}
			
			if (null == container.getComponent(idx)) {
				continue;
			}
			
			RotatableThumbnail item = (RotatableThumbnail) thumbs.remove(idx);
			
			if (item == getSelectedThumb()) {
				selected = item;
				setSelectedThumb(null);
			}
			
			container.remove(idx);
			removals.add(0, item);
			
			if (idx < seq) {
				++offset;
			}
			else {
				put2Last = 0;
			}
		}
		// reload them to sequence number
		count = removals.size();
		RotatableThumbnail item;
		// With children 0..9, items [1, 2] and seq 5 give offset 2 and put2Last 1, so insertPos is
		// 4, just after the old child 5. Items [6, 7] and seq 2 give insertPos 2, just before the
		// old child 2.
		int insertPos = seq - offset;
		
		if (0 != put2Last) // assumes that contiguous after last
			++insertPos;
		
		for (int i = 0; i < count; ++i) {
			item = (RotatableThumbnail) removals.elementAt(i);
			container.add(item.getComponent(), insertPos);
			thumbs.add(insertPos, item);
			// Each moved thumbnail gets the selected flag.
			item.setSelected(true);				
			++insertPos;
		}
		
		// The model is given the same move so photo indices stay aligned with thumbs; the
		// selection cleared during removal is restored afterwards.
		listModel.moveSelectedPhotos(items, seq);
		if (null != selected)
			setSelectedThumb(selected);
		updateLastComponent();      
		
		container.revalidate();
	}
	
	@Override
	public int indexAt(Point p) {
		// AWT returns the container itself for a point over empty space and null for a point
		// outside it; neither matches a child, so both give -1.
		Component found = container.getComponentAt(p);
		if (null == found)
			return -1;
		int count = container.getComponentCount();
		for (int i = 0; i < count; ++i) {
			if (container.getComponent(i) == found)
				return i;
		}
		return -1;
	}
	
	public RotatableThumbnail getItemByKey(TreeItem key) {
		RotatableThumbnail image = null;
		int count = thumbs.size();
		for(int i = 0; i < count; i++){
			image = getItemAt(i);
			if(image.getItemData().equals(key))
				return image;			
		}		
		return null;
	}

	
	@Override
	public void setMultiSelectMode(boolean stopSel) {
		// Sets the selected flag of every thumbnail to stopSel; the release listener passes false
		// to clear them all.
		int count = thumbs.size();
		for (int i = 0; i < count; ++i) {
			RotatableThumbnail item = getItemAt(i);
			item.setSelected(stopSel);
		}
	}
	
	/**
	 * Sets the selected flag of every thumbnail except avoidChange.
	 */
	public void setOthersState(boolean select, RotatableThumbnail avoidChange) {
		int count = thumbs.size();
		for (int i = 0; i < count; ++i) {
			RotatableThumbnail item = getItemAt(i);
			if (item != avoidChange)
				item.setSelected(select);
		}
	}

	/**
	 * Selects the inclusive run between start and end in list order, whichever of them comes
	 * first; for example, start at 6 and end at 2 selects 2 through 6. If both are the same item,
	 * only that item is selected; if the second end is never found, selection runs to the last
	 * thumbnail.
	 */
	public void selectRange(RotatableThumbnail start, RotatableThumbnail end) {
		RotatableThumbnail ss = null, se = null;
		int count = thumbs.size();
		for (int i = 0; i < count; ++i) {
			RotatableThumbnail item = getItemAt(i);
			if (null == ss) {
				if (start.equals(item)) {
					ss = start;
					se  = end;
					ss.setSelected(true);
				}
				
				if (end.equals(item)) {
					ss = end;
					se  = start;
					ss.setSelected(true);
				}
			}
			
			if (null != ss) {
				item.setSelected(true);
				if (null != se && se.equals(item))
					break;
			}
		}
	}
	
	/**
	 * Gives every thumbnail thumbModel as its size provider, then recomputes the preferred size
	 * and repaints.
	 */
	public void refreshAll() {
		int count = thumbs.size();
		for (int i = 0; i < count; ++i) {
			RotatableThumbnail item = getItemAt(i);
			item.setSizeProvider(thumbModel);
		}
		onFocusGained();
		container.revalidate();
		container.repaint();
	}
		
	
	/********************** scrolling *********************************************/
	protected class ViewportResizeAdapter extends ComponentAdapter {
		/**
		 * Attached only to the last child by updateLastComponent; when that child moves or
		 * resizes, the container's preferred size is recomputed.
		 */
		@Override
		public void componentMoved(ComponentEvent e) {
			onFocusGained();
		}
		
		@Override
		public void componentResized(ComponentEvent e) {
			onFocusGained();
		}
	}
	
	
	/**
	 * Row-first scrolls vertically; single-row and column-first scroll horizontally.
	 */
	JScrollBar getActiveScrollBar(){
		if(orientation == MODE_ROW_FIRST){
			return scrollPane.getVerticalScrollBar();
		}
		else{
			return scrollPane.getHorizontalScrollBar();
		}
	}
	
	/**
	 * Works along the active scroll axis, where v2 is the component's position and the extent is
	 * the visible length. The scroll stays put when v2 lies in [value + pad, value + extent - size
	 * - pad]; for example, value 0, extent 600, size 160 and pad 10 accept v2 from 10 to 430.
	 */
	public void scrollToComponent(Component comp, boolean keepSelectedOnTop) {
		JScrollBar scrollBar = getActiveScrollBar();
		int v2 = orientation == MODE_ROW_FIRST ? comp.getY() :  comp.getX();		
		int scrollHeight = scrollBar.getModel().getExtent();
		int v2DisplayArea = scrollBar.getValue();
		
		PhotoBrowseView psf = (PhotoBrowseView) skinRef.getSkinFrame();
		int pad = 0;
		if(orientation == MODE_ROW_FIRST){
			pad = psf.getThumbnailSpacingY();
		}
		else{
			pad = psf.getThumbnailSpacingX();
		}	
		
		int compHeight;
		if(orientation == MODE_ROW_FIRST){
			compHeight = comp.getHeight();
		}
		else{
			compHeight = comp.getWidth();
		}
			
		int virtualPos = v2DisplayArea + pad;
		int vBotPos = v2DisplayArea + scrollHeight - compHeight - pad;
	
		if (virtualPos <= v2 && v2 <= vBotPos) {
			return;
		}

		int newPos;		
		// avoidOverlapOffset places the component at the far edge with pad to spare. In the
		// example, v2 800 is nearer the far edge, so newPos is 800 - 430 = 370 and the component
		// spans 430 to 590 of the view. With keepSelectedOnTop, every mode uses the far edge
		// except single-row, which puts the component half that offset from the start.
		int avoidOverlapOffset = scrollHeight - compHeight - pad;
		if (keepSelectedOnTop){
			if(orientation == MODE_SINGLE_ROW){ // if single row
				int halfDisplayArea = avoidOverlapOffset / 2;
				newPos = v2 - halfDisplayArea;
			}
			else{
				newPos = v2 - avoidOverlapOffset;
			}				
		} 
		else if (Math.abs(virtualPos - v2) < Math.abs(vBotPos - v2)) {
			newPos = v2 - pad;
		} 
		else {
			newPos = v2 - avoidOverlapOffset;
		}

		scrollBar.setValue(newPos);
	}
	
	/**
	 * On every viewport change, passes to each thumbnail's setSelectedAndRepaint whether its
	 * position along the scroll axis lies in [value - size, value + extent]. This rewrites the
	 * selected flag that the selection methods also use, and it indexes thumbs by container child
	 * index.
	 */
	private class ScrollStateListener implements ChangeListener{
		public void stateChanged(ChangeEvent e) {
			JScrollBar scrollBar = getActiveScrollBar();
			for(int index = 0; index < container.getComponentCount(); index++){
				RotatableThumbnail drawnComp = getItemAt(index);
				Component comp = drawnComp.getComponent();		
				
				int totalPos;
				int compSize;
				if(orientation == MODE_ROW_FIRST){
					totalPos = comp.getY();
					compSize = comp.getHeight();
				}
				else{
					totalPos = comp.getX();
					compSize = comp.getWidth();
				}
				int visibleHeight = scrollBar.getModel().getExtent();
				int viewBegin = scrollBar.getValue();
				
				boolean newState = (viewBegin - compSize <= totalPos && totalPos <= viewBegin + visibleHeight);
				
				drawnComp.setSelectedAndRepaint(newState);
			}		
		}
	}
	
	/**
	 * Uses a SkinInstancePanel's user data when that is a RotatableThumbnail; otherwise it
	 * searches the container's children and maps the match to thumbs by index. Null input is
	 * logged as an error and returns null.
	 */
	protected RotatableThumbnail findItem(Component comp) {
		if (null == comp) {
			DebugLog.log("Invalid input component!!!", LogLevel.ERROR, true);
			return null;
		}
		
		if (comp instanceof SkinInstancePanel) {
			SkinInstancePanel instanceView = (SkinInstancePanel) comp;
			Object data = instanceView.getUserData();
			if (data instanceof RotatableThumbnail) {
				return (RotatableThumbnail) data;
			}
		}
		
		int count = container.getComponentCount();
		for (int i = 0; i < count; ++i) {
			if (comp.equals(container.getComponent(i))) {
				return (RotatableThumbnail) thumbs.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Casts without a bounds check, so the index must be valid for thumbs.
	 */
	protected RotatableThumbnail getItemAt(int index) {
		return (RotatableThumbnail) thumbs.get(index);
	}
	
	/**
	* Find item with the specified coordinate
	* 
	* @param p
	* @return RotatableThumbnail at the point, or null if there is none
	*/
	protected RotatableThumbnail findItemAtPoint(Point p) {
		Component comp = container.getComponentAt(p);
		RotatableThumbnail item = null;
		if (null != comp)
			item = findItem(comp);
		return item;
	}
	
	protected int indexOfComponent(Component comp) {
			if (null == comp) {
				DebugLog.log("Invalid input component!!!", LogLevel.ERROR, true);
				return -1;
			}
			int count = container.getComponentCount();
	
			for (int i = 0; i < count; ++i) {
				if (comp.equals(container.getComponent(i)))
					return i;
			}
	
			return -1;
	
	}
	
	/**
	  * @return Point, return location at drag and drop operation
	  */
	public Point getDragLocation() {
		return ui.getDragLocation();
	}

	/**
	 * Stays 0 until destroy first runs and is then 1; a later call that finds 1 returns at once.
	 */
	private int destroyState=0;
	@Override
	public void destroy() {
		if (destroyState == 0) {
			synchronized (this) {
				if (destroyState == 0) {
					destroyState = 1;
				}
			}
		}
		else if (destroyState == 1) {
			return;
		}
		
		// Removes listeners from the bar of the current orientation, the viewport and the
		// container, then the UI delegates, transfer handlers and popup listeners. After that the
		// children are removed and each thumbnail, which must be Destroyable, is destroyed; the
		// superclass goes last.
		if (orientation == MODE_ROW_FIRST)
			scrollPane.getVerticalScrollBar().removeMouseListener(pressListener);
		else
			scrollPane.getHorizontalScrollBar().removeMouseListener(pressListener);
		scrollPane.getViewport().removeMouseListener(pressListener);
		scrollPane.getViewport().removeMouseListener(releaseListener);		
		scrollPane.getViewport().setUI(null);
		scrollPane.getViewport().removeChangeListener(scrollListener);
		
		container.removeKeyListener(keyListener2);
		container.removeFocusListener(focusListener);
		container.setTransferHandler(null);
		scrollPane.getViewport().setTransferHandler(null);
		container.setUI(null);		
		listModel.removePopupListener(scrollPane.getViewport());
		listModel.removePopupListener(container);
		
		container.removeAll();
		
		
		for (int i = 0; i < thumbs.size(); i++) {
			((Destroyable) thumbs.get(i)).destroy();
		}
		
		super.destroy();
	}

	@Override
	public void setInteractive(boolean v) {
		// canHandleKeys reports this same enabled flag.
		container.setEnabled(v);
	}

	@Override
	public boolean canHandleKeys() {
		return container.isEnabled();
	}

	/**
	 * Registered only on the selected thumbnail's component; whenever that component moves, it is
	 * scrolled back into view with keepSelectedOnTop set.
	 */
	private class ComponentMoveListener implements ComponentListener{
		public void componentHidden(ComponentEvent e) {}
		public void componentMoved(ComponentEvent e) {
			RotatableThumbnail select = getSelectedThumb();
			if (null == select)
				return;
			JComponent comp = select.getComponent();
			scrollToComponent(comp, true);
		}
		public void componentResized(ComponentEvent e) {}
		public void componentShown(ComponentEvent e) {}
	}
}
