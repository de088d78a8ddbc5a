package qnext.external.services.common.gui.table.cellselection;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.FrameComponent;
import com.zalrelix.skin.FrameTable;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.RubberBandUI;
import qnext.external.services.common.gui.SelectionHandler;
import qnext.external.services.common.gui.dragdrop.AutoScroller;
import qnext.external.services.common.gui.dragdrop.DragGestureHandler;
import qnext.external.services.common.gui.dragdrop.DropTargetUpdater;
import qnext.external.services.common.gui.dragdrop.PointProvider;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import com.zalrelix.skin.SkinPopupMenu;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.util.DesktopUtil;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.services.api.SkinAPI;

/**
 * An enhanced JTable that has much greater control over selection and the
 * SelectionModel that controls selections.
 */
public class CellSelectionTable extends InstanceTable implements SelectionHandler, PointProvider, Destroyable {

    /**
	 * The property change listener that updates the drop targets of the table
	 * and its viewport.
	 */
    private DropTargetUpdater dropTargetUpdater;

    /**
	 * The cellSelectionModel that is responsible for all selections in the table.
	 * 
	 */
    protected CellSelectionModel cellSelectionModel;

    /**
	 * The MouseEvent handler, for dragging the rendering rectangle.
	 */
    protected RubberBandUI inputHandler;

    /**
	 * The UI installed on this table.
	 */
    protected CellSelectionTableUI cellTableUI;

    /**
	 * Allow the table to gracefully recover from clicks in the viewport.
	 * 
	 */
    protected ClickSelectionListener viewportListener;

    /**
	 * The drag listener detects drags and cancels editing.
	 * 
	 */
    private MouseMotionListener dragListener;

    /**
	 * The popup menu, that is displayed when calls are made to display this
	 * table's popup.
	 * 
	 */
    private SkinPopupMenu popupMenu;

    /**
	 * The popup listener listens for mouse events and decides if we should
	 * display the popup for this table.
	 * 
	 */
    private PopupListener popupListener;

    /**
	 * If we're involved in a drag.
	 * 
	 */
    private boolean dragging;

    /**
	 * The list of columns to ignore when determining if a pixel is within the
	 * boundaries of the preferred width of a cell, within a selected row.
	 */
    private int[] ignoredColumns;

    private int dragStartRow;

    private int dragStartColumn;
    /**
	 * The smallest row that has been made selected during the rubber band. Is
	 * reset to -1 at the start of each rubber band.
	 */
    private int selectionStartRow;

    /**
	 * The largest row that has been made selected during the rubber band. Is
	 * reset to -1 at the start of each rubber band.
	 */
    private int selectionEndRow;

    /**
	 * The smallest column that has been made selected during the rubber band.
	 * Is reset to -1 at the start of each rubber band.
	 * 
	 */
    private int selectionStartColumn;

    /**
	 * The largest column that has been made selected during the rubber band.
	 * Is reset to -1 at the start of each rubber band.
	 * 
	 */
    private int selectionEndColumn;

    /**
	 * The set of cells that are selected, cached before the rubber band is drawn.
	 */
    private Set selectedCells;

    /**
	 * Whether selection is active.
	 */
    private boolean selectionActive = true;

    /**
	 * Private debug enabler
	 * 
	 */
    private static boolean debug = false;
    
    private Object userData;
    
    protected int mode;
    
    private int destroyState = 0;

    /*==================================================
	 * 
	 * STATIC UTILITY METHODS
	 *
	 ==================================================*/
    /**
	 * A handy method that will scroll vertically to the last row in the table.
	 * 
	 * @param table
	 *            the table that you wish to alter.
	 */
    public static final void scrollToLastRow(JTable table) {
        if (null == table) {
            throw new IllegalArgumentException("Table is null!");
        }

        //---retrieve the table model.
        int last_row = table.getModel().getRowCount() - 1;

        // An empty table has no last row to scroll to, so this throws instead of scrolling to row
        // -1.
        if (last_row < 0) {
            throw new IllegalArgumentException("No rows in the table!");
        }

        //---retrieve the rectangle for the last row, and scroll to it.
        scrollToRectVertically(table, getRowRect(table, last_row));
    }

    /**
	 * A utility method that allows us to calculate the rectangle in which a row
	 * lies within a JTable. Takes into account the JTable's insets.
	 * <p>
	 * The 'x' and 'width' values will be the best approximations given the
	 * table size and the table edge insets.
	 * <p>
	 * In other words, JTables often do not extend to the edge of their
	 * container. This method will take this into consideration by adjusting the
	 * origin and width of the rectangle.
	 * 
	 * @param table
	 *            the table that you wish to check
	 * @param row
	 *            the row - 0 based.
	 * @return the Rectangle for the given row in the table
	 */
    public static final Rectangle getRowRect(JTable table, int row) {
        if (null == table) {
            throw new IllegalArgumentException("Table is null!");
        }

        // Only the upper bound is checked here; a negative row is handed on to getCellRect.
        if (row >= table.getModel().getRowCount()) {
            throw new IllegalArgumentException("No such row!");
        }

        // Column -1 with includeSpacing gives the row's y and height; x and width are replaced
        // below with the inset-adjusted table width.
        Rectangle row_rect = table.getCellRect(row, -1, true);
        Insets theInsets = table.getInsets();

        row_rect.x = theInsets.left;
        row_rect.width = (table.getWidth() - theInsets.left - theInsets.right);

        return row_rect;
    }

    /**
	 * Scroll to the given rectangle in the Y axis.
	 * 
	 * @param c
	 *            the component to scroll in
	 * @param targetRect
	 *            the rectangle that must be in view after we complete scrolling
	 */
    public static void scrollToRectVertically(JComponent c, Rectangle targetRect) {
        if (null == c) {
            throw new IllegalArgumentException("JComponent is null!");
        }

        if (null == targetRect) {
            throw new IllegalArgumentException("Rectangle is null!");
        }

        scrollVerticalRange(c, targetRect.y, targetRect.y + targetRect.height);
    }

