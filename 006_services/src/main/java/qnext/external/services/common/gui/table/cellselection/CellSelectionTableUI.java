/*
 * A Swing table UI for a CellSelectionTable that adds per-cell selection, selection feedback while
 * something is dragged over the table, a rule for when a drag may start, type-ahead search over
 * cell text, and painting of a rubber-band decorator over the table. installUI fills in default
 * drag handlers and then runs the base install, which in turn calls installDefaults and
 * installListeners here, so the handlers must exist before the base install starts. Mouse presses
 * and releases go through CellMouseInputHandler, which changes the table selection. Typed keys go
 * to TypeAheadKeyListener. Drop events reach the AutoScroller through a DropTargetUpdater that
 * covers the table and its viewport.
 */
package qnext.external.services.common.gui.table.cellselection;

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
import qnext.external.services.common.gui.dragdrop.AutoScroller;
import qnext.external.services.common.gui.dragdrop.DragGestureHandler;
import qnext.external.services.common.gui.dragdrop.DropTargetUpdater;
import qnext.external.services.common.gui.dragdrop.PointProvider;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.util.DesktopUtil;

/**
 * UI for a CellSelectionTable.
 * 
 */
public class CellSelectionTableUI extends BasicTableUI implements PointProvider
{
    /**
     * The same component as the inherited table field, cast so that CellSelectionTable methods
     * such as getCellSelectionModel, getMode and canSelectAt can be called.
     */
    private CellSelectionTable cellTable;
    /**
     * Painted after the table in paint, and consulted in mouseReleased to tell whether a
     * rubber-band selection is in progress; it is registered with the component only if it is set
     * before installUI.
     */
    private RubberBandUI decorator;
    /**
     * Registered as both a mouse listener and a mouse-motion listener on the table; installUI uses
     * a DragStartPolicy when none is passed in.
     */
    private DragGestureHandler mouseHandler;
    /**
     * Receives drag-over, exit and drop callbacks through viewportTracker, and answers
     * getDragLocation; installUI uses a DragSelectionListener when none is passed in.
     */
    private AutoScroller dragHandler;

    /**
     * Built on dragHandler in installListeners; it holds the table and, when present, the
     * enclosing viewport, so drops are tracked over the viewport's empty area too.
     */
    private DropTargetUpdater viewportTracker;
    /**
     * A new instance is created on each installListeners call, so the type-ahead state starts
     * empty after a reinstall.
     */
    private TypeAheadKeyListener typeAheadListener;

    /**
     * Action-map keys; bindColumnActions maps the four column keys onto the actions stored under
     * the four row keys.
     */
    private static final String actionSelectFirstColumn = "selectFirstColumn";
    private static final String actionSelectFirstColumnExtendSelection = "selectFirstColumnExtendSelection";
    private static final String actionSelectLastColumn = "selectLastColumn";
    private static final String actionSelectLastColumnExtendSelection = "selectLastColumnExtendSelection";
    private static final String actionSelectFirstRow = "selectFirstRow";
    private static final String actionSelectFirstRowExtendSelection = "selectFirstRowExtendSelection";
    private static final String actionSelectLastRow = "selectLastRow";
    private static final String actionSelectLastRowExtendSelection = "selectLastRowExtendSelection";

    /**
     * Create a CellSelectionTableUI.
     * 
     */
    public CellSelectionTableUI(AutoScroller dragHandler, DragGestureHandler mouseHandler)
    {
        // Either argument may be null; installUI then substitutes the default handler for the
        // installed table.
        this.dragHandler = dragHandler;
        this.mouseHandler = mouseHandler;
    }

    /**
     * Set decorator for drawing drag and selection rectangles.
     * 
     * @param decorator
     *            the decorator.
     */
    public void setDecorator(RubberBandUI decorator)
    {
        this.decorator = decorator;
    }

    /**
     * Install the UI for the component
     * 
     * @param component
     *            the component to install
     */
    public void installUI(JComponent component)
    {
        // Throws ClassCastException for any component that is not a CellSelectionTable.
        cellTable = (CellSelectionTable)component;
        // The defaults are created before super.installUI because the base install calls
        // installListeners, which registers dragHandler and mouseHandler with the table.
        if (null == dragHandler)
            dragHandler = new DragSelectionListener(cellTable);
        if (null == mouseHandler)
            mouseHandler = new DragStartPolicy(cellTable);

        super.installUI(component);
        if (null != decorator)
        {
            decorator.addComponent(component);
        }
        // Runs after super.installUI so that the row actions installed with the base keyboard
        // actions are already reachable through the table's action map.
        bindColumnActions();
    }

