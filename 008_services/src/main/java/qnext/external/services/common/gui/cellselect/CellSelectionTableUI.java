package qnext.external.services.common.gui.cellselect;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.text.Position;

import qnext.external.services.common.gui.RubberBandUI;
import qnext.external.services.common.gui.dragdrop.AutoScrollDropListener;
import qnext.external.services.common.gui.dragdrop.LastPointSource;
import qnext.external.services.common.gui.dragdrop.DragGestureHandler;
import qnext.external.services.common.gui.dragdrop.DropTargetRebinder;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.debuglog.DebugLog;

/**
 * This class represents the UI for the <code>CellSelectionTable</code>.
 */
public class CellSelectionTableUI extends BasicTableUI implements LastPointSource {
	/**
	 * The table component.
	 */	
    private CellSelectionTable tableComponent;
    /**
     * The extension.
     * It defines the ui aspect of the object. 
     */
    private RubberBandUI extension;
    /**
     * The drag start handler.
     */
    private DragGestureHandler dragStartHandler;
    /**
     * The drag handler.
     */
    private AutoScrollDropListener dragHandler;    
    /**
     * The property change listener.
     */
    private DropTargetRebinder propertyListener;    
    /**
     * The type-ahead listener.
     */
    private TypeAheadListener typeAheadListener;      
    
    /**
     * The select first column action.
     */
    private static final String SELECT_FIRST_COLUMN = "selectFirstColumn";
    
    /**
     * The extend selection with the first column action.
     */
    private static final String SELECT_FIRST_COLUMN_EXTEND = "selectFirstColumnExtendSelection";
    
    /**
     * The select last column action.
     */
    private static final String SELECT_LAST_COLUMN = "selectLastColumn";
    
    /**
     * The extend selection with the last column action.
     */
    private static final String SELECT_LAST_COLUMN_EXTEND = "selectLastColumnExtendSelection";
	
    /**
     * The select first row action.
     */    
    private static final String SELECT_FIRST_ROW = "selectFirstRow";    
    
    /**
     * The extend selection with the first row action.
     */
    private static final String SELECT_FIRST_ROW_EXTEND = "selectFirstRowExtendSelection";
	
    /**
     * The select last row action.
     */
    private static final String SELECT_LAST_ROW = "selectLastRow";
    
    /**
     * The extend selection with the last row action.
     */
    private static final String SELECT_LAST_ROW_EXTEND = "selectLastRowExtendSelection";
    
    /**
     * The CellSelectionTableUI constructor.
     */
    public CellSelectionTableUI(AutoScrollDropListener dragHandler, DragGestureHandler dragStartHandler)
    {
    	super();
    	this.dragHandler = dragHandler;
    	this.dragStartHandler = dragStartHandler;
    }
    
    /**
     * Sets the extension.
     * This defines the UI aspect of the object.
     * @param newExtension the new extension
     */
    public void setExtension(RubberBandUI newExtension)
    {
    	this.extension = newExtension;
    }

    /**
     * Called when the UI is installed.
     * @param c the component
     */
    @Override
	public void installUI(JComponent c) 
    {
    	// The cast fails with ClassCastException for any component that is not a
    	// CellSelectionTable, so this UI can only be installed on that class.
    	this.tableComponent = (CellSelectionTable)c;
    	// Default handlers are created here rather than in the constructor because they need the
    	// table, which is only known at install time; handlers passed to the constructor always
    	// win.
    	if (null == this.dragHandler)
    	{
    		this.dragHandler = new DragSelectionHandler(this.tableComponent);
    	}
    	if (null == this.dragStartHandler)
    	{
    		this.dragStartHandler = new DragStartHandler(this.tableComponent);
    	}
    	// The handlers must exist before this call, since the superclass install runs
    	// installListeners, which registers them on the table.
    	super.installUI(c);
    	
    	if (null != this.extension)
    	{
    		this.extension.addComponent(c);
    	}
    	// Runs after the superclass install so the row actions it put into the action map are
    	// present to be copied.
    	mapColumnActionsToRowActions();
    }
    
    /**
     * Called when the UI is uninstalled.
     * @param c the component
     */    
    @Override
    public void uninstallUI(JComponent c)
    {
    	if (null != this.extension)
    	{
    		this.extension.removeComponent(c);
    	}
    	super.uninstallUI(c);
    }
    
