package qnext.external.services.file.client.gui;

import com.zalrelix.skin.InstanceScrollPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableRow;
import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.client.gui.live.LiveLayout;
import qnext.external.services.file.client.gui.live.LiveLayoutBase;
import qnext.external.services.file.client.logic.IdQueue;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.actions.QueueMenu;
import qnext.external.services.file.common.gui.browser.PathAcceptor;
import qnext.external.services.file.common.gui.renderer.BaseCellRenderer;
import qnext.external.services.file.common.gui.tableview.FileTableController;
import qnext.external.services.file.common.gui.tableview.FileTransferTableModel;
import qnext.external.services.file.common.gui.tableview.RowSelectionData;
import qnext.external.services.file.common.gui.tableview.TableHeaderMouseHandler;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.KPath;

public class FileTableView implements Resettable
{
    /* ================== data member section ================== */

    private static final long TIMEOUT_MS = 15000L;

    private TransferQueueController transferQueue;
    private final CellSelectionTable queueTable;
    JPanel                     cornerPanel;

    public static final int STATE_ENABLED = 0;
    public static final int STATE_DISABLED = 1;
    
    private LiveLayoutBase layout;
    private FileTableController tableController = null;
    private FileTransferTableModel transferModel = null;
    public InstanceScrollPane scrollPane = null;
    private TableHeaderMouseHandler headerHandler;
    private boolean updating = false;
    private int state = STATE_ENABLED;
    private MouseAdapter popupListener;
    private Container viewport;
    private ListSelectionListener selectionListener;
    private HeaderRenderer headerRenderer;
    private BaseCellRenderer cellRenderer;
    private TableScrollHandler scrollHandler;
    private int anchorRow = 0;

    /* ================== method section ================== */    

    public FileTableView (
            TransferCodes pGatherMgr,
            LiveLayoutBase pGuiMgr, 
            TransferQueueController pTransferQueue)
    {
        layout = pGuiMgr;

        // Only a LiveLayout gets a table and listeners; otherwise the table is null and every
        // other method that uses it must not be called.
        if (layout instanceof LiveLayout)
        {
            transferQueue = pTransferQueue;

            // Get the table
            queueTable  = layout.getQueueTable();

            //
            // Create the drag and drop controller.
            tableController = new FileTableController(pGuiMgr, pGatherMgr, 
                    queueTable, this);

            //
            // Create the table model.
            transferModel  = new FileTransferTableModel(pGuiMgr.getSkinApi(), this);
            transferModel.applySkin(pGuiMgr);
            transferModel.setTransferQueue(pTransferQueue);
            
            //
            // Set the model for the
            // table
            queueTable .setModel(transferModel);
            // The model is set on the table before attachTable so the table is linked to the model
            // it already shows.
            transferModel.installRenderers (queueTable);

            // Get the container in which the table has been put. This is for
            // the mouse listener to be able to recognize when no row in the table is selected and the mouse input comes from the viewport.
            viewport = queueTable.getParent();
            
            //
            // Get the scroll pane from the viewport
            if (null != viewport && viewport instanceof javax.swing.JViewport)
            {
                Container viewportParent = ((JViewport)viewport).getParent ();
                if (null != viewportParent && viewportParent instanceof InstanceScrollPane) {
                    scrollPane = (InstanceScrollPane)viewportParent;
                }
            }

            // initialize all the listeners
            initListeners ();
            
            // Create the corner panel
            cornerPanel = new JPanel();

            //
            // initialize the look of the list
            initView ();

            queueTable.setDragEnabled (true);
            queueTable.setTransferHandler(tableController.getTransferHandler());

            // Enable DnD for the scrollpane too.
            scrollPane.setTransferHandler(tableController.getTransferHandler());
            
        }
        else
        {
            queueTable = null;
        }
    }

    /**
     * Initialize the visual appearance of the list and it's related widgets.
     */
    private void initView ()
    {
        //
        // Install a corner panel between the table header and the scroll bar.
        installCorner ();
        
    } // initView