    public void uninstallUI(JComponent component)
    {
        // The decorator is detached before the base uninstall, which calls uninstallListeners and
        // removes the listeners added here.
        if (null != decorator)
        {
            decorator.removeComponent(component);
        }
        super.uninstallUI(component);
    }

    /*
     * Bind row actions to column actions.
     */
    private void bindColumnActions()
    {
        // The entries go into the table's own action map, so a key bound to a first-column or
        // last-column action, with or without extending the selection, now runs the matching
        // first-row or last-row action.
        ActionMap actionMap = cellTable.getActionMap();
        actionMap.put(actionSelectFirstColumn, actionMap.get(actionSelectFirstRow));
        actionMap.put(actionSelectFirstColumnExtendSelection, actionMap
                .get(actionSelectFirstRowExtendSelection));
        actionMap.put(actionSelectLastColumn, actionMap.get(actionSelectLastRow));
        actionMap.put(actionSelectLastColumnExtendSelection, actionMap
                .get(actionSelectLastRowExtendSelection));
    }

    /**
     * Install the focus, mouse, drop target and key listeners.
     */
    protected void installListeners()
    {
        // For cell selection support
        focusListener = createFocusListener();
        // Fills the inherited listener fields with the cell-aware versions; super.installListeners
        // is not called, so only the listeners registered in this method are attached.
        mouseInputListener = createMouseInputListener();

        // The parent is checked only at install time; if the table is not yet inside a JViewport,
        // only the table itself is tracked.
        viewportTracker = new DropTargetUpdater(dragHandler);
        viewportTracker.addComponent(cellTable);
        if (cellTable.getParent() instanceof JViewport)
        {
            JViewport viewport = (JViewport)cellTable.getParent();
            viewportTracker.addComponent(viewport);

            viewport.addPropertyChangeListener(viewportTracker);
        }
        viewportTracker.installDropTargets();
        table.addPropertyChangeListener(viewportTracker);

        table.addFocusListener(focusListener);
        table.addMouseListener(mouseInputListener);
        table.addMouseMotionListener(mouseInputListener);
        // The drag-gesture handler listens alongside the selection handler, so a single press both
        // updates the selection and can start a drag.
        table.addMouseListener(mouseHandler);
        table.addMouseMotionListener(mouseHandler);

        typeAheadListener = new TypeAheadKeyListener();
        table.addKeyListener(typeAheadListener);
    }

    /**
     * Removes what installListeners added; the viewport is looked up from the current parent, so
     * it is found only if the table still sits in the same viewport.
     */
    protected void uninstallListeners()
    {
        table.removeFocusListener(focusListener);
        table.removeMouseListener(mouseInputListener);
        table.removeMouseMotionListener(mouseInputListener);
        table.removeKeyListener(typeAheadListener);

        table.removePropertyChangeListener(viewportTracker);
        if (cellTable.getParent() instanceof JViewport)
        {
            ((JViewport)cellTable.getParent()).removePropertyChangeListener(viewportTracker);
        }

        table.removeMouseListener(mouseHandler);
        table.removeMouseMotionListener(mouseHandler);
        // The fields are cleared so that a later installListeners creates fresh listeners.
        focusListener = null;
        mouseInputListener = null;
    }

    /**
     * Install the defaults while keeping the table's current drop target.
     * 
     * @see #installUI
     */
    protected void installDefaults()
    {
        // The table's current drop target is detached while the base defaults are installed and is
        // set back afterward, so the base defaults cannot replace it.
        DropTarget dropTarget = table.getDropTarget();
        table.setDropTarget(null);
        super.installDefaults();
        table.setDropTarget(dropTarget);

    }

    /**
     * Return the decorator.
     * 
     * @return The decorator.
     */
    public RubberBandUI getDecorator()
    {
        return decorator;
    }

