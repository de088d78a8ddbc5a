package qnext.external.services.common.gui.cellselect;

import com.zalrelix.skin.FrameComponent;
import com.zalrelix.skin.InstanceTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.SelectionHandler;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.dispose.Refreshable;
import qnext.services.api.SkinAPI;

public class CellSelectionTable extends com.zalrelix.skin.InstanceTable implements SelectionHandler, qnext.external.services.common.gui.dragdrop.LastPointSource, Refreshable {
		
	
	/** The window selector */
	private qnext.external.services.common.gui.dragdrop.DropTargetRebinder windowSelector;
		
	/**
	 * Selection model for selecting cells.
	 */	
	protected ColumnSelectionModel selectionModel;

	/**
	 * Rubber band
	 */
	protected qnext.external.services.common.gui.RubberBandUI rubberBand;

	/**
	 * Table's UI
	 */
	protected CellSelectionTableUI tableUi;
	
	/** 
	 * Mouse listenser to help click events 
	 */
	protected ClickListener clickListener;
		
	/**
	 * Mouse listener for the drag mechanism
	 */
	private MouseMotionListener dragListener;

	/**
	 * Popup menu for cell selection
	 */
	private qnext.external.services.common.gui.skin.PopupMenuController popupMenu;
		
	/**
	 * The listener for popup event
	 */
	private PopupListener popupListener;					
	
	/**
	 * Flag that determines if we are undergoing drag selection
	 */
	private boolean dragging;	
			
	/**
	 * Columns in which a click always counts as selectable
	 */
	private int excludedColumns[];
	
	/**
	 * The anchor row index
	 */
	private int anchorRow;
	
	
	/**
	 * The anchor column index
	 */
	private int anchorColumn;	

	/**
	 * Flag that determines whether cell selection is enabled or not
	 */
	private boolean selectionEnabled = true;

	
	/* Fields needed for drag operation */
	
	private int dragStartRow;
	
	private int dragEndRow;
	
	private int dragStartColumn;
	
	private int dragEndColumn;
	
	private Set selectedCells;
		
	private static boolean debug = false;
	
	private Object clientData;
		
	protected int index;
	
	/************************** Constructors ***************************/
	
	public CellSelectionTable(com.zalrelix.skin.SkinFrame frame, com.zalrelix.skin.ComponentTable componentTable, com.zalrelix.skin.FrameTable frameTable, java.awt.Insets insets) {
		super(frame, componentTable, frameTable, insets);		
	}
	
	public CellSelectionTable(com.zalrelix.skin.Skin skin, com.zalrelix.skin.ComponentTable componentTable, com.zalrelix.skin.FrameTable frameTable, java.awt.Insets insets) {
		super(skin, componentTable, frameTable, insets);		
	}
	
	public static final void scrollToLastRow(javax.swing.JTable table) {
		if (null == table) {
			throw new IllegalArgumentException("Table is null!");
		}
		int rows = table.getModel().getRowCount();
		// An empty table gives -1 here and is rejected.
		int lastRow = rows - 1;
		if (0 > lastRow) {
			throw new IllegalArgumentException("No rows in the table!");
		}
		scrollToRowRect(table, getRowBounds(table, lastRow));
	}
	
	public static final java.awt.Rectangle getRowBounds(javax.swing.JTable table, int row) {
		if (null == table) {
			throw new IllegalArgumentException("Table is null!");
		}
		// Only the upper bound is checked; a negative row is not rejected.
		if (row >= table.getModel().getRowCount()) {
			throw new IllegalArgumentException("No such row!");
		}		
		java.awt.Rectangle rectangle = table.getCellRect(row, -1, true);
		java.awt.Insets insets = table.getInsets();
		// The rectangle covers the full inner width of the table, not only the cell columns.
		rectangle.x = insets.left;
		rectangle.width = table.getWidth() - insets.left - insets.right;
		return rectangle;
	}
	
	public static void scrollToRowRect(javax.swing.JComponent component, java.awt.Rectangle rectangle) {
		if (null == component) {
			throw new IllegalArgumentException("JComponent is null!");
		}
		if (null == rectangle) {			
			throw new IllegalArgumentException("Rectangle is null!");
		}
		scrollToYRange(component, rectangle.y, rectangle.y + rectangle.height);
	}
	
	private static void scrollToYRange(javax.swing.JComponent component, int fromY, int toY) {
		if (null == component) {
			throw new IllegalArgumentException("JComponent is null!");
		}
		// Equal bounds are allowed and give a zero-height target.
		if (fromY > toY) {			
			throw new IllegalArgumentException("Rectangle height is less than 0");
		}
		java.awt.Rectangle rectangle = component.getVisibleRect();		
		// Scrolls only when the range is not fully visible; the visible rectangle is moved to
		// start at fromY.
		if (rectangle.y > fromY || rectangle.y + rectangle.height < toY) {									
			rectangle.y = fromY;
			rectangle.height = toY - fromY;
			component.scrollRectToVisible(rectangle);			
		}
	}		
	
    public CellSelectionTable(SkinAPI skin, InstanceTable table) {
    	// The skin frame table is built fresh; only the component template and insets come from
    	// the wrapped table.
    	this(skin.getUtility().getSkin(), (com.zalrelix.skin.ComponentTable)table.getComponentTemplate(), new com.zalrelix.skin.FrameTable(), table.getInsets());
    	wrapTable(table, this);
    }
	