    /**
     * Create all the required listeners.
     * 
     */
    private void initListeners ()
    {
        //
        // Register an action listener for table selections and the parent
        // container
        selectionListener = new ListSelectionListener() {
            public void valueChanged (ListSelectionEvent e)
            {
                // Selection changes are forwarded with code 37 only while the view has not been
                // disposed.
                if (FileTableView.STATE_ENABLED ==  state)
                    transferQueue.convert(37, null);
            }
            
        };
        queueTable.getSelectionModel ().addListSelectionListener (selectionListener);
        
        //
        // Set the table header renderer and register a listener for 
        // mouse-clicked events on the column headers
        headerRenderer = new HeaderRenderer (layout);
        JTableHeader tableHeader = queueTable.getTableHeader();
        headerHandler = new TableHeaderMouseHandler (tableHeader, headerRenderer) {
            // Only a left click on the header itself, not a column drag, sorts by that column.
            public void mouseClicked (MouseEvent evt) {
                if (evt.getButton () == MouseEvent.BUTTON1) {
                    //test if evt is on header itself (and not on moving)
                    if (!selectColumn(evt))
                        return;
                    
                    int columnIdx = modelColumnAt(evt);
                    transferModel.sortByColumn (columnIdx);
                }
            }
        };
        tableHeader.addMouseListener (headerHandler);
        tableHeader.setDefaultRenderer (headerRenderer);
        // Set the alignment of the column headers
        headerRenderer.setColumnAlignment(0, 2);
        headerRenderer.setColumnAlignment(2, 4);
        headerRenderer.setColumnAlignment(3, 4);
        headerRenderer.setColumnAlignment(4, 4);
        headerRenderer.setColumnAlignment(5, 4);
        
        //
        // Install the mouse listener that triggers popups on mouse is released
        // and on press (to allow for quick select + popup)
        popupListener = new MouseAdapter ()
        {
            public void mousePressed (MouseEvent e)
            {
                //
                // A click somewhere in the window just aside the table has
                // the viewport as source.
                if (!queueTable.isEnabled()) return;

                if (e.getSource() == viewport)
                {
                    resetDrag ();
                }
                handlePress (e);
            }
            public void mouseReleased (MouseEvent e)
            {
                if (!queueTable.isEnabled()) return;

                handlePopup (e);
            }
        };
        queueTable.addMouseListener (popupListener);
        viewport.addMouseListener (popupListener);

        // Install the cell renderer
        cellRenderer = new BaseCellRenderer (layout.getSkinApi ().getUtility (), 4);
        queueTable.setDefaultRenderer (Object.class, cellRenderer);
        
        if (null != scrollPane)
        {
            // The scroll handler exists only when a scroll pane with a vertical bar was found;
            // callers of scrollHandler assume it.
            JScrollBar vBar = scrollPane.getVerticalScrollBar();
            if (null != vBar) {
                // Track user scrolling to pause and resume the automatic scrolling.
                scrollHandler = new TableScrollHandler(transferQueue);
                scrollHandler.attach(scrollPane, true);
                scrollHandler.attach(queueTable, false);
                scrollHandler.attach(vBar, false);
            }
        }
    }

    /**
     * Decide if a popup menu should be display and from where and do it.
     * 
     * @param evt
     *            The event to handle.
     */
    private void handlePopup (MouseEvent evt)
    {
        if (evt.isPopupTrigger ())
            showPopup (evt.getX (), evt.getY ());
    }


    /**
     * Every press is reported with code 84 before selection is touched.
     */
    private void handlePress (MouseEvent evt)
    {
        transferQueue.convert(84, null);

        //
        // Make sure that in the case of a right mouse button click, the row
        // clicked on is immediately selected.
        if (evt.getButton () != MouseEvent.BUTTON1)
        {
            int row = queueTable.rowAtPoint (evt.getPoint ());
            if (row > -1 && isRowSelected(row) == false)
               queueTable.changeSelection(row, 0, false, false);
        }
        handlePopup (evt);    
    } // handlePress
    
    public TransferCodes getListener ()
    {
        return transferQueue;
    }
  
    public void resetHeaderState ()
    {
        headerHandler.clearSelection ();        
    }

    public boolean isEmpty ()
    {
        return (transferModel.getRowCount () == 0);
    }

    /**
     * 
     * @return true if any row is currently selected.
     */
    public boolean hasSelection ()
    {
        return (queueTable.getSelectedRowCount () > 0);
    }