    /**
     * Called from installListeners in place of the base factory, so the inherited
     * mouseInputListener field holds a CellMouseInputHandler.
     */
    protected MouseInputListener createMouseInputListener()
    {
        return new CellMouseInputHandler();
    }

    /**
     * Called from installListeners, so the inherited focusListener field repaints the anchor row
     * when focus changes.
     */
    protected FocusListener createFocusListener()
    {
        return new CellSelectionFocusHandler();
    }

    protected JTable getTable()
    {
        return table;
    }

    /**
     * Set the cell selection
     * 
     * @param row
     *            the row number to be selected
     * @param column
     *            the column number to selected
     * @param togglePolicy
     *            the state of toggle key on the platform
     * @param extendSelectionPolicy
     *            the state of shift key on the platform
     */
    protected void updateCellSelection(int row, int column, boolean togglePolicy,
            boolean extendSelectionPolicy)
    {
        // Does nothing before installUI has set cellTable. Only the column is converted from view
        // to model; the row is passed to the model unchanged.
        if (null == cellTable)
            return;
        int modelColumn = cellTable.convertColumnIndexToModel(column);

        CellSelectionModel model = cellTable.getCellSelectionModel();
        // The anchor index of the clicked column's selection model is used as the starting row for
        // shift-extension. For example, with anchor 2 and a shift-click on row 5,
        // setRangeSelection(2, 5, column) is called; an anchor of -1 falls through to a single
        // selection.
        int lastSelectedColumn = model.getSelectionModel(modelColumn).getAnchorSelectionIndex();
        // Cell mode works on the clicked cell only. Row mode applies the same decision to every
        // column index from 0 up to the view column count.
        if (table.getCellSelectionEnabled())
        {
            if (togglePolicy)
            {
                if (model.isSelected(row, modelColumn))
                    model.removeCellSelection(row, modelColumn);
                else
                    model.addCellSelection(row, modelColumn);
            }
            else if (extendSelectionPolicy && lastSelectedColumn != -1)
            {
                model.setRangeSelection(lastSelectedColumn, row, modelColumn);
            }
            else
            {
                /*
                 * Reset and add single selection
                 */
                model.clearAllSelection();
                model.setCellSelection(row, modelColumn);
            }
        }
        else
        // row selection: apply to every column of the row
        {
            int columnCount = table.getColumnCount();

            // The clicked cell's state decides the toggle for the whole row: if that cell is
            // selected, every cell in the row is removed, and otherwise every cell in the row is
            // added.
            if (togglePolicy)
            {
                if (model.isSelected(row, modelColumn))
                {
                    for (int iColumn = 0; iColumn < columnCount; iColumn++)
                    {
                        model.removeCellSelection(row, iColumn);
                    }
                }
                else
                {
                    for (int iColumn = 0; iColumn < columnCount; iColumn++)
                    {
                        model.addCellSelection(row, iColumn);
                    }
                }
            }
            else if (extendSelectionPolicy && lastSelectedColumn != -1)
            {
                // Every column reuses the anchor row taken from the clicked column, so all columns
                // are extended over the same row range.
                for (int iColumn = 0; iColumn < columnCount; iColumn++)
                {
                    model.setRangeSelection(lastSelectedColumn, row, iColumn);
                }
            }
            else
            {
                /*
                 * Reset and add single selection
                 */
                model.clearAllSelection();
                for (int iColumn = 0; iColumn < columnCount; iColumn++)
                {
                    model.setCellSelection(row, iColumn);
                }
            }
        }
    }

    public void paint(Graphics graphics, JComponent component)
    {
        // The decorator is painted after the table so that the drag and selection rectangles
        // appear on top of the cells.
        super.paint(graphics, component);
        decorator.paint(graphics, component);
    }

    public Point getDragLocation()
    {
        // Satisfies PointProvider by delegating to the AutoScroller, so the drag position comes
        // from the drop tracking.
        return dragHandler.getDragLocation();
    }

    /**
     * Handler for JTable focus changes.
     */
    public class CellSelectionFocusHandler implements FocusListener
    {

