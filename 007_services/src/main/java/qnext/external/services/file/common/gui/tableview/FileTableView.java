package qnext.external.services.file.common.gui.tableview;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.TextCellEditor;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTableUI;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.client.TransferSpec;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.browser.BrowserBase;
import qnext.external.services.file.common.gui.browser.LocalBrowser;
import qnext.external.services.file.common.gui.browser.PathAcceptor;
import qnext.external.services.file.common.gui.browser.SearchBrowser;
import qnext.external.services.file.common.gui.renderer.BaseCellRenderer;
import qnext.external.services.file.common.gui.renderer.DateCellRenderer;
import qnext.external.services.file.common.gui.renderer.LabelCellRenderer;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operation.ResourceCounter;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.lib.file.CancellableTask;

/**
 * This class is a thin glue layer that ties together a file listing,
 * its table model, and a cellselection Table.
 *
 * It also handles a number of other function.
 */
abstract public class FileTableView implements Resettable {

    private static final boolean DEBUG_ENABLED = false;
    //
    // Misc constants
    //

    public static final DataFlavor    COMPONENT_FLAVOR        = new DataFlavor(JComponent.class, "JComponent class");

    //
    // Data
    //

    /** Table model */
    private final FileTableModel model;

    /** View mode (full, columns, etc.) - call setViewMode to change */
    private int viewMode = 3;

    /** Associated listing */
    BrowserBase listing = null;

    /** Table settings */
    private int defaultRowHeight = 0;

    protected TransferCodes listener;

    protected CellSelectionTable table;

    /** Skin settings */
    private SkinLayout skin;

    private int rowHeightOffset;

    //
    // UI customization
    //

    private PairChecker renameHandler;

    private LabelCellRenderer labelRenderer;

    private RenameCellEditor labelEditor;

    private BaseCellRenderer stringRenderer;

    private DateCellRenderer dateRenderer;

    private JScrollBar verticalScrollBar;

    protected PathAcceptor sourceLocation;

    protected PathAcceptor targetLocation;

    private KeyAdapter keyListener;

    private HeaderMouseListener headerListener;

    private TableColumnModelListener columnModelListener;

    private KPath dragPath = null;

    /**
     * Default constructor
     *
     * @param toolbarGUI
     *            Skin data
     * @param table
     *            JTable for this UI
     */
    public FileTableView(BrowserBase listing, SkinToolbarBase toolbarGUI, final CellSelectionTable table) {

        // Retrieve skin config
        skin = toolbarGUI;
        this.table = table;
        table.setup(new FileDropListener(), null);

        defaultRowHeight = this.table.getRowHeight();
        this.listing = listing;

        // Create and config model
        model = new FileTableModel(toolbarGUI);
        this.table.setModel(model);
        setListing(listing);

        // Header setup
        setupTableHeader(toolbarGUI);

        installRenderers();

        // Turn off default editting
        this.table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

        // Default sort order and detail column layout
        model.setSortColumn(0, true);
        applyDetailLayout();

        // The vertical scroll bar is found only when the table sits in a JViewport whose parent is
        // an InstanceScrollPane; otherwise it stays null and scrollToSelectedRow logs an error.
        Container container    = table.getParent();
        boolean   parentTypeIsJViewport = null != container && container instanceof JViewport;
        if (parentTypeIsJViewport) {
            container                                        = ((JViewport) container).getParent();
            boolean grandParentTypeIsJInstanceScrollPane = null != container && container instanceof InstanceScrollPane;

            if (grandParentTypeIsJInstanceScrollPane) {
                InstanceScrollPane iscp = (InstanceScrollPane) container;

                if (null != iscp) {
                    verticalScrollBar = iscp.getVerticalScrollBar();
                }
            }
        }

        // Detail mode is the starting mode (viewMode 3), so column 0 is the selection column to
        // match it.
        this.table.setMode(0);
    }

    private void installRenderers() {
        SkinUtility skinUtility = skin.getSkinApi().getUtility();
        dateRenderer = new DateCellRenderer(skinUtility);
        labelRenderer = new LabelCellRenderer(skinUtility);
        stringRenderer = new BaseCellRenderer(skin.getSkinApi().getUtility(), 4);
        labelEditor = new RenameCellEditor(skin);

        // A click count of 100 can hardly be reached, so renaming does not start from mouse clicks
        // on a cell.
        labelEditor.setClickCountToStart(100);

        table.setDefaultRenderer(Date.class, dateRenderer);
        table.setDefaultRenderer(JLabel.class, labelRenderer);
        table.setDefaultRenderer(String.class, stringRenderer);
        table.setDefaultEditor(JLabel.class, labelEditor);
    }

    public void setRenameHandler(PairChecker handler) {
        this.renameHandler = handler;
    }

    private void setupTableHeader(SkinToolbarBase toolbarGUI) {
        JTableHeader tableHeader = table.getTableHeader();

        tableHeader.setFont(SkinToolbarBase.getHeaderAttributes().getFont());

        final HeaderRenderer headerRenderer = new HeaderRenderer(toolbarGUI);

        headerListener = new HeaderMouseListener(tableHeader, headerRenderer);

        tableHeader.addMouseListener(headerListener);
        tableHeader.setReorderingAllowed(false);
        // Width 0 leaves the header width to the layout; only the 15 pixel height is fixed.
        tableHeader.setPreferredSize(new Dimension(0, 15));

        final TableColumnModel columnModel = tableHeader.getColumnModel();

        // Newly added columns get the sortable header renderer
        columnModelListener = new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent tableColumnModelEvent) {
                // Each column that is added, including those rebuilt after a view mode change,
                // gets the sortable header renderer.
                columnModel.getColumn(tableColumnModelEvent.getToIndex()).setHeaderRenderer(headerRenderer);
            }