    /**
     * 
     * @return true only if all rows are currently selected.
     */
    public boolean isAllSelected ()
    {
        // With an empty table and no selection this also returns true, since both counts are 0.
        return (queueTable.getSelectedRowCount () == transferModel.getRowCount ()); 
    }

    /**
     * Adds a transfer to the table. While the table is updating, the transfer is not added.
     * @param pTransfer The transfer to add
     */
    public synchronized void addTransfer (KFSGuiTransferInfo pTransfer)
    {
        // New transfers are dropped while the updating flag is set by clear.
        if (false == updating)
            transferModel.addTransfer (pTransfer);        
    }

    public void updateTransfer (KFSGuiTransferInfo pTransfer)
    {
        // Progress is passed as a fraction, e.g. 45 becomes 0.45.
        transferModel.updateProgressById(pTransfer.getID(), pTransfer.getProgress()/100.0, pTransfer.getState(), pTransfer.getSpeedKBps ());
    }

    /**
     * Hands the whole row vector to the table model.
     * 
     * @param someItems
     */
    public void setItems (Vector someItems)
    {
        ((FileTransferTableModel)queueTable.getModel ()).setIcons (someItems);
    }

    public Long[] getSelectedIds ()
    {
        return collectSelectedIds (false, false);
    }
    
    /**
     * Returns the path of the currently selected item in the file table.
     * 
     * @return Null if not exactly one item is selected, the path of the item otherwise.
     */
    public KPath getSelectedPath ()
    {
        KPath path = null;
        
        int[] rows = getSelectedRows ();
        // A path is built only when exactly one row is selected and that row exists.
        if (rows.length == 1)
        {
            FileTableRow row = transferModel.getRow2 (rows[0]);
            if (row != null)
            {
                String pathElement = row.getIconString ().getContent ();
                path = new KPath (pathElement);
            }
        }
        
        return path;
    }

    /**
     * Get the item at given index.
     * 
     * @param idx the index of the item in the model to get.
     */
    public FileTableRow getItem(int idx) {
        return transferModel.getRow2 (idx);
    }
    
    public Long[] getAllIds ()
    {
        //
        // We iterate once through the rows to count the non null items
        // and then again to collect the actual ids
        int size = 0;
        for (int i = 0; i < transferModel.getRowCount(); i++) {
            if (null != transferModel.getRow (i))
                size++;
        }
        
        Long[] retval = new Long[size];
        // The second loop reads indexes 0 to size-1, so ids line up with the first rows only when
        // no null row precedes a real one.
        for (int i = 0; i < size; i++)
        {
            FileTableRow item =
                transferModel.getRow2 (i);
            
            if (null != item) {
                retval[i] = new Long(item.getId());
            }
        }
        
        return retval;        
    }

    /**
     * Setting the updating flag first makes addTransfer ignore new transfers while the rows are
     * cleared; the flag stays set until setUpdating(false).
     */
    public synchronized void clear ()
    {
        setUpdating (true);
        tableController.clearSelection();

        if (transferModel.getRowCount () <= 0) return;

        transferModel.removeRows(0, transferModel.getRowCount ());
    }

    /**
     * 
     * @param updating
     */
    public void setUpdating (boolean updating)
    {
        this.updating = updating;
    }

    /**
     * Removes all items whose ids are not contained in the given set.
     * @param pSet the set of allowed values. If it is empty, all items are removed.
     */
    public synchronized void filterItems (IdQueue pSet)
    {
        tableController.clearSelection();

        if (transferModel.getRowCount () <= 0) return;

        // The loop advances only when a row is kept; removing a row shifts the next one into index
        // i, so i must not grow then.
        long match = -1;
        if (pSet.size () > 0)
        {
            for (int i = 0; i < transferModel.getRowCount ();)
            {
                match = getItem (i).getId ();

                if (pSet.containsItem (new Long(match)))
                    i++;
                else
                    transferModel.removeRowById (match);
            }
        }
        else
            transferModel.removeRows(0, transferModel.getRowCount ());
    }

    /**
     * 
     * @param pId
     */
    public synchronized void removeItem (Long pId)
    {
        int idx = transferModel.findRowIndex (pId);
        if (idx >= 0)
            transferModel.removeRow (idx);
    }

