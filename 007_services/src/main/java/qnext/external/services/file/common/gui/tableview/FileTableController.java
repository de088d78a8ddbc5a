package qnext.external.services.file.common.gui.tableview;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.client.gui.FileTableView;
import qnext.external.services.file.client.gui.TransferQueueController;
import qnext.external.services.file.client.gui.live.LiveLayout;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.gui.browser.PathAcceptor;
import qnext.external.services.lib.external.util.FileListTransferable;
import qnext.external.services.lib.external.util.dispose.Resettable;

/**
 * The controller for the files table, it is in charge of drag and drop and keyboard events
 * 
 */
public class FileTableController implements Resettable {

    /**
     * drag and drop communication handler
     */
    RowTransferHandler transferHandler;

    /**
     * table of files
     */
    private InstanceTable table;

    /**
     * gui part
     */
    private SkinToolbarBase skin;

    /**
     * File Logic
     */
    TransferCodes fileLogic;

    /**
     * The local file manager
     */
    private PathAcceptor localAccess;

    /**
     * The remote file manager
     */
    private PathAcceptor remoteAccess;

    /**
     * Keyboard listener
     */
    private KeyAdapter keyListener;

    /**
     * Color focus listener
     */
    private SelectionColorFocusListener focusListener;

    /**
     * The view showing the files
     */
    private FileTableView fileView;

    /**
     * Constructor
     * 
     * @param skin
     *            gui part
     * @param fileLogic
     *            file logic
     * @param table
     *            file table with local or remote files
     * @param fileView
     *            view showing the table content
     */
    public FileTableController(SkinToolbarBase skin, TransferCodes fileLogic, InstanceTable table,
            FileTableView fileView) {
        super();

        this.skin = skin;
        this.fileLogic = fileLogic;
        this.table = table;
        this.fileView = fileView;

        transferHandler = new RowTransferHandler();

        // setup table
        setupTable();
    }

    /**
     * initializes the table correctly and adds the listeners
     */
    private void setupTable() {
        // table setup
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);

        // set the selection mode to allow multiple intervals
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // set the the font of the header
        table.getTableHeader().setFont(SkinToolbarBase.getFont());

        // Key and focus listeners are registered here; dispose removes the same instances, so
        // these fields must stay set.
        installListeners();