            @Override
            public void columnRemoved(TableColumnModelEvent tableColumnModelEvent) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent tableColumnModelEvent) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent changeEvent) {
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent listSelectionEvent) {
            }
        };

        columnModel.addColumnModelListener(columnModelListener);

        // These column states go with the default sort on column 0; the header click handler reads
        // state 2 as the sort order.
        headerRenderer.setColumnState(0, 2);
        headerRenderer.setColumnState(1, 4);
        headerRenderer.setColumnState(2, 2);
    }

    /**
     * Enables or disables the table, its header and its renderers
     *
     * @param allEnable
     *            enabled flag
     */
    public void setAllEnabled(boolean allEnable) {

        table.setEnabled(allEnable);
        table.getTableHeader().setEnabled(allEnable);
        stringRenderer.setEnabled(allEnable);
        dateRenderer.setEnabled(allEnable);
        labelRenderer.setEnabled(allEnable);
    }

    /**
     * Links the model to the listing
     *
     * @param list
     *            FileBrowser instance to link with.
     */
    public void setListing(BrowserBase list) {
        // Set listing
        this.model.setListener(list);
    }

    private void installKeyListener() {

        keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                skin.getAccelerators().dispatchKey(e);
            }
        };

        table.addKeyListener(keyListener);

    }

    /**
     * Refreshes current view
     */
    public void refresh() {
        if (model == null) {
            DebugLog.log("Table model is null", LogLevel.WARNING, true);
            return;
        }

        notifyModelChanged();
    }

    /**
     * Updates a file entry in the table from a given FileTransfer instance.
     * Used to update the view with newly transferred files.
     *
     * @param ft
     *            TransferSpec instance to use for view update
     */
    public synchronized void updateOrAddFile(TransferSpec ft) {

        // Only search result listings are updated; in any other listing this method does nothing.
        if (listing instanceof SearchBrowser) {

            Vector dataSet_l = listing.getItems();

            // Find if the search results contain the file name we're looking for
            LocalPath localPath = ft.getLocalPath();
            ShareVirtualPath rp = ft.getRemotePath();
            String fileName_l = rp.getItemName();

            File transferredFile = localPath.getFile();

            for (int i = 0; i < dataSet_l.size(); i++) {

                PersistentFile e = (PersistentFile) dataSet_l.elementAt(i);

                // The name match ignores case, and an entry matches only when it is a file and its
                // directory flag agrees with the local file.
                if ((null != e) && //
                        e.isFile() && //
                        e.getName().equalsIgnoreCase(fileName_l) && //
                        e.isDirectory() == transferredFile.isDirectory()) {

                    // The entry shows the full length of the local file.
                    e.setLength(transferredFile.length());
                    e.setLastModified(System.currentTimeMillis());

                    // Paint view
                    notifyModelChanged();
                    // The first matching entry is updated and the method returns, so no new entry
                    // is added for it.
                    return;
                }
            }

            // File not found in listing... so add it

            // File DL came from (ex: /Search Result/)
            ShareVirtualPath browserPath = (ShareVirtualPath) listing.getCurrentPath();

            // File's root path, minus root name (ex: /file.txt)
            KPath netRemainder_l = ft.getRemotePath().getReminder(browserPath);
            // The root name of the remainder is the first path element below the browser path, so
            // the entry is added under that top-level item.
            String netRootName_l = netRemainder_l.getRootName();

            // Add the entry to the view
            ShareVirtualPath netRoot_l = new ShareVirtualPath(browserPath, netRootName_l);
            FileResource res_l = null;

            // A resource is made only when the local path is a file; res_l stays null otherwise.
            if (ft.getLocalPath().isFile()) {

                res_l = (FileResource) ResourceFactory.createResourceFromPath(new ShareVirtualPath(rp,
                        localPath.getItemName()));
            }

            if (null == res_l) {
                return;
            }

            // Set a default file size
            if (res_l.getSize() < 0) {
                res_l.setSize(0L);
            }

            listing.addEntryFromResource(res_l, netRoot_l);
        }
    }

    /**
     * Returns the selected file
     *
     * @return PersistentFile instance corresponding to the selected row or null
     */
    public Object getSingleSelectedFile() {

        Vector list = getSelectedFiles();

        // Null is returned both when nothing is selected and when more than one item is selected.
        if (list.size() == 1) {
            // The vector is freshly built, so removing its only element does not change any
            // selection.
            return list.remove(0);
        }

        return null;
    }

    /**
     * Returns a list of selected items.
     *
     * @return Vector of selected items.
     */
    public Vector getSelectedFiles() {
        Vector selectedFiles = new Vector();

        final int rows = table.getRowCount();
        final int cols = table.getColumnCount();
        final int fileCount = getItemCount();


        // Grid modes walk every cell; list and detail modes (2 and 3) hold one file per row and
        // only read column 0.
        if (viewMode == 0 || viewMode == 1) {
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // In grid modes (0 and 1) files fill the table row by row, so cell (row, col)
                    // maps to index row * cols + col; with 4 columns, cell (2, 1) is file 9.
                    int cellIndex = (row * cols + col);
                    // The last grid row may be only partly filled; cells whose index reaches the
                    // file count hold no file and are skipped even if selected.
                    if ((cellIndex < fileCount) && table.isCellSelected(row, col)) {
                        PersistentFile selectedFile = (PersistentFile) model.getRawValue(row, col);
                        if (null != selectedFile) {
                            selectedFiles.add(selectedFile);
                        } else if (DebugFlags.debugTable) {
                            DebugLog.log("Selected elemement is null on row: " + row + " and column " + col, LogLevel.ERROR, true);
                        }
                    }
                }
            }
        } else {
            for (int row = 0; row < rows; row++) {
                // A row counts as selected if either its first cell or the whole row is selected,
                // so both cell selection and row selection are honoured.
                if (row < getItemCount() && (table.isCellSelected(row, 0) || table.isRowSelected(row))) {
                    PersistentFile selectedItem = (PersistentFile) model.getRawValue(row, 0);
                    if (null != selectedItem) {
                        selectedFiles.add(selectedItem);
                    } else if (DebugFlags.debugTable) {
                        DebugLog.log("Selected elemement is null on row: " + row, LogLevel.ERROR, true);
                    }
                }
            }
        }

        return selectedFiles;
    }
    //This method clears the current selection and
    //selects the files provided by newSelectionList

    public void selectFiles(Vector newSelectionList) {
        // An empty list leaves the current selection untouched; it does not clear it.
        if (newSelectionList.isEmpty()) {
            table.setAdjusting(false);
            table.getSelectionModel().setValueIsAdjusting(false);
            return;
        }

        // Lookup keys are absolute paths for local files and virtual paths for remote ones, and
        // the same rule is applied to table entries below, so both sides must stay in step.
        HashSet lookup = new HashSet();
        for (int i = 0; i < newSelectionList.size(); i++) {

            PersistentFile newSelectedFile = (PersistentFile) newSelectionList.elementAt(i);
            if (newSelectedFile.isLocal()) {
                lookup.add(newSelectedFile.getAbsolutePath());
            } else {
                lookup.add(newSelectedFile.getVirtualPath());
            }
        }

        final int rows = table.getRowCount();
        final int cols = table.getColumnCount();

        boolean firstSelected = false;

        // Both selection kinds are put into adjusting state so that selecting many cells sends
        // fewer change events while the loop runs.
        table.setAdjusting(true);
        table.getSelectionModel().setValueIsAdjusting(true);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                PersistentFile file = null;
                if (viewMode == 0 || viewMode == 1) {
                    int cellIndex = (row * cols + col);
                    // Past the last file in a grid the rest of the row is empty, so the inner loop
                    // stops early for that row.
                    if (cellIndex >= getItemCount()) {
                        break;
                    }
                    file = model.getFile(cellIndex);
                } else {
                    // In list and detail modes the file depends only on the row, so each row is
                    // tested once per column; because the first match sets the interval and later
                    // ones add the same row, the result does not change.
                    file = model.getFile(row);
                }

                if (file instanceof PersistentFile) {

                    boolean selectThisElement = false;
                    if (file.isLocal()) {
                        selectThisElement = lookup.contains(file.getAbsolutePath());
                    } else {
                        selectThisElement = lookup.contains(file.getVirtualPath());
                    }

                    if (selectThisElement) {
                        if (viewMode == 0 || viewMode == 1) {
                            // The first match replaces any existing selection and later matches
                            // extend it, so the old selection is dropped only when at least one
                            // file is found.
                            if (false == firstSelected) {
                                table.selectSingleCell(row, col);
                                firstSelected = true;
                            } else {
                                table.addCellToSelection(row, col);
                            }
                        } else {
                            if (false == firstSelected) {
                                table.setRowSelectionInterval(row, row);
                                // Only the first matched row is scrolled into view.
                                scrollToSelectedRow();

                                firstSelected = true;
                            } else {
                                table.addRowSelectionInterval(row, row);
                            }
                        }
                    }
                }
            }
        }
        // Both adjusting flags are reset once the selection is restored.
        table.setAdjusting(false);
        table.getSelectionModel().setValueIsAdjusting(false);

        CollectionUtil.dispose(lookup);
    }

    /**
     * Scrolls the table so that selected row is in view
     */
    protected void scrollToSelectedRow() {

        if (null != verticalScrollBar) {
            if (true == verticalScrollBar.isDisplayable()) {
                // The scroll is deferred to the event queue so it runs after the pending selection
                // and layout changes are applied.
                SwingUtilities.invokeLater(new java.lang.Runnable() {

                    public void run() {
                        int rowHeight = table.getRowHeight();

                        int row = table.getSelectedRow();

                        // Row height is taken to be uniform; with a 20 pixel row height, row 5
                        // scrolls to y = 100.
                        int y = rowHeight * row;

                        verticalScrollBar.setValue(y);
                    }
                });
            }
        } else {

            DebugLog.log("TableViewCommon : vertical scroll is null!", LogLevel.ERROR, true);
        }
    }

    /**
     * Returns the size of the data set
     *
     * @return the number of rows in the model
     */
    public int getRowCount() {
        if (model == null) {
            return -1;
        } else {
            return model.getRowCount();
        }
    }

    /**
     * Returns the column count
     *
     * @return column count
     */
    public int getColumnCount() {
        if (model == null) {
            return -1;
        } else {
            return model.getColumnCount();
        }
    }

    /**
     * Returns the number of items in this view.
     *
     * @return number of items in this view.
     */
    public int getItemCount() {
        return model.getFileCount();
    }

    /** Create transfer handler */
    public abstract TransferHandler createTransferHandler();

    /**
     * Installs the drag and drop handler
     */
    public void installTransferHandler() {

        JComponent jc = (JComponent) table.getParent();
        jc.setTransferHandler(createTransferHandler());
        table.setTransferHandler(createTransferHandler());
        jc.setEnabled(true);
        table.setDragEnabled(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        installKeyListener();
    }

    public void onRefresh() {
    }

    /**
     * Changes the view mode to the passed mode. Modes 0 and 1 are icon grids,
     * 2 is a list and 3 is the detail view.
     * @param exp_mode view mode flag
     */
    public void setViewMode(int exp_mode) {

        // The selection is saved before the mode changes and restored afterwards, because the
        // mapping from cells to files differs between modes.
        final Vector previouslySelectedFiles = getSelectedFiles();
        clearSelection2();

        viewMode = exp_mode;
        model.setViewMode(viewMode);
        // The columns are rebuilt from the model after the model takes the new mode, because each
        // mode has a different column set.
        table.createDefaultColumnsFromModel();
        model.fireTableStructureChanged();

        int rowHeight = defaultRowHeight;

        // A mode other than 0 to 3 gets none of these settings, but the model still switches to it
        // and the selection is still restored.
        switch (viewMode) {
            case 0:
                applyDefaultLayout();
                // Mode 0 rows are taller than the default height by the row height offset plus 24.
                rowHeight = rowHeightOffset + 24;
                table.setRowHeight(rowHeight);
                labelRenderer.alignCenter();
                table.setCellSelectionEnabled(true);
                setHeaderVisible(false);
                // Grid modes select whole cells, so no single selection column is used.
                table.setMode(-1);
                break;
            case 1:
                applyDefaultLayout();
                table.setRowHeight(rowHeight);
                labelRenderer.alignLeft();
                table.setCellSelectionEnabled(true);
                setHeaderVisible(false);
                table.setMode(-1);
                break;
            case 2:
                applyDefaultLayout();
                table.setRowHeight(rowHeight);
                labelRenderer.alignLeft();
                table.setColumnSelectionAllowed(false);
                table.setRowSelectionAllowed(true);
                setHeaderVisible(false);
                table.setMode(0);
                break;
            case 3:
                applyDetailLayout();
                table.setRowHeight(rowHeight);
                labelRenderer.alignLeft();
                table.setColumnSelectionAllowed(false);
                table.setRowSelectionAllowed(true);
                setHeaderVisible(true);
                table.setMode(0);
                break;
        }

        selectFiles(previouslySelectedFiles);
    }

    /**
     * Returns the display mode of this view.
     *
     * @return display mode flag
     */
    final public int getViewMode() {
        return viewMode;
    }

    /**
     * Sets the table layout mode to its default configuration.
     */
    private void applyDefaultLayout() {
        table.setIgnoredColumns(null);
    }

    /**
     * Sets the table layout mode to the configuration/ordering of the view's
     * detailed mode.
     */
    private void applyDetailLayout() {
        // Detail layout shows model columns 1 and 2 next to the name column; the default layout
        // passes null instead.
        int[] columnIndices = new int[]{1, 2};
        table.setIgnoredColumns(columnIndices);
    }

    /**
     * Changes visibility of the table header.
     *
     * @param isVisible
     *            TRUE to make it visible; FALSE otherwise
     */
    final private void setHeaderVisible(boolean isVisible) {
        // The header's parent is hidden, not the header itself, so the area the header sits in is
        // hidden as well.
        table.getTableHeader().getParent().setVisible(isVisible);
    }

    public void setListener(TransferCodes l) {
        listener = l;
    }

    /**
     * Returns the number of selected items.
     *
     * @return the number of selected items; 0 if no item is selected
     */
    public int getSelectedCount() {
        Vector files = getSelectedFiles();
        return files.size();
    }

    /**
     * Returns the underlying browser
     *
     * @return Browser controlling this instance
     */
    final public BrowserBase getListing() {
        return listing;
    }

    /**
     * Reloads the listing from current location.
     */
    synchronized public void reload() {
        model.notifyViewChanged();
        notifyModelChanged();
    }

    /**
     * Both the row selection model and the cell selection are cleared, so this works in every view
     * mode; both are left in adjusting state.
     */
    public void clearSelection2() {
        table.getSelectionModel().setValueIsAdjusting(true);
        table.getSelectionModel().clearSelection();
        table.setAdjusting(true);
        table.clearSelection();
    }

    /**
     * Listeners are removed before the model and renderers are released so no event reaches
     * released objects.
     */
    public void dispose() {
        table.removeKeyListener(keyListener);
        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.removeMouseListener(headerListener);
        TableColumnModel columnModel = tableHeader.getColumnModel();
        columnModel.removeColumnModelListener(columnModelListener);

        CollectionUtil.dispose(model);
        CollectionUtil.dispose(dateRenderer);
        CollectionUtil.dispose(labelEditor);
        CollectionUtil.dispose(labelRenderer);
        CollectionUtil.dispose(stringRenderer);
    }

    public void setRowHeightOffset(int rh) {
        rowHeightOffset = rh;
    }

    /**
     * Provides access to rules used to intercept unacceptable drag targets.
     *
     * @param src
     *            Source listing
     * @param dst
     *            Target directory listing
     */
    public void setLocations(PathAcceptor src, PathAcceptor dst) {
        // Assign path rules
        this.sourceLocation = src;
        this.targetLocation = dst;

        if (DebugFlags.debugDragDrop) {
            DebugLog.trace(DebugFlags.tempDir, "setExplorerPermissions: " + this + "; Src=" + src + "; Dst=" + dst);
        }
    }

    /**
     * Selects an item by its name. If there are two or more items with the
     * given name, only the first match will be selected.
     *
     * @param name
     *            Name of item to select
     * @param extend
     *            True to extend the selection, otherwise false.
     *
     * @return TRUE match found; FALSE otherwise
     */
    public boolean selectItemByName(String name, boolean extend) {
        //
        // Header or multi-column views
        //

        final int rowCount = getRowCount();
        final int columnCount = getColumnCount();
        JLabel label;

        switch (viewMode) {
            case 1:
            case 0:
                // For values in each column
                for (int col = 0; col < columnCount; col++) {
                    for (int row = 0; row < rowCount; row++) {
                        label = (JLabel) model.getValueAt(row, col);
                        if ((null != label) && label.getText().equalsIgnoreCase(name)) {
                            if (extend) {
                                // changeSelection with both flags set extends the selection to
                                // this cell without clearing the rest.
                                table.changeSelection(row, col, true, true);
                            } else {
                                table.selectSingleCell(row, col);
                            }
                            return true;
                        }
                    }
                }
                break;
            case 2:
            case 3:
                // List and detail modes compare only the label in column 0.
                for (int row = 0; row < rowCount; row++) {
                    label = (JLabel) model.getValueAt(row, 0);
                    // The label here is not checked for null, unlike the grid branch.
                    if (label.getText().equalsIgnoreCase(name)) {
                        if (extend) {
                            table.changeSelection(row, 0, true, true);
                        } else {
                            table.setRowSelectionInterval(row, row);
                        }
                        return true;
                    }
                }
                break;
        }// End if header or multi-column

        if (DebugFlags.debugTable) {
            DebugLog.log("Cannot find item for selection: " + name, LogLevel.WARNING, true);

            model.debugDump("Contents: ");
        }

        return false;
    }

    /**
     * Adds a file to the table model.
     */
    public void addFile(PersistentFile file) {
        model.addFile(file);
    }

    /**
     * Requests table focus for use with keyboard shortcuts
     */
    public void requestTableFocus() {

        if (false == table.isFocusOwner()) {
            boolean requestSuccess = table.requestFocusInWindow();

            if (DebugFlags.debugTable && false == requestSuccess) {
                DebugLog.log("Table cannot get focus: " + this, LogLevel.WARNING, false);
            }
        }
    }

    /**
     * Stops the active editing operation without losing the pending edit.
     *
     * @return TRUE if editing was in progress and all went well; FALSE if no
     *         edit was being performed
     */
    final public boolean stopEditing() {

        boolean ok = false;

        TableCellEditor cellEditor = table.getCellEditor();

        if (null != cellEditor) {
            ok = cellEditor.stopCellEditing();
        }

        return ok;
    }

    /**
     * Selects the cell under the given point unless it is already selected.
     *
     * @param pt
     *            Mouse coordinate
     */
    public void selectAtPoint(Point pt) {

        // A disabled table ignores the point, so a context menu on it keeps the current selection.
        if (false == table.isEnabled()) {
            return;
        }

        int row = table.rowAtPoint(pt);
        int col = table.columnAtPoint(pt);
        boolean rowSelected = false;
        boolean colSelected = false;

        if ((row >= 0) && (col >= 0)) {
            rowSelected = table.isRowSelected(row);
            colSelected = table.isColumnSelected(col);

            {
                /**
                 * Highlight the cell that was clicked on before pulling up the
                 * contextual menu.
                 */
                // Is the row selected?
                int viewMode = getViewMode();
                // In detail mode a selected row is enough; in the other modes the row and the
                // column must both be selected before the selection is left as it is.
                if (3 == viewMode) {
                    if (false == rowSelected) {
                        table.changeSelection(row, col, false, false);
                    }
                } else {
                    if (false == rowSelected || false == colSelected) {
                        table.changeSelection(row, col, false, false);
                    }
                }// End if/else
            }
        }// End if
    }

    /**
     * Rebuilds and repaints the model.
     */
    private void notifyModelChanged() {
        model.reload();
    }

    /**
     * Refreshes selection. This method attempts to locate the selected items in
     * their new positions (in case our list has sorted them), and then restates
     * the selection.
     */
    public void refreshSelection() {
        // Save several pieces of information
        Vector sel = getSelectedFiles();

        // Clear selection & Refresh model
        clearSelection2();
        notifyModelChanged();

        // Restore selection
        selectFiles(sel);
    }

    /**
     * Removes the entry with the given path from the table.
     *
     * @param path
     *            Entry id to remove
     */
    public void removeItem(KPath path) {

        // If the path is not found, nothing changes and the selection is kept.
        PersistentFile fileToDelete = listing.findFile(path);

        if (null != fileToDelete) {
            // The entry is removed from the listing's items and not only from the table; the model
            // reload shows the change.
            listing.getItems().remove(fileToDelete);
        } else {
            return; // did not find any files... don't do anything.
        }

        //
        // Update model
        //
        notifyModelChanged();

        // Remove selection/focus
        clearSelection2();
    }

    /**
     * Rename resolution
     *
     * @param oldPath
     *            Old name
     * @param newPath
     *            New name
     *
     * @return True if rename was successful; False otherwise
     */
    public boolean renameItem(KPath oldPath, KPath newPath) {
        //
        // Local or remote, confirm availability
        //

        PersistentFile fileToRename = listing.findFile(oldPath);

        if (null != fileToRename) {
            Vector items = listing.getItems();

            // The old entry is removed and a new one is appended; the reload puts it in place and
            // it is then selected by name.
            items.remove(fileToRename);

            boolean isDirectory = false;
            boolean isFile = false;

            // A new path that is neither virtual nor local leaves newFile null.
            PersistentFile newFile = null;
            if (newPath instanceof ShareVirtualPath) {
                isFile = fileToRename.isFile();
                // For virtual paths, anything that is not a file is treated as a directory, and
                // size and date are copied from the old entry.
                isDirectory = !isFile;

                newFile = new PersistentFile((ShareVirtualPath) newPath, isFile, isDirectory, fileToRename.length(), fileToRename.lastModified());
            } else if (newPath instanceof LocalPath) {
                File sat = ((LocalPath) newPath).getFile();
                // For local paths the new entry is built from the file on disk, so its flags and
                // size come from there.
                newFile = new PersistentFile(sat);
            }

            items.addElement(newFile);

            notifyModelChanged();
            selectItemByName(newFile.getName(), false);

            return true;
        }

        //
        // Failure
        //

        return false;
    }

    /**
     * Returns the ResourceCounter instance that contains the number of folders
     * and files, along with total byte size, for all items in the model.
     *
     * @return Resource with content statistics
     */
    public ResourceCounter getResourceData2() {
        return buildResourceData(false);
    }

    /**
     * Returns the ResourceCounter instance that contains the number of folders
     * and files, along with total byte size. The data only reflects the
     * current selection.
     *
     * @return Resource with content statistics
     */
    public ResourceCounter getSelectedResourceData() {
        return buildResourceData(true);
    }

    private ResourceCounter buildResourceData(boolean selectionOnly) {

        ResourceCounter counter = new ResourceCounter();
        // Each item is passed through the cancellable task, which feeds the counter; the counter
        // is returned once all items are processed.
        final CancellableTask cancellable = new CancellableTask(counter, null);
        Vector selectedFiles;

        if (selectionOnly) {
            selectedFiles = getSelectedFiles();
            for (int i = 0; i < selectedFiles.size(); i++) {
                PersistentFile psf = (PersistentFile) selectedFiles.elementAt(i);
                // Only the selected items are counted here; the whole-model branch walks every
                // resource in the model.
                cancellable.processAndNotify(psf.getResourceData(), 0, null);
            }
        } else {
            model.forEachResource(cancellable);
        }

        return counter;
    }

    /**
     * Returns the scroll bar instance associated with this panel.
     *
     * @return Scroll bar; NULL if non was found
     */
    final public JScrollBar getVerticalScrollBar2() {

        JScrollBar sb = null;
        Container cont = table.getParent();
        // This repeats the constructor's lookup but returns null instead of keeping a field.
        boolean isVP = (null != cont) && (cont instanceof JViewport);

        if (isVP) {
            cont = ((JViewport) cont).getParent();
            boolean isISCP = (null != cont) && (cont instanceof InstanceScrollPane);

            if (isISCP) {
                sb = ((InstanceScrollPane) cont).getVerticalScrollBar();

                if (null != sb) {
                    return sb;
                }
            }
        }

        return null;
    }

    /**
     * Returns the file at the (row, col) coordinate.
     *
     * @param row
     *            Row number
     * @param col
     *            Column number
     *
     * @return File at (row, col)
     */
    final protected PersistentFile getFileAt(int row, int col) {
        PersistentFile entry = null;
        final int columnCount = table.getColumnCount();

        if (viewMode == 0 || viewMode == 1) {
            // Same grid index as in getSelectedFiles; an index beyond the last file gives null.
            int cellIndex = (row * columnCount + col);
            if (cellIndex < getItemCount()) {
                entry = model.getFile(cellIndex);
            }
        } else {
            entry = model.getFile(row);
        }

        return entry;
    }

    final protected PersistentFile getFileAtPoint(Point pos) {
        int row = table.rowAtPoint(pos);
        int col = table.columnAtPoint(pos);

        // rowAtPoint and columnAtPoint return -1 outside the table, so the bounds are checked
        // before mapping to a file.
        boolean validRange = (row >= 0) && (row < getRowCount()) && //
                (col >= 0) && (col < getColumnCount());

        if (validRange) {
            return getFileAt(row, col);

        }

        return null;
    }

    /**
     * Checks the selected data element. If it is a directory, returns it.
     *
     * @return Directory or null if the entry is a file
     */
    final protected PersistentFile getSelectedDirectory() {
        Object selected = getSingleSelectedFile();
        if ((null != selected) && (selected instanceof PersistentFile)) {
            PersistentFile persfile = (PersistentFile) selected;
            if (persfile.isDirectory()) {
                return persfile;
            }
        }
        return null;
    }

    /**
     * Returns the target path for this instance.
     *
     * @return Target path
     */
    final public KPath getTargetPath() {

        KPath path = listing.getCurrentPath();

        if (null == path) {
            // A missing current path is an error, not an empty value, so drag code always has a
            // target.
            throw new NullPointerException("Target path for " + this);
        }

        return path;
    }

    /**
     * Returns the current drag target.
     *
     * @return drag target (one of possible locations)
     */
    final protected KPath getDragPath() {
        return dragPath;
    }

    private boolean canAcceptDrop(JComponent target, DataFlavor[] flavors) {

        KPath dst = getDragPath();
        // The source rule is checked first; the transfer handler is created and asked only when
        // that rule accepts the target path.
        boolean sr = sourceLocation.accept(dst);
        boolean th = false;

        if (sr) {

            // A new transfer handler is created for each check.
            th = createTransferHandler().canImport(target, flavors);
        }

        if ((false == sr) || (false == th)) {

            if (true == DebugFlags.debugDragDrop) {

                DebugLog.trace(DebugFlags.tempDir, "Post reject: " + dst + "; canReceive=" + sr + "; canImport=" + th);
            }

            return false;
        }

        return true;
    }

    //
    // Private classes (block drop operations and such)
    //
    protected abstract class FileTransferHandler extends TransferHandler {

        /**
         * Provides us with the DnD operation (copy or move) desired by the
         * user/app.
         *
         * @return TransferHandler.COPY or TransferHandler.MOVE
         */
        abstract protected int getDropAction();

        /**
         * Returns the first matching DataFlavor.
         *
         * @param flavors
         *            List of flavors to parse for a matching flavor
         *
         * @return Matching flavor or null if no match was found
         */
        abstract protected DataFlavor findSupportedFlavor(DataFlavor[] flavors);

        @Override
        public final int getSourceActions(JComponent c) {
            // Drags from this table offer copy only.
            return TransferHandler.COPY;
        }

        @Override
        public final boolean importData(JComponent comp, Transferable t) {
            try {
                // The drop goes to the path set during the drag, which is a folder under the
                // pointer or else the current path.
                KPath dst = getDragPath();
                return DropImporter.importData(listener, dst, t, getDropAction());
            } catch (RuntimeException rex) {
                DebugLog.logException(rex, LogLevel.ERROR);
            }

            return false;
        }

        @Override
        public final boolean canImport(JComponent c, DataFlavor[] flavors) {

            final DataFlavor supportedFlavor = findSupportedFlavor(flavors);
            final boolean isSupported = (null != supportedFlavor);

            if (isSupported) {
                if (DebugFlags.debugDragDrop) {
                    DebugLog.trace(DebugFlags.tempDir, "canImport TRUE " + FileTableView.this + ": " + supportedFlavor.getHumanPresentableName());
                }
            } else {
                if (DebugFlags.debugDragDrop) {
                    DebugLog.output(DebugLog.formatList("Cannot find supported flavor: " + FileTableView.this, flavors, 0));
                }
            }

            return isSupported;
        }
    }

    private class FileDropListener extends CellSelectionTableUI.DragSelectionListener {

        public FileDropListener() {
            super(FileTableView.this.table);
        }

        /** Starting drag operation: save target path for later */
        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
            // The target path is reset to the current location on entry, before any folder under
            // the pointer is known.
            dragPath = getTargetPath();

            if (DebugFlags.debugDragDrop && DEBUG_ENABLED) {
                DebugLog.trace(DebugFlags.tempDir, "dragEnter: " + FileTableView.this);
            }

            super.dragEnter(dtde);
        }

        /** Under drag operation: give feedback to the OS as to validity of feedback */
        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            if (DebugFlags.debugDragDrop && DEBUG_ENABLED) {
                DebugLog.trace(DebugFlags.tempDir, "dragOver: " + FileTableView.this);
            }

            super.dragOver(dtde);

            JComponent tar = super.getTargetComponent();

            // Each drag-over step checks the drop again and answers with copy or reject, so
            // feedback follows the pointer.
            if (false == canAcceptDrop(tar, dtde.getCurrentDataFlavors())) {
                dtde.rejectDrag();
            } else {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
        }

        @Override
        protected void onDragOver(JComponent tar, Point pos) {
            // Pointing at the empty viewport area drops into the current location.
            if ((null != tar) && (tar instanceof JViewport)) {
                dragPath = getTargetPath();
            } else {
                PersistentFile dst = getFileAtPoint(pos);
                boolean isDirOrDrive = (null != dst) && dst.isDirectoryOrDrive();

                // Only directories and drives become drop targets and get the cell feedback; a
                // file under the pointer falls back to the current location.
                if (isDirOrDrive) {
                    super.onDragOver(tar, pos);

                    dragPath = dst.getFullName();
                } else {
                    dragPath = getTargetPath();
                }
            }

            if (DebugFlags.debugDragDrop) {
                DebugLog.trace(DebugFlags.tempDir, "updateLocation: " + FileTableView.this + "; path: " + dragPath);
            }
        }
    } // End class DropListener

    class RenameCellEditor extends TextCellEditor {

        JLabel iconLabel = new JLabel();
        JPanel editorPanel;
        GridBagConstraints layoutConstraints;

        public RenameCellEditor(SkinLayout skin_p) {
            super(skin_p);

            GridBagLayout layout = new GridBagLayout();
            editorPanel = new JPanel(layout);
            iconLabel = new JLabel();
            installListeners();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component editor = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // For label values the editor shows the icon beside a text field; other values use the
            // plain editor.
            if (value instanceof JLabel) {
                JLabel renderLabel = (JLabel) value;
                textField.setText(renderLabel.getText());
                Icon icon = renderLabel.getIcon();
                iconLabel.setIcon(icon);
                layoutEditor();
                return editorPanel;
            }

            return editor;
        }

        @Override
        protected String getCurrentValue() {
            // The edit text comes from the single selected file, not from the edited cell; with no
            // single selection it is empty.
            Object singleSelectedFile = getSingleSelectedFile();
            PersistentFile selFile;
            if (null != singleSelectedFile) {
                selFile = (PersistentFile)singleSelectedFile;
                return selFile.getName();
            } else {
                return "";
            }
        }

        @Override
        protected boolean valuesMatch(String oldName, String newName) {
            if (DebugFlags.debugRename) {
                DebugLog.trace(DebugFlags.tempDir, "Request rename: old=" + oldName + "; new=" + newName);
            }

            // The rename handler decides if the rename is accepted.
            return renameHandler.accepts(oldName, newName);
        }

        @Override
        protected void onValueRejected() {
        }

        private void layoutEditor() {
            // The mode is read from the table's model, so the editor layout follows the mode in
            // effect while editing.
            int viewMode = ((FileTableModel) table.getModel()).getViewMode();

            layoutConstraints = new GridBagConstraints();
            layoutConstraints.anchor = GridBagConstraints.CENTER;
            layoutConstraints.fill = GridBagConstraints.VERTICAL;
            layoutConstraints.gridheight = 1;
            layoutConstraints.gridwidth = 1;
            layoutConstraints.gridx = 0;
            layoutConstraints.gridy = 0;
            layoutConstraints.insets = new Insets(0, 0, 0, 0);
            layoutConstraints.ipadx = 0;
            layoutConstraints.ipady = 0;
            layoutConstraints.weightx = 0;
            layoutConstraints.weighty = 1.0f;
            editorPanel.add(iconLabel, layoutConstraints);

            // In mode 0 the text goes under the icon, centered, with a 2 pixel upward overlap; in
            // other modes it sits to the right.
            if (viewMode == 0) {
                textField.setHorizontalAlignment(SwingConstants.CENTER);
                layoutConstraints.insets = new Insets(-2, 0, 0, 0);
                layoutConstraints.gridx = 0;
                layoutConstraints.gridy = 1;
            } else {
                textField.setHorizontalAlignment(SwingConstants.LEFT);
                layoutConstraints.insets = new Insets(0, 0, 0, 0);
                layoutConstraints.gridx = 1;
            }

            layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
            layoutConstraints.weightx = 1.0d;

            editorPanel.add(textField, layoutConstraints);
            editorPanel.setBackground(Color.WHITE);
            editorPanel.setFocusable(false);
            iconLabel.setFocusable(false);
        }
    }

    protected class HeaderMouseListener extends TableHeaderMouseHandler {

        /**
         * Constructor
         *
         * @param table
         *            JTableHeader instance to listen on
         * @param renderer
         *            header renderer to attach to the header
         */
        public HeaderMouseListener(JTableHeader table, HeaderRenderer renderer) {
            super(table, renderer);
        }

        /** Mouse click - sorting */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {

                // Attempt to select the column
                if (selectColumn(e)) {
                    // Get the column number to sort on (retrieves a model index if user has moved columns)
                    final int columnIndex = modelColumnAt(e);

                    // Sort order follows the header state of the column
                    boolean order = this.getColumnState(columnIndex) == 2;

                    switch (columnIndex) {
                        case 0:
                        case 1:
                        case 2:
                            model.setSortColumn(columnIndex, order);
                            break;
                        default:
                            DebugLog.log("TableViewCommon an unknown column has been clicked!", LogLevel.WARNING, true);
                            break;

                    } // End switch columnIndex

                    // Only detail mode restores the selection after sorting.
                    if (viewMode == 3) {
                        refreshSelection();
                    }
                }// End if selectColumn
            }// End if BUTTON1
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (!allowInteraction(e)) {
                return;
            }

            if (listener != null) {
                if (listing instanceof LocalBrowser) {
                    // Header presses send action 80 for local listings and 81 for others, and only
                    // when a listener is set.
                    listener.convert(80, null);
                } else {
                    listener.convert(81, null);
                }
            }
        }
    }
}