    /**
     * 
     * @param pTransfers
     */
    public void addTransfers (KFSGuiTransferInfo[] pTransfers)
    {
        transferModel.addTransfers (pTransfers);
    }

    public void focus ()
    {
        queueTable.requestFocusInWindow();
    }

    /**
     * 
     * @param row
     * @return true if the given row is selected.
     */
    public boolean isRowSelected (int row)
    {
        int[] selRows = queueTable.getSelectedRows();
        for (int i = 0; i < selRows.length; i++)
        {
            if (row == selRows[i])
                return true;
        }
        
        return false;
    }

    public int[] getSelectedRows ()
    {
        return queueTable.getSelectedRows();    
    }

     public int getSelectedCount ()
     {
         return queueTable.getSelectedRowCount ();
     }

    public int getRowCount ()
    {
        return queueTable.getRowCount ();    
    } 

    public void installCorner ()
    {
        // Errors while installing the corner are logged and otherwise ignored.
        try
        {
            scrollPane.setCorner (ScrollPaneConstants.UPPER_RIGHT_CORNER, cornerPanel);

            cornerPanel.setBackground (queueTable.getTableHeader().getBackground());
            cornerPanel.setForeground (queueTable.getTableHeader().getForeground());
        }
        catch (Exception e)
        {
            DebugLog.log (e, DebugLog.LogLevel.ERROR);
        }
    }
    
    public void resetDrag() {
        tableController.clearSelection();
    }
    
    /**
     * Disposes all components and listeners.
     */
    public void dispose()
    {
        // Runs only once; the state switch also stops the selection listener from forwarding
        // events during and after teardown.
        if (state == STATE_ENABLED)
        {
            state = STATE_DISABLED;
            queueTable.removeMouseListener(popupListener);
            viewport.removeMouseListener(popupListener);
            
            if (null != scrollHandler && null != scrollPane) {
                JScrollBar vBar = scrollPane.getVerticalScrollBar();
                if (null != vBar) {
                    scrollHandler.detach(scrollPane, true);
                    // queueTable was attached without wheel listening; the flag here only removes a
                    // wheel listener it never got.
                    scrollHandler.detach(queueTable, true);
                    scrollHandler.detach(vBar, false);
                }
            }
            
            queueTable.getSelectionModel().removeListSelectionListener(selectionListener);
            cellRenderer = null;
            queueTable.setDefaultRenderer(Object.class, null);
            
            transferModel.removeRenderers(queueTable);
            
            JTableHeader tableHeader = queueTable.getTableHeader();
            tableHeader.removeMouseListener(headerHandler);
            headerHandler = null;
            
            headerRenderer.dispose();
            headerRenderer = null;
            tableHeader.setDefaultRenderer(null);

            transferModel.dispose();

            queueTable.removeAll();
            
            CollectionUtil.dispose(tableController);
            CollectionUtil.dispose(transferModel);
            CollectionUtil.dispose(queueTable);
        }
     }
    