        table.getTableHeader().setReorderingAllowed(false);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));

    }

    /**
     * Init and adding of all listeners
     */
    private void installListeners() {

        keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                skin.getAccelerators().dispatchKey(e);
            }
        };
        table.addKeyListener(keyListener);

        // add special colors for selected rows
        if (skin instanceof LiveLayout) {
            focusListener = new SelectionColorFocusListener((LiveLayout) skin, table);
            table.addFocusListener(focusListener);
        }
    }

    /**
     * Gets the value of transferHandler
     * 
     * @return the transferHandler
     */
    public TransferHandler getTransferHandler() {
        return transferHandler;
    }

    /**
     * Clears all selection of the table
     */
    public void clearSelection() {
        table.clearSelection();
    }

    public void dispose() {
        transferHandler = null;
        table.removeKeyListener(keyListener);
        keyListener = null;
        if (null != focusListener) {
            table.removeFocusListener(focusListener);
            focusListener = null;
        }

    }

    public void setAccessPolicies(PathAcceptor localAccess, PathAcceptor remoteAccess) {
        this.localAccess = localAccess;
        this.remoteAccess = remoteAccess;
    }

    /**
     * Handles the drag and drop communication
     */
    private class RowTransferHandler extends TransferHandler {

        /**
         * dataFlavor for the elements
         */
        DataFlavor dataFlavor;

        public RowTransferHandler() {

            // A drag is matched by this flavor, which stands for a RowSelectionData, so only drags
            // from this handler are treated as row moves.
            dataFlavor = new DataFlavor(RowSelectionData.class, "QueueTableRowSelection");
        }

        @Override
        public int getSourceActions(JComponent c) {
            return MOVE | COPY;
        }

        @Override
        public boolean importData(JComponent comp, Transferable t) {
            boolean reload = false;
            if (acceptsFlavors(comp, t.getTransferDataFlavors(), true)) {

                // get transferred flavors one by one and process them
                DataFlavor[] flavors = t.getTransferDataFlavors();
                for (int iFlavor = 0; iFlavor < flavors.length; iFlavor++) {

                    if (flavors[iFlavor].equals(dataFlavor)) {
                        // try to get the data
                        RowSelectionData openingRow = null;
                        try {
                            openingRow = (RowSelectionData) t.getTransferData(dataFlavor);
                        } catch (UnsupportedFlavorException e) {
                            DebugLog.logException(e, DebugLog.LogLevel.WARNING);
                            continue;
                        } catch (IOException e) {
                            DebugLog.logException(e, DebugLog.LogLevel.WARNING);
                            continue;
                        }

                        // get index of row which is currently under the
                        // pointer
                        int givenRow = -1;
                        int maxIndex = openingRow.getMaxIndex();
                        if (comp instanceof CellSelectionTable) {
                            CellSelectionTable myTable = (CellSelectionTable) comp;
                            // The drop row is worked out from pixels as the drop Y divided by the
                            // row height, e.g. y = 95 with rows 20 high gives row 4. This assumes
                            // all rows are the same height.
                            givenRow = ((int) myTable.getDragLocation().getY()) / myTable.getRowHeight();
                        } else if (comp instanceof InstanceScrollPane) {
                            // A drop on the scroll pane outside the rows counts as a drop after
                            // the last row.
                            givenRow = fileView.getRowCount();
                        }

                        if (givenRow > -1) {
                            int minIndex = openingRow.getMinIndex();
                            // A drop inside the dragged range does nothing. Above the range, the
                            // position is the distance up from minIndex; below it, the distance
                            // down from maxIndex.
                            if ((givenRow < minIndex) || (givenRow > maxIndex)) {
                                reload = true;
                                if (minIndex > givenRow) {
                                    openingRow.setPosition(minIndex - givenRow);
                                    fileView.getListener().convert(30, openingRow);
                                } else if (minIndex < givenRow) {
                                    openingRow.setPosition(givenRow - maxIndex);
                                    fileView.getListener().convert(31, openingRow);
                                } else {
                                    reload = false;
                                }

                            }
                        }
                    } else {
                        // Flavors other than the row selection are given to DropImporter. Once one
                        // import succeeds, the short-circuit skips the rest.
                        reload = reload
                                || DropImporter.importData(fileLogic, null, t, 16);
                    }
                }

            }

            return reload;
        }

        /**
         * Checks whether one of the flavors can be accepted; when importing, row selections are
         * accepted without checking the selected ids.
         */
        private boolean acceptsFlavors(JComponent comp, DataFlavor[] flavors,
                boolean isDebugMessage) {

            for (int i = 0; i < flavors.length; i++) {

                // get transferred flavors one by one and process them
                DataFlavor flavor = flavors[i];
                boolean acceptPoll = false;
                if (flavor.equals(TableViewRemote.remoteFlavor)) {
                    // Both access policies must be set before any drag check, because they are
                    // called without a null check.
                    acceptPoll = remoteAccess.isAvailable() && localAccess.accept(null);
                } else if (flavor.equals(TableViewLocal.localFlavor)) {
                    acceptPoll = remoteAccess.accept(null) && localAccess.isAvailable();
                }
                boolean acceptServ = false;
                if (FileListTransferable.isFileFlavor(flavor)) {
                    acceptServ = remoteAccess.accept(null);
                }
                boolean acceptDrag = false;
                if (flavor.equals(dataFlavor)) {
                    // During a drag, a row move is allowed only if every selected id can be
                    // selected. When importing, this is accepted without the check.
                    if (!isDebugMessage) {
                        acceptDrag = true;
                        Long[] idsSelect = fileView.collectSelectedIds(true, true);
                        // This loop reuses the outer index i, so after the id check the outer loop
                        // over flavors continues from a different position.
                        for (i = 0; i < idsSelect.length; i++) {
                            if (false == ((TransferQueueController) fileView.getListener())
                                    .isSelectable(idsSelect[i])) {
                                acceptDrag = false;
                                break;
                            }
                        }
                    } else {
                        acceptDrag = true;
                    }
                }
                if (acceptServ || acceptPoll || acceptDrag) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean canImport(JComponent comp, DataFlavor[] flavors) {
            return acceptsFlavors(comp, flavors, false);
        }

        /**
         * Creating the transferable object for rows
         */
        @Override
        public Transferable createTransferable(JComponent comp) {

            // the transferable interface
            Transferable transferable = null;

            // for cell table we provide generation of a transferable
            // object
            if (comp instanceof CellSelectionTable) {
                CellSelectionTable myTable = (CellSelectionTable) comp;

                // get the elements of the table
                Long[] idsSelect = fileView.collectSelectedIds(true, true);

                // get the min and max selection
                int minSelect = myTable.getSelectionModel().getMinSelectionIndex();
                int maxSelect = myTable.getSelectionModel().getMaxSelectionIndex();

                RowSelectionData nodesObject = new RowSelectionData(idsSelect, minSelect,
                        maxSelect, true);
                transferable = new RowSelectionTransferable(nodesObject);
            }

            return transferable;
        }

        @Override
        public void exportDone(JComponent source, Transferable data, int action) {

            // cast the object
            RowSelectionData nodesObject = null;
            try {
                // Only row selection drags carry this flavor; other transferables are logged and
                // skipped, and the selection is not restored.
                nodesObject = (RowSelectionData) data.getTransferData(dataFlavor);
            } catch (UnsupportedFlavorException e) {
                DebugLog.logException(e, DebugLog.LogLevel.WARNING);
                return;
            } catch (IOException e) {
                DebugLog.logException(e, DebugLog.LogLevel.WARNING);
                return;
            }

            Long[] ids = nodesObject.getIds();

            // reset drag
            fileView.resetDrag();

            // now set a new selection
            for (int iId = 0; iId < ids.length; iId++) {
                // After the drop the rows are selected again by id, because their indexes may have
                // changed in the move.
                int idSelection = fileView.indexOf(ids[iId]);
                table.addRowSelectionInterval(idSelection, idSelection);
            }
        }

        /**
         * Transferable implementation for the drag and drop communication
         */
        private class RowSelectionTransferable implements Transferable {

            /**
             * the transferred row selection
             */
            private RowSelectionData data;

            /**
             * 
             * Default constructor of the class
             * 
             * @param data
             *            : the transferred row selection
             */
            public RowSelectionTransferable(RowSelectionData data) {

                this.data = data;
            }

            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { dataFlavor };
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavorDrop) {
                if (dataFlavor.equals(flavorDrop)) {
                    return true;
                }
                return false;
            }

            @Override
            public Object getTransferData(DataFlavor flavorDrop) throws UnsupportedFlavorException,
                    IOException {
                if (!isDataFlavorSupported(flavorDrop)) {
                    throw new UnsupportedFlavorException(flavorDrop);
                }
                return data;
            }
        }
    }

}
