/*
 * Builds and drives the share configuration page: a table of shared virtual folders next to a
 * folder tree, with skin buttons and popup menus that share the tree's folder and unshare or
 * rename rows. The constructor wires a ShareConfigurator view and a ShareActionHandler that routes
 * skin actions back to the ShareActions methods. initializeView must then run once to build the
 * table, the folder chooser and the button state objects, and to pick up the KFSConfigStorage.
 * Edits stay in the table model: loadContainer and reset fill it from the storage container, and
 * save writes it back. Selection, focus, sort and toggle changes call updateActionStates, which
 * recomputes the share, remove and rename permissions, pushes them to the buttons and tells the
 * skin whether the table is empty.
 */
package qnext.external.services.file.configurator.sharing;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import qnext.external.services.common.gui.TextCellEditor;
import qnext.external.services.common.gui.config.ConfigurationStep;
import qnext.external.services.common.gui.config.ErrorCodeException;
import qnext.external.services.common.gui.dragdrop.FileDropHandler;
import qnext.external.services.common.gui.dragdrop.FileTargetContainer;
import qnext.external.services.common.gui.folder.FolderChooserPanel;
import qnext.external.services.common.gui.skin.PopupMenuController;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.common.gui.table.renderer.CheckBoxCellRenderer;
import qnext.external.services.common.gui.table.renderer.TextCellRenderer;
import qnext.external.services.common.gui.table2.SortHeaderRenderer;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.SettingsStore;
import qnext.external.services.file.common.callback.KeyValueStore;
import qnext.external.services.file.common.data.config.ConfigContainer;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.FileSkinStrings;
import qnext.external.services.file.common.gui.SkinWindowUtil;
import qnext.external.services.file.configurator.KFSConfigStorage;
import qnext.external.services.file.configurator.folders.VirtualFolderRow;
import qnext.external.services.file.configurator.folders.VirtualFolderTableModel;
import qnext.external.services.file.configurator.sharing.ui.ConfigContext;
import qnext.external.services.file.configurator.sharing.ui.ShareActionHandler;
import qnext.external.services.file.configurator.sharing.ui.ShareComponentIds;
import qnext.external.services.file.configurator.sharing.ui.ShareConfigurator;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.services.api.SkinAPI;