    /**
     * Moves the given rows towards the end of the table.
     * 
     * @param pRowSelData the rows to move and by how many positions.
     */
    public synchronized void moveUp(RowSelectionData pRowSelData)
    {
        Long[] ids = pRowSelData.getIds();
        int nPosition = pRowSelData.getPosition();

        int nFirstRow = -1;
        int nLastRow = -1;

        // Rows are moved from the last id to the first so that moving a lower row does not shift
        // the index of rows not yet handled; the last row cannot move further down.
        for (int i = ids.length - 1; i >= 0; i--)
        {
            Long id = ids[i];
            int nRow = transferModel.findRowIndex (id);
            
            if (nRow < nFirstRow || nFirstRow == -1) {
                nFirstRow = nRow;
            }
            if (nRow > nLastRow) {
                nLastRow = nRow;
            }

            // Rows not found (-1) and the last row are skipped, but they still feed the first/last
            // bounds used for scrolling.
            if (nRow >= 0 && nRow < transferModel.getRowCount() - 1)
            {
                transferModel.moveRowForward (nRow, nPosition);

                //If not moved within the table itself the selection must be adjusted manually.
                if (false == pRowSelData.isFromTable()) {
                    queueTable.removeRowSelectionInterval(nRow, nRow);
                    queueTable.addRowSelectionInterval(nRow + nPosition, nRow + nPosition);
                }
            }
        } // for
        
        // After an external move auto scrolling is cancelled so it does not pull the view away
        // from the moved block, which is then centred.
        if (false == pRowSelData.isFromTable() && 0 < ids.length) {
            scrollHandler.cancel();
            scrollToRows(nFirstRow + nPosition, nLastRow + nPosition);
        }
    } // moveUp
    
    
    public synchronized void moveDown(RowSelectionData pRowSelData)
    {
        Long[] ids = pRowSelData.getIds();
        int nPosition = pRowSelData.getPosition();

        int nFirstRow = -1;
        int nLastRow = -1;

        // Rows are moved in the given order; row 0 cannot move further up and is skipped.
        for (int i = 0; i < ids.length; i++)
        {
            Long id = ids[i];
            int nRow = transferModel.findRowIndex (id);
            
            if (nRow < nFirstRow || nFirstRow == -1) {
                nFirstRow = nRow;
            }
            if (nRow > nLastRow) {
                nLastRow = nRow;
            }
            
            if (nRow > 0)
            {
                transferModel.moveRowBackward(nRow, nPosition);

                //If not moved within the table itself the selection must be adjusted manually.
                if (false == pRowSelData.isFromTable()) {
                    queueTable.removeRowSelectionInterval(nRow, nRow);
                    queueTable.addRowSelectionInterval(nRow - nPosition, nRow - nPosition);
                }
            }
        }
        
        if (false == pRowSelData.isFromTable() && 0 < ids.length) {
            scrollHandler.cancel();
            scrollToRows(nFirstRow - nPosition, nLastRow - nPosition);
        }
    } // moveDown


    public void selectAll() {
        queueTable.selectAll();
    }

    
    /* 
     * Select the items with the given ids in the table.
     * 
     * @param ids the ids of the items.
     */
    public void selectIds(Long[] ids) {
        // Each id is assumed present in the model; its row index is added to the current
        // selection, which is not cleared first.
        for (int i = 0; i < ids.length; i++) {
            Long id = ids[i];
            int ind = transferModel.findRowIndex(id);
            queueTable.addRowSelectionInterval(ind, ind);
         }
    }
    
    /**
     * Collect identifiers of all items currently hosted in the view that are selected right now.
     * @param pSorted If true, the ids are ordered by their row.
     * @param pAscending If sorted, whether the order is ascending; otherwise it is descending.
     * @return the identifiers, or null if there is no selection array.
     */
    public Long[] collectSelectedIds (boolean pSorted, boolean pAscending)
    {
        int[] order = getSelectedRows ();
        // The rows are sorted in place and reversed for descending order, e.g. selection {5,1,3}
        // gives 1,3,5 or 5,3,1.
        if (null == order) return null;

        if (pSorted)
        {
            Arrays.sort(order);
            if (!pAscending) {
                int rev;
                for (int i = 0; i < order.length/2; i++) {
                    rev = order[i];
                    order[i] = order[order.length - i - 1];
                    order[order.length - i - 1] = rev;
                }
            }
        }            

        //
        // Count the selected rows that have an item.
        int size = 0;
        // Null rows are skipped in both passes so the array size matches the number of ids
        // written.
        for (int i = 0; i < order.length; i++) {
            if (null != transferModel.getRow (order[i]))
                size++;
        }
        
        Long[] itSelection = new Long[size];

        // The current index
        int elemind = 0;
        FileTableRow rowTab = null;
        
        for (int i = 0; i < order.length; i++)
        {
            rowTab = transferModel.getRow2 (order[i]);
            
            //
            // Yawn, can that ever be null?
            if (null == rowTab)
            {
                if (DebugFlags.verbose)
                    DebugLog.log ("Item from model is null!", DebugLog.LogLevel.DEBUG, true);
                
                continue;
            }

            if (null != rowTab) {
                itSelection[elemind] = new Long(rowTab.getId());
                elemind++;
            }
        }

        return itSelection;
    }

    
    /**
     * Shows the popup menu.
     * 
     * @param argX
     * @param argY
     */
    private void showPopup (int argX, int argY)
    {
        // The popup item is handed to the controller with code 35 to be shown.
        Object popupItem = QueueMenu.createItem (queueTable, argX, argY);
        
        transferQueue.convert(35, popupItem);
    }