    private static void scrollVerticalRange(JComponent c, int top, int bottom) {
        if (null == c) {
            throw new IllegalArgumentException("JComponent is null!");
        }

        if (top > bottom) {
            throw new IllegalArgumentException("Rectangle height is less than 0");
        }

        Rectangle new_rect = c.getVisibleRect();

        //---Make sure the range is visible, if it isnt then scroll to it.
        if (!(new_rect.y <= top) || !(new_rect.y + new_rect.height >= bottom)) {
            //---Start with visible bounds.
            //---top is not visible, make it visible.
            new_rect.y = top;
            // The target's height is used, so a range taller than the view scrolls to show its
            // top.
            new_rect.height = bottom - top;

            c.scrollRectToVisible(new_rect);
        }
    }
    
    /*==================================================
	 * 
	 * TABLE STARTUP
	 *
	 ==================================================*/

    /**
	 * Create a new instance of CellSelectionTable that will work with the given
	 * InstanceTable. The new instance is placed into the JViewport that
	 * the source instance was in.
	 * 
	 * @param apiRoot
	 * @param source
	 */
    public CellSelectionTable(SkinAPI apiRoot, InstanceTable source) {
        // The source's component template is cast through Object to ComponentTable. A template of
        // another type fails here with a ClassCastException.
        this(apiRoot.getUtility().getSkin(), (ComponentTable) (Object) source.getComponentTemplate(), new FrameTable(), source.getInsets());

        //---get the existing scroll pane from the source table, and set it's viewport view to 'this'
        //---Now we can do whatever we want to this table, and it will reflect in the viewport.
        wrapInViewport(source, this);
	}
 
    public CellSelectionTable(SkinFrame skinFrame, ComponentTable template, FrameTable frameCopy, Insets insets) {
        super(skinFrame, template, frameCopy, insets);
	}

    public CellSelectionTable(Skin skin, ComponentTable template, FrameTable frameCopy, Insets insets) {
        super(skin, template, frameCopy, insets);
	}

    public void setup(AutoScroller autoscrollStrategy, DragGestureHandler dragger) {
        //---create and set the UI that we're going to use.
        setupTable(autoscrollStrategy, dragger);
	}

    /**
	 * Do an automatic setup for the table, using default values.
	 */
    public void setupDefault() {
        //---create and set the UI that we're going to use.
        setupTable(null, null);
	}

    /**
	 * Set whether selection is active.
	 */
    public void setSelectionActive(boolean selectable) {
        selectionActive = selectable;
	}

    public boolean isSelectionActive() {
        return selectionActive;
	}

    /**
	 * Set the popup menu to be displayed when a mouse event on the table causes
	 * a popup.
	 * 
	 * @param menu
	 *            the menu to display
	 */
    public void setPopupMenu(SkinPopupMenu menu) {
        // A popup is only opened automatically while a menu exists, so clearing the menu also
        // removes the listener.
        if (null == menu) {
            //---uninstall the existing popup
            //---can't have a popup that is started automatically, without a menu
            if (null != popupListener) {
                popupListener.uninstall();
                popupListener = null;
            }
        }

        popupMenu = menu;

        if (null != popupMenu) {
            // The listener is created once and kept when only the menu is replaced.
            if (null == popupListener) {
                popupListener = new PopupListener();
                popupListener.install();
            }
        }
	}

    /**
	 * Get the popup menu used by the table.
	 * 
	 * @return the menu
	 */
    public SkinPopupMenu getPopupMenu() {
        return popupMenu;
	}

    /**
	 * Create the selection model, the rubber band input handler and the table
	 * UI, and install the viewport listeners.
	 * 
	 * @param autoscrollStrategy
	 * @param dragFinishHandler
	 */
    protected void setupTable(AutoScroller autoscrollStrategy, DragGestureHandler dragFinishHandler) {
        createSelectionModel();

        //---be the InputHandler for the RenderListener. The RenderListener is used
        //---when this table is notified from the UI that rectangle rendering should occur.
        inputHandler = new RubberBandUI(this);

        //---create the UI that we will use, and pass along the autoscroller.
        cellTableUI = new CellSelectionTableUI(autoscrollStrategy, dragFinishHandler);
        
        cellTableUI.setDecorator(inputHandler);
        //---now we can set the UI.
        setUI(cellTableUI);

        //---install the viewport listeners that will help us with 
        //---table stuff if this table is within a JViewport;
        installViewportListeners();

        //---Selection of cells that are selected before we start a rubber band.
        selectedCells = new HashSet();

	}

    public static CellSelectionTable wrapInViewport(InstanceTable source, CellSelectionTable kxtable) {
        ((JViewport)source.getParent()).setView(kxtable);
        
        kxtable.setFocusable(true);
        
        // make sure that this table's editor will not auto-edit on key pressed
        kxtable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        
        //--get table frame components.
        FrameComponent newTableComponent = kxtable.getFrameComponent();
        FrameComponent oldTableComponent = source.getFrameComponent();
        
        //---replace with the same tag, etc.
        newTableComponent.setTag(oldTableComponent.getTag());
        newTableComponent.setID(oldTableComponent.getID());
        newTableComponent.setText(oldTableComponent.getText());
        newTableComponent.setToolTip(oldTableComponent.getToolTip());
        return kxtable;
    }
    
    /**
	 * This sets up the table layout.
	 * 
	 */
    public void configureLook() {
        //---disable grid lines
        setShowHorizontalLines(false);
        setShowVerticalLines(false);

        //---remove all spacing between grid and cells.
        setIntercellSpacing(new Dimension(0, 0));

        //---Set a default row height.
        setRowHeight(18);
	}

    /**
	 * Install the viewport UI that delegates to the input handler, and the
	 * mouse listeners that stop editing on clicks and drags in the viewport.
	 * 
	 */
    public void installViewportListeners() {
        Container p = getParent();

        // Outside a JViewport nothing is installed, and viewportListener and dragListener stay
        // null.
        if (p instanceof JViewport) {
            JViewport vp = (JViewport) p;
            vp.setUI(new ViewportDelegateUI(inputHandler));

            //---allow us to stop editing when clicks occur in the viewport
            viewportListener = new ClickSelectionListener();

            //---allows us to stop editing when dragging starts
            dragListener = new DragStopListener();

            vp.addMouseListener(viewportListener);
            vp.addMouseMotionListener(dragListener);
        }
    }