public class ShareConfigPanel extends ConfigurationStep implements ShareActions,
        FileTargetContainer{
    
    
    /**
     * Always returns true, so this step never asks to be hidden.
     */
    @Override
    public boolean canShow() {
        return true;
    }
    private InstanceTable table;
    private FolderChooserPanel folderChooser;
    private KFSConfigStorage configStorage;
    
    private VirtualFolderTableModel shareTableModel;
    
    /**
     * The listener instances are kept in fields so dispose can remove exactly the ones that
     * initTable and initFolderChooser installed.
     */
    private MouseAdapter parentMouseListener;
    private FocusAdapter focusListener;
    private MouseAdapter tableMouseListener;
    private KeyAdapter keyListener;
    private MouseAdapter folderMouseListener;
    private ColumnHeaderListener headerListener;
    private ListSelectionModel selectionModel;
    private ChangeListener selectionChangeListener;
    private NameEditor nameEditor;
    private TextCellRenderer stringRenderer;
    private FileDropHandler transferHandler;
    private SortHeaderRenderer headerRenderer;
    private ConfigContext viewFactory;
    private PopupMenuController itemMenu;
    private PopupMenuController folderMenu;
    private ListSelectionListener rowSelectionListener;
    /**
     * This is static, so the tree folder last seen by updateActionStates outlives this panel and
     * is restored by the next panel's initFolderChooser.
     */
    static private File lastSelectedFolder;
    private final static String menuKeyPrefix = "FileShare.MenuItem.Config.";
    /**
     * These are the item popup ids, in index order. getComponentId and createListener in
     * ShareItemMenu use the same index, so this order must match UNSHARE_INDEX and RENAME_INDEX.
     */
    private final static String[] unshareMenuKeys = {
        menuKeyPrefix + "FolderUnshare",
        menuKeyPrefix + "Rename"
    };
    /**
     * This is the single folder tree popup id, paired with ShareMenu.SHARE_INDEX.
     */
    private final static String[] shareMenuKeys = {
        menuKeyPrefix + "FolderShare"
    };
    /**
     * Set only at the end of initializeView, so a second call throws before anything is rebuilt.
     */
    private boolean guiInitialized = false;
    private final static int selectionModeMultiple = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    
    /**
     * This is the first view column whose click can flip a boolean across a multi-row selection.
     * It stays -1 until initTable sets 1 in compact mode (path removed) or 2 otherwise, so the
     * name and path columns are never toggled.
     */
    private int minSelectableColumn = -1;
    
    /**
     * Read once from the settings; when true, initTable removes the path column from the view.
     */
    private boolean compactColumns;
    private ShareButtonStates buttonStates;  
    private static final int SHARE_FLAG = 1;
    

    /**
     * The settings must hold the SkinAPI under skinApiKey and a Boolean under compactViewKey, or
     * the casts here fail.
     */
    public ShareConfigPanel(KeyValueStore settings) {
        super((SkinAPI)settings.get(SettingsStore.skinApiKey));
        compactColumns = ((Boolean)settings.get(SettingsStore.compactViewKey)).booleanValue();
        this.viewFactory = new ShareConfigurator();
        
        // The share context also acts as the page's view, so the superclass draws through the same
        // factory whose context and skin are used below.
        super.view = viewFactory;
        
        SkinPanelParams controller = this.viewFactory.getContext();
        controller.setSkinApi(api);

        // The action handler calls back into this panel through ShareActions, which routes the
        // skin's actions to save, reset, share, unshare and rename.
        ShareActionHandler stateObserver = new ShareActionHandler(viewFactory.getSkinName());
        stateObserver.setHandler(this);
        controller.setCallback(stateObserver);
        
    }
    
    
    @Override
    public void initializeView() throws Exception {

        // Prevents a second build, which would install every table and tree listener twice.
        if (true == guiInitialized) {
            throw new IllegalStateException("Gui already initialized!");
        }
        super.initializeView();
        initComponents();
        // The storage cast needs the configuration set first; configStorage is null until then, so
        // reset and save must not be called before initializeView.
        configStorage = (KFSConfigStorage) configuration;
        guiInitialized = true;
    }
    

    /**
     * buttonStates and permissionState are created last. Any updateActionStates call fired while
     * the table or tree is being set up skips the button update, because it checks both for null,
     * but still sets the empty-state flag.
     */
    private void initComponents() {
        initTable();
        initFolderChooser();
        ShareComponentIds config = (ShareComponentIds) viewFactory.getSkinKeys();
        // These are the button ids handed to ShareButtonStates, share first and then remove.
        String[] stateKeys = {
            config.shareButtonId,
            config.removeShareButtonId
        };
        buttonStates = new ShareButtonStates(viewFactory, stateKeys);
        permissionState = new SharePermissions();
    }
    
    
    
    /**
     * Sets up the virtual folder table: the drop target, the selection, focus, mouse and key
     * listeners, the model and header, the column widths and the renderers. Columns 0 to 4 (name,
     * path, status, ignore, denied) are looked up only after setModel, so they are the columns
     * built for this model.
     */
    private void initTable() {
        this.table = this.viewFactory.getVirtualFoldersTable();
        this.table.setSelectionMode(selectionModeMultiple);

        // The same drop handler goes on the surrounding panel and on the table, so folders dropped
        // on either reach this panel as its FileTargetContainer.
        this.transferHandler = new FileDropHandler(this);
        this.viewFactory.getVirtualFolderPanel().setTransferHandler(this.transferHandler);
        table.setTransferHandler(this.transferHandler);

        this.selectionModel = table.getSelectionModel();
        this.rowSelectionListener = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection gesture is handled; intermediate drag
                // updates are skipped.
                if (true == e.getValueIsAdjusting()) {
                    return;
                }
                updateActionStates();
                // The path comes from model column 1, which is still in the model even when
                // compact mode removes the path column from the view. A null path leaves the tree
                // selection alone.
                int selectedRow = table.getSelectedRow();
                TableModel shareModel = table.getModel();
                String selectedPath = (String) shareModel.getValueAt(selectedRow, 1);

                if (null != selectedPath) {
                    File selectedFolder = new File(selectedPath);
                    folderChooser.setSelectedFolder(selectedFolder);
                }
            }
        };
        this.selectionModel.addListSelectionListener(rowSelectionListener);

        this.focusListener = new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                updateActionStates();
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Focus loss refreshes the buttons only while an edit is running, because an edit
                // in the name column is what disables remove and rename in updateActionStates.
                if (true == table.isEditing()) {
                    updateActionStates();
                }
            }
        };
        this.table.addFocusListener(focusListener);

        this.tableMouseListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                showItemPopup(e);
            }

            // Popup triggers arrive on press or on release depending on the platform, so both
            // events try showItemPopup. Only a release that shows no popup may toggle a boolean
            // cell, and the event is consumed when it did.
            @Override
            public void mouseReleased(MouseEvent e) {
                boolean popupShown = showItemPopup(e);
                if (false == popupShown) {
                    Point location = e.getPoint();
                    int row = table.rowAtPoint(location);
                    int column = table.columnAtPoint(location);
                    boolean isBooleanCell = toggleBooleanCell(row, column);
                    if (true == isBooleanCell) {
                        e.consume();
                    }
                }

            }
        };
        this.table.addMouseListener(tableMouseListener);

        // When the table has a parent, it gets its own listener: a press there focuses the table,
        // and a right click opens the item popup.
        final JComponent parent = (JComponent) table.getParent();
        if (null != parent) {
            table.setRequestFocusEnabled(true);
            this.parentMouseListener = new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    table.requestFocusInWindow();
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Right clicks still go through showItemPopup, which only opens the menu if
                    // the event is a popup trigger.
                    if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                        showItemPopup(e);
                    }
                    parent.requestFocusInWindow();
                }
            };
            parent.addMouseListener(this.parentMouseListener);
        }

        // initTableHeader runs before setModel and also sets the initial sort indicator.
        this.shareTableModel = new VirtualFolderTableModel(this.viewFactory);
        initTableHeader();
        table.setModel(this.shareTableModel);


        initCellEditors();
        this.keyListener = new KeyAdapter() {
            /** Invoked when a key has been pressed.
             */
            @Override
            public void keyPressed(KeyEvent e) {
                // Key presses go to the skin's accelerators, so the page's shortcuts still work
                // while the table has focus.
                viewFactory.getAccelerators().dispatchKey(e);
            }
        };
        table.addKeyListener(this.keyListener);


        // Typing into a selected cell does not start an edit, and losing focus ends any running
        // edit. Name editing therefore normally starts from renameSelected's explicit editCellAt.
        table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        TableColumnModel columnModel = table.getColumnModel();
        String tooltip = viewFactory.getContext().getString(FileSkinStrings.cfgTooltipHeaderKey);
        table.setToolTipText(tooltip);
        table.getTableHeader().setToolTipText(tooltip);
        if (null != parent) {
            parent.setToolTipText(tooltip);
        }
        TableColumn nameColumn = columnModel.getColumn(0);
        TableColumn pathColumn = columnModel.getColumn(1);
        TableColumn statusColumn = columnModel.getColumn(2);
        TableColumn ignoreColumn = columnModel.getColumn(3);
        TableColumn deniedColumn = columnModel.getColumn(4);
        // The status, ignore and denied columns are pinned by fitColumnWidth, but the sum collects
        // only their header text widths. Example: texts of 40, 50 and 45 px give 135. With a 30 px
        // name header and a 600 px table, the path column prefers 600 - (135 + 30) = 435 px.
        int iconsColumnsWidths = 0;
        iconsColumnsWidths += fitColumnWidth(statusColumn);
        iconsColumnsWidths += fitColumnWidth(ignoreColumn);
        iconsColumnsWidths += fitColumnWidth(deniedColumn);
        String nameHeader = (String) nameColumn.getHeaderValue();
        int nameColumnMinWidth = computeHeaderWidth(table, nameHeader);
        if (true == compactColumns) {
            // Removing the column only hides it from the view; the model keeps it, and view
            // indices after it shift down by one.
            columnModel.removeColumn(pathColumn);
            minSelectableColumn = 1;
        } else {
            pathColumn.setPreferredWidth(table.getPreferredSize().getSize().width - (iconsColumnsWidths + nameColumnMinWidth));
            nameColumn.setMinWidth(nameColumnMinWidth);
            minSelectableColumn = 2;
        }

        this.stringRenderer = new TextCellRenderer(this.api.getUtility(), SwingConstants.LEFT);
        table.setDefaultRenderer(String.class, stringRenderer);

        CheckBoxCellRenderer.install ( api.getUtility(), table );
          
    }


    /**
     * Loads the container's folders into the table model, then refreshes the buttons and the
     * empty-state flag. A null container throws IllegalArgumentException instead of clearing the
     * table.
     */
    public void loadContainer(ConfigContainer container) {
        if (null != container) {
            this.shareTableModel.loadFolders(container);
            updateActionStates();
        } else {
            throw new IllegalArgumentException("The container should not be 'null'!");
        }
    }


    /**
     * Returns true only when the event is a popup trigger and the menu was shown; the menu is
     * created on first use. The enabled state passed is 3 when at least one row is selected and 0
     * when none is.
     */
    private boolean showItemPopup(MouseEvent e) {
        if (true == e.isPopupTrigger()) {
            if (null == itemMenu) {
                itemMenu = new ShareItemMenu(this.api, this);
            }
            if (null != itemMenu) {
                int selectedRowCount = table.getSelectedRowCount();
                int enabledState = (selectedRowCount > 0) ? 3 : 0;
                itemMenu.setEnabledState(enabledState);
                itemMenu.showPopup(table, e.getX(), e.getY());
                return true;
            }
            return false;
        }
        return false;
    }
    
    
    private void initFolderChooser() {
        InstancePanel folderTreePanel = this.viewFactory.getTreePanel();
        this.folderChooser = new FolderChooserPanel(api, folderTreePanel);
        this.folderChooser.setFileSystemActions(0);
        this.selectionChangeListener = new ChangeListener() {
            /**
             * Invoked when the target of the listener has changed its state.
             * 
             * @param e a ChangeEvent object
             */
            
            public void stateChanged(ChangeEvent e) {
                updateActionStates();
            }
        };
        this.folderChooser.setSelectionChangeListener(this.selectionChangeListener);
        this.folderMouseListener = new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent e) {
                showFolderPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showFolderPopup(e);
            }
        };
        this.folderChooser.addFolderTreeListener(folderMouseListener);

        // Restores the tree selection carried over from the previous panel, or resets it the first
        // time.
        if (null == lastSelectedFolder) {
            this.folderChooser.resetSelection();
        } else {
            this.folderChooser.setSelectedFolder(lastSelectedFolder);
        }

        // The skin window is resized on the event thread once the tree panel is in place.
        SkinWindowUtil.resizeOnEdt( viewFactory.getSkinWindow() );
    }


    /**
     * The share entry gets state 1 only when the tree has a selected folder that
     * LocalPath.isShareable accepts, and 0 otherwise. The menu opens on whichever component raised
     * the event.
     */
    private void showFolderPopup(MouseEvent e) {
        if (true == e.isPopupTrigger()) {
            if (null == this.folderMenu) {
                this.folderMenu = new ShareMenu(this.api, this);
            }
            if (null != this.folderMenu) {
                int enabledState = 0;
                File selected = this.folderChooser.getSelectedFolder();
                if (null != selected) {
                    if (true == LocalPath.isShareable(selected)) {
                        enabledState = 1;
                    }
                }
                this.folderMenu.setEnabledState((enabledState != 0) ? 1 : 0);
                this.folderMenu.showPopup((JComponent) e.getSource(), e.getX(), e.getY());
            }
        }
    }

    
    
    /**
     * Uses the toolbar font and a fixed 15-pixel header height. Column reordering is off, so view
     * column positions stay as initTable laid them out and minSelectableColumn keeps its meaning.
     */
    private void initTableHeader() {
        JTableHeader tableHeader = this.table.getTableHeader();
        tableHeader.setFont(SkinToolbarBase.getFont());
        this.headerRenderer = new SortHeaderRenderer(this.viewFactory);
        tableHeader.setDefaultRenderer(this.headerRenderer);
        this.headerListener = new ColumnHeaderListener(tableHeader, this.headerRenderer);
        tableHeader.addMouseListener(this.headerListener);
        tableHeader.setReorderingAllowed(false);
        Dimension tableHeaderSize = new Dimension(0, 15);
        tableHeader.setPreferredSize(tableHeaderSize);
        // The initial sort indicator is set here; the first argument is column index 0 and the
        // second is a sort mode defined by SortHeaderRenderer.
        this.headerRenderer.setSortState(0, 2);
    }

    
    public void save() {
        this.saveConfig();
    }


    /**
     * Does nothing; table edits reach the storage only through save.
     */
    public void cancel() {
    }


    /**
     * Reloads the table from the storage container, replacing what the model shows with the stored
     * folders.
     */
    public void reset() {
        loadContainer ( this.configStorage.getContainer() );
    }
    
    
    /**
     * Writes the table's folders into the storage's container and returns that same storage
     * object.
     */
    public KFSConfigStorage saveConfig() {
        if (DebugFlags.configDebug) {
            DebugLog.log(DebugFlags.configLogTag, "performSave");
        }
        this.shareTableModel.saveFolders(this.configStorage.getContainer());
        return this.configStorage;
    }
    
    
    /**
     * Returns 50 when at least one shared folder row exists. An empty table throws
     * ErrorCodeException with the skin's no-shared-folders message.
     */
    @Override
    public int validate()  throws ErrorCodeException
    {
        if ( true == hasRows() ) 
            return 50;
        else
            throw new ErrorCodeException(FileSkinStrings.getStringFromApi(api,FileSkinStrings.noSharedFoldersKey));
    }    
    
    
    private boolean hasRows ()
    {
        boolean hasRows = true;
        if ( this.shareTableModel.getRowCount() <= 0 ) { 
            hasRows = false;
        }
        return hasRows;
    }

    
    private void setActive ( boolean shareComplete )
    {
    }    
    
    
    /**
     * A null tree selection makes addFile's isFile call throw. addFile catches that, logs it and
     * returns false, so nothing is added.
     */
    public void addSelectedFolder() {
        File selectedFolder = this.folderChooser.getSelectedFolder();
        this.addFile(selectedFolder);
    }


    /**
     * Repeatedly removes the lowest selected row and stops only when getSelectedRow gives -1, so
     * each model removal must drop that row from the table selection. Afterwards it selects the
     * highest index removed, clamped by selectRow. Example: rows 2 and 5 of 8 selected, with the
     * selection shifting on deletion, removes rows 2 and then 4 and selects row 4 of the remaining
     * 6. With nothing selected, row 0 ends up selected.
     */
    public void removeSelected() {
        int removedIndex;
        int lastRemovedRow = -1;
        do {
            removedIndex = table.getSelectedRow();
            removeRow(removedIndex);
            if (removedIndex > lastRemovedRow) {
                lastRemovedRow = removedIndex;
            }
        } while (true == (-1 != removedIndex));
        selectRow(lastRemovedRow);
        updateActionStates();
    }


    private void removeRow(int selected) {
        if (-1 != selected) {
            shareTableModel.removeRow(selected);
            if (true == DebugFlags.configDebug) {
                DebugLog.log(DebugFlags.configLogTag, "Remove virtual on " + selected);
            }
        }
    }


    /**
     * changeSelection narrows the selection to the lead row's name cell, which also drops any
     * multi-row selection. The editor gets focus only if editing actually started.
     */
    public void renameSelected() {
        int selected = table.getSelectedRow();
        if (-1 != selected) {
            table.changeSelection(selected, 0, false, false);

            int editedCol = table.getSelectedColumn();
            if ((editedCol == 0) && table.editCellAt(selected, editedCol)) {
                table.getEditorComponent().requestFocusInWindow();
            }
            if (true == DebugFlags.configDebug) {
                DebugLog.log(DebugFlags.configLogTag, "Rename virtual on " + selected);
            }
        }
    }


    /**
     * Spreads a click on a boolean cell over all selected rows. This happens only when the column
     * is at or past minSelectableColumn, more than one row is selected and the clicked row is one
     * of them; otherwise it returns false for normal table handling. Each selected row gets the
     * inverse of the clicked cell, not its own inverse. Example: three rows selected and a click
     * on a true cell sets all three to FALSE. Strings other than true or false (any case) change
     * nothing, and a null or any other type throws ClassCastException.
     */
    private boolean toggleBooleanCell(int selectedClickedRow, int selectedClickedColumn) {
        boolean isSingleClick = (selectedClickedColumn >= minSelectableColumn);
        if (false == isSingleClick) {
            return false;
        }
        int selectedRowCount = table.getSelectedRowCount();
        boolean onlyMultiSelectionAllowed = (1 < selectedRowCount);
        if (false == onlyMultiSelectionAllowed) {
            return false;
        }
        boolean clickedSelectedRow = false;
        int selectedRows[] = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; ++i) {
            if (selectedClickedRow == selectedRows[i]) {
                clickedSelectedRow = true;
                break;
            }
        }
        if (false == clickedSelectedRow) {
            return false;
        }
        Object val = table.getValueAt(selectedClickedRow, selectedClickedColumn);


        Boolean newValue = null;
        if (val instanceof String) {
            String valString = (String) val;
            if (valString.equalsIgnoreCase("true")) {
                newValue = Boolean.FALSE;
            } else if (valString.equalsIgnoreCase("false")) {
                newValue = Boolean.TRUE;
            }
        } else if (val instanceof Boolean) {
            newValue = ((Boolean) val).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
        } else {
            throw new ClassCastException(" only string or boolean are supported ");
        }

        if (null != newValue) {
            for (int i = 0; i < selectedRows.length; ++i) {
                int rowIdx = selectedRows[i];
                table.setValueAt(newValue, rowIdx, selectedClickedColumn);
            }
            // If the clicked cell becomes editable, its editor component is primed with newValue
            // and marked selected, so the editor shows the value just written.
            if (true == table.editCellAt(selectedClickedRow, selectedClickedColumn)) {
                table.getCellEditor(selectedClickedRow, selectedClickedColumn).getTableCellEditorComponent(table, newValue, true, selectedClickedRow, selectedClickedColumn);
            }
            table.repaint();
            updateActionStates();
            return true;
        }
        return false;
    }


    /**
     * Always accepts drops; addFile decides per folder.
     */
    public boolean acceptsFiles() {
        return true;
    }
    
    /**
     * Rejects plain files; a path that does not exist passes the isFile check. The new row is
     * inserted only when addFolder returns true, just below the lead selected row, and it then
     * becomes the selection. Any exception, including a null folder, is logged and reported as
     * false.
     */
    public boolean addFile(File folder) {
        try {
            if (folder.isFile()) {
                return false;
            }
            KFSFolderVirtual config = new KFSFolderVirtual(folder);
            VirtualFolderRow newRow = new VirtualFolderRow(config);
            int row = table.getSelectedRow();
            // With no selection, row becomes the last index, so insertAt equals rowCount and the
            // row goes at the end. For example, 4 rows give insertAt 4, and an empty table gives
            // 0.
            if (-1 == row) {
                row = table.getRowCount() - 1;
            }
            int insertAt = row + 1;

            if (true == shareTableModel.addFolder(newRow)) {
                shareTableModel.insertRow(newRow, insertAt);
                this.selectRow(insertAt);
                if (true == DebugFlags.configDebug) {
                    DebugLog.log(DebugFlags.configLogTag, "Add virtual: " + config);
                }
                return true;
            } 
            if (true == DebugFlags.configDebug) {
                DebugLog.log(DebugFlags.configLogTag, "Add virtual failed: " + config);
            }
        } catch (Throwable ent) {
            DebugLog.log(ent, DebugLog.LogLevel.ERROR);
        }
        return false;
    }

    
    /**
     * Selects a single row, clamping the index into 0..rowCount-1, and does nothing on an empty
     * table. For example, index 7 with 5 rows selects row 4, and -1 selects row 0.
     */
    private void selectRow(int nextIndex) {
        int rowCount = table.getRowCount();
        if (0 >= rowCount) {
            return;
        }
        if (nextIndex >= rowCount) {
            nextIndex = rowCount - 1;
        } else if (nextIndex < 0) {
            nextIndex = 0;
        }
        table.setRowSelectionInterval(nextIndex, nextIndex);
    }

    
    /**
     * The editor is registered per column class, so it applies to every column whose class equals
     * column 0's, not only to the name column.
     */
    private void initCellEditors() {
        nameEditor = new NameEditor(this.viewFactory);
        table.setDefaultEditor(table.getColumnClass(0), nameEditor);
    }

    
    /**
     * Stays null until initComponents creates it; updateActionStates checks for that.
     */
    private SharePermissions permissionState;
    /**
     * Share is allowed when the tree's folder is shareable, remove when any row is selected, and
     * rename only with exactly one selected row. An edit in the name column turns off remove and
     * rename. Example: three rows selected, no edit and a shareable folder give share and remove
     * only, the mask 0x3. The tree folder, even null, is also stored in lastSelectedFolder.
     */
    private void updateActionStates() {
        boolean permShare = false;
        File selectedFolder = folderChooser.getSelectedFolder();
        lastSelectedFolder = selectedFolder;
        if (null != selectedFolder) {
            if (true == LocalPath.isShareable(selectedFolder)) {
                permShare = true;
            }
        }

        int selectedRowCount = table.getSelectedRowCount();
        boolean permRemove = (selectedRowCount > 0);
        boolean permRename = (selectedRowCount == 1);
       
        
        if ((true == table.isEditing()) && (table.getEditingColumn() == 0)) {
            permRemove = false;
            permRename = false;
        }
 
        if ((null != this.permissionState) && (null != this.buttonStates)) {
            this.permissionState.setPermissions(permShare, permRemove, permRename);
            this.buttonStates.updateStates(permissionState);
        }
        
        // Sends the skin a string of the form key=true or key=false; true means the table has no
        // rows.
        this.api.getSkin().performStateAction ( viewFactory.getSkinFrame(),
                ((ShareComponentIds) viewFactory.getSkinKeys()).emptyStateKey + '=' + !hasRows() );  
        
        
    }
    
    
    /**
     * Commits the running cell edit, so that a header press never sorts rows under an open editor.
     */
    private void stopEditing() {
        if (null != table) {
            if (true == table.isEditing()) {
                TableCellEditor editor = table.getCellEditor();
                if (null != editor) {
                    editor.stopCellEditing();
                }
            }
        }
    }
    
    
    /**
     * Fixes the column at header text width plus the up icon width plus 20 px, but returns only
     * the text width. Example: 40 px of text and a 10 px icon give a fixed 70 px column and return
     * 40.
     */
    private int fitColumnWidth(TableColumn pathColumn) {
        String pathHeader = (String) pathColumn.getHeaderValue();
        int pathHeaderWidth = computeHeaderWidth(table, pathHeader);
        int pathColumnWidth = pathHeaderWidth + this.viewFactory.getUpIcon().getIconWidth() + 20;
        setColumnWidth(pathColumn, pathColumnWidth);
        return pathHeaderWidth;
    }


    /**
     * Measures with the toolbar font, the same one initTableHeader sets on the header, so the
     * widths fit the drawn header text.
     */
    private int computeHeaderWidth(JComponent context, String header) {
        FontMetrics fMetrics = context.getFontMetrics(SkinToolbarBase.getFont());
        return SwingUtilities.computeStringWidth(fMetrics, header);
    }


    /**
     * Setting max, preferred and min to one value pins the column so resizing cannot change its
     * width.
     */
    private void setColumnWidth(TableColumn column, int width) {
        column.setMaxWidth(width);
        column.setPreferredWidth(width);
        column.setMinWidth(width);
    }
    
    
    /**
     * Takes out what the init methods installed: the listeners, renderer, editor and transfer
     * handler. It then clears the model, detaches the storage handler and disposes the view. It
     * needs initializeView to have run and the table to still have a parent, since table,
     * folderChooser, configStorage and the parent are dereferenced.
     */
    @Override
    public void dispose() {
        super.dispose();
        
        this.table.removeFocusListener(this.focusListener);
        this.table.removeMouseListener(this.tableMouseListener);
        this.table.getParent().removeMouseListener(this.parentMouseListener);
        this.table.removeKeyListener(this.keyListener);
        this.folderChooser.removeFolderTreeListener(this.folderMouseListener);
        this.folderChooser.setSelectionChangeListener(null);
        this.table.getTableHeader().removeMouseListener(this.headerListener);
        this.selectionModel.removeListSelectionListener(this.rowSelectionListener);
        this.stringRenderer = null;
        this.nameEditor = null;
        this.table.setDefaultRenderer(String.class, null);
        // nameEditor was nulled just above, so this call removes the default editor for column 0's
        // class.
        this.table.setDefaultEditor(this.table.getColumnClass(0), this.nameEditor);
        this.transferHandler = null;
        // transferHandler is already null here, so both calls remove the drop handler from the
        // panel and the table.
        this.viewFactory.getVirtualFolderPanel().setTransferHandler(this.transferHandler);
        this.table.setTransferHandler(this.transferHandler);
        this.table.removeAll();
        if ( table instanceof CellSelectionTable ) {
            ((CellSelectionTable) table).destroy();
        }
        this.shareTableModel.reset();
        this.configStorage.setHandler(null);
        this.viewFactory.dispose();
    }
    
    
    /**
     * Popup for table rows. createListener returns the stored action at the same index that
     * getComponentId uses, so addAllComponents runs only after both actions are stored.
     */
    static class ShareItemMenu extends PopupMenuController {

        static final int UNSHARE_INDEX = 0;
        static final int RENAME_INDEX = 1;
        /**
         * insertElementAt fails for an index past the current size, so the unshare action (index
         * 0) must be inserted before the rename action (index 1).
         */
        Vector actions = new Vector(0, 1);
        ShareConfigPanel panel;



        public ShareItemMenu(SkinAPI layout, ShareConfigPanel panel) {
            super(layout, false);
            this.panel = panel;
            this.actions.insertElementAt(new ActionListener() {


                public void actionPerformed(ActionEvent e) {
                    ShareItemMenu.this.panel.removeSelected();
                }
            }, UNSHARE_INDEX);
            this.actions.insertElementAt(new ActionListener() {


                public void actionPerformed(ActionEvent e) {
                    ShareItemMenu.this.panel.renameSelected();
                }
            }, RENAME_INDEX);
            super.addAllComponents();
        }


        @Override
        protected int getComponentCount() {
            return unshareMenuKeys.length;
        }


        @Override
        protected String getComponentId(int index) {
            return unshareMenuKeys[index];
        }


        @Override
        protected ActionListener createListener(int index) {
            return (ActionListener) this.actions.elementAt(index);
        }
    }

    
    /**
     * Popup for the folder tree, with a single share entry that calls addSelectedFolder.
     */
    static class ShareMenu extends PopupMenuController {

        static final int SHARE_INDEX = 0;
        Vector actions = new Vector(0, 1);
        ShareConfigPanel panel;



        public ShareMenu(SkinAPI layout, ShareConfigPanel panel) {
            super(layout, false);
            this.panel = panel;
            this.actions.insertElementAt(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    ShareMenu.this.panel.addSelectedFolder();
                }
            }, SHARE_INDEX);
            super.addAllComponents();
        }


        @Override
        protected int getComponentCount() {
            return shareMenuKeys.length;
        }


        @Override
        protected String getComponentId(int index) {
            return shareMenuKeys[index];
        }


        @Override
        protected ActionListener createListener(int index) {
            return (ActionListener) this.actions.elementAt(index);
        }
    }

    
    
    /**
     * A header press ends any edit. A left click away from a column border cycles that column's
     * sort indicator, sorts the model by it and refreshes the action states.
     */
    protected class ColumnHeaderListener extends MouseAdapter {

        private JTableHeader header;
        private SortHeaderRenderer renderer;



        public ColumnHeaderListener(JTableHeader header, SortHeaderRenderer renderer) {
            this.header = header;
            this.renderer = renderer;
        }


        @Override
        public void mousePressed(MouseEvent e) {
            stopEditing();
        }


        @Override
        public void mouseClicked(MouseEvent e) {
            int modelIndex;
            if (e.getButton() == MouseEvent.BUTTON1) {
                // The resize cursor means the click landed on a column border meant for resizing,
                // so no sort is done.
                if (this.header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
                    return;
                }
                Point point = e.getPoint();
                int column = this.header.columnAtPoint(point);
                // The model sorts by model column, so the view index is converted first. In
                // compact mode, view column 1 is model column 2.
                modelIndex = this.header.getTable().convertColumnIndexToModel(column);
                this.renderer.cycleSortState(modelIndex);
                this.renderer.setSortedColumn(modelIndex);
                this.header.repaint();
                shareTableModel.sortByColumn(modelIndex);
                updateActionStates();
            }
        }
    }
    
    
    /**
     * Starts editing from the name in column 0 of the lead selected row, or from an empty string
     * when no row is selected. valuesMatch returns true only when ShareVirtualPath.isValidName
     * accepts the new name and indexOfPath finds no row with it. A rejected value triggers no
     * extra action.
     */
    private class NameEditor extends TextCellEditor {

        NameEditor(SkinLayout layout) {
            super(layout);
            super.installListeners();
            this.textField.setBorder(new EmptyBorder(0, 4, 0, 4));
        }

        @Override
        protected String getCurrentValue() {
            String currentName = "";
            int editedRow = table.getSelectedRow();
            if (-1 != editedRow) {
                currentName = (String) table.getValueAt(editedRow, 0);
            }
            return currentName;
        }    

        @Override
        protected boolean valuesMatch(String currentName, String newName) {
            return (true == ShareVirtualPath.isValidName(newName)) && (shareTableModel.indexOfPath(newName, null) < 0);
        }

        @Override
        protected void onValueRejected() {
        }        
        
    } // end of inner class NameEditor
    
}