    /**
     *  Maps keyboard actions that are related to columns to their row counterpart.
     *  For example select first column is mapped to select first row.
     */ 
    private void mapColumnActionsToRowActions() {
        ActionMap map = tableComponent.getActionMap();
        // Copies the row action objects under the column keys, so the keys bound to first or last
        // column move to the first or last row instead. If a row action is absent, the column key
        // is mapped to null.
        map.put(CellSelectionTableUI.SELECT_FIRST_COLUMN, map.get(CellSelectionTableUI.SELECT_FIRST_ROW));
        map.put(CellSelectionTableUI.SELECT_FIRST_COLUMN_EXTEND, 
        		map.get(CellSelectionTableUI.SELECT_FIRST_ROW_EXTEND));
        map.put(CellSelectionTableUI.SELECT_LAST_COLUMN,  map.get(CellSelectionTableUI.SELECT_LAST_ROW));
        map.put(CellSelectionTableUI.SELECT_LAST_COLUMN_EXTEND,  
        		map.get(CellSelectionTableUI.SELECT_LAST_ROW_EXTEND));        
    }
    
    /**
     * This installs listeners for the view.
     * This includes listeners as defined in the super
     * class, the drag listeners and the type-ahead key listener.
     */    
    @Override
    protected void installListeners()
    {
    	focusListener = createFocusListener();
        mouseInputListener = createMouseInputListener();
                
        // The tracker is built from the drag handler, so installUI must have set a handler before
        // listeners are installed.
        propertyListener = new DropTargetRebinder(this.dragHandler);
        propertyListener.addComponent(this.tableComponent);
        // The viewport is only the parent when the table already sits in a scroll pane at install
        // time; a table added to one later does not get the viewport registered.
        if (this.tableComponent.getParent() instanceof JViewport)
        {
        	JViewport p = (JViewport) this.tableComponent.getParent();
        	propertyListener.addComponent(p);
        	p.addPropertyChangeListener(propertyListener);
        }
        // The tracker is activated before the table listeners are added.
        propertyListener.installListeners();
                
        table.addPropertyChangeListener(propertyListener);
        table.addFocusListener(focusListener);
        table.addMouseListener(mouseInputListener);
        table.addMouseMotionListener(mouseInputListener);
        // The drag start detector listens alongside the selection mouse handler, and both see the
        // same press and drag events.
        table.addMouseListener(this.dragStartHandler);
        table.addMouseMotionListener(this.dragStartHandler);        
        typeAheadListener = new TypeAheadListener();
        table.addKeyListener(typeAheadListener);
    }
    
    /**
     * Uninstalls listeners for the view.
     * This includes listeners as defined in the super class.
     * It also includes the drag listeners and the type-ahead key listener.
     */    
    @Override
    protected void uninstallListeners() {
        table.removeFocusListener(focusListener);
        table.removeMouseListener(mouseInputListener);
        table.removeMouseMotionListener(mouseInputListener);
        table.removeKeyListener(typeAheadListener);
        // The viewport check is repeated with the current parent, so if the table was moved the
        // old viewport keeps the listener.
        table.removePropertyChangeListener(propertyListener);
        if (this.tableComponent.getParent() instanceof JViewport)
        {
        	JViewport p = (JViewport)this.tableComponent.getParent();
        	p.removePropertyChangeListener(propertyListener);
        }
        // The drag handler and detector fields stay set, so a later reinstall reuses them instead
        // of creating new ones.
        table.removeMouseListener(this.dragStartHandler);
        table.removeMouseMotionListener(this.dragStartHandler);        
        focusListener = null;
        mouseInputListener = null;
    }   
    
    /**
     * Installs the UI defaults.
     * We override this method, so that we can set the drop target
     * to null and then back to its original value.
     */
    @Override
    protected void installDefaults() {
    	// The drop target is detached while the superclass installs its defaults and then put
    	// back, so the table ends up with the drop target it had before. That target may be null.
    	DropTarget dropTarget = table.getDropTarget();
    	table.setDropTarget(null);
    	super.installDefaults();
    	table.setDropTarget(dropTarget);
    }
    
    /**
     * Gets the extension.
     * This defines the UI aspect for the component.
     * @return the rubber band extension
     */
    public RubberBandUI getExtension()
    {
    	return this.extension;
    }
    