        /**
         * Repaint the anchor cells.
         */
        private void repaintAnchorCells()
        {
            // Repaints every cell of the anchor row, not only the anchor cell, so the focus look
            // of the whole row is redrawn when focus changes.
            int rowCount = table.getRowCount();
            int columnCount = table.getColumnCount();
            int rowAnchor = table.getSelectionModel().getAnchorSelectionIndex();
            int columnAnchor = table.getColumnModel().getSelectionModel()
                    .getAnchorSelectionIndex();
            // Returns early when either anchor is -1 (nothing selected) or past the current row or
            // column count, for example after rows were removed.
            if (rowAnchor < 0 || rowAnchor >= rowCount || columnAnchor < 0
                    || columnAnchor >= columnCount)
                return;

            for (int i = 0; i < columnCount; i++)
            {
                Rectangle rect = table.getCellRect(rowAnchor, i, false);
                table.repaint(rect);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void focusGained(FocusEvent e)
        {
            repaintAnchorCells();
        }

        /**
         * {@inheritDoc}
         */
        public void focusLost(FocusEvent e)
        {
            repaintAnchorCells();
        }
    }

    /**
     * A search result. A row with column -1 means the match was found in the table's single search
     * column, so the whole row should be selected; -1, -1 means no match.
     */
    class CellPosition
    {
        int row;
        int column;

        public CellPosition(int inRow, int inColumn)
        {
            row = inRow;
            column = inColumn;
        }

        public int getRow()
        {
            return row;
        }

        public int getColumn()
        {
            return column;
        }

    }

    /**
     * Key listener for selecting matching text.
     */
    private class TypeAheadKeyListener implements KeyListener
    {
        /**
         * Keystrokes less than this many milliseconds apart extend the current search; a longer
         * pause starts a new one.
         */
        private long timeout = 1000L; // maximum delay between keystrokes in ms
        /**
         * The text actually searched for. It can differ from typedText when the same single letter
         * is typed repeatedly.
         */
        private String searchPrefix = "";
        private String typedText = "";
        /**
         * Event time of the previous keystroke; starting at 0 makes the first key count as a
         * pause.
         */
        private long lastKeyTime = 0L;

        public void keyPressed(KeyEvent e)
        {
        }

        public void keyReleased(KeyEvent e)
        {

        }

        public void keyTyped(KeyEvent e)
        {

            // if there is no table or empty table then we have nothing to do.
            if (table == null || table.getRowCount() <= 0 || !table.hasFocus() || !table.isEnabled())
                return;

            // Keys typed with Alt, Ctrl or Meta are left to shortcuts and menus.
            if (e.isAltDown() || e.isControlDown() || e.isMetaDown())
            {
                return;
            }
            // Start at the selected column only when there is no single
            // search column
            int tableSelectedColumnNumber = -1;
            int unselectAllColumns = 0;

            // A mode of -1 means every column is searched, starting at the selected column. Any
            // other mode is used by findMatchingCell as the one model column to search, and the
            // column position is then ignored.
            if (-1 == cellTable.getMode())
            {
                unselectAllColumns = 1;
                tableSelectedColumnNumber = cellTable.getSelectedColumn();
            }

            boolean incrementRows = false;

            char currentChar = e.getKeyChar();
            long currentKeyTime = e.getWhen();
            int matchRow = 0;

            // The search starts from the lead row, which is -1 when nothing is selected.
            matchRow = table.getSelectionModel().getLeadSelectionIndex();

            // Within the timeout the key extends typedText. Typing the same single letter again,
            // as in "a" then "a", keeps searchPrefix "a" and advances, cycling through the entries
            // that start with that letter. Any other key makes the whole typed text the prefix
            // without advancing, so the current cell can still match the longer prefix.
            boolean exactMatch = (currentKeyTime - lastKeyTime < timeout);
            if (exactMatch)
            {
                typedText += currentChar;
                if ((searchPrefix.length() == 1) && (currentChar == searchPrefix.charAt(0)))
                {
                    // same character hit.
                    incrementRows = true;
                }
                else
                {
                    searchPrefix = typedText;
                }
            }
            else
            {
                // After a pause the search restarts with just this character and moves past the
                // current position so that the current match is not found again.
                incrementRows = true;
                typedText = "" + currentChar;
                searchPrefix = typedText;
            }
            lastKeyTime = currentKeyTime;

            if (incrementRows == true)
            {
                // Advancing moves one column to the right in all-columns mode. At the last column,
                // or in single-column mode, it moves to column 0 of the next row. For example, in
                // a table with 3 columns and column 2 selected, the next step is row+1, column 0.
                if (unselectAllColumns == 1
                        && tableSelectedColumnNumber < cellTable.getColumnCount() - 1)
                {
                    // move over by one
                    tableSelectedColumnNumber++;
                }
                else
                {
                    // Move down one row
                    tableSelectedColumnNumber = 0;
                    matchRow++;
                }
            }

            // Verify selection is within the bounds of the table, otherwise
            // start
            // the search at the beginning
            boolean wrap = false;
            // A lead of -1, or a row past the end after advancing, restarts at row 0. wrap records
            // that the search already starts at the top, so the second pass below is skipped.
            if ((matchRow < 0) || (matchRow >= table.getRowCount()))
            {
                wrap = true;
                matchRow = 0;
            }
            // Verify Column number is within the bounds of the table
            if ((tableSelectedColumnNumber < 0)
                    || (tableSelectedColumnNumber >= table.getColumnCount()))
            {
                tableSelectedColumnNumber = 0;
            }

            CellPosition loc;

            // Search for the next matching row
            loc = findMatchingCell(searchPrefix, matchRow, tableSelectedColumnNumber,
                    Position.Bias.Forward);

            int newRow = loc.getRow();
            int newColumn = loc.getColumn();

            // A match in the search column selects the whole row
            if ((newRow != -1) && (newColumn == -1))
            {
                // A search-column match replaces the row selection with the matched row.
                table.getSelectionModel().setSelectionInterval(newRow, newRow);
                scrollToRow(newRow);
            }
            else if ((newColumn != -1))
            {
                // In all-columns mode the matched cell is passed to selectCellIfUnselected rather
                // than replacing the whole row selection.
                cellTable.selectCellIfUnselected(newRow, newColumn);
                scrollToRow(newRow);
            }
            else if (!wrap)
            {
                // Nothing found, search again from the first cell
                loc = findMatchingCell(searchPrefix, 0, 0, Position.Bias.Forward);
                newRow = loc.getRow();
                newColumn = loc.getColumn();

                if ((newRow != -1) && (newColumn == -1))
                {
                    table.getSelectionModel().setSelectionInterval(newRow, newRow);
                    scrollToRow(newRow);
                }
                else if (newColumn != -1)
                {
                    cellTable.selectCellIfUnselected(newRow, newColumn);
                    scrollToRow(newRow);
                }
            }
        }

        /**
         * Find the next cell whose text starts with the prefix.
         * 
         * @param prefix
         *            is a string prefix
         * @param from
         *            first row to begin at
         * @param columnFrom
         *            first column to begin at
         * @param bias
         *            whether to search forward in the list or backward
         */
        public CellPosition findMatchingCell(String prefix, int from, int columnFrom, Position.Bias bias)
        {

            // Throws IllegalArgumentException for a null prefix or a start row outside 0 to
            // rowCount-1; keyTyped only passes rows in that range, after checking that the table
            // has rows.
            int max = table.getRowCount();
            if (prefix == null)
            {

                throw new IllegalArgumentException();
            }
            if (from < 0 || from >= max)
            {

                throw new IllegalArgumentException();
            }
            // Both sides are upper-cased, so matching ignores case.
            prefix = prefix.toUpperCase();
            // start search from the next/previous element from the
            // selected element
            int increment = (bias == Position.Bias.Forward) ? 1 : -1;
            int row = from;
            // getMode is read as a model column index, or as -1 when every column should be
            // searched.
            int fromColumn = cellTable.getMode();
            do
            {
                if (-1 != fromColumn)
                {
                    String rowSubString = String.valueOf(table.getModel().getValueAt(row,
                            fromColumn));
                    if (rowSubString != null && rowSubString.toUpperCase().startsWith(prefix))
                    {
                        return new CellPosition(row, -1);
                    }
                }
                else
                {
                    int columnCount = table.getModel().getColumnCount();
                    for (int col = columnFrom; col < columnCount; col++)
                    {
                        String cellSubString = String.valueOf(table.getModel().getValueAt(row, col));
                        if (cellSubString != null && cellSubString.toUpperCase().startsWith(prefix))
                        {
                            return new CellPosition(row, col);
                        }
                    }
                    // Rows after the first are scanned from column 0.
                    columnFrom = 0;
                }

                row = (row + increment + max) % max;
            }
            while (row != from);
            return new CellPosition(-1, -1);
        }

        public void scrollToRow(int row)
        {
            // Assumes every row has the same height, so the row's top edge is row times rowHeight.
            int rowHeight = table.getRowHeight();
            int rowPos = (row * rowHeight);
            Rectangle r = table.getVisibleRect();

            // Scrolls only when the row is not fully visible. It then asks for a rectangle of the
            // visible height that starts half a view above the row, which centres the row. For
            // example, with rowHeight 16, row 50 and a view 200 high, the rectangle runs from 700
            // to 900.
            if (rowPos < r.getY() || r.getY() + r.getHeight() < (rowPos + rowHeight))
            {
                r = new Rectangle((int)r.getX(), rowPos - r.height / 2, (int)r.getWidth(), r.height);
                table.scrollRectToVisible(r);
            }

        }
    }

    /**
     * Drag listener that selects the cells under the pointer while dragging
     * over the table.
     */
    public static class DragSelectionListener extends AutoScroller
    {
        /**
         * anchorRow and anchorColumn remember the cell or row that the drag itself added, so it
         * can be removed when the pointer moves on, leaves or drops; -1 means none.
         */
        protected final CellSelectionTable table;
        private int anchorRow = -1;
        private int anchorColumn = -1;

        public DragSelectionListener(CellSelectionTable table)
        {
            super();
            this.table = table;
        }

        /**
         * Called when a drag enters the component.
         * 
         * @param component
         *            the component entered
         */

        protected void onDragEnter(JComponent component)
        {

        }

        /**
         * Called when a drag leaves the component.
         * 
         * @param component
         *            the component left
         */
        protected void onDragExit(JComponent component)
        {
            clearDragSelection();
        }

        /**
         * {@inheritDoc}
         */
        protected void onDrop(JComponent component)
        {
            clearDragSelection();
        }

        private void clearDragSelection()
        {
            // In cell mode the remembered cell is handed back to markCell. In row mode the
            // remembered row is deselected if it still lies within the row count, and an
            // IllegalArgumentException from the table is only logged.
            if (-1 != anchorColumn)
            {
                table.markCell(anchorRow, anchorColumn);
                anchorColumn = -1;
            }
            else
            {
                if (-1 < anchorRow && table.getRowCount() > anchorRow)
                {
                    try
                    {
                        table.removeRowSelectionInterval(anchorRow, anchorRow);
                    }
                    catch (IllegalArgumentException e)
                    {
                        DebugLog
                                .log(
                                        " IllegalArgumentException when deselect occur during D&D",
                                        DebugLog.LogLevel.WARNING, false);
                    }
                }
            }
            anchorRow = -1;
        }

        private void selectAtPoint(Point point)
        {
            int row = table.rowAtPoint(point);
            // Selection changes made here are not treated as an adjusting sequence.
            table.setAdjusting(false);
            if (true == table.getCellSelectionEnabled())
            {
                int column = table.columnAtPoint(point);
                // While a selection is active, only unselected cells are added, and the previously
                // added drag cell is removed first, so just one cell added by the drag exists at a
                // time. Cells that were already selected are never touched or remembered.
                if (table.isSelectionActive())
                {
                    if (false == table.isCellSelected(row, column))
                    {
                        if (row != anchorRow || column != anchorColumn)
                            clearDragSelection();
                        anchorRow = row;
                        anchorColumn = column;
                        table.addCellToSelection(row, column);
                    }
                }
                else
                    table.selectCellIfUnselected(row, column);
            }
            else
            {
                if (table.isSelectionActive())
                {
                    if (false == table.isRowSelected(row))
                    {
                        if (row != anchorRow)
                            clearDragSelection();
                        // A row of -1 (the pointer below the last row) is remembered, but nothing
                        // is selected for it.
                        anchorRow = row;
                        if (row >= 0)
                            table.addRowSelectionInterval(row, row);
                    }
                }
                else
                {
                    // With no active selection, the row under the pointer replaces the row
                    // selection.
                    if (row >= 0)
                        table.setRowSelectionInterval(row, row);
                }
            }
        }

        protected void onDragOver(JComponent component, Point point)
        {
            selectAtPoint(point);
            // When the drag is over the viewport, any table inside it loses its whole selection if
            // the point is outside every cell.
            if (component != null && component instanceof JViewport)
            {
                Component[] components = ((JViewport)component).getComponents();
                for (int i = 0; i < components.length; i++)
                {
                    Component viewComponent = components[i];
                    if (viewComponent != null && viewComponent instanceof JTable)
                    {
                        clearEmptySelection((JTable)viewComponent, point);
                    }
                }

            }
        }

        private void clearEmptySelection(JTable component, Point point)
        {
            int row = component.rowAtPoint(point);
            int column = component.columnAtPoint(point);
            if (row < 0 || column < 0)
            {
                // clear selected row if mouse in empty zone.
                component.clearSelection();
            }
        }
    }

    /**
     * Drag gesture handler that only starts a drag when dragging is enabled
     * and the point cannot be selected.
     */
    public static class DragStartPolicy extends DragGestureHandler
    {
        protected final CellSelectionTable table;

        public DragStartPolicy(CellSelectionTable table)
        {
            super();
            this.table = table;
        }

        /**
         * {@inheritDoc}
         */
        protected boolean isDraggable(MouseEvent event)
        {
            // A drag starts only when the base handler accepts the gesture, dragging is enabled on
            // the table, and canSelectAt is false for the pressed point.
            if (false == super.isDraggable(event))
                return false;
            if (false == table.getDragEnabled())
                return false;

            if (table.canSelectAt(event.getPoint()))
                return false;

            return true;
        }
    }

    public class CellMouseInputHandler extends MouseInputHandler
    {
        /**
         * The deepest editor child under the last press, so that the matching release is sent to
         * the same child; it is cleared after each non-Mac release.
         */
        private Component editorComponent;
        /**
         * Set by mouseDragged and read on Mac releases, so a release that ends a drag does not
         * also count as a click.
         */
        private boolean dragged;

        /**
         * Finds which sub-component of the editor component has been clicked on
         * by the user
         * 
         * @param e
         *            The mouse event
         */
        private void updateEditorComponent(MouseEvent e)
        {
            // Called only after editCellAt has returned true, so the editor component is in place
            // before the point is converted into its coordinates.
            Component c = table.getEditorComponent();
            Point p = e.getPoint();
            Point p_ = SwingUtilities.convertPoint(table, p, c);
            editorComponent = SwingUtilities.getDeepestComponentAt(c, p_.x, p_.y);
        }

        /**
         * Dispatches the mouse event to the proper sub-component of the editor
         * 
         * @param e
         *            The mouse event to be dispatched
         */
        private boolean dispatchToEditor(MouseEvent e)
        {
            if (editorComponent != null && table.isEditing())
            {
                // The editor was created after the press happened, so the event is converted and
                // forwarded to let the child under the pointer see it. The result tells whether
                // anything was forwarded.
                MouseEvent e_ = SwingUtilities.convertMouseEvent(table, e, editorComponent);
                editorComponent.dispatchEvent(e_);
                return true;
            }
            else
            {
                return false;
            }
        }

        /* Used by mouse release and mouse press */
        public void setSelectionSuppressed(boolean adjust)
        {
            cellTable.setAdjusting(adjust);
        }

        /* Check if the mouse event should be ignored */
        private boolean isIgnored(MouseEvent e)
        {
            return (e.isConsumed() || !table.isEnabled());
        }

        /**
         * Handles both presses and releases, since mouseReleased calls it too. The event ID
         * decides when the selection changes.
         */
        void handleMousePress(MouseEvent e)
        {
            if (isIgnored(e))
            {
                return;
            }
            else
            {
                Point p = e.getPoint();
                int row = table.rowAtPoint(p);
                int column = table.columnAtPoint(p);
                // Ignore presses outside any cell.
                if ((column == -1) || (row == -1))
                {
                    return;
                }

                if (table.editCellAt(row, column, e))
                {
                    // dispatch event to editor
                    if (isPointSelected(p) && table.getSelectedRowCount() > 1)
                    {
                        // leave editor if this click is not on selection only
                        return;
                    }
                    updateEditorComponent(e);
                    dispatchToEditor(e);
                }
                else if (table.isRequestFocusEnabled())
                {
                    table.requestFocus();
                }

                CellEditor editor = table.getCellEditor();
                if (editor == null || editor.shouldSelectCell(e))
                {
                    // On a press the table is marked as adjusting, and the selection changes only
                    // for a popup trigger when the platform is not Windows. On a release adjusting
                    // is cleared and the selection changes. Ordinary clicks therefore select on
                    // release, so pressing on an existing selection can start a drag without
                    // collapsing the selection first.
                    boolean adjust = (e.getID() == MouseEvent.MOUSE_PRESSED);
                    setSelectionSuppressed(adjust);
                    boolean isPopup = e.isPopupTrigger();
                    if (false == adjust)
                        changeSelectionAt(e);
                    else
                        if ((false == DesktopUtil.isWindows()) && true == isPopup)
                            changeSelectionAt(e);
                }
            }
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(MouseEvent e)
        {
            if (e.isConsumed())
                return;
            handleMousePress(e);
        }

        public void mouseDragged(MouseEvent e)
        {
            if (!table.isEnabled())
                return;
            dragged = true;
            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);
            // With autoscrolls on, the cell under the pointer is scrolled into view; points
            // outside any cell are skipped.
            if (true == cellTable.getAutoscrolls())
            {
                Rectangle r = cellTable.getCellRect(row, column, false);
                if (r != null && (column != -1 && row != -1))
                {
                    cellTable.scrollRectToVisible(r);
                }
            }
            // Ignore when the mouse is on the selected
            // rows/columns/cels on a drag event
            boolean inSelection = isPointSelected(p);
            // Dragging over cells that are already selected changes nothing. Over an unselected
            // cell, with neither the shortcut key nor Shift held and canSelectAt false, the
            // selection moves to that cell.
            if ((-1 != row) && (-1 != column) && false == inSelection)
            {
                if ((false == DesktopUtil.isShortcutModifierDown(e)) && (false == e.isShiftDown()))
                {
                    if (false == cellTable.canSelectAt(e.getPoint()))
                    {
                        table.changeSelection(row, column, false, false);
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            if (isIgnored(e))
            {
                return;
            }
            // On Mac a release ends a drag by resetting the flag; otherwise it runs the press
            // handling, and no event is forwarded to the editor.
            if (true == DesktopUtil.isMac())
            {
                if (true == dragged)
                    dragged = false;
                else
                    handleMousePress(e);
                return;
            }
            dispatchToEditor(e);
            editorComponent = null;

            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);

            boolean intable = false;
            boolean deSelectPoint = isPointSelected(p);
            if ((-1 != row) && (-1 != column))
                intable = true;
            // Releases outside every cell, or during a rubber-band selection, leave the selection
            // alone. A popup trigger over a selected point also keeps the selection.
            if (intable && !decorator.isSelecting())
            {
                // Popup menu should not remove selections
                boolean popupTrigger = e.isPopupTrigger();
                if (popupTrigger && deSelectPoint)
                    ;
                else
                    handleMousePress(e);
            }
        }

        /**
         * Checks if a point is within selected cell
         * 
         * @param p
         *            The point
         */
        private boolean isPointSelected(Point p)
        {
            // Uses isCellSelected in cell mode and isRowSelected otherwise, so in row mode any
            // column of a selected row counts as selected.
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);

            boolean deSelectPoint = false;
            if (table.getCellSelectionEnabled())
            {
                deSelectPoint = table.isCellSelected(row, column);
            }
            else
            {
                deSelectPoint = table.isRowSelected(row);
            }
            return deSelectPoint;
        }

        private void changeSelectionAt(MouseEvent e)
        {
            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);

            // The shortcut modifier toggles the cell. Shift extends the selection only when the
            // shortcut modifier is not held. Neither key replaces the selection.
            boolean adjust = e.isShiftDown();
            boolean popupTrigger = e.isPopupTrigger();
            boolean add = DesktopUtil.isShortcutModifierDown(e);
            // A popup trigger on a selected cell keeps the selection
            if (!popupTrigger || !isPointSelected(p))
            {
                table.changeSelection(row, column, add, !add && adjust);
            }
        }
    }
}