    /**
	 * Install {@link DropTargetUpdater} on the viewport.
	 * 
	 * @param strategy
	 *            - the autoscroll strategy passed to the updater.
	 */
    public void installViewportMonitor(AutoScroller strategy) {
        Container p = getParent();

        if (p instanceof JViewport) {
            JViewport vp = (JViewport) p;
            //--add listeners that will update the drop target.
            dropTargetUpdater = new DropTargetUpdater(strategy);

            //---add this table instance and parent JViewport for drop target updates
            dropTargetUpdater.addComponent(this);
            dropTargetUpdater.addComponent(vp);

            //---install drop targets.
            dropTargetUpdater.installDropTargets();

            //---update the drop targets when the table or the viewport changes.
            addPropertyChangeListener(dropTargetUpdater);
            vp.addPropertyChangeListener(dropTargetUpdater);
        }
    }
    
    /*==================================================
	 * 
	 * SELECTION METHODS
	 *
	 ==================================================*/

    public void createSelectionModel() {
        //---create a cell selection model
        setCellSelectionModel(new CellSelectionModel());
    }

    /**
	 * Set a new cellSelectionModel for this table.
	 * 
	 * @param newModel
	 *            the new cellSelectionModel
	 */
    public void setCellSelectionModel(CellSelectionModel newModel) {
        if (newModel == null) {
            throw new IllegalArgumentException("Cannot set a null KTableSelectionModel");
        }

        CellSelectionModel oldModel = cellSelectionModel;
        cellSelectionModel = newModel;

        //---inform the new cellSelectionModel of the existing table
        newModel.setTableModel(getModel());

        if (oldModel != null) {
            //---remove any old property change listeners
            removePropertyChangeListener(oldModel);
        }

        addPropertyChangeListener(newModel);

        // Listeners are told of the change only after the new model is fully wired.
        firePropertyChange("tableSelectionModel", oldModel, newModel);
    }

    /**
	 * Get the current cellSelectionModel.
	 * 
	 * @return the current cellSelectionModel.
	 */
    public CellSelectionModel getCellSelectionModel() {
        return cellSelectionModel;
	}

    /**
	 * This is the core selection method. This method extends or replaces row and
	 * cell selections in this table.
	 * 
	 * We will mimic JTable's core behavior, but it will provide a better
	 * public API for extending selections.
	 * <p>
	 * The following illustrate what happens with various modifiers:
	 * <li><b>Shift select</b> The last selected cell is assumed to be the
	 * anchor. The row/cell becomes the new lead selection, and the selection
	 * model "between" anchor and lead is made active.</li>
	 * <li><b>Cmd/Ctrl select</b> Extends the selection by simply making the
	 * specified row and selection the new lead. If the lead was previously
	 * selected, it is now deselected, etc. This method also makes
	 * the row/column the anchor row/column - so future shift selections will
	 * have an anchor cell.</li>
	 * <li><b>Neither Shift nor Cmd/Ctrl</b> The table selects only cells
	 * or rows indicated. Anchor and lead cells always set to the only selected
	 * cell.</li>
	 * 
	 * @param rowIndex
	 *            the row to alter
	 * @param columnIndex
	 *            the column to alter
	 * @param toggle
	 *            whether Cmd or Ctrl key is held down.
	 * @param extend
	 *            whether the Shift key is held down.
	 */
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        //---Retrieve references to the selection models.
        ListSelectionModel lsm = getSelectionModel();
        ListSelectionModel cm = getColumnModel().getSelectionModel();

        //---save last state.
        boolean last_leadSet = isCellSelected(rowIndex, columnIndex);

        // The order is column model, cell model, then row model. JTable's isCellSelected-based
        // listeners see the row change last, after the column lead and cell selection are already
        // updated.
        updateListSelection(cm, columnIndex, toggle, extend, last_leadSet);

        if (true == getCellSelectionEnabled()) {
            updateCellSelection(getCellSelectionModel(), rowIndex, columnIndex, toggle, extend, last_leadSet);        	
        }