    /**
     * Create the inner mouse handler class.
     */
    @Override
    protected MouseInputListener createMouseInputListener() {
        return new MouseHandler();
    }
    
    /**
     *  Creates the focus listener that repaints the anchor row.
     */
    @Override
    protected FocusListener createFocusListener()
    {
    	return new FocusRepaintListener();
    }
    
    /**
     * Return the protected table object.
     */
    protected JTable getTable()
    {
    	return table;
    }

    /**
     * Update the selection values.
     * @param rowIndex  the selection row index
     * @param columnIndex  the selection cell index
     * @param toggle   indicates whether the selection should be toggled
     *                 rather than a replacement.
     * @param extend   indicates whether or not the selection should be an
     *                 extension or an addition.
     */
    protected void updateCellSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
    	// Returns quietly before installUI has run.
    	if (null == this.tableComponent) { return; }            // Do nothing if helper table class is not set.
        // Only the column is converted from view to model order, and that model index is used for
        // every later lookup. The row index is used as passed.
        columnIndex = tableComponent.convertColumnIndexToModel(columnIndex);     // Ex: externally is 3, but a 2 on the model

        // Get the selection model from the "helper" methods.
        ColumnSelectionModel rowSelectionModel = tableComponent.getCellSelectionModel();
        // Handle the columns anchor index in synchronisation with the rows anchor index.
        int anchorColumnIndex = rowSelectionModel.getSelectionModel(columnIndex).getAnchorSelectionIndex();
       