    public void handleDrop (PathAcceptor argLocalSource, PathAcceptor argRemoteSource)
    {
        tableController.setAccessPolicies(argLocalSource, argRemoteSource);
    }

    /**
     * Pauses the automatic scrolling while the user scrolls and resumes it afterwards.
     */
    private class TableScrollHandler extends MouseAdapter implements MouseWheelListener, MouseMotionListener, KeyListener, AdjustmentListener
    {
        private final TransferCodes listener;
        private boolean pressed = false;
        private boolean scrollPending = false;
        private boolean active = false;
        private boolean wheelScrolled = false;
        private Timer resumeTimer;
        
        public TableScrollHandler (TransferCodes pListener)
        {
            listener = pListener;
            // One-shot timer: two seconds after the last wheel scroll it clears the wheel flag and
            // resumes automatic scrolling.
            resumeTimer = new Timer(2000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    wheelScrolled = false;
                    setActive(true);
                    scrollIfNeeded();
                }
            });
            resumeTimer.setRepeats(false);
        }
        
        /**
         * Stops a pending resume as well, so a cancel always wins over an earlier wheel-scroll
         * delay.
         */
        public synchronized void cancel() {
            resumeTimer.stop();
            setActive(false);
            wheelScrolled = false;
        }
        
        public void setActive(boolean pActive) {
            active = pActive;
        }

        public boolean isActive() {
            return active;
        }
        
        /**
         * Scroll bars also get the adjustment listener, and their child buttons get the mouse
         * listener so arrow clicks are seen as user scrolling.
         */
        final void attach (JComponent pCmp, boolean pListenWheel)
        {
            pCmp.addMouseListener (this);
            pCmp.addMouseMotionListener (this);
            if (pListenWheel)
                pCmp.addMouseWheelListener (this);
            pCmp.addKeyListener (this);
            
            if (pCmp instanceof JScrollBar) {
                ((JScrollBar)pCmp).addAdjustmentListener (this);
                Component[] scrollBarComps = pCmp.getComponents();
                for (int i = 0; i < scrollBarComps.length; i++) {
                    if (scrollBarComps[i] instanceof JButton)
                        ((JButton)scrollBarComps[i]).addMouseListener(this);
                }
            }
        }

        /**
         * Must be called with the same components as attach so every listener added there is
         * removed.
         */
        final void detach (JComponent pCmp, boolean pListenWheel)
        {
            pCmp.removeMouseListener (this);
            pCmp.removeMouseMotionListener (this);
            if (pListenWheel)
                pCmp.removeMouseWheelListener (this);
            pCmp.removeKeyListener (this);
            
            if (pCmp instanceof JScrollBar) {
                ((JScrollBar)pCmp).removeAdjustmentListener (this);
                Component[] scrollBarComps = pCmp.getComponents();
                for (int i = 0; i < scrollBarComps.length; i++) {
                    if (scrollBarComps[i] instanceof JButton)
                        ((JButton)scrollBarComps[i]).removeMouseListener(this);
                }
            }
        }

        /**
         * While paused, automatic scrolling is resumed only if no wheel delay, pending scroll-bar
         * drag or pressed button is outstanding; while active it simply re-scrolls to the anchor.
         */
        public synchronized void maybeScroll() {
            if (false == isActive()) {
                if (false == wheelScrolled && false == scrollPending && false == pressed)
                    scrollToRow(false);
            } else {
                scrollIfNeeded();
            }
        }
        
        /**
         * With pLater the resume waits for the two-second timer; otherwise auto scrolling restarts
         * at once. Either way it resumes only if the first locked row is still fully inside the
         * visible area, else scrolling stays cancelled.
         */
        private void scrollToRow(boolean pLater) {
            JScrollBar vBar = scrollPane.getVerticalScrollBar();
            
            if (null != vBar &&
                    true == vBar.isDisplayable()) {
                int[] lockedRow = new int[1];
                if (findScrollRows(lockedRow, true)) {
                    // A negative row here would mean findScrollRows found no lock, which already
                    // returned false, so this only guards against an empty table state.
                    if (lockedRow[0] >= 0) {
                        Rectangle rec = queueTable.getCellRect(lockedRow[0], 0, true);
                        if (false == rec.isEmpty()) {
                            
                            //
                            // Resume the automatic scrolling only if the row is still visible.
                            int scrollvalue = vBar.getValue();
                            int scrollextent = vBar.getVisibleRect().height;
                            if (rec.y >= scrollvalue && rec.y + rec.height <= scrollvalue + scrollextent) {
                                
                                //
                                // Either resume after a delay or right away.
                                if (pLater)
                                    resumeTimer.start();
                                else {
                                    setActive(true);
                                    scrollIfNeeded();
                                }
                            } else {
                                cancel();
                            }
                        } else {
                            DebugLog.log ("Cannot get row scroll position: " + lockedRow[0], DebugLog.LogLevel.WARNING, false);
                        }
                    }
                } else {
                    cancel();
                }
            }
        }

        // This is fired if the user presses a mouse button on a tracked component.
        public void mousePressed(final MouseEvent pEvt) {
            pressed = true;
            setActive(false);
        }

    
        public void mouseReleased(final MouseEvent pEvt) {
            pressed = false;
            // A drag on the thumb sets scrollPending when the value settles; the arrow buttons of
            // the scroll bar never do, so a release on a JButton also triggers the check.
            if (scrollPending || pEvt.getComponent() instanceof JButton) {
                scrollToRow(false);
                scrollPending = false;
            }
        }
        
        public void mouseMoved(MouseEvent e) {}
    
        public void mouseDragged(final MouseEvent pEvt) {
        }
        
        /**
         * Only final values count, and only while a button is held, so programmatic setValue calls
         * from scrollToRows do not mark a pending user scroll.
         */
        public void adjustmentValueChanged(AdjustmentEvent e) {
            if (false == e.getValueIsAdjusting())
                if (pressed)
                    scrollPending = true;
        }
        
        /**
         * Wheel scrolling pauses at once and schedules a delayed check, unless the transfer queue
         * itself is paused.
         */
        public void mouseWheelMoved(final MouseWheelEvent pEvt) {
            synchronized(this) {
                if (false == transferQueue.isPaused()) {
                    //Schedule an auto correction
                    cancel();
                    wheelScrolled = true;
                    scrollToRow(true);
                }
            }
        }
        
        public void keyPressed(KeyEvent e) {
            // Delete with no modifier keys sends code 32 to the listener; any modifier combination
            // is left to other handlers.
            if (e.getKeyCode() == KeyEvent.VK_DELETE &&
                    false == e.isAltDown() && 
                    false == e.isShiftDown() && 
                    false == e.isControlDown() && 
                    false == e.isMetaDown() && 
                    false == e.isAltGraphDown()) {
                
                listener.convert(32, null);
            }
            
            // Space turns automatic scrolling back on immediately.
            if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                setActive(true);
                scrollIfNeeded();
            }
        }
        
        public void keyReleased(KeyEvent e) {}
        
        public void keyTyped(KeyEvent e) {}
    }
    
    public void resumeAutoScroll() {
        scrollHandler.maybeScroll();
    }
    
    public void pauseAutoScroll () {
        scrollHandler.cancel();
    }
    
    /**
     * Scroll so that the given rows end up in the middle of the screen.
     * @param pTopRow the upper row.
     * @param pBottomRow the lower row.
     */
    public final void scrollToRows(int pTopRow, int pBottomRow) {
        JScrollBar vBar = scrollPane.getVerticalScrollBar();
        /*
         * Do not set values to the bar when it is not displayable. 
         */
        if (null != vBar &&
                true == vBar.isDisplayable()) {
            
            Rectangle firstTop = queueTable.getCellRect(pTopRow, 0, true);
            Rectangle firstBottom = queueTable.getCellRect(pBottomRow, 0, true);
            
            if (false == firstTop.isEmpty() &&
                    false == firstBottom.isEmpty()) {
                
                //
                // Get the height of the area to fill with the block of rows.
                int vsp = vBar.getVisibleRect().height;
                
                //
                // Level the highest row if the whole range cannot be displayed at once.
                int rangeSize = firstBottom.y + firstBottom.height - firstTop.y;
                int toppos;
                // When the block is taller than the viewport its top row is aligned with the top
                // instead of centring, so the first row stays visible.
                if (rangeSize > vsp) {
                    toppos = firstTop.y;
                } else {
                    //
                    // Start filling the center between the top of the upper and the bottom of the lower row.
                    toppos = firstTop.y + rangeSize/2
                        //
                        // Now move back to catch half the screen height.
                        - (vsp)/2;
                }
                
                //
                // Move the scroller to the found position.
                vBar.setValue(Math.max(0, toppos));
                
            } else {
                DebugLog.log ("Cannot get row scroll position: " + pTopRow + " - " + pBottomRow, DebugLog.LogLevel.WARNING, false);
            }
        }
    }
    
    /**
     * Scrolls the view to the current anchor.
     */
    private void scrollToAnchor() {
        int[] marker = new int[2];
        if (findScrollRows(marker, false))
            scrollToRows(marker[0], marker[1]);
    }
    
    /**
     * Scrolls to the anchor rows if the automatic scrolling is active.
     * The scrolling is always done on the event dispatch thread.
     */
    public final void scrollIfNeeded() {
        // Off the event dispatch thread the scroll is posted, and activity is checked again when
        // it runs because the user may have paused scrolling in between.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (scrollHandler.isActive())
                        scrollToAnchor();
                }
            });
        } else {
            if (scrollHandler.isActive())
                scrollToAnchor();
        }
    }
    
    /**
     * Find the first and the last locked row, or the single first one, that can be used as scroll anchor.
     * If none exists, the row count is set to the first array position.
     * @param poParams array to be filled with the result.
     * @param pSingle Whether only one row, and therefore an array with length one, is to be returned.
     * @return true if at least one locked row was found.
     */    
    public final boolean findScrollRows(int[] poParams, boolean pSingle) {
        if (pSingle && (null == poParams || poParams.length < 1)) {
            throw new ArrayIndexOutOfBoundsException("The first parameter must contain at least one cells");
        }
        if (!pSingle && (null == poParams || poParams.length < 2)) {
            throw new ArrayIndexOutOfBoundsException("The first parameter must contain at least two cells");
        }
        
        poParams[0] = -1;
        if (!pSingle)
            poParams[1] = -1;
        
        //
        // Counts the locked rows found so far
        int lockers = 0;
        Long[] ids = getAllIds();
        // topLock starts at ids.length so that with no locked row the returned first row equals
        // the row count, e.g. 7 rows and no lock give poParams[0] == 7 and a false return.
        int topLock = ids.length;
        int bottomLock = -1;
        
        // Check that the latest anchor is inside the array.
        if(anchorRow < 0 || anchorRow >= ids.length) {
            anchorRow = 0;
        }
        
        //
        // Process the list from the anchor on.
        for (int i = anchorRow; i < ids.length && lockers < 3; i++) {
            
            if (transferQueue.isLocked(ids[i])) {
                //
                // Count the found locks.
                lockers++;
                
                if (i < topLock) {
                    topLock = i;
                }
                if (i > bottomLock) {
                    bottomLock = i;
                }
                
                if (pSingle)
                    break;
            }
        }
        
        //
        // Then look further above the anchor.
        for (int i = anchorRow - 1; i >= 0 && lockers < 3; i--) {
            
            if (transferQueue.isLocked(ids[i])) {
                lockers++;
                
                if (i < topLock) {
                    topLock = i;
                }
                if (i > bottomLock) {
                    bottomLock = i;
                }
                
                if (pSingle)
                    break;
            }
        }
        
        /*
         * Remember the top row as the next anchor.
         */
        anchorRow = topLock;
        
        poParams[0] = topLock;
        if (!pSingle)
            poParams[1] = bottomLock;
        
        return 0 != lockers;
    }

    public CellSelectionTable getTable() {
        return queueTable;
    }
    
    public int indexOf(Long pId) {
        return transferModel.findRowIndex(pId);
    }
}