    /** Initializes the table with the given selection handlers */
    public void initWithHandlers(qnext.external.services.common.gui.dragdrop.AutoScrollDropListener windowSelectionHandler, qnext.external.services.common.gui.dragdrop.DragGestureHandler keySelectionHandler) {
    	setup(windowSelectionHandler, keySelectionHandler);
    }
	
	/** A simplified version of initWithHandlers(), without handlers */
	public void init() {
		setup(null, null);
	}
	
	/**
	 * Makes the table selectable or unselectable.
	 * @param selectionEnabled
	 */
	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;		
	}
	
	/**
	 * @return true, if cell selection is enabled, false, if it's disabled
	 */
	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}

	/**
     * Sets the popup menu
     * @param popupMenu
     */
    public void setPopupMenu(qnext.external.services.common.gui.skin.PopupMenuController popupMenu) {   
        // The listener is installed on the first non-null menu and removed when the menu is set to
        // null; replacing one menu with another keeps the same listener.
        if (null == popupMenu && null != popupListener) {
            // Since popup menu was removed, we need to remove the popup listener
            popupListener.uninstallListeners();
            popupListener = null;
        }
        this.popupMenu = popupMenu;        
        // Let's attach the popup listener to ourselves
        if (null != popupMenu && null == popupListener) {
	        popupListener = new PopupListener();
	        popupListener.installListeners();
        }
    }
    
    /**
     * @return the popup menu
     */
    public qnext.external.services.common.gui.skin.PopupMenuController getPopupMenu() {
        return popupMenu;
    }

    
	protected void setup(qnext.external.services.common.gui.dragdrop.AutoScrollDropListener windowSelectionHandler, qnext.external.services.common.gui.dragdrop.DragGestureHandler keySelectionHandler) {
		// The selection model must exist before the UI is set, because the UI and rubber band may
		// query selection.
		initSelectionModel();
		rubberBand = new qnext.external.services.common.gui.RubberBandUI(this);
		
		tableUi = new CellSelectionTableUI(windowSelectionHandler, keySelectionHandler);
		tableUi.setExtension(rubberBand);		
		this.setUI(tableUi);
		// This only installs anything when the table is already inside a viewport, so wrapTable
		// has to run first.
		installViewportListeners();
		// The drag snapshot set exists only after setup, so init or initWithHandlers must be
		// called before any window selection.
		selectedCells = new HashSet();
	}

	/**
	 * @param wrappedTable InstanceTable to be wrapped
	 * @param cellSelectionTable CellSelectionTable to wrap
	 * @return CellSelectionTable
	 */
	public static CellSelectionTable wrapTable(InstanceTable wrappedTable, CellSelectionTable cellSelectionTable) {		
		// The wrapped table must sit directly in a JViewport; otherwise this cast fails.
		JViewport viewport = (JViewport)wrappedTable.getParent();
		// Putting this table into the viewport replaces the wrapped table as the visible view.
		viewport.setView(cellSelectionTable);
		cellSelectionTable.setFocusable(true);
		
		// Disable auto edit on typing or activation events
		cellSelectionTable.putClientProperty("JTable.autoStartsEdit", Boolean.valueOf(false));
				
		FrameComponent cellFrame = cellSelectionTable.getFrameComponent();
		FrameComponent instanceFrame = wrappedTable.getFrameComponent();
		cellFrame.setTag(instanceFrame.getTag());
		cellFrame.setID(instanceFrame.getID());
		cellFrame.setText(instanceFrame.getText());
		cellFrame.setToolTip(instanceFrame.getToolTip());
		return cellSelectionTable;
	}
	
	/**
	 * Sets various grid specific properties.
	 */
	public void configureGrid() {		
		this.setShowHorizontalLines(false);
		this.setShowVerticalLines(false);		
		this.setIntercellSpacing(new java.awt.Dimension(0, 0));
		// We should customize row height
		this.setRowHeight(18);
	}

	public void installViewportListeners() {
		java.awt.Container parent = this.getParent();
		if (parent instanceof JViewport) {
			JViewport viewport = (JViewport) parent;
			// Use the rubber band viewport UI.					
			viewport.setUI(new ViewportDelegateUI(rubberBand));
			clickListener = new ClickListener();
			dragListener = new DragListener();			
			viewport.addMouseListener(clickListener);
			viewport.addMouseMotionListener(dragListener);			
		} 		
	}
	
	/**
	 * Installs listeners for window selection
	 * @param windowSelectionHandler
	 */
	public void installWindowSelection(qnext.external.services.common.gui.dragdrop.AutoScrollDropListener windowSelectionHandler) {
		java.awt.Container parent = this.getParent();
		if (parent instanceof JViewport) {
			JViewport viewport = (JViewport) parent;
			windowSelector = new qnext.external.services.common.gui.dragdrop.DropTargetRebinder(windowSelectionHandler);
			windowSelector.addComponent(this);
			windowSelector.addComponent(viewport);
			windowSelector.installListeners();
			this.addPropertyChangeListener(windowSelector);
			viewport.addPropertyChangeListener(windowSelector);
		}
	}

	public void initSelectionModel() {
		setSelectionModel(new ColumnSelectionModel());	
	}
	
	/**
	 * Sets the cell selection model
	 * @param selector
	 */
	public void setSelectionModel(ColumnSelectionModel selector) {
		// A null model is rejected because the cell selection methods use this field without
		// checks.
		if (selector == null) {
			throw new IllegalArgumentException("Cannot set a null KTableSelectionModel");
		}		
		ColumnSelectionModel oldSelector = selectionModel;
		selectionModel = selector;
		// The model is given the current table model; a later setModel call does not update it
		// here.
		selector.setTableModel(this.getModel());
		if (null != oldSelector) {
			this.removePropertyChangeListener(oldSelector);
		}		
		// The new model listens for table property changes; the old one is detached so only one
		// model hears them.
		this.addPropertyChangeListener(selector);						
		firePropertyChange("tableSelectionModel", oldSelector, selectionModel);
	}	
	
	/**
	 * @return the cell selection model
	 */
	public ColumnSelectionModel getCellSelectionModel() {
		return selectionModel;
	}
	
	/**
	 * Changes selection
	 * This implementation carefully changes selection in cellModel, listSelectionModel,
	 * and columnSelectionModel.
	 */
	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {		
		
		javax.swing.ListSelectionModel rowModel = getSelectionModel();
		javax.swing.ListSelectionModel columnModel = getColumnModel().getSelectionModel();
		
		// Read once before any model changes, so all three updates act on the same prior state.
		boolean selected = isCellSelected(rowIndex, columnIndex);
							
		// This part updates column selection by itself
		updateListSelection(columnModel, columnIndex, toggle, extend, selected);						
						
		// Handling the extended case is ugly.  
		if(getCellSelectionEnabled() == true) {
			updateCellSelection(getCellSelectionModel(), rowIndex, columnIndex, toggle, extend, selected);
		}  
				
		// This updates row selection by itself		
		updateListSelection(rowModel, rowIndex, toggle, extend, selected);
				
		if(getAutoscrolls()) {
			java.awt.Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
			if(cellRect != null)
				scrollRectToVisible(cellRect);
		}    		
	}
	
	/**
	 * Updates list selection
	 * @param listSelectionModel
	 * @param index
	 * @param toggle
	 * @param extend
	 * @param selected
	 */
	private void updateListSelection(javax.swing.ListSelectionModel listSelectionModel, int index, boolean toggle, boolean extend, boolean selected) {		
		if(extend) {   
			// Extended selection
			if(toggle) {    			
				if(false == selected)  {
					// Toggle switches from non-selected to selected
					// Lead index becomes the new index
					listSelectionModel.setLeadSelectionIndex(index);
				}    			
				else {
					// Toggle switches from selected to non-selected.								
					int leadIndex = listSelectionModel.getLeadSelectionIndex();
					int anchorIndex = listSelectionModel.getAnchorSelectionIndex();
					// The anchor is moved three times inside one adjusting block so listeners see
					// a single change and the original anchor is back at the end.
					setSelectionAdjusting(true);
					// Anchor is the old lead
					listSelectionModel.setAnchorSelectionIndex(leadIndex);
					// Lead is the new lead
					listSelectionModel.setLeadSelectionIndex(index);
					// Anchor is old anchor
					listSelectionModel.setAnchorSelectionIndex(anchorIndex);
					setSelectionAdjusting(false);
				}
				// Anchor becomes the new index
				listSelectionModel.setAnchorSelectionIndex(index);    							    			
			} 
			else {
				// Shift pressed
				// Get the current anchor index
				int anchorIndex = listSelectionModel.getAnchorSelectionIndex();
				setSelectionAdjusting(true);
				// Clear selection.  This gets rid of the temporary selection interval that
				// was formed when shift key was pressed in previous events
				listSelectionModel.clearSelection();
				// Reset selection to the anchor.
				listSelectionModel.setSelectionInterval(anchorIndex, anchorIndex);
				// Set lead index without disturbing selection or anchor.
				listSelectionModel.setLeadSelectionIndex(index);
				setSelectionAdjusting(false);
			}    			
		} 
		else {
			// Neither toggle nor extend
			setSelectionAdjusting(true);
			listSelectionModel.setAnchorSelectionIndex(index);
			if(toggle) {
				if(selected) {
					listSelectionModel.removeSelectionInterval(index, index);
				} 
				else {
					listSelectionModel.addSelectionInterval(index, index);
				} 
			} 
			else {
				listSelectionModel.setSelectionInterval(index, index);
			}
			setSelectionAdjusting(false);
		}
	}
	
	/**
	 * Updates cell selection
	 * @param cellModel
	 * @param rowIndex
	 * @param columnIndex
	 * @param toggle
	 * @param extend
	 * @param selected
	 */
	private void updateCellSelection(ColumnSelectionModel cellModel, int rowIndex, int columnIndex, boolean toggle, boolean extend, boolean selected) {
		// When extending, only the lead cell or the range from the anchor changes.
		// Otherwise anchor, selection and lead change.

		if (extend == true) {
			if(toggle == true) {
				cellModel.setLead(rowIndex, columnIndex);
			}
			else {
				// During a window drag the drag code owns the cell range, so shift-extend here
				// leaves the cells alone.
				if (dragging == false) {
					// The selection is cleared first, so the range from the anchor is selected
					// whether or not the target was already selected.
					cellModel.clearSelection();
					cellModel.addSelectionBlock(anchorRow, rowIndex, anchorColumn, columnIndex);
					cellModel.setLead(rowIndex, columnIndex);
				}
			}
		}
		else {
			// Update cell anchor index, selection and lead index
			cellModel.setAdjusting(true);
			if(toggle == true) {
				if(selected == true) {
					cellModel.toggleSelection(rowIndex, columnIndex);
				}   				
				else{
					cellModel.addSelection(rowIndex, columnIndex);
				}
			}
			else {
				cellModel.clearSelection();
				cellModel.setSelection(rowIndex, columnIndex);
			}

			// Update anchor indices
			anchorRow = rowIndex;
			anchorColumn = columnIndex;
					
			cellModel.setAdjusting(false);
		}
	}

	/** 
	 * Returns true if a cell is selected.
	 */
	@Override
	public boolean isCellSelected(int row, int column) {
		// Any negative index, such as -1 from rowAtPoint, counts as not selected.
		if (false == isValidCell(row, column)) {
			return false;
		}
		
		// Without cell selection, row selection decides.
		if(getCellSelectionEnabled()) {
			return selectionModel.isCellSelected(row, column);
		}
		else {
			return isRowSelected(row);
		}
	}
		
	/**
	 * Adds a single cell to the selection.
	 * @param row
	 * @param column
	 * @return true, if cell was selected, false, if not
	 */
	public boolean selectCell(int row, int column) {
		boolean selected = false;		
		if (isValidCell(row, column)) {			  
			// select cell
			selectionModel.addSelection(row, column);
			selected = true;
		}					
		return selected;
	}

	/**
	 * Clears the selection and selects the given cell.
	 * @param row
	 * @param column
	 * @return true, if the cell is valid
	 */
	public boolean replaceCellSelection(int row, int column) {
		boolean changed = false;
		if (isValidCell(row, column)) {			
			this.clearSelection();
			// create new cell selection
			this.selectCell(row, column);
			changed = true;
		}
		return changed;
	}

	/**
	 * Checks content validity and select cell if necessary.
	 * @param row
	 * @param column
	 * @return true, if the cell was selected
	 */
	public boolean addCellIfUnselected(int row, int column) {
		boolean valid = false;
		if (isValidCell(row, column) && !isCellSelected(row,column)) {
			// replaceCellSelection clears and selects, and changeSelection then resets the anchor
			// and lead to this cell.
			replaceCellSelection(row, column);
			// Update anchor & lead indices
			changeSelection(row, column, false, false);
			valid = true;
		}
		return valid;
	}

	/**
	 * Selects an entire row
	 * @param row the row to select
	 */
	public boolean selectRow(int row) {
		boolean changed = false;
		if (isValidRow(row)) {
			// Any earlier selection is replaced; the row's cells are set in the cell model only
			// and not in the row list model.
			clearSelection();
			int colNum = getColumnCount();
			for (int col = 0; col < colNum; col++) {
				selectionModel.setSelection(row, col);
			}
			changed = true;
		}
		return changed;
	}

	/**
	 * @return the index of the selected column
	 */
	@Override
	public int getSelectedColumn(){
		// The first selected cell in row-major order decides, e.g. if only (2,4) and (5,1) are
		// selected the result is 4; the result is -1 when none is selected.
		int selectedColumn = -1;
		int rowCount = getRowCount();
		int columnCount = getColumnCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			for(int columnIndex = 0; columnIndex < columnCount; columnIndex++){
				if (isCellSelected(rowIndex, columnIndex)) {
					return columnIndex;
				}
			}
		}
		return selectedColumn;
	}

	@Override
	public void selectAll() {
		int rowCount = getRowCount();
		int columnCount = getColumnCount();
		// The cell model is filled before the Swing row and column models so both agree once
		// selectAll returns.
		selectionModel.selectFirstRows(rowCount - 1, columnCount);
		super.selectAll();
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		// Guarded because this can run before setup has created the selection model.
		if (null != selectionModel) {
			selectionModel.clearSelection();
		}					
	}

	/**
	 * Toggles the cell in the cell selection model.
	 */
	public boolean toggleCellSelection(int row, int column) {
		boolean changed = false;
		if (isValidCell(row, column)) {					
			// A selected cell is deselected.
			selectionModel.toggleSelection(row, column);
			changed = true;
		}
		return changed;
	}

	/**
	 * Checks that the cell indices are not negative.
	 * @param x row index
	 * @param y column index
	 * @return true, if both indices are valid
	 */
	private boolean isValidCell(int x, int y) {
		// Only negative indices are rejected; there is no upper bound check against the row or
		// column count.
		if ((-1 < x) && (-1 < y)){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Checks that specified row is valid.
	 */
	private boolean isValidRow(int row) {
		return isValidCell(row, 0);
	}

	/**
	 * Check whether cell is open for selection.
	 * @param point from where selection starts
	 * @return if cell is selectable
	 */
	public boolean canSelectAt(java.awt.Point point) {		
		if(!isEnabled()) {
			return false;
		}

		// Do the what-can-be-selected-from-where-feature
		int row = point.y / getRowHeight();		
		int col = columnAtPoint(point);

		if (excludedColumns != null) {
			for (int i = 0; i < excludedColumns.length; i++) {
				if (excludedColumns[i] == col) {
					// A point in an excluded column counts as selectable wherever it falls inside
					// the cell.
					return true;
				}
			}
		}

		Object value = getValueAt(row, col);
		TableCellRenderer renderer = getCellRenderer(row, col);
		// The renderer is asked for a component with selected and focus both false, so its
		// preferred size reflects the plain content width.
		java.awt.Component compo = renderer.getTableCellRendererComponent(this,value,false,false,row,col);
		java.awt.Dimension pref = compo.getPreferredSize();
		Rectangle cell = getCellRect(row, col, true);
		// Get point inside the cell
		java.awt.Point cellPoint = new java.awt.Point();
		cellPoint.x = point.x - cell.x;
		cellPoint.y = point.y - cell.y;

		// Check if text is aligned to the right or if it centered
		boolean alignRight = false;
		boolean alignCenter = false;

		// icon and insets offset (only useful when centered)
		int iconWidth = 0;
		int iconHeight = 0;
		int iconTextGap = 0;
		java.awt.Insets iconInsets = new java.awt.Insets(0, 0, 0, 0);

		if (compo instanceof JLabel) {
			JLabel label = (JLabel)compo;
			if(JLabel.RIGHT == label.getHorizontalAlignment()) {
				alignRight = true;
			}
			else {
				if(JLabel.CENTER == label.getHorizontalAlignment()) {
					alignCenter = true;
					if(null != label.getIcon()) {
						iconWidth = label.getIcon().getIconWidth();
						iconHeight = label.getIcon().getIconHeight();
						iconTextGap = label.getIconTextGap();
						iconInsets = label.getBorder().getBorderInsets(label);
					}
				}
			}
		}

		// This is half of the cell width; it is
		// used as the centre line for centred content.
		int colWidth = cell.width / 2;

		boolean clickable = false;
		if (alignRight == true) {	
			// Prohibit clickable "hot zone" below the right part of the cell
			clickable = (cellPoint.x < (cell.width - pref.getWidth()));
		}
		else if(alignCenter == true){
			// Line divides a TableCell arbitrarily in three areas: left, center and right. That line is in the middle of the cell.
			
			// We calculate the left most point of the text or icon.
			int xLeft = colWidth - Math.max(pref.width/2, iconWidth/2);
			
			int xIconLeft;
			// If there is no icon, x is the more-left size of the text.
			if(iconWidth == 0){
				xIconLeft = colWidth - pref.width / 2;
			}
			else{
				xIconLeft = colWidth - iconWidth/2;
			}

			// We calculate the right most point of the text or icon.
			int xRight;
			// If there is no icon, x is the more-right size of the text.
			if(iconWidth == 0){
				xRight = xIconLeft + pref.width;
			}
			else{
				xRight = xIconLeft + iconWidth;
			}
			
			// We calculate the right most point of the text and icon.
			int xRightMost = xLeft + Math.max(pref.width, iconWidth);
			
			// The icon band height counts the icon, the gap and the border top and bottom; clicks
			// beside the content and below this band stay selectable.
			int yICon = iconHeight + iconTextGap + iconInsets.bottom + iconInsets.top;
						
			// Prohibit clickable "hot zone" below the center part of the cell between icon size (when no selectable)
			clickable = (cellPoint.x < xLeft ||								// Mouse press event is NOT clickable on the left side of the text and icon if any
					     (cellPoint.x > xLeft && cellPoint.x < xIconLeft && cellPoint.y < yICon) ||	// Mouse press is also NOT clickable on the icon if any, under and at the left that is "hot zone"
						 cellPoint.x > xRightMost ||					// Mouse press event is NOT clickable on the right side of the text
						 (cellPoint.x > xRight && cellPoint.x < xRightMost && cellPoint.y < yICon));	// Mouse press event is NOT clickable on the icon if any, under and at the right that is "hot zone"
		}		
		else {
			// Prohibit clickable "hot zone" below the left part of the cell
			clickable = cellPoint.x > pref.getWidth();
		}
		
		return clickable;
	}

	
	public void startSelection(MouseEvent event) {
		if (debug) {
			DebugLog.debug("KCellSelectionTable::selectionWindowStart()");
		}
		
		// Everything here runs only while drag is enabled; drag is turned off until
		// onSelectionEnd, which makes dragging true and keeps changeSelection from rebuilding
		// shift ranges mid-drag.
		if (true == getDragEnabled()) {
			dragging = true;
			// Disable drag while the selection window is active
			setDragEnabled(false);
						
			// With a modifier held, the current selection is snapshotted into selectedCells so
			// each drag update can rebuild it with reselectCells.
			if(event.isShiftDown() == true 
				|| DesktopUtils.isShortcutKeyDown(event)) {
				// If user holds down Shift or the shortcut key, then we simply collect cells.
				collectSelectedCells();
			} else {
				clearSelection();
			}
			// -1 marks that no drag range exists yet; onSelectionUpdate treats this as the first
			// entry.
			dragStartRow = -1;
			dragEndRow = -1;
			dragStartColumn = -1;
			dragEndColumn = -1;
		}		
	}

	/**
	 * Updates the selection while the selection window is dragged.
	 * It keeps track of the rows and cells covered by the previous mouse event,
	 * so selection can be removed from them as the mouse moves.
	 * After each drag, the selection gets redone from the dragStart cell to the dragEnd cell.
	 * NOTE: starting point and ending point are displayed x and y (not model x and y)
	 */
	public void updateSelection(MouseEvent event, java.awt.Component source, java.awt.Rectangle windowBounds) {
		
		if (debug) {
			DebugLog.debug("KCellSelectionTable::selectionWindowDrag()");
		}

		// Get Start Point of the mouse and the End Point in the displayed component
		
		// Get start and end point in the Viewport
		Rectangle windowViewPort = SwingUtilities.convertRectangle(source, windowBounds, this);
		// The window end is the bottom-right corner, e.g. a window at (10,20) sized 50x30 ends at
		// (60,50).
		int xEnd = windowViewPort.x + windowViewPort.width;
		int yEnd = windowViewPort.y + windowViewPort.height;
		java.awt.Point startPoint = windowViewPort.getLocation();
		java.awt.Point endPoint = new java.awt.Point(xEnd, yEnd);

		// Get start and end point in the View (x,y) --> (row, column)
		int startRow = rowAtPoint(startPoint);
		int startColumn = columnAtPoint(startPoint);
		int endRow = rowAtPoint(endPoint);
		int endColumn = columnAtPoint(endPoint);

		// Is it an ctrl (shortcut) selection or shift selection?
		boolean shiftSelection = event.isShiftDown();
		boolean ctrlSelection =  DesktopUtils.isShortcutKeyDown(event);
		boolean extendedSelection = (shiftSelection == true || ctrlSelection == true);

		// SelectionModel
		ColumnSelectionModel selectionModel = getCellSelectionModel();

		int rowCount = getRowCount();
		int columnCount = getColumnCount();					

		// If the starting point (in window) is out of the Viewport (negative values),
		// we launch the selection from the first row
		if (startPoint.y < 0) {
			startRow = 0;
		}

		// The same for the End point.  When it is outside of the Viewport
		// we launch the selection from the last one 
		if(endPoint.y > (getHeight() - 1)) {
			endRow = rowCount - 1;
		}
		
		
		// If the dragStart and end are the initial values
		boolean isFirstEntry;
		if (getCellSelectionEnabled()) {
			isFirstEntry = (dragStartColumn == -1 || dragEndColumn == -1) ;
		} else {			
			isFirstEntry = (dragStartRow == -1 || dragEndRow == -1);
		}		
		
		// When the selection start point is outside of the JTable
		// but still inside the JViewport, empty the selection
		if (startRow == -1 && endRow != -1) {			
			if (debug) {
				DebugLog.debug("Window selection is outside table (in JViewport) ");
			}
			// Without modifiers an existing snapshot is simply cleared; otherwise the range from
			// the last update is undone and the snapshot is restored.
			if (extendedSelection == false && selectedCells.isEmpty() == false) {
				if (debug) {
					DebugLog.debug("Clear selection, when window selection is in JViewport");
				}
				clearSelection();
			} else {				
				//We register just event, that is not first
				if (debug) {
					DebugLog.debug("isFirstEntry " + isFirstEntry);
				}
				if (isFirstEntry == false) {
					if (getCellSelectionEnabled()) {
						// When cells are selected instead of a row
						/* too much selections to remove?  That's why we
						 * still start from 0 */
						for(int i = 0; i < getColumnCount(); i++) {							
							if (i >= dragStartColumn && i <= dragEndColumn) {								
								// Selection is left adjusting after the last column, so no event
								// is fired for the final removal here.
								setSelectionAdjusting(true);
								this.selectionModel.removeSelectionRange(dragStartRow, dragEndRow, i);								
								if(i != (getColumnCount()-1)) {
									setSelectionAdjusting(false);
								}
							}
						} 
					}
					// When only a row is selected (no cell selection)
					else {
						// The stored range is checked against the current row count because rows
						// may have changed since the last update.
						if (dragStartRow > -1 
							&& dragStartRow < rowCount
							&& dragEndRow > -1 
							&& dragEndRow < rowCount) {
								removeRowSelectionInterval(dragStartRow, dragEndRow);
						}
					}
					// This is the part related to the Ctrl selection
					if (ctrlSelection == true) {
						reselectCells();
					}
				} 
				if (getCellSelectionEnabled()) {
					repaint();
				}					
			}
			// Reset lead and anchor selection
			dragStartRow = -1;
			dragEndRow = -1;
			dragStartColumn = -1;
			dragEndColumn = -1;
			return;
		}						
		
		// If the starting point is out of the Viewport (negative value),
		// we take the beginning of the column 
		if(startPoint.x < 0) {
			startColumn = 0;
		}
		// When the selection end point is outside of the Viewport, 
		// take the last column as the end point
		if(endPoint.x > (getWidth() - 1)) {
			endColumn = columnCount - 1;
		}
		
		if (debug) {
			DebugLog.debug("Starting selection with params : ");
			DebugLog.debug("startRow=" + startRow + " startCol=" + startColumn + " endRow=" + endRow + " endCol=" + endColumn);			
		}

		/* 
		 * There are two options: Cell selection and full row selection
		 * Hence we branch 
		 */
		if (getCellSelectionEnabled()) {
			// Cell selection 
			if (isFirstEntry || (dragStartRow != startRow 
					|| dragEndRow != endRow 
					|| dragStartColumn != startColumn 
					|| dragEndColumn != endColumn)) {
				// When the selection change by dragging
				// First clear any existing selection 
				this.clearSelection();				
				// If selection mode is extended, we handle only selected cells, 
				// otherwise whole column ranges are selected in the model
				if (extendedSelection == true) {
					// The pre-drag snapshot is restored first and then the window's cells are
					// combined with it.
					reselectCells();
					for(int j = startRow; j <= endRow; j++) {
						for(int i = startColumn; i <= endColumn; i++) {
							// Cells that are already selected and the newly selected one
							Cell cellByType = new Cell(j, i);
							boolean containsCell = selectedCells.contains(cellByType);
							
							selectCell(j, i);
							
							// Ctrl selection
							if(ctrlSelection == true && containsCell == true) {										
								toggleCellSelection(j, i);
							}
							else {
								selectCell(j, i);
							}
						}
					}
				}
				else {
					for(int i = 0; i < getColumnCount(); i++) {
						if (i >= startColumn && i <= endColumn) {
							// The row selection goes faster
							selectionModel.addSelectionRange(startRow, endRow, i);
						}
					}
				}
				// Need to update the startRow and endRow according to current mouse position.						
				dragStartColumn = startColumn;
				dragEndColumn = endColumn;
				dragStartRow = startRow;
				dragEndRow = endRow;				
			}
		} else {
			// Row selection
			// We do the row selection
			if (isFirstEntry || (dragStartRow != startRow || dragEndRow != endRow)) {
				if (extendedSelection == true) {
					// we need to handle only selected cells
					clearSelection();
					reselectCells();								
					for(int j = startRow; j <= endRow;j++) {
						Cell cellByType = new Cell(j, 0);
						boolean containsCell = selectedCells.contains(cellByType);
						if(ctrlSelection == true && containsCell == true) {
							removeRowSelectionInterval(j, j);
						}							
						else {
							addRowSelectionInterval(j, j);
						}											
					}									
				}
				else {
					// No extended selection.
					if (startRow > -1 
							&& endRow > -1
							&& endRow < rowCount) {
						setRowSelectionInterval(startRow, endRow);
					}
				}
				// Need to update the startRow and endRow according to current mouse position.
				dragStartRow = startRow;
				dragEndRow = endRow;			
			}
		}

		// Mouse position in table coordinates
		Point newEndPoint = SwingUtilities.convertPoint((Component) event.getSource(), event.getPoint(), this);

		int row = rowAtPoint(newEndPoint);
		int column = columnAtPoint(newEndPoint);
		// A mouse right of the last column counts as over the last column.
		if (column == -1) {
			column = getColumnCount()-1;
		}

		// When both Ctrl and Shift button is NOT pressed
		if(row != -1 && column != -1 
				&& ctrlSelection == false 
				&& shiftSelection == false) {
			// Move selection anchor to current lead selection
			changeSelection(row, column, true, true);
		}    		

		repaint();
	}

	public void endSelection(MouseEvent event, boolean aborted) {		
		// Ends the drag selection, if one is in progress
		if (true == dragging) {
			dragging = false;
			setDragEnabled(true);
			// The snapshot is dropped only when a drag was actually in progress.
			selectedCells.clear();
		}
	}
	
	public void setExcludedColumns(int[] columns) {
		excludedColumns = columns;
	}
	
	public Object getClientData() {
		return clientData;
	}
	
	public void setClientData(Object object) {
		clientData = object;
	}
	
	/** Returns the dragging origin*/
	public java.awt.Point getLastPoint() {
		return tableUi.getLastPoint();	
	}
	
	/**
	 * Changes listener state so it does not fire events
	 * @param adjusting
	 */
	public void setSelectionAdjusting(boolean adjusting) {		
		// Need to change both models, row and column, since we're changing both row and columns...
		getSelectionModel().setValueIsAdjusting(adjusting);
		getColumnModel().getSelectionModel().setValueIsAdjusting(adjusting);
	}
	
	/**
	 * Stop the editing of a cell if we currently editing.
	 */
	private void stopEditing() {		
		if (true == isEditing()) {
			TableCellEditor editor = getCellEditor();
			if (null != editor) {
				editor.stopCellEditing();
			}			
		}		
	}
	
	private void collectSelectedCells() {
		if (getCellSelectionEnabled()) {
			int rowCount = getRowCount();
			int columnCount = getColumnCount();
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					if (isCellSelected(i,j)) {
						selectedCells.add(new Cell(i,j));
					}
				}
			}
		} else {
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				selectedCells.add(new Cell(row,0));
			}
		}
	}
	
	private void reselectCells() {
		Iterator iter = selectedCells.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof Cell) {
				Cell cell = (Cell)obj;
				int row = cell.getRow();
				int column = cell.getColumn();
				if (getCellSelectionEnabled()) {
					selectCell(row, column);
				} else {
					addRowSelectionInterval(row, row);
				}
			}					
		}
	}
	
	/**
	 * Sets the table's index value.
	 */
	public void setIndex(int index){
		this.index=index;
	}
	
	public int getIndex(){
		return index;
	}
	
	private int disposeState = 0;
	public void dispose() {
		// The first call moves the state from 0 to 1 under the lock and goes on; later calls see 1
		// and return, so teardown runs once.
		if(disposeState == 0)
		{
			synchronized(this)
			{
				// Checked again inside the lock so that only one of two racing callers moves the
				// state to 1.
				if(disposeState == 0)
					disposeState = 1;
			}
		}
		else if(disposeState == 1)
			return;
		
		// Let's remove popup listener to avoid memory leak
        if (null != popupMenu && null != popupListener) {
            popupListener.uninstallListeners();
            popupListener = null;
        }
		
		java.awt.Container parent = this.getParent();
		if (parent instanceof JViewport) {
			JViewport viewport = (JViewport)parent;
			// Drops the rubber band viewport UI installed in installViewportListeners.
			viewport.setUI(null);
			viewport.removeMouseListener(clickListener);
			viewport.removeMouseMotionListener(dragListener);			
			this.removePropertyChangeListener(windowSelector);
			viewport.removePropertyChangeListener(windowSelector);
		}
		
		// The column count is read before setUI(null) below, so removeColumn runs once per current
		// column.
		int columnCount = this.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			selectionModel.removeSelectionModel();
		}
		// Assign the UI to null, to make sure we have the garbage collector in here
		this.setUI(null);
		clientData = null;
	}
	
	/************************ Inner Classes ***************************/	
	
	class Cell {
		int row;
		int column;
		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
		
		public int getRow() {
			return row;
		}
		
		public int getColumn() {
			return column;
		}
		/**
		 * Two cells are the same if their rows and columns match
		 */
		@Override
		public boolean equals(Object obj) {
			// Falls back to field comparison so two separately built cells with the same row and
			// column count as one entry in selectedCells.
			boolean equal = super.equals(obj);
			if (false == equal && obj instanceof Cell) {
				Cell cell = (Cell)obj;
				if (cell.getRow() == row && cell.getColumn() == column) {
					equal = true;
				}
			}
			return equal;
		}
		
		@Override
		public int hashCode() {
			// Equal cells always share a hash; different cells can collide, e.g. (2,3) and (3,2)
			// both give 6, and every cell in row or column 0 gives 0.
			return row * column;
		}
	}
	
	protected class DragListener implements MouseMotionListener {
		public void mouseDragged(MouseEvent event) {			
			// Any drag over the viewport stops editing so the edited value is committed before the
			// selection changes.
			stopEditing();				
		}

		public void mouseMoved(MouseEvent event) {
			
		}		
	}	
	
	/**
     * Shows the popup menu on popup trigger events.
     */
    protected class PopupListener implements java.awt.event.MouseListener {

        public void installListeners() {
        	addMouseListener(this);
        	java.awt.Container parent = getParent();
    		// The viewport also gets the listener so clicks on empty space below the rows can open
    		// the popup.
    		if (parent instanceof JViewport) {
    			((JViewport)parent).addMouseListener(this);
    		}        	
        }
        
        public void uninstallListeners() {
        	removeMouseListener(this);
        	java.awt.Container parent = getParent();
    		if (parent instanceof JViewport) {
    			((JViewport)parent).removeMouseListener(this);
    		} 
        }
        
        /**
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(java.awt.event.MouseEvent arg0) {
            // Nothing to do
        }

        /**
         * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
         */
        public void mouseEntered(java.awt.event.MouseEvent arg0) {
            // Nothing to do            
        }

        /**
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        public void mouseExited(java.awt.event.MouseEvent arg0) {
            // Nothing to do
        }

        /**
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(final java.awt.event.MouseEvent event) {
        	if (true == event.isPopupTrigger()) {
        		showPopup(event);    			
        	}                                               
        }

        /**
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased(java.awt.event.MouseEvent event) {
        	if (true == event.isPopupTrigger()) {
        		showPopup(event);    			
        	}                      
        }

        /**
         * Shows popup according to parameters
         * @param event
         */
        public void showPopup(final java.awt.event.MouseEvent event) {
        	// Deferred so the popup shows after the current mouse event has been handled.
        	SwingUtilities.invokeLater(new Runnable() {
        		public void run() {
        			// A menu set to null before the deferred run would fail here.
        			int mask = popupMenu.getDefaultFlags();
        			popupMenu.setEnabledState(mask);
        			popupMenu.showPopup(CellSelectionTable.this, event.getX(), event.getY());                            
        		}
        	});
        }
    }
    
    /****************** Mouse Listeners ******************/
    /**
     * This listener is a support for the click event on the viewport.
     */
    protected class ClickListener implements java.awt.event.MouseListener {
        public void mouseClicked(MouseEvent e) {            
        }

        public void mouseEntered(MouseEvent e) {            
        }

        public void mouseExited(MouseEvent e) {            
        }

        /**
         * Requests the focus for the table.
         */
        public void mousePressed(MouseEvent event) {
        	if (false == isEnabled()) {
        		return;
        	}
        	
        	// Makes the table focused.
    		if (false == isFocusOwner() && true == isFocusable()) {
    			requestFocusInWindow(); 			
    		}
        }

        public void mouseReleased(MouseEvent event) {
        	if (false == isEnabled()) {
        		return;
        	}
        	
        	// Consumed events are ignored.
        	if (true == event.isConsumed()) {
        		return;
        	}        	
        	
        	// If Ctrl is not held down, clear the selection
        	if (0 == (event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)) {
        		// Stops any editing that we may have been doing
        		stopEditing();
        		clearSelection();
        	}             
        }        
    }	
    
    
    public void bindKeyStrokes()
	{
		// Bind tab, shift-tab, ctrl-shift-tab and ctrl-tab to the action types 0 to 3
		ComponentLayout.setFocusTraversalKey(this, 0, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		// Each bound tab stroke is handled by the action with the listed index.
		ComponentLayout.setFocusTraversalKey(this, 1, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
		ComponentLayout.setFocusTraversalKey(this, 2, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		ComponentLayout.setFocusTraversalKey(this, 3, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK));
	}
	
	public static CellSelectionTable create(SkinPanelParams context, InstanceTable innerTable)
	{
		SkinAPI skinApi = context.getSkinApi();
		CellSelectionTable outerTable = new CellSelectionTable(skinApi, innerTable);
		// init has to run before configureGrid so the UI is set before row height and spacing are
		// applied.
		outerTable.init();
		outerTable.configureGrid();
		return outerTable;
	}
}