        updateListSelection(lsm, rowIndex, toggle, extend, last_leadSet);

        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);

            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
    }

    /**
	 * Update a list selection model (row or column) for a selection change.
	 * 
	 * @param model
	 *            the model to set
	 * @param index
	 *            the selection index
	 * @param toggle
	 *            whether Cmd or Ctrl key is held down
	 * @param extend
	 *            whether the Shift key is held down
	 * @param value
	 *            whether the cell was selected before the change
	 */
    private void updateListSelection(ListSelectionModel model, int index, boolean toggle, boolean extend, boolean value) {
        if (extend) {
            if (toggle) {
                //---when in doubt place the new selection at the lead, where it would have been placed anyway
                if (false == value) {
                    //---the cell under the mouse wasn't selected, therefore it's now the lead index.
                    model.setLeadSelectionIndex(index);
                } else {
                    int L = model.getLeadSelectionIndex();
                    int A = model.getAnchorSelectionIndex();

                    //---set the anchor to the leading index, and the lead to the current index
                    setAdjusting(true);

                    model.setAnchorSelectionIndex(L);
                    model.setLeadSelectionIndex(index);

                    //---now set the anchor back to the previous value
                    model.setAnchorSelectionIndex(A);
                    setAdjusting(false);
                }

                model.setAnchorSelectionIndex(index);
            } else {
                //---select the new row, starting from the anchor, only when ctrl/cmd isn't added
                int A = model.getAnchorSelectionIndex();

                //---set the leading index, and fire the listener events.
                setAdjusting(true);
                // Shift without Ctrl collapses the model to the anchor alone and then moves the
                // lead, so the model spans anchor to index, as JTable does for a shift-click.
                model.clearSelection();
                model.setSelectionInterval(A, A);
                model.setLeadSelectionIndex(index);
                setAdjusting(false);
            }
        } else {
            //---A couple of things to note about selections:
            //---1) If ctrl/cmd is held the following strategy is used.
            //---	a) if the row was previously unselected, add it as a selection (anchorless)
            //---	b) if the row was previously   selected, remove it from the selection
            setAdjusting(true);

            // Without Shift, the clicked index always becomes the anchor, so the next Shift
            // selection extends from here.
            model.setAnchorSelectionIndex(index);

            if (toggle) {
                //---select, if it wasn't previously selected, otherwise remove selection for row.
                if (value) {
                    model.removeSelectionInterval(index, index);
                } else {
                    model.addSelectionInterval(index, index);
                }
            } else {
                //---neither shift nor ctrl/cmd held
                model.setSelectionInterval(index, index);
            }
            setAdjusting(false);
        }
    }

    private void updateCellSelection(CellSelectionModel csm, int row, int column, boolean toggle, boolean extend, boolean value) {
        if (extend) {
            //---create a rectangular selection from the current anchor to the specified row/column
            if (toggle) {
                //---start new selection, altering the anchor
                csm.setAnchor(row, column);
            }
            //---don't do anything during a rubber band drag
            else if (false == dragging) {
                //---replace all row/column selections with a new rectangular selection
                csm.clearAllSelection();

                //---now add a range
                if (value) {
                    //---the initial cell was previously selected
                    csm.addRectSelection(dragStartRow, dragStartColumn, row, column);
                } else {
                    csm.setRectSelection(dragStartRow, dragStartColumn, row, column);
                }

                //---if we changed the selection set the anchor cell
                csm.setAnchor(row, column);
            }
        } else {
            //---A couple of things to note about selections:
            //---1) If ctrl/cmd is held the following strategy is used.
            //---	a) if the cell was previously unselected, add it as a selection (anchorless)
            //---	b) if the cell was previously   selected, remove it from the selection
            csm.setAdjusting(true);

            if (toggle) {
                if (value) {
                    //---must remove selection
                    csm.removeCellSelection(row, column);
                } else {
                    //---cell wasn't selected, so we must add it as a new disjoint selection
                    csm.addCellSelection(row, column);
                }
            } else {
                //---wholly new selection (replace)
                csm.clearAllSelection();
                csm.setCellSelection(row, column);
            }

            //---change the selection start to the current position
            dragStartRow = row;
            dragStartColumn = column;

            csm.setAdjusting(false);
        }
    }

    @Override
    public boolean isCellSelected(int rowIndex, int columnIndex) {
        // Negative indices never count as selected. There is no upper bound check; large indices
        // go to the cell model or to isRowSelected.
        if (false == isValidCell(rowIndex, columnIndex)) {
            return false;
        }

        if (getCellSelectionEnabled()) {
            return cellSelectionModel.isSelected(rowIndex, columnIndex);
        } else {
            return isRowSelected(rowIndex);
        }
    }
    
    public boolean addCellToSelection(int row, int column) {
        boolean success = false;
        
        if (true == isValidCell(row, column)) {
            cellSelectionModel.addCellSelection(row, column);
            
            success = true;
        }
        
        return success;
    }
    
    /**
	 * clear all selections and 
	 * select the given cell.
	 * 
	 * Sanity checking equivalent to "selectRow"
	 * 
	 * @param row
	 *            - the row being added
	 * @param column
	 *            - the column being added
	 * @return true if the cell could be added.
	 */
    public boolean selectSingleCell(int row, int column) {
        boolean success = false;

        //--check if the cell is within range
        if (true == isValidCell(row, column)) {
            // clearSelection empties both JTable's row and column models and the cell model before
            // the single cell is added.
            clearSelection();

            //---now select the cell
            cellSelectionModel.addCellSelection(row, column);

            success = true;
        }

        return success;
    }
    
    /**
	 * Select only the specified cell, if it isn't already selected.
	 * 
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @return true, if the cell was valid and not yet selected.
	 */
    public boolean selectCellIfUnselected(int row, int column) {
        boolean success = false;

        //--check if the cell is within range
        if (true == isValidCell(row, column)) {
            if (false == this.isCellSelected(row, column)) {
                // selectSingleCell sets the cell model, and changeSelection then brings the row
                // and column models, anchor and lead, and scrolling in line with it.
                selectSingleCell(row, column);
 
                changeSelection(row, column, false, false);

	            success = true;
            }
        }

        return success;
	}

    /**
	 * Mark the specified row to be all of the data of the JTable.
	 * 
	 * @param row
	 *            the row
	 * @return true, if the row was within range.
	 */
    public boolean selectRow(int row) {
        boolean success = false;

        //--check if the row is within range
        if (true == isValidRow(row)) {
            clearSelection();

            //---now select ALL values within the row
            int columnCount = this.getColumnCount();

            for (int c = 0; c < columnCount; ++c) {
                //---mark ALL cells as selected
                cellSelectionModel.setCellSelection(row, c);
            }

            success = true;
        }

        return success;
	}

    /**
	 * Returns the index of the first selected cell - which will be the top <b>and</b> left.
	 * 
	 * Can be called on tables that are not in column select mode.
	 * 
	 */
    @Override
    public int getSelectedColumn() {
    	int rowCount = this.getRowCount();
    	int colCount = this.getColumnCount();
    	
    	// Rows are scanned first, then columns, so the result is the column of the first selected
    	// cell in row order: the leftmost selected cell of the topmost row holding one, not the
    	// leftmost selected column overall.
    	for (int r=0; r<rowCount; ++r) {
    		for (int c=0; c<colCount; ++c) {
    			if( true == isCellSelected(r, c)) {
    				return c;
    			}
    		}
    	}
    	return -1;
    }
    
    /**
	 * Select all data within the table, for rows and columns.
	 * 
	 * @see javax.swing.JTable#selectAll()
	 */
    @Override
    public void selectAll() {
        // The cell model is filled first, so listeners fired by super.selectAll already see every
        // cell selected.
        cellSelectionModel.setRowSelectionAll(getRowCount(), getColumnCount());

        super.selectAll();
	}

    /**
	 * Cancel selections for all cells.
	 * 
	 * @see javax.swing.JTable#clearSelection()
	 */
    @Override
    public void clearSelection() {
    	super.clearSelection();

    	// JTable calls clearSelection while it is being constructed, before the cell model exists,
    	// so a null model must be tolerated.
    	if( null != cellSelectionModel) {
            cellSelectionModel.clearAllSelection();
    	}
	}

    /**
	 * Remove the given cell from the selection.
	 * 
	 * @param row
	 *            - the row of the cell
	 * @param column
	 *            - the column of the cell
	 * @return true if the cell was valid.
	 */
    public boolean markCell(int row, int column) {
        boolean success = false;

        //--check if the cell is within range
        if (true == isValidCell(row, column)) {
            cellSelectionModel.removeCellSelection(row, column);

            success = true;
        }

        return success;
	}

    /**
	 * Return true if the row/column values passed are not negative.
	 * 
	 * @param row
	 *            - the row index
	 * @param column
	 *            - the column index
	 * @return true if valid, false if not
	 */
    private boolean isValidCell(int row, int column) {
        //---ensure that the row and column values are not negative
        return ((-1 < row) && (-1 < column)) ? true : false;
	}

    private boolean isValidRow(int row) {
        return isValidCell(row, 0);
    }

    /**
	 * Determine whether the given point lies outside the rendered content of
	 * its cell, so that a selection can start there.
	 * <p>
	 * This method will use the renderer to "render" the cell in a "non
	 * selected" display, such that we can determine things like the horizontal
	 * alignment from the renderer's layout.
	 * 
	 * @param p
	 *            - the point in table coordinates.
	 * @return true if a selection can start at the point.
	 */
    public boolean canSelectAt(Point p) {
        if (!isEnabled()) {
            return false;
        }

        // The row comes from a fixed row height, not from rowAtPoint, so this assumes every row
        // has the same height. A point below the last row gives an index past the model.
        int r = p.y / getRowHeight();
        int c = columnAtPoint(p);

        // Clicks in any ignored column are always treated as selectable space, whatever the
        // renderer draws there.
        if (null != ignoredColumns) {
            for (int i = 0; i < ignoredColumns.length; ++i) {
                if (ignoredColumns[i] == c) {
                    return true;
                }
            }
        }

        Object value = getValueAt(r, c);
        TableCellRenderer renderer = getCellRenderer(r, c);

        // The renderer is asked for the unselected, unfocused look so that its preferred size and
        // alignment match the plain cell content.
        Component component = renderer.getTableCellRendererComponent(this, value, false, false, r, c);

        //---Determine the preferred width of the component.
        Dimension d = component.getPreferredSize();

        //---get the rectangle for the cell so that we can 
        //---get the table's underlying cell width.
        Rectangle cellRect = getCellRect(r, c, true);

        //---the point relative to the cell is called "q"
        Point q = new Point();

        //---q is p translated by the origin of the cell rectangle.
        q.x = p.x - cellRect.x;
        q.y = p.y - cellRect.y;

        boolean rightAligned = false;
        boolean isCentered = false;

        int icon_width = 0;
        int icon_height = 0;
        int icon_text_gap = 0;

        Insets borderInsets = new Insets(0, 0, 0, 0);

        if (component instanceof JLabel) {
            JLabel theLabel = (JLabel) component;

            //---does the label have right alignment?
            if (SwingConstants.RIGHT == theLabel.getHorizontalAlignment()) {
                //---the label is right aligned.
                rightAligned = true;
            } else if (SwingConstants.CENTER == theLabel.getHorizontalAlignment()) {
                //---the label is centered.
                isCentered = true;

                if (null != theLabel.getIcon()) {
                    icon_width = theLabel.getIcon().getIconWidth();
                    icon_height = theLabel.getIcon().getIconHeight();
                    icon_text_gap = theLabel.getIconTextGap();

                    // Assumes that a centered label with an icon always has a border.
                    borderInsets = theLabel.getBorder().getBorderInsets(theLabel);
                }
            }
        }

        boolean in_range = false;

        //---Is the string right aligned?
        if (true == rightAligned) {
            //---Check that p is before the string and icon location!            
            in_range = (q.x < (cellRect.width - d.getWidth()));
        } else if (true == isCentered) {
            int theX = q.x;
            int theY = q.y;

            // The centered case works from the average column width, not the actual cell width.
            // For example, a 300 pixel table with 3 columns gives localX = 100 / 2 = 50, the
            // assumed centre of every cell.
            int localX = getWidth() / getColumnCount();
            localX = (localX / 2);

            // The content span is centred on localX and is as wide as the wider of the text and
            // the icon. For d.width 40 and icon_width 16 it starts at 50 - 20 = 30 and ends at 70.
            int textStart = localX - Math.max(d.width / 2, icon_width / 2);

            // With no icon, the icon span is the same as the text span; otherwise it is the icon
            // width centred on localX, for example 50 - 8 = 42 to 58.
            int iconStart = localX - ((0 == icon_width) ? (d.width / 2) : (icon_width / 2));
            int iconEnd = ((0 == icon_width) ? (iconStart + d.width) : (iconStart + icon_width));

            int textEnd = textStart + Math.max(d.width, icon_width);

            // Height of the icon band above the text: icon height, the icon to text gap, and the
            // vertical border insets. Points to the side of the icon but above this line count as
            // empty space.
            int icon_top = icon_height + icon_text_gap + borderInsets.bottom + borderInsets.top;

            //---Check that p is outside the string and icon location!
            in_range = ((theX < textStart) || (theX > textStart && theX < iconStart && theY < (icon_top + 0)) || (theX > textEnd) || (theX > iconEnd && theX < textEnd && theY < (icon_top + 0)));
        } else {
            //---Check that p is after the string and icon location!
            in_range = (q.x > (d.getWidth()));
        }

        return in_range;
    }
    
    public void startSelection(MouseEvent event) {        
        if( debug ) DebugLog.log("KCellSelectionTable::selectionWindowStart()");
        
        if( true == getDragEnabled()) {
            // The dragging flag stops changeSelection from replacing the band's cells on the
            // Shift-extend path, and endSelection uses it to restore drag support.
            dragging = true;        

            //---disable drag for the duration of the rubber band
            setDragEnabled(false);
            
            // With Shift or the platform shortcut key held, the existing selection is cached so it
            // can be merged with the band; otherwise the band starts from an empty selection.
            if( event.isShiftDown() || true == DesktopUtil.isShortcutModifierDown(event)) {
                //---save the cells that have previously been selected
                recordSelectedCells();
            } else {
                //---if neither key is down, then we clear selection
                clearSelection();
            }
            
            // A value of -1 marks that this band has not yet recorded a range, which
            // updateSelection treats as its first entry.
            selectionStartRow = -1;
            selectionEndRow = -1;

            selectionStartColumn = -1;
            selectionEndColumn = -1;
        }
    }
    
    public void updateSelection(MouseEvent event, Component source, Rectangle rect) {
        if( debug ) DebugLog.log("KCellSelectionTable::selectionWindowDrag()");        

        //---convert the rubber band rectangle to table coordinates
        Rectangle currentRect = SwingUtilities.convertRectangle(source, rect, this);

        int endX = currentRect.x + currentRect.width;
        int endY = currentRect.y + currentRect.height;        

        //---find the points at opposite ends of the rectangle;
        Point startP = currentRect.getLocation();
        Point endP = new Point(endX, endY);

        //---choose the start position
        int startRow = rowAtPoint(startP);
        int startColumn = columnAtPoint(startP);

        //---choose the end position
        int endRow = rowAtPoint(endP);
        int endColumn = columnAtPoint(endP);

        //---test for modifier keys down
        boolean isShift = event.isShiftDown();
        boolean isShortcutDown = DesktopUtil.isShortcutModifierDown(event);
        
        boolean isComposite = ((isShift || isShortcutDown) ? true : false);

        CellSelectionModel csm = getCellSelectionModel();
        
        int totalRowCount = getRowCount();
        
        //---If the start position is less than 0, then this means that the user has dragged
        //---past the top of the container, most likely a JScrollPane viewport.
        if (startP.y < 0) {
            //---clamp the value to the first row
            startRow = 0;
        }

        //---If the end position is past the table height, then this means that the user has dragged
        //---past the bottom of the container, most likely a JScrollPane viewport.
        if (endP.y > (getHeight() - 1)) {
            //---clamp the value to the last row
            endRow = (totalRowCount - 1);
        }

        //---"firstEntry" is true while no selection range has been recorded for this rubber band.
        boolean isFirstEntry = false;

        if (getCellSelectionEnabled()) {
            isFirstEntry = ((-1 == selectionStartColumn) || (-1 == selectionEndColumn));
        } else {
            isFirstEntry = ((-1 == selectionStartRow) || (-1 == selectionEndRow));
        }
                 
        // The band's top corner has no row while its bottom corner does. The band is then treated
        // as lying outside the table, and the previous band's range is undone instead of selecting
        // anything new.
        if( (-1 == startRow) && (-1 != endRow)) {
            if( debug ) DebugLog.log("Window selection is outside table (in JViewport) ");
            
            //---clear the table selection
            if( false == isComposite && false == selectedCells.isEmpty()) {
                if( debug ) DebugLog.log("Clear selection, when window selection is in JViewport");
                
                clearSelection();
            } else {
                if( debug ) DebugLog.log("isFirstEntry " + isFirstEntry);
                
                //---clear the last band's selection if there was one
                if( false == isFirstEntry ) {
                    if( getCellSelectionEnabled()) {
                        int nextColumnCount = getColumnCount();
                        
                        for( int c=0; c<nextColumnCount; ++c ) {
                            //---this check is the limit of allowable columns for the selection
                            if(( c >= selectionStartColumn) && (c <= selectionEndColumn)) {
                                
                                setAdjusting(true);
                                
                                // Column by column, the rows of the previous band are removed from
                                // the cell model.
                                csm.removeRangeSelection(selectionStartRow, selectionEndRow, c);
                                
                                //---adjusting is left on for the last column
                                if( c != (getColumnCount() - 1)) {
                                    setAdjusting(false);
                                }                                
                            }
                        }
                    } else {
                        // Rows are removed only when the recorded range lies inside the current
                        // row count, since the model may have shrunk during the drag.
                        if( (selectionStartRow > -1) && (selectionStartRow < totalRowCount) && (selectionEndRow > -1) && (selectionEndRow < totalRowCount)) {
                            removeRowSelectionInterval(selectionStartRow, selectionEndRow);
                        }                                                    
                    }    
                    
                    if( true == isShortcutDown ) {
                        // With the shortcut key held, the selection cached before the band started
                        // is restored after the band's rows are removed.
                        restoreSelectedCells();
                    } 
                }
                
                if( getCellSelectionEnabled() ) {
                    repaint();                                        
                }
            }
            
            //---reset the selection range
            selectionStartRow = -1;
            selectionEndRow = -1;

            selectionStartColumn = -1;
            selectionEndColumn = -1;

            return;
        }
                
        //---If the start position is less than 0, then this means that the user has dragged
        //---past the left of the container, most likely a JScrollPane viewport.
        if ((startP.x < 0)) {
            //---clamp the value to the first column
            startColumn = 0;
        }

        //---If the end position is past the table width, then this means that the user has dragged
        //---past the right of the container, most likely a JScrollPane viewport.
        if ((endP.x > (getWidth() - 1))) {
            //---clamp the value to the last column
            endColumn = getColumnCount() - 1;
        }
         
        if (debug) {
            DebugLog.log("Starting selection with params : ");
            DebugLog.log("startRow=" + startRow + " startCol=" + startColumn + " endRow=" + endRow + " endCol=" + endColumn);
        }
        
        if( getCellSelectionEnabled() ) {
            //---is a cell selection model
            if ((isFirstEntry) || (selectionStartRow != startRow) || (selectionEndRow != endRow) || (selectionStartColumn != startColumn) || (selectionEndColumn != endColumn)) {
                //---clear the last bands cell selection
                clearSelection();
                
                //---composite selection when ctrl or shift are down
                if( true == isComposite ) {
                    // The cached selection is put back first, and the band is applied over it.
                    restoreSelectedCells();

                    for (int r = startRow; r <= endRow; ++r) {
                        for (int c = startColumn; c <= endColumn; ++c) {
                        	CellPosition cp = new CellPosition(r, c);

                        	//---check if this cell was previously selected
                        	boolean lastSelected =  selectedCells.contains(cp);

                        	//---add the cell to selection; with Shift, a cell that was already
                        	// selected stays in the cache, so later updates restore it.
                        	addCellToSelection(r, c);
                        	
                        	// With the shortcut key, a cell already selected before the band is
                        	// deselected: the band toggles it.
                        	if( true == isShortcutDown && true == lastSelected) {
                                markCell(r, c);
                        	} else {
                                addCellToSelection(r, c);                            		
                        	}
                        }
                    }
                } else {
                    for (int c = 0; c < getColumnCount(); ++c) {
                        //---this check is the limit of allowable columns for the selection
                        if ((c >= startColumn) && (c <= endColumn)) {
                            // Without modifiers, every column inside the band gets the band's row
                            // range.
                            csm.setRangeSelection(startRow, endRow, c);
                        }
                    }
                }
                
                //---set the selection start and end
                selectionStartColumn = startColumn;
                selectionEndColumn = endColumn;

                selectionStartRow = startRow;
                selectionEndRow = endRow;
            }
        } else {
            if ((isFirstEntry) || (selectionStartRow != startRow) || (selectionEndRow != endRow)) {
                if( true == isComposite ) {
                    clearSelection();
                    
                    restoreSelectedCells();

                    // Row mode uses column 0 as the key for a whole row, matching
                    // recordSelectedCells.
                    for (int r = startRow; r <= endRow; ++r) {
                    	//--only the row matters
                    	CellPosition cp = new CellPosition(r, 0);

                    	//---check if this row was previously selected
                    	boolean lastSelected =  selectedCells.contains(cp);

                    	// The shortcut key toggles rows that were selected before the band; all
                    	// other rows in the band are added.
                    	if( true == isShortcutDown && true == lastSelected) {
                            removeRowSelectionInterval(r, r);
                    	} else {
                    		addRowSelectionInterval(r, r);                    		
                    	}
                    }
                } else {
                    // setRowSelectionInterval would fail on a row index past the model, so the
                    // range is checked first.
                    if ((startRow > -1) && (endRow > -1) && (endRow < totalRowCount)) {
                        setRowSelectionInterval(startRow, endRow);
                    }
                }

                //---set the selection start and end rows.
                selectionStartRow = startRow;
                selectionEndRow = endRow;
            }
        }
        
        //---change anchor to the current position            
        Point jP = SwingUtilities.convertPoint((Component) event.getSource(), event.getPoint(), this);

        int jTableRow = rowAtPoint(jP);
        int jTableColumn = columnAtPoint(jP);

        //---use the last column when the point has a row but no column
        if ((jTableColumn == -1)) {
            jTableColumn = getColumnCount() - 1;
        }

        // Without modifiers, the row and column models take the cell under the mouse as lead. This
        // is a toggle-extend call, which only moves lead and anchor and leaves the band's cell
        // selection as it is.
        if ((-1 != jTableRow) && (-1 != jTableColumn) && (false == isShortcutDown) && (false == isShift)) {
            changeSelection(jTableRow, jTableColumn, true, true);
        }
        
        repaint();
    }
    
    public void endSelection(MouseEvent event, boolean isExternal) {
        if( true == dragging ) {
            // Only a band that startSelection began clears the flag, turns drag back on, and
            // empties the cache, so a stray end event does nothing.
            dragging = false;        

            //---enable drag again after the rubber band finishes
            setDragEnabled(true);

            //---clear out the selection cache
            selectedCells.clear();        	
        }
    }
    
	public void setIgnoredColumns(int[] ignoredColumns) {
		this.ignoredColumns = ignoredColumns;
	}
	
    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
		this.userData = userData;
	}

    public Point getDragLocation() {
        // Assumes the table has been set up, since cellTableUI is null before setupTable.
        return cellTableUI.getDragLocation();	
    }

    public void setAdjusting(boolean isAdjusting) {
        // The row and column models are both switched, so listeners on either one can wait for a
        // compound change to finish.
        getSelectionModel().setValueIsAdjusting(isAdjusting);
        getColumnModel().getSelectionModel().setValueIsAdjusting(isAdjusting);
	}

    private void stopEditing() {
        if (true == isEditing()) {
            TableCellEditor editor = getCellEditor();

            if (null != editor) {
                // Editing is stopped, which commits the value, rather than cancelled.
                editor.stopCellEditing();
            }
        }
	}

    private void recordSelectedCells() {
    	if( getCellSelectionEnabled()) {
	        //---copy the current selection
	        int totalRowCount = getRowCount();
	        int totalColumnCount = getColumnCount();
	
	        for (int r = 0; r < totalRowCount; ++r) {
	            for (int c = 0; c < totalColumnCount; ++c) {
	                if (isCellSelected(r, c)) {
	                    selectedCells.add(new CellPosition(r, c));
	                }
	            }
	        }	        
    	} else {
            // In row mode each selected row is stored once, with column 0 as its key.
            int[] selectedRows = getSelectedRows();
            
            for( int rc=0; rc<selectedRows.length; ++rc ) {
            	int row = selectedRows[rc];
            	
            	selectedCells.add(new CellPosition(row, 0));
            }	        
    	}
	}
    
    private void restoreSelectedCells() {
    	//---get ready to restore the selection.
    	Iterator i = selectedCells.iterator();
    	
    	while( true == i.hasNext()) {
    		Object o = i.next();
    		
    		if( o instanceof CellPosition ) {
    			CellPosition cpCarryOver = (CellPosition)o;
    			
    			int row = cpCarryOver.getRow();
    			int column = cpCarryOver.getColumn();

    			// A cached CellPosition is a cell in cell mode, or a row keyed by column 0 in row
    			// mode; the mode is read again here rather than at record time.
    			if( getCellSelectionEnabled()) {
        			addCellToSelection(row, column);	                    		    				
    			} else {
    				addRowSelectionInterval(row, row);
    			}
    		}                    	
    	}
	}
    
    /**
     * Set the mode of the table.
     * 
     * @param mode
     */
    public void setMode( int mode ) {
    	this.mode = mode;
    }
    
    public int getMode() {
    	return mode;
    }
    
	/* 
	 * Get rid of listeners and memory.
	 * 
	 */
	public void destroy() {
    	// destroyState goes from 0 to 1 on the first call, and a later call sees 1 and returns
    	// before any teardown, so listeners are never removed twice. The outer read of
    	// destroyState is not synchronized.
    	if( destroyState == 0 ) {
    		synchronized(this) {
	        	if( destroyState == 0 ) {
	        		destroyState = 1;
	        	}    			
    		}
    	} else if( destroyState == 1 ) {
    		return;
    	}
	    
        // The popup listener is uninstalled only while a menu is still set; setPopupMenu(null) has
        // already removed it in the other case.
        if ((null != popupMenu) && (null != popupListener)) {
            popupListener.uninstall();
            popupListener = null;
        }
        
        Container p = getParent();
        
        if (p instanceof JViewport) {
            JViewport vp = (JViewport) p;
            
            //---remove the UI
            vp.setUI(null);

            //---remove the click listener
            vp.removeMouseListener(viewportListener);

            //---remove the drag listener
            vp.removeMouseMotionListener(dragListener);
            
            // Both the table and the viewport were registered in installViewportMonitor, so both
            // must be detached from the same updater.
            removePropertyChangeListener(dropTargetUpdater);
            vp.removePropertyChangeListener(dropTargetUpdater);
        }
        
    	//---destroy the selection model
	    int totalColumnCount = getColumnCount();
	    
	    for( int c=0; c<totalColumnCount; ++c ) {	    	
	        // Called once per column; the column count is read before the UI is removed, so a
	        // table with zero columns makes no call here.
	        cellSelectionModel.removeSelectionModel();	    	
	    }	    
	    
	    //---zero out the reference to the UI.
	    this.setUI(null);	    
	    
	    //---table has been destroyed
	    userData = null;
	}

    /**
	 * Create a table from the passed InstanceTable, using the params' services layer.
	 * 
	 * @param state
	 *            the state holding the services layer
	 * @param source
	 *            the source InstanceTable holding the original column model
	 * @return the new table.
	 */
    public static CellSelectionTable create(SkinPanelParams state, InstanceTable source) {
        SkinAPI services = state.getSkinApi();       

        CellSelectionTable table = new CellSelectionTable(services, source);

        // setupDefault builds the UI with no autoscroll strategy and no drag handler.
        table.setupDefault();

		table.configureLook();
		
		return table;
	}
    
    /**
	 * Install the default key bindings for tabbing.
	 * 
	 */
	public void installKeyBindings() {
		// Four bindings for Tab: plain, Shift, Shift with Ctrl, and Ctrl. The integers are passed
		// to SkinUtils as given.
		SkinUtils.setFocusTraversalKey(this, 0, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		SkinUtils.setFocusTraversalKey(this, 1, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
		SkinUtils.setFocusTraversalKey(this, 2, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
		SkinUtils.setFocusTraversalKey(this, 3, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK));		
	}
    
    class CellPosition {
    	
    	int row;
    	int column;
    	
    	public CellPosition(int r, int c) {
	    	this.row = r;
	    	this.column = c;
	    }
    	
    	public int getRow() {
    		return row;
    	}
    	
    	public int getColumn() {
    		return column;
    	}
    	
    	@Override
    	public boolean equals(Object rhs) {
    		// Identity is checked first; otherwise two positions are equal exactly when both row
    		// and column match, which lets a freshly built CellPosition find a cached one in
    		// selectedCells.
    		boolean same = super.equals(rhs);

    		if( false == same ) {
    			if( rhs instanceof CellPosition ) {
    				CellPosition cpRHS = (CellPosition)rhs;
    				
    				if( ((cpRHS.getRow() == row) && (cpRHS.getColumn() == column))) {
    					same = true;
    				}
    			}
    		}
    		
    		return same;
    	}

    	@Override
    	public int hashCode() {
    		// Product of the indices, so every cell in row 0 or column 0 hashes to 0 and swapped
    		// cells such as (2,3) and (3,2) collide; equality stays exact, so lookups in
    		// selectedCells stay correct, only slower on large selections.
    		return row * column;
    	}
    }
    
    /*==================================================
	 * 
	 * INNER CLASSES
	 *
	 ==================================================*/
    protected class DragStopListener implements MouseMotionListener {
        public void mouseDragged(MouseEvent me) {
            //cancel editing when drag starts
            stopEditing();
        }

        public void mouseMoved(MouseEvent me) {
        }
    }

    /**
	 * PopupListener listens for mouse events that trigger a display of the
	 * table's popup menu. The table and its viewport are the sources of these
	 * events.
	 */
    protected class PopupListener implements MouseListener {
        /**
		 * Install any listeners required to view the popup.
		 * 
		 */
        public void install() {
            //---listen for mouse events - the popup trigger might be a mouse down
            //---or a mouse up event, depending on what the platform's mouse events
            //---actually are
            addMouseListener(this);

            //---also listen for mouse events on the viewport
            Container parent = getParent();

            if (parent instanceof JViewport) {
                ((JViewport) parent).addMouseListener(this);
            }
        }

		/**
		 * Remove any listeners that we are responsible for at this time.
		 * 
		 */
        public void uninstall() {
            //---stop listening for mouse events for popup display
            removeMouseListener(this);

            //---stop listening for mouse events on the viewport
            Container parent = getParent();

            if (parent instanceof JViewport) {
                ((JViewport) parent).removeMouseListener(this);
            }
        }

        public void mouseClicked(MouseEvent event) {
            //---ignore mouse clicks
        }

		public void mouseEntered(MouseEvent event) {
		}

		public void mouseExited(MouseEvent event) {
		}

		public void mousePressed(MouseEvent event) {
            if (true == event.isPopupTrigger()) {
                showPopup(event);
            }            
        }

		public void mouseReleased(MouseEvent event) {
            if (true == event.isPopupTrigger()) {
                showPopup(event);
            }
		}

		/**
		 * Handle showing the popup.
		 */
        public void showPopup(MouseEvent event) {
            //---show popup later than the mouse event on the table.
            SwingUtilities.invokeLater(new Runnable() {
			    // Runs on the event queue after the mouse event has been fully handled, so
			    // selection changes made by this event are done before the menu appears.
			    public void run() {
                    // The current index is read and written back, so the menu shows with its
                    // highlight where it already was.
                    int row_num = popupMenu.getSelectionModel().getSelectedIndex();

                    popupMenu.getSelectionModel().setSelectedIndex(row_num);
                    popupMenu.show(CellSelectionTable.this, event.getX(), event.getY());
                }
            });
        }
    }

    /**
	 * Requests focus on mouse presses in the viewport and clears the
	 * selection on mouse releases without Ctrl.
	 * 
	 */
    protected class ClickSelectionListener implements MouseListener {
        public void mouseClicked(MouseEvent event) {
            //---ignore mouse clicks, let the input handler decide what to do
        }

        public void mouseEntered(MouseEvent event) {
        }

        public void mouseExited(MouseEvent event) {
        }

        public void mousePressed(MouseEvent event) {
        	if (!isEnabled())
        		return;
        	
            // Clicks on empty viewport space would otherwise leave the table without focus, and
            // key bindings would not reach it.
            if ((false == isFocusOwner()) && (true == isFocusable())) {
                //---If the application user clicks anywhere within the table's viewport
                //---we need the table to receive focus.
                requestFocusInWindow();
            }            
        }

        public void mouseReleased(MouseEvent event) {
        	if (!isEnabled())
        		return;
        	
        	// An event already handled, for instance by the rubber band input handler, must not
        	// clear the selection.
        	if( true == event.isConsumed() ) {
        		return;  
        	}
        	
            // Only the Ctrl mask is tested, not the platform shortcut key, so on platforms whose
            // shortcut is not Ctrl a release in the viewport still clears the selection.
            if (0 == (InputEvent.CTRL_DOWN_MASK & event.getModifiersEx())) {
                stopEditing();

                //---deselect the cells in the table
                clearSelection();
            }	//---if Ctrl was down, then leave the selection alone.                        
        }
    }
}