        // Check if cell selection is enabled.
        if (table.getCellSelectionEnabled()) {
        	// Yes. handle each cell separately.
            if (toggle) {
                // When ctrl is held.
                if (rowSelectionModel.isCellSelected(rowIndex, columnIndex)) {
                    rowSelectionModel.removeSelection(rowIndex, columnIndex);
                }
                else {
                    rowSelectionModel.addSelection(rowIndex, columnIndex);
                }
            } else if (extend && (anchorColumnIndex != -1)) {
                // When there is a 'group' selected.
                rowSelectionModel.setSelectionRange(anchorColumnIndex, rowIndex, columnIndex);
            } else {
                // When no cells selected or when only individual cell selected.
                rowSelectionModel.clearSelection();
                rowSelectionModel.setSelection(rowIndex, columnIndex);
            }
        } else {    
        	// No. the selection is based bulk lines/rows.
            int columnCount = table.getColumnCount();

            if (toggle) {
                // When ctrl is held.
                if (rowSelectionModel.isCellSelected(rowIndex, columnIndex)) {
                    // In row mode the state of the clicked cell decides the whole row: a selected
                    // cell removes every column in the row, and an unselected one adds them all.
                    for (int index=0; index<columnCount; index++) {
                        rowSelectionModel.removeSelection(rowIndex, index);
                    }
                } else {
                    for (int index=0; index<columnCount; index++) {
                        rowSelectionModel.addSelection(rowIndex, index);
                    }
                }
            } else if (extend && (anchorColumnIndex != -1)) {
                // When there is a 'group' selected.
                for (int index=0; index<columnCount; index++) {
                    rowSelectionModel.setSelectionRange(anchorColumnIndex, rowIndex, index);
                }
            } else {
                // When no cells selected or when only individual cell selected.
                rowSelectionModel.clearSelection();
                for (int index=0; index<columnCount; index++) {
                    rowSelectionModel.setSelection(rowIndex, index);
                }         
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g, JComponent c)
    {
        super.paint(g, c);
        // The extension is optional, so it is only painted when one was set.
        if (null != this.extension)
        {
        	this.extension.paint(g, c);
        }
    }
    
    public Point getLastPoint() {
    	// Throws NullPointerException if called before installUI when no drag handler was passed
    	// in.
    	return this.dragHandler.getLastPoint();
    }
    
    /**
     * This Listener rather than just repainting the cell in focus, repaints the whole anchor row.
     */
    public class FocusRepaintListener implements FocusListener {
    	
    	private void repaintAnchorCell()
    	{
            int rowCount = table.getRowCount();
            int columnCount = table.getColumnCount();

        	int anchorRow = table.getSelectionModel().getAnchorSelectionIndex();
        	int anchorColumn = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
        	// Anchors are -1 when empty and can go stale after rows or columns are removed, so
        	// out-of-range values are skipped to keep getCellRect and repaint out of it.
        	if ( anchorRow<0 || anchorRow>=rowCount || anchorColumn<0 || anchorColumn>=columnCount ) {
                return;
            }
        	
        	for (int index=0; index<columnCount; ++index)
        	{
        		Rectangle r = table.getCellRect(anchorRow, index, false);
        		table.repaint(r);        		
        	}        
    	}
    	
        public void focusGained(final FocusEvent e)
        {           
        	repaintAnchorCell();
        	
        }  // function focusGained
        
        public void focusLost(final FocusEvent e)
        {
        	repaintAnchorCell();
        }  // function focusLost
    }
    
    /**
     * Holds a search result; -1 for both means no match, and a column of -1 with a valid row means
     * a whole-row match.
     */
    class CellIndex{
  	  
  	  int row;
  	  int column;
  	  
  	  public CellIndex(int rowIndex, int colIndex){
  		  row = rowIndex;
  		  column = colIndex;
  	  }
  	  
  	  public int getRow(){
  		  return row;
  	  }
  	  
  	  public int getColumn(){
  		  return column;
  	  }
    }
    
    /**
     * In order to achieve an interaction with the table, to allow the user to type
     * the beginning of a cell value.
     */
    private class TypeAheadListener implements KeyListener{
    
    	/**
    	 * Keys typed less than this many milliseconds apart (one second) are joined into one
    	 * search string.
    	 */
    	private long timeout = 1000;
      	private String previousSearch = "";
    	private String searchString = "";
    	private long lastKeyTime = 0;
    	
    	public void keyPressed(KeyEvent evt) { }
    	public void keyReleased(KeyEvent evt) { }
    	
		@Override
		public void keyTyped(KeyEvent evt) 
		{
			// Typing is ignored on an empty table, which also keeps findNextMatch from being
			// called with max set to 0.
			if ((null != table) && (table.getRowCount() > 0) &&
                (table.hasFocus()) && (table.isEnabled()))
	        { 
	           	// Shortcut chords are left to key bindings and never start a search.
	           	if (evt.isAltDown() || evt.isControlDown() || evt.isMetaDown()) 
	           	{ 
	                return; 
	           	} 
	           	
	           	// initialize vars that control the search
	           	boolean startFromFirstColumn = false;
	           	boolean bubblesUp = true;
	           	Position.Bias direction = Position.Bias.Forward;
	           	int startingRow = 0;
	           	int startingColumn = 0;
	           	
	            
	           	// An index of -1 means no fixed search column, so a match may land in any cell and
	           	// the search starts from the selected column.
	           	if (-1 == tableComponent.getIndex() )
	           	{
	           		startFromFirstColumn = true;
	           		startingColumn = tableComponent.getSelectedColumn();
	           	}
	           	     
	           	// check if the time passed is too long to guess this is part of a sequence
	           	boolean newSearchString = false;
	           	char kc = evt.getKeyChar();
	           	
	            long time = evt.getWhen();
	           	// The search starts on the lead row; with no selection that is -1, and the range
	           	// check below resets it to 0.
	           	startingRow = table.getSelectionModel().getLeadSelectionIndex();
	            if (time - lastKeyTime < timeout) 
	            { 
	            	// not new search, build the search string
	                searchString += kc; 
	
	                // is the same letter being typed that is being searched
	                // for, search for the next match
	                if (previousSearch.length() == 1 && kc == previousSearch.charAt(0))
	                { 
	                	// A repeated letter is treated as a new search, so the start point moves
	                	// past the current match.
	                	newSearchString = true;                	
	                }	                
	                else
	                { 
	                	// if not, then past search is, well, the search string
	                	previousSearch = searchString;
	                }
	            } 
	            else 
	            { 
	            	newSearchString = true; 
	            	searchString = "" + kc; 
	            	previousSearch = searchString;
	            }
	            
	            lastKeyTime = time;
	            // A new search steps one cell right in cell mode, or else goes to column 0 of the
	            // next row, so the current match is not found again.
	            if (true == newSearchString)
	            {
	            	if (startFromFirstColumn && (startingColumn < tableComponent.getColumnCount() - 1) )
	            	{
	            		startingColumn++;
	            	}
	            	else
	            	{
	            		startingColumn = 0;
	            		startingRow++;
	            	}
	            }
	            
	            // Check if value is in range.
	            if ((startingRow < 0) || (startingRow >= table.getRowCount()))
	            {
	            	// If the start had to be reset to row 0, the whole table is already searched
	            	// from the top, so a second pass is skipped.
	            	bubblesUp = false;
	            	startingRow = 0;
	            }
	            if ((startingColumn < 0) || (startingColumn >= table.getColumnCount()))
	            {
	            	startingColumn = 0;
	            }	          	            
	            
	            CellIndex index = findNextMatch(previousSearch, startingRow, startingColumn, direction);
	            int foundRow = index.getRow();
	            int foundColumn = index.getColumn();
  
	            
	            // A row result selects the whole row through the row selection model, while a cell
	            // result replaces the cell selection.
	            if (foundRow != -1 && foundColumn == -1){
	            	//handle searching for a row
	            	table.getSelectionModel().setSelectionInterval(foundRow, foundRow);
	            	scrollRowToVisible (foundRow);	            	
	            }
	            else if (foundColumn != -1){ //performs searching for cell	            	
	            	tableComponent.replaceCellSelection(foundRow, foundColumn);
	            	scrollRowToVisible(foundRow);
	            }else if (bubblesUp == true) {
	            	//search from row 0
	            	index = findNextMatch(previousSearch, 0, 0, direction);
	            	foundRow = index.getRow(); 
	                foundColumn = index.getColumn();
	                
	                if (foundRow != -1 && foundColumn == -1){
	                	table.getSelectionModel().setSelectionInterval(foundRow, foundRow);
	                	scrollRowToVisible (foundRow);
	                	
	                }
	                else if (foundColumn != -1){ //performs searching for cell	            	
	                	tableComponent.replaceCellSelection(foundRow, foundColumn);
	                	scrollRowToVisible(foundRow);
	                }
	            	
	            }
	        }
		}

		
		// method to search the table and return the next match, either a row
		// (when a fixed search column is set) or a cell
	    public CellIndex findNextMatch(String text, int startingRow, int startingColumn, Position.Bias bias) {
		
			int max = table.getRowCount();

			// sanity checks
			if (text == null) { throw new IllegalArgumentException(); }
			// Throws when the table has no rows, because max is 0 and every row is out of range.
			if (startingRow < 0 || startingRow >= max) { throw new IllegalArgumentException(); }
			
			// Matching ignores case: both the typed text and each cell value are upper-cased, and
			// a cell matches when its value starts with the text.
			text = text.toUpperCase();
			
			// the start location's row
			int startingRowOffset = startingRow;
	
			// the increment
			int delta = (bias == Position.Bias.Forward ? 1 : -1);
			
			// a fixed search column restricts the search to that column
            boolean startFromFirstColumn = false;
            int currentColumnIndex = tableComponent.getIndex();
            if (currentColumnIndex != -1)
            	startFromFirstColumn = true;
            else
            	currentColumnIndex = startingColumn;
            	
	    		
			// search the whole table once, wrapping around
			int row = startingRow;
			do {
				if ((startFromFirstColumn) && (currentColumnIndex != -1))
				{
					// String.valueOf turns a null cell value into "null", so temp is never null
					// and typing "nu" can match an empty cell.
					String temp = String.valueOf(table.getModel().getValueAt(row, currentColumnIndex));
	            	if ((null != temp) && (temp.toUpperCase().startsWith(text)))
	            	{ 
	            		return new CellIndex(row, -1);
	            	}
				}
				else
				{
					int maxCol = table.getModel().getColumnCount();
					// Column bounds come from the model, not the view, so hidden or reordered
					// columns are searched in model order.
					for (int column = startingColumn; column < maxCol; column++)
					{
		            	String temp = String.valueOf(table.getModel().getValueAt(row, column));
		            	if ((null != temp) && (temp.toUpperCase().startsWith(text)))
		            	{ 
		            		return new CellIndex(row, column);
		            	}
	
					}
					// Only the first row scanned starts at startingColumn; later rows start at
					// column 0.
					startingColumn = 0;
				}
				// Adding max before the modulo keeps the index non-negative when searching
				// backward, for example (0 - 1 + 5) % 5 = 4.
				row = ((row + delta + max) % max);
			} while (row != startingRowOffset);
	
			// nothing found
			return new CellIndex(-1, -1);
	    }
		

		
		public void scrollRowToVisible(int row){
			int cellHeight = table.getRowHeight(); 
			// Assumes every row has the same height; tables with varying row heights are scrolled
			// to the wrong place.
			int viewPosition = cellHeight * row;
			Rectangle rec = table.getVisibleRect();
			int topPixel = (int)rec.getY();
			int bottomPixel = topPixel + (int)rec.getHeight();

			if (viewPosition < topPixel ||
					(bottomPixel < viewPosition + cellHeight))
			{
				// Scrolls so the row is about half a view from the top instead of only just into
				// view.
				Rectangle area = new Rectangle((int)rec.getX(), viewPosition -(rec.height/2), (int)rec.getWidth(), rec.height);
				table.scrollRectToVisible(area);
			}

		}
    }
    
    /**
     * A drag handler that manages the selection.
     *
     */
    public static class DragSelectionHandler extends AutoScrollDropListener  
    {
		protected final CellSelectionTable table;

    	/**
    	 * The row index of the currently selected item.
    	 */
    	private int selectedRow = -1;
    	
    	/**
    	 * The column index of the currently selected item.
    	 */    	
    	private int selectedColumn = -1;

    	/**
    	 * Create this drag handler.
    	 * @param table the table
    	 */
    	public DragSelectionHandler(CellSelectionTable table)
    	{
    		this.table = table;
    	}
    	
		@Override
		protected void onDragEnter(JComponent originComponent) {
			return;
		}

		@Override
		protected void onDrop(JComponent originComponent) {
			clearDragSelection();
		}
		
		@Override
		protected void onDragExit(JComponent originComponent) {
			clearDragSelection();
		}		
		
		private void clearDragSelection()
		{
			// Cell mode: toggleCellSelection toggles, so the cell picked during the drag is removed
			// from the selection.
			if (-1 != this.selectedColumn) 	// check if we have single cells selected
			{
				this.table.toggleCellSelection(this.selectedRow, this.selectedColumn);
				this.selectedColumn = -1;
			}
			// only remove if there was previous selection
			else if ( (-1  < this.selectedRow) && (this.table.getRowCount() > this.selectedRow) )
			{
			    try 
			    {
	    			this.table.removeRowSelectionInterval(this.selectedRow, this.selectedRow);
			    }
			    catch (IllegalArgumentException e)
			    {
			    	DebugLog.log(" IllegalArgumentException when deselect occur during D&D", DebugLog.LogLevel.WARNING, false);
			    }
			}
			this.selectedRow = -1;
		}
		
		private void updateDragSelection(Point location)
		{
			// get row under mouse location
			int currentRow= this.table.rowAtPoint(location);

			// Selection events are sent at once during a drag and not held back as adjusting.
			table.setSelectionAdjusting(false);										// make sure selection event are sent			
			
		    if (true == this.table.getCellSelectionEnabled())						// check if we have cell selection enabled
		    {
			    int currentColumn = this.table.columnAtPoint(location);
					
			    if(this.table.isSelectionEnabled())
			    {
			    	// when a new point is selected clear previous selection
					if (false == this.table.isCellSelected(currentRow, currentColumn))
					{
				    	// Clears the cell tracked from the previous drag position only when the
				    	// pointer moves onto a different cell.
				    	if ( (currentRow != this.selectedRow) || 
				    			(currentColumn != this.selectedColumn))
				    	{
				    		clearDragSelection();
				    	}
				    	this.selectedRow = currentRow;
				    	this.selectedColumn = currentColumn;					
				    	this.table.selectCell(currentRow, currentColumn);
				    }
			    }
			    // when no additional selection is allowed only select the current cell
			    else
			    {
			    	this.table.replaceCellSelection(currentRow, currentColumn);
			    }
		    }
		    else		// check if we have row selection enabled
		    {
				if(this.table.isSelectionEnabled())
				{
					// when a new row is selected clear previous selection
					if (false == this.table.isRowSelected(currentRow))
					{
				    	if ( (currentRow != this.selectedRow) ) 
				    	{
				    		clearDragSelection();
				    	}
				    	this.selectedRow = currentRow;				    
				    	// rowAtPoint gives -1 when the pointer is below the last row, so no row is
				    	// selected there.
				    	if (currentRow >= 0)
				    	{
				    	      this.table.addRowSelectionInterval(currentRow, currentRow);										
				    	}
				    }				
				}
				// when no additional selection is allowed only select the current row
				else
				{
					if (currentRow >= 0)
					{
						this.table.setRowSelectionInterval(currentRow, currentRow);										
					}
				}
		    }
		}
		
		
		@Override
		protected void onDragOver(JComponent originComponent, Point location) {
			updateDragSelection(location);

			if ((null != originComponent) && (originComponent instanceof JViewport))
			{
				JViewport viewPort = (JViewport)originComponent;
				Component [] componentArray = viewPort.getComponents();
				for (int i = 0; i < componentArray.length; i++)
				{
					Component comp = componentArray[i];
					if ((null != comp) && (comp instanceof JTable))
					{
						JTable table = (JTable)comp;
						// Clears the selection of any table in the viewport when the pointer is
						// over empty viewport space outside the cells.
						clearIfOutsideCells(table, location);
					}
						
				}
			}
			
    		return;
		}

		/**
		 * Method for clearing selection when the location is outside the table cells.
		 * @param table the table to check
		 * @param location the location to check
		 */
		private void clearIfOutsideCells(JTable table, Point location)
		{
			int row = table.rowAtPoint(location);
			int column = table.columnAtPoint(location);

			if ((row < 0) || (column < 0))
			{
				 table.clearSelection();
			}
			
    		return;	
		}		
    }    
    
    /**
     * This is a drag handler that manages the dragging of the selected item.
     */
    public static class DragStartHandler extends DragGestureHandler
    {
		protected final CellSelectionTable table;
		
		/**
		 * Create this drag selection handler.
		 * @param table the table
		 */
    	public DragStartHandler(CellSelectionTable table)
    	{
    		this.table = table;
    	}
    	
		@Override
		protected boolean isDraggable(MouseEvent theEvent) {
			if (false == super.isDraggable(theEvent))
			{
				return false;
			}
			
			if (false == this.table.getDragEnabled())
			{
				// Not enabled
				return false;
			}
							
			// check is we need to start the drag operation.
			// this decision depends on the location of 
			// the mouse in the cell selection
			return (false == this.table.canSelectAt(theEvent.getPoint()));
		}    	
    	
    }    
        
    /**
     * Mouse handler that manages the cell selection and forwards events to the cell editor.
     */
    public class MouseHandler extends MouseInputHandler {

        private Component editorComponent;
        private boolean dragged;          // Used for Mac selection hack

        private void updateEditorComponent(MouseEvent e) {
            Component editorTempComponent = table.getEditorComponent();
            Point p = e.getPoint();
            Point pp = SwingUtilities.convertPoint(table, p, editorTempComponent);
            editorComponent = SwingUtilities.getDeepestComponentAt(editorTempComponent,
                                                                   pp.x, pp.y);
        }

        private boolean dispatchToEditor(MouseEvent e) {
            if (editorComponent == null || !table.isEditing()) {
                return false;
            }

            MouseEvent e2 = SwingUtilities.convertMouseEvent(table, e,
                                                             editorComponent);
            
        	editorComponent.dispatchEvent(e2);
      
            return true;
        }

        public void setPressed(boolean val) {
        	tableComponent.setSelectionAdjusting(val);
        }

        private boolean isEventIgnored(MouseEvent e) {
            return e.isConsumed() ||  
                (false == table.isEnabled());
        }        
        
        void handleSelectionClick(MouseEvent e) {
            if (isEventIgnored(e)) {
                return;
            }

            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int col = table.columnAtPoint(p);
            
            if (col == -1 || row == -1) {
                return;
            }
            
            // editCellAt runs first, so a click that starts an edit is still passed to the editor
            // component.
            boolean editing = table.editCellAt(row, col, e);
            if (editing) {
                // keep a multi-row selection when clicking on a selected cell
            	if (isPointSelected(p) && (table.getSelectedRowCount() > 1))
                {
                    return;
                }
                updateEditorComponent(e);
                dispatchToEditor(e); 
            }
            else if (table.isRequestFocusEnabled()) {
                table.requestFocus();
            }
            
            CellEditor ce = table.getCellEditor();
            if (ce == null || ce.shouldSelectCell(e)) {
                boolean mousePressed = (e.getID() == MouseEvent.MOUSE_PRESSED);
                setPressed(mousePressed);

                boolean checkPopup = e.isPopupTrigger();
                
                // Selection changes on release; on a press it only changes for a popup trigger
                // outside Windows, where popup triggers arrive on press.
                if (false == mousePressed)
                {
                	updateSelectionForEvent(e);
                }
                else if ((false == DesktopUtils.isWindows()) && (true == checkPopup))
                {
                	updateSelectionForEvent(e);
                }
            }
        }


        @Override
        public void mousePressed(final MouseEvent e) 
        {
     		if (e.isConsumed())
	        {
	            return;
	        }
	        
			handleSelectionClick(e);
	        
        }

        @Override
        public void mouseDragged (MouseEvent e)
        {
            if (!table.isEnabled()) 
            {
        		return;
            }
            
            // Flags the drag so the Mac release that ends it does not also count as a click.
            this.dragged = true;
                      
            if (true == tableComponent.getAutoscrolls() )
            {
                Point p = e.getPoint();
                int row = table.rowAtPoint(p);
                int col = table.columnAtPoint(p);           
              // The cell rect is taken before the -1 check; it is only used when row and column
              // are valid.
              Rectangle r = tableComponent.getCellRect(row, col, false);
              if (r!= null && col != -1 && row != -1) {
                  tableComponent.scrollRectToVisible(r);
              }
            }  // end if autoscroll
            
            Point location = e.getPoint();
            boolean isSelected = isPointSelected(location);                        

           	// Dragging over unselected cells moves a plain selection to them; modifiers, already
           	// selected cells and selectable spots leave the selection alone.
           	if((-1 != table.rowAtPoint(location)) && 
           	   (-1 != table.columnAtPoint(location)) && 
           	   (false == isSelected)  && 
           	   (false == DesktopUtils.isShortcutKeyDown(e)) && 
               (false == e.isShiftDown()) &&
               (false == tableComponent.canSelectAt(e.getPoint()) ))
           	{
           		int row = table.rowAtPoint(location);
           		int col = table.columnAtPoint(location);
           		table.changeSelection(row, col, false, false);
           	}           
        }
    
        @Override
        public void mouseReleased(MouseEvent e) 
        {
            if (isEventIgnored(e)) { return; }
            // On Mac the click selection runs on release and only when no drag came before it.
            if (true == DesktopUtils.isMac()) {
                if (true == this.dragged)
                {
                	this.dragged = false;
                }
                else 
                {
                    handleSelectionClick(e);
                }
            } else {
                // editorComponent is cleared after the release so the next press looks up the
                // editor again.
                dispatchToEditor(e);
                editorComponent = null;
            
                Point p = e.getPoint();
                int row = table.rowAtPoint(p);
                int col = table.columnAtPoint(p);
            	
            	boolean selected = isPointSelected(p);
            	if ( 	(-1 != row)                           && 
            			(-1 != col)                           && 
            			((null == extension) || (false == extension.isSelecting()) )   &&
            			((false == e.isPopupTrigger()) || (false == selected) ) )
            	{
	                handleSelectionClick(e);
            	}
    		}
        }
         
        
        private boolean isPointSelected(Point location)
        {
            boolean	toReturn = false;
            
        	int row = table.rowAtPoint(location);
        	int col = table.columnAtPoint(location);
        	int actionMask = 0;
        	
            if (table.getCellSelectionEnabled()) 
            {
            	// look if cell selected at location.
                toReturn = (table.isCellSelected(row,col));
            } 
            else 
            {
            	// look if row selected at location.
            	toReturn = (table.isRowSelected(row));
            }
            
            return toReturn;
        }    
        
        private void updateSelectionForEvent(MouseEvent e)
        {
        	Point p = e.getPoint();
        	int row = table.rowAtPoint(p);
        	int col = table.columnAtPoint(p);
                  
        	boolean shiftDownFlag =  e.isShiftDown();
            boolean isPopup = e.isPopupTrigger();
            boolean isShortcutKeyDown = DesktopUtils.isShortcutKeyDown(e);                
            boolean shouldToggle = isShortcutKeyDown;
            boolean selected = isPointSelected(p);
            boolean extend = shiftDownFlag;
                
            // A popup over a selected item keeps the current selection so the menu acts on it.
            if(isPopup && selected) {
                return;
            }

            // Shortcut key wins over shift: with both held the click toggles and does not extend.
            table.changeSelection(row, col, shouldToggle, extend && !shouldToggle);
        }   
        
        
    }
    
}
