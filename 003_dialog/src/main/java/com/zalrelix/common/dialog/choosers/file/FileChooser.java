/*
 * Implements a skinned file-browsing panel that shows a folder's contents in either a list view or
 * a details table, and turns the user's selection or typed names into File results for opening,
 * saving or picking folders. Setters called before the skin layout is built store their values in
 * pending fields, and initGUI replays them once the components exist before it enables refreshing.
 * Each refresh reloads one shared FileListModel from the look-in location, the hiding flag and the
 * active filter. Both views index that model, and only the visible view's selection model is
 * consulted. One inner listener receives skin actions and mouse, key, focus, document, item and
 * selection events, and in-place renames go through either the list's overlay field or the table's
 * cell editor.
 */
package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.BasicDragGestureRecognizer;
import com.zalrelix.common.dialog.util.DefaultExtensionFileFilter;
import com.zalrelix.common.dialog.util.FileInfo;
import com.zalrelix.common.dialog.util.FileNameListParser;
import com.zalrelix.common.dialog.util.FileTransferHandler;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.LookInComboBox;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.common.dialog.util.RegularExpressionFileFilter;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import qnext.services.api.SkinAPI;

/**
 * The file dialog's main panel allowing for any file browsing task. Most
 * notably, this panel provides for opening, saving, and folder selection.
 */
public class FileChooser extends BasicChooser {

    /**
     * getXMLFile and getFrameID return these two values to locate the skin layout. menuId is the
     * prefix for the ids of the two view menu items that initGUI builds.
     */
    private static final String xmlFileName = "file_chooser_panel.xml";
    private static final String frameId = "IDF_FILE_CHOOSER_PANEL";
    private static final String menuId = "IDM_FILE_CHOOSER_MENU";
    
    ////////////////////////////////////////////////////////////////
    // Components and data                                        //
    ////////////////////////////////////////////////////////////////
    
    protected InstanceToolIcon newFolderBtn;
    protected InstanceToolIcon deleteBtn;
    protected InstanceToolIcon renameBtn;
    protected InstanceToolIcon parentFolderBtn;
    
    protected InstanceComboBox filterCombo;
    protected LookInComboBox lookIn;
    protected InstanceTextField fileNameField;
    
    protected InstanceList fileList;
    protected InstanceTable fileTable;
    
    protected SkinPopupMenu viewMenu;
    protected InstanceMenuItem listViewItem;
    protected InstanceMenuItem detailsViewItem;
    
    /**
     * Overlay text field placed over the list cell being renamed in list view; renames in the
     * details view go through cellEditor instead.
     */
    private InstanceTextField renameField;
    private FileCellEditor cellEditor;
    
    /**
     * One model is shared by fileList and fileTable, so a row index means the same entry in both
     * views; the selection rules treat rows below getDirectoryCount() as folders.
     */
    private FileListModel fileModel;
    private final FileChooserListener listener;
    
    /**
     * Bit values combined in flags. The constructors start with only the drag bit set, so the
     * refresh bit is clear and reloads are skipped until setRefreshEnabled(true).
     */
    private static final int FILE_HIDING_FLAG = 1;
    // Set while the file name field holds text typed by the user rather than the list selection.
    private static final int MULTI_SELECTION_FLAG = 2;
    private static final int REFRESH_FLAG = 4;
    private static final int DRAG_FLAG = 8;
    private int flags;
    
    /**
     * The row being renamed through renameField in list view; it is non-null exactly while that
     * edit is active, which is what isEditingRow tests.
     */
    private FileInfo editingInfo;

    ////////////////////////////////////////////////////////////////
    // Pending component data                                     //
    ////////////////////////////////////////////////////////////////
    
    private Integer pendingFilterIndex;
    /**
     * Values set before the GUI exists; initGUI passes each non-null one to its setter once the
     * components are found.
     */
    private Integer pendingFileSystemActions;
    private FileFilter[] pendingFilters;
    private File pendingLocation;
    private Boolean pendingMultiSelection;
    private String pendingSelectedFileName;

    ////////////////////////////////////////////////////////////////
    // Constructors and setup                                     //
    ////////////////////////////////////////////////////////////////
    
    /**
     * Constructor used to set up the Skin API and main panel.
     * 
     * @param skinAPI the skin API.
     * @param panel the panel to be managed.
     */
    public FileChooser(SkinAPI skinAPI, JPanel panel) {

        super(skinAPI);
        listener = new FileChooserListener();
        // Refresh starts disabled; initGUI sets the refresh bit at its end and then performs the
        // first load.
        flags = FileChooser.DRAG_FLAG;
        createGUI(panel);
    }

    /**
     * A basic constructor that enables subclasses to establish the skin API
     * without needing to load the XML. The initialization must be done manually
     * using the <code>createGUI</code> method.
     * 
     * @param skinAPI the skin API.
     */
    public FileChooser(SkinAPI skinAPI) {

        super(skinAPI);
        listener = new FileChooserListener();
        flags = FileChooser.DRAG_FLAG;
    }

    /**
     * A convenience constructor to automate the construction of the
     * <code>FileChooser</code>.
     * 
     * @param skinAPI the skin API.
     * @param panel the enclosing panel.
     * @param pendingLocation the initial location.
     * @param pendingMultiSelection multi-select enabled flag.
     * @param pendingHiddenFileDisplay file hiding enabled flag.
     * @param pendingFilters the list of filters.
     */
    public FileChooser(SkinAPI skinAPI, JPanel panel, File pendingLocation, boolean pendingMultiSelection,
    					boolean pendingHiddenFileDisplay, FileFilter[] pendingFilters) {

        // Ends by enabling refresh and reloading, so the listing reflects the location, hiding
        // flag and filters set just above.
        this(skinAPI, panel);
        setMultiSelectionEnabled(pendingMultiSelection);
        setFileHidingEnabled(pendingHiddenFileDisplay);
        setFilters(pendingFilters);
        setLocation(pendingLocation);
        setRefreshEnabled(true);
        refresh();
    }
    
	@Override
	protected void parseAction(InstanceQuery accessId, String[] fragments, int i) {
		// Skin actions are handed to the shared listener, which ignores any action whose source
		// component lies outside this panel.
		listener.parseAction(accessId, fragments, i);
	}
    
    ////////////////////////////////////////////////////////////////
    // Methods                                                    //
    ////////////////////////////////////////////////////////////////
    
    /**
     * Specifies the location for the contents of the dialog that is loaded when
     * the dialog is visible or becomes visible.
     * 
     * @param location the new location.
     */
    public void setLocation(File location) {

        // Before the GUI exists the location is only stored for initGUI to apply.
        if (!isGUICreated()) {
            pendingLocation = location;
            return;
        }

        lookIn.setLocation(location);
    }

    /**
     * Refreshes the dialog's contents based on the current filtering and file
     * hiding algorithms.
     */
    public void refresh() {

        // Does nothing until the components exist and the refresh bit is set. Otherwise it reloads
        // the model using the location, the hiding flag and the filter combo's selection, then
        // drops the selection anchor, because row indexes from the old listing no longer match.
        if (!isGUICreated()) {
            return;
        }

        if (!isRefreshEnabled()) {
            return;
        }

        fileModel.loadFiles(getLocation(), isFileHidingEnabled(), (FileFilter) filterCombo.getSelectedItem());
        clearSelectionAnchor();
    }
    
    public File getLocation() {

        return lookIn.getLocation();
    }

    /**
     * In typed-name mode, or when nothing is selected, the first name parsed from the text field
     * is resolved by toFile, so the result is null when the field yields no name. Otherwise the
     * file of the lowest selected row is returned.
     */
    public File getSelectedFile() {
        
        FileInfo selectedInfo = (FileInfo) getSelectedInfo();

        if (selectedInfo != null && (flags & MULTI_SELECTION_FLAG) == 0) {
            return selectedInfo.getFile();
        }
        else {
            return toFile(new FileNameListParser(fileNameField.getText()).getNextFileName());
        }
    }
    
    /**
     * Maps files to bare names for the delete dialogs; a null array gives null.
     */
    private static String[] getFileNames(File[] files) {
        if (files == null) {
            return null;
        }
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }
    
    /**
     * Returns null, never an empty array, when nothing is found. In typed-name mode or with no
     * selection, names parsed from the field are resolved one by one until toFile gives null.
     * Otherwise the files of the selected rows are returned in row order.
     */
    public File[] getSelectedFiles() {
        
        File[] selectedFiles = null;

        if (getSelectedInfo() == null || (flags & MULTI_SELECTION_FLAG) != 0) {
            FileNameListParser parser = new FileNameListParser(
                    fileNameField.getText());
            LinkedList<File> fileList = new LinkedList<>();
            File currentFile;

            while ((currentFile = toFile(parser.getNextFileName())) != null) {
                fileList.add(currentFile);
            }

            if (!fileList.isEmpty()) {
                selectedFiles = new File[fileList.size()];
                // Drains the list into the array front to back. The list is known to be non-empty
                // here, so the loop body runs at least once and the break ends it after the last
                // element.
                for (int fileIndex = 0; true; ++fileIndex) {
                    selectedFiles[fileIndex] = fileList.removeFirst();
                    if (fileList.isEmpty()) {
                        break;
                    }
                }
            }
        }
        else {
            Object[] selectedInfos = getSelectedInfos();
            // The test for an empty array matters because getSelectedInfos returns an empty array
            // rather than null; in that case the result stays null.
            if (selectedInfos != null && selectedInfos.length > 0) {
                selectedFiles = new File[selectedInfos.length];
                for (int infoIndex = 0; infoIndex < selectedInfos.length; ++infoIndex) {
                    selectedFiles[infoIndex] = ((FileInfo) selectedInfos[infoIndex]).getFile();
                }
            }
        }
        
        return selectedFiles;
    }
    
    /**
     * A null name stays null. A relative name is taken against the current location, so report.txt
     * in folder /home/u becomes /home/u/report.txt, while an absolute name is kept. When the
     * active filter is a DefaultExtensionFileFilter, enforceDefaultExtension then gets the final
     * say on the name.
     */
    private File toFile(String fileName) {
        
        if (fileName == null) {
            return null;
        }
        
        File selectedFile = new File(fileName);
        if (!selectedFile.isAbsolute()) {
            selectedFile = new File(getLocation(), fileName);
        }
        
        FileFilter filter = getActiveFilter();
        if (filter instanceof DefaultExtensionFileFilter) {
            selectedFile = ((DefaultExtensionFileFilter) filter).enforceDefaultExtension(selectedFile);
        }
        
        return selectedFile;
    }

    /**
     * Setting the field's text also puts the chooser into typed-name mode through the document
     * listener. Before the GUI exists the name is only stored for initGUI.
     */
    public void setSelectedFileName(String selectedFileName) {

        if (!isGUICreated()) {
            pendingSelectedFileName = selectedFileName;
            return;
        }

        fileNameField.setText(selectedFileName);
    }
    
    /**
     * Specifies whether hidden files are to be hidden from the listing, and
     * refreshes the contents.
     * 
     * @param enabled <code>true</code> if you want hidden files to be
     *            hidden.
     */
    public final void setFileHidingEnabled(boolean enabled) {
        // Works before the GUI exists because it only touches flags. The refresh that follows is
        // skipped until both the components and the refresh bit allow it.
        if (enabled) {
            flags |= FILE_HIDING_FLAG;
        }
        else {
            flags &= ~FILE_HIDING_FLAG;
        }
        refresh();
    }

    /**
     * Returns whether hidden files are hidden from the listing.
     * 
     * @return <code>true</code> if hidden files are hidden.
     */
    public final boolean isFileHidingEnabled() {

        return (flags & FILE_HIDING_FLAG) != 0;
    }

    /**
     * Sets up an array of filters to be used by this component that is loaded
     * when the dialog is visible or becomes visible. The filters are
     * automatically committed to the user and can be selected by the user
     * accordingly.
     * 
     * @param filters an array of filters.
     */
    public void setFilters(FileFilter[] filters) {

        // Stored until initGUI, which applies filters before the pending filter index so the index
        // refers to this array.
        if (!isGUICreated()) {
            pendingFilters = filters;
            return;
        }

        // Old entries are removed with the item listener still attached. A null or empty array
        // leaves the combo with no items, and getActiveFilter then returns null.
        filterCombo.setSelectedItem(null);
        filterCombo.removeAllItems();

        if (filters == null || filters.length <= 0) {
            return;
        }

        // The listener is detached while items are added so the additions do not trigger reloads.
        // It is reattached before the final setSelectedIndex, and that call selects the last
        // filter: with three filters, index 2 becomes active.
        filterCombo.removeItemListener(listener);
        for (int i = 0; i < filters.length; ++i) {
            filterCombo.addItem(filters[i]);
        }
        filterCombo.addItemListener(listener);

        filterCombo.setSelectedIndex(filters.length - 1);
    }

    /**
     * Specifies the active filter that is loaded when the dialog is visible or
     * becomes visible. The <code>filterIndex</code> parameter must specify
     * a value from, and including <code>0</code> to, and including
     * <code>count - 1</code>, where <code>count</code> is the number
     * filters specified in the previous call to <code>setFilters()</code>.
     * You must ensure <code>setFilters()</code> is called
     * first before calling <code>setActiveFilter()</code>.
     * 
     * @param filterIndex the index of the <code>FileFilter</code>.
     */
    public void setActiveFilter(int filterIndex) {

        // Only an index in the range 0 to count-1 of the combo's items is valid. Before the GUI
        // exists it is boxed and kept for initGUI.
        if (!isGUICreated()) {
            pendingFilterIndex = new Integer(filterIndex);
            return;
        }

        filterCombo.setSelectedIndex(filterIndex);
    }

    /**
     * Returns the currently active filter.
     * 
     * @return the active filter.
     */
    public FileFilter getActiveFilter() {

        return (FileFilter) filterCombo.getSelectedItem();
    }
    
    /**
     * The cast to DefaultListSelectionModel is what lets switchView clone the model. Which view's
     * model is returned follows the visibility test in isListViewActive.
     */
    private DefaultListSelectionModel getActiveSelectionModel() {
        return (DefaultListSelectionModel) (isListViewActive() ? fileList.getSelectionModel() : fileTable.getSelectionModel());
    }
    
    /**
     * Specifies whether multi-selection is enabled. If multiple files can be
     * selected at a time, then <code>multiSelectionEnabled</code> is
     * <code>true</code>; if only one file can be chosen, then
     * <code>multiSelectionEnabled</code> is <code>false</code>.
     * 
     * @param multiSelectionEnabled multi-selection enabled flag.
     */
    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {

        if (!isGUICreated()) {
            pendingMultiSelection = multiSelectionEnabled;
            return;
        }

        // Only the visible view's model receives the mode. switchView clones that model onto the
        // other view, so the mode carries over when the view changes.
        int mode = multiSelectionEnabled ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
        getActiveSelectionModel().setSelectionMode(mode);
    }

    /**
     * Returns true if multiple files can be selected.
     * 
     * @return <code>true</code> if multiple files can be selected.
     */
    public boolean isMultiSelectionEnabled() {

        // Any mode other than single selection counts as multi-selection, including
        // single-interval mode.
        return getActiveSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
    }
    
    private void cancelEditing() {
        
        if (isListViewActive()) {
            cancelListEditing();
        }
        else {
            cancelTableEditing();
        }
    }
    
    /**
     * Starts renaming the lowest selected row, unless a rename is already open in the list or in
     * the table.
     */
    private void beginRename() {
        
        if (!isEditingRow() && !fileTable.isEditing()) {
            startEditing(-1);
        }
    }
    
    private void startEditing(int index) {
        
        // An index of -1 means the lowest selected row. Any other index is first selected and
        // scrolled into view, which is how the new-folder path opens a rename on the folder it
        // just created.
        if (-1 == index) {
            index = getCurrentIndex();
        }
        else {
            selectIndex(index);
        }
        
        if (isListViewActive()) {
            startListEditing(index);
        }
        else {
            startTableEditing(index);
        }
    }
    
    private void startTableEditing(int index) {
        
        // The editor's editable setting is true only for the duration of the editRow call, so this
        // method is the route by which table renames begin.
        cellEditor.setEditable(true);
        cellEditor.editRow(index);
        cellEditor.setEditable(false);
    }
    
    private void startListEditing(int index) {
        
        // Remembering the row marks the list as being edited; commitListEditing later reads the
        // target from this field.
        editingInfo = (FileInfo) fileModel.getElementAt(index);
        Rectangle cellBounds = fileList.getCellBounds(index, index);
        // The rename field starts after the icon and its gap.
        int nameX = editingInfo.getIcon().getIconWidth() + 1 + 6;
        
        // Example: with a 16-pixel icon nameX is 23, so the field starts 23 pixels into the cell
        // and is 23 pixels narrower than the cell.
        renameField.setBounds(cellBounds.x + nameX, cellBounds.y, cellBounds.width - nameX, cellBounds.height);
        // The field is filled from the list's selected value and all of its text is selected, so
        // the first keystroke replaces the whole name.
        renameField.setText(fileList.getSelectedValue().toString());
        renameField.setSelectionStart(0);
        renameField.setSelectionEnd(renameField.getText().length());
        
        // The field is added to the list once; later renames reuse the same component and only
        // move it.
        if (renameField.getParent() != fileList) {
            fileList.add(renameField);
        }
        
        renameField.requestFocus();
    }
    
    /**
     * Leaves the file untouched when the name is unchanged. FileUtils.rename returns the new File,
     * or null on failure. Null shows an error naming the old file. Success reloads the listing and
     * selects the entry by its new path, which also scrolls to it.
     */
    private void renameFile(FileInfo info, String name) {
        
        String originalName = info.toString();
        
        if (originalName != null && originalName.equals(name)) {
            return;
        }
        
        File file = info.getFile();
        File target = FileUtils.rename(file, name);
        
        if (target == null) {
            CommonDialog.createErrorCannotRenameDialog(skinAPI, panel, null, file.getName()).show(1);
        }
        else {
            refresh();
            selectIndex(indexOfFile(target));
        }
    }
    
    private void commitEditing() {
        
        if (isListViewActive()) {
            commitListEditing();
        }
        else {
            commitTableEditing();
        }
    }
    
    private void commitListEditing() {
        
        // The edited info is captured and the edit is ended before renaming. Any commit reached
        // while the field is being removed therefore finds no row in edit and cannot rename the
        // same row a second time.
        if (isEditingRow()) {
            FileInfo info = editingInfo;
            cancelListEditing();
            renameFile(info, renameField.getText());
        }
    }
    
    private void commitTableEditing() {
        
        if (fileTable.isEditing()) {
            // The text field and its FileInfo are read before stopCellEditing ends the edit, so
            // the rename uses the typed text and the original entry.
            JTextField field = cellEditor.textField;
            FileInfo info = cellEditor.fileInfo;
            cellEditor.stopCellEditing();
            renameFile(info, field.getText());
        }
    }
    
    private void cancelTableEditing() {
        
        if (fileTable.isEditing()) {
            cellEditor.cancelCellEditing();
        }
    }
    
    private void cancelListEditing() {
        
        if (isEditingRow()) {
            // Removing the field ends the list edit. The repaint clears the area it covered, and
            // clearing editingInfo makes isEditingRow false.
            fileList.remove(renameField);
            fileList.repaint();
            editingInfo = null;
        }
    }
    
    private boolean isEditingRow() {
        
        return editingInfo != null;
    }
    
    /**
     * Specifies whether the <code>FileChooser</code> component refreshes its
     * contents dynamically when properties are changed. If the refresh flag is
     * <code>true</code>, then refreshes occur immediately. If the flag is
     * <code>false</code>, then refreshes are skipped.
     * 
     * @param refresh <code>true</code> to have immeditate refreshes.
     */
    public void setRefreshEnabled(boolean refresh) {
        
        // Only the refresh method reads this bit; turning it on does not reload by itself, so
        // callers follow it with refresh().
        if (refresh) {
            flags |= REFRESH_FLAG;
        }
        else {
            flags &= ~REFRESH_FLAG;
        }
    }
    
    /**
     * Returns whether the <code>FileChooser</code> component refreshes its
     * contents dynamically when properties are changed.
     * 
     * @return <code>true</code> if immediate refreshes occur.
     */
    public boolean isRefreshEnabled() {
        
        return (flags & REFRESH_FLAG) != 0;
    }
    
    private JComponent getActiveComponent() {
        if (isListViewActive()) {
            return fileList;
        } else {
            return fileTable;
        }
    }
    
    private boolean isListViewActive() {
        // The list view counts as active whenever the list's grandparent container is visible.
        // switchView shows one view's grandparent and hides the other's, so this test decides
        // which model, component and editing path every other method uses.
        if (fileList.getParent().getParent().isVisible()) {
            return true;
        } else {
            return false;
        }
    }
    
    private void switchView(boolean listView) {
        
        // A request for the view that is already active is ignored, so the model is never cloned
        // twice.
        if (isListViewActive() == listView) {
            return;
        }
        
        try {
            // The active model is read before the visibility flip, so it belongs to the outgoing
            // view. Its clone keeps the selection and mode, and the shared selection listener
            // moves to the clone. The clone is then installed on the newly visible view, so the
            // selection follows the switch and only that view's model reports selection changes.
            DefaultListSelectionModel oldModel = getActiveSelectionModel();
            ListSelectionModel model = (ListSelectionModel) oldModel.clone();
            oldModel.removeListSelectionListener(listener);
            model.addListSelectionListener(listener);
            fileList.getParent().getParent().setVisible(listView);
            fileTable.getParent().getParent().setVisible(!listView);
            if (listView) {
                fileList.setSelectionModel(model);
            }
            else {
                fileTable.setSelectionModel(model);
            }
            
            // This runs after the flip, so it resets the model that was just installed.
            clearSelectionAnchor();
            
            // Scrolling is queued on the event thread, so it runs after the visibility change has
            // been processed. It brings the first selected row into view, or row 0 when nothing is
            // selected, because scrollToIndex treats -1 as 0.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    scrollToIndex(getMinSelectedIndex());
                }
            });
        }
        catch (CloneNotSupportedException ex) {
        }
    }
    
    private int getMinSelectedIndex() {
        return getActiveSelectionModel().getMinSelectionIndex();
    }
    
    private int getMaxSelectedIndex() {
        return getActiveSelectionModel().getMaxSelectionIndex();
    }
    
    private void selectIndex(int index) {
        // Selects exactly one row and scrolls to it. When valueChanged calls this, the selection
        // events it fires are absorbed by that listener's adjusting guard.
        getActiveSelectionModel().setSelectionInterval(index, index);
        scrollToIndex(index);
    }
    
    private void scrollToIndex(int index) {
        
        // An empty listing is a no-op. A negative index, such as -1 for no selection, scrolls to
        // row 0, and the details view scrolls to the rectangle of that row's first column.
        if (fileModel.getSize() == 0) {
            return;
        }
        
        if (index < 0) {
            index = 0;
        }
        
        if (isListViewActive()) {
            fileList.ensureIndexIsVisible(index);
        }
        else {
            fileTable.scrollRectToVisible(fileTable.getCellRect(index, 0, true));
        }
    }
    
    private int getCurrentIndex() {
        return getMinSelectedIndex();
    }
    
    private Object[] getSelectedInfos() {
        
        // Scans only the span from the lowest to the highest selected row and then trims the
        // result. For example, with rows 2, 3 and 5 selected the scratch array has 4 slots, 3 are
        // filled, and 3 infos are returned in row order.
        ListSelectionModel model = getActiveSelectionModel();
        int minIndex = model.getMinSelectionIndex();
        int maxIndex = model.getMaxSelectionIndex();
        
        if (minIndex < 0 || maxIndex < 0) {
            return new Object[0];
        }
        
        Object[] selectedInfos = new Object[maxIndex - minIndex + 1];
        int numSelected = 0;
        
        for (int index = minIndex; index <= maxIndex; ++index) {
            if (model.isSelectedIndex(index)) {
                selectedInfos[numSelected++] = fileModel.getElementAt(index);
            }
        }
        
        Object[] selected = new Object[numSelected];
        System.arraycopy(selectedInfos, 0, selected, 0, numSelected);
        return selected;
    }
    
    private Object getSelectedInfo() {
        
        int index = getMinSelectedIndex();
        // The info of the lowest selected row, or null when nothing is selected.
        return index == -1 ? null : fileModel.getElementAt(index);
    }
    
    private void clearSelectionAnchor() {
        
        // Anchor and lead are reset to -1 inside one adjusting block, so a later shift-extended
        // selection does not start from a row of an earlier listing or view.
        ListSelectionModel model = getActiveSelectionModel();
        model.setValueIsAdjusting(true);
        model.setAnchorSelectionIndex(-1);
        model.setLeadSelectionIndex(-1);
        model.setValueIsAdjusting(false);
    }
    
    private int indexOfFile(File file) {
        
        // Linear search by File.equals over the current model, returning -1 when the file is not
        // listed.
        int length = fileModel.getSize();
        for (int index = 0; index < length; ++index) {
            if (file.equals(((FileInfo) fileModel.getElementAt(index)).getFile())) {
                return index;
            }
        }
        
        return -1;
    }
    
    /**
     * Returns the filter that allows all files.
     * 
     * @param skinAPI the skin API.
     * @return the filter.
     */
    public static FileFilter getAllFilesFileFilter(SkinAPI skinAPI) {

        // The pattern .* matches every name; the label text comes from the resource string.
        return new RegularExpressionFileFilter(".*", CommonResourceLoader.getString(skinAPI, "IDS_FCP_ALL_FILES"));
    }
    
    /**
     * Specifies whether drag-and-drop behavior is enabled.
     * 
     * @param enabled <code>true</code> to set the enabled state.
     */
    public void setDragEnabled(boolean enabled) {
        
        // Only the drag recognizer installed in initGUI reads this bit; the transfer handlers stay
        // installed either way.
        if (enabled) {
            flags |= DRAG_FLAG;
        }
        else {
            flags &= ~DRAG_FLAG;
        }
    }
    
    /**
     * Returns whether drag-and-drop behavior is enabled.
     * 
     * @return <code>true</code> if drag-drop is enabled.
     */
    public boolean isDragEnabled() {
        
        return (flags & DRAG_FLAG) != 0;
    }

    /**
     * Specifies the allowed file system actions.
     * 
     * @param fileSystemActions a bitmask representing the allowed actions:
     * <code>1</code> for new folder, <code>4</code> for delete,
     * and <code>2</code> for rename.
     */
    public void setFileSystemActions(int fileSystemActions) {
        
        if (!isGUICreated()) {
            pendingFileSystemActions = new Integer(fileSystemActions);
            return;
        }
        
        boolean resizeValid = false;
        // The arrays are parallel: bit 1 maps to the new-folder button, bit 4 to delete and bit 2
        // to rename. For example, a mask of 5 shows new folder and delete and hides rename.
        int[] actions = {1, 4, 2};
        InstanceToolIcon[] components = {newFolderBtn, deleteBtn, renameBtn};
        
        for (int index = 0; index < components.length; ++index) {
            boolean visible = (actions[index] & fileSystemActions) != 0;
            InstanceToolIcon component = components[index];
            // Only buttons whose visibility actually changes have their width string switched, and
            // a layout pass on the skin frame runs only when at least one button changed.
            if (visible != component.isVisible()) {
                component.setVisible(visible);
                component.getComponentBounds().setWidth(visible ? "0" : "-1");
                resizeValid = true;
            }
        }
        
        if (resizeValid) {
			SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
        }
    }

    /**
     * Returns the allowed file system actions.
     * 
     * @return a bitmask representing the allowed actions.
     */
    public int getFileSystemActions() {
        
        // The mask is rebuilt from what is currently visible, using the same bit values as
        // setFileSystemActions; with all three buttons visible the result is 7.
        int actions = 0;
        
        if (newFolderBtn.isVisible()) {
            actions |= 1;
        }
        if (deleteBtn.isVisible()) {
            actions |= 4;
        }
        if (renameBtn.isVisible()) {
            actions |= 2;
        }
        
        return actions;
    }
    
    ////////////////////////////////////////////////////////////////
    // Methods that operate on components                         //
    ////////////////////////////////////////////////////////////////
    
    @Override
    protected String getXMLFile() {
		return xmlFileName;
	}

	@Override
	protected String getFrameID() {
		return frameId;
	}
    
    @Override
    protected void initGUI() {
        
        // fileModel does not exist yet. With the constructors' starting flags the refresh inside
        // this call is skipped, because the refresh bit is still clear.
        setFileHidingEnabled(!FileUtils.getShowHiddenFiles());
        
        fileModel = new FileListModel(skinAPI);
        
        parentFolderBtn = (InstanceToolIcon) findComponent("Button.ParentFolder");
        newFolderBtn = (InstanceToolIcon) findComponent("Button.NewFolder");
        deleteBtn = (InstanceToolIcon) findComponent("Button.Delete");
        renameBtn = (InstanceToolIcon) findComponent("Button.Rename");
        
        fileNameField = (InstanceTextField) findComponent("TextField.Selection");
        // Any change to the field, including programmatic setText calls, switches to typed-name
        // mode through the document listener.
        fileNameField.getDocument().addDocumentListener(listener);
        fileNameField.addKeyListener(listener);
        fileNameField.requestFocus();
        
        filterCombo = (InstanceComboBox) findComponent("ComboBox.Filter");
        filterCombo.addItemListener(listener);
        
        InstanceComboBox skinLookInCombo = (InstanceComboBox) findComponent("ComboBox.LookIn");
        // The skin's combo is wrapped, and the wrapper's item events go to the shared listener.
        // Its handler updates the parent-folder button, reloads and scrolls to the top.
        lookIn = new LookInComboBox(skinLookInCombo);
        lookIn.setItemListener(listener);
        
        fileList = (InstanceList) findComponent("List.Files");
        fileList.setModel(fileModel);
        // Vertical wrap with a visible row count of zero makes the list fill the available height
        // and then wrap into further columns.
        fileList.setLayoutOrientation(JList.VERTICAL_WRAP);
        fileList.setVisibleRowCount(0);
        fileList.addKeyListener(listener);
        
        fileTable = (InstanceTable) findComponent("Table.Files");
        fileTable.setModel(fileModel);
        fileTable.setIntercellSpacing(new Dimension(0, 0));
        fileTable.setShowGrid(false);
        
        // The table takes the list's focus traversal keys, so the same keys move focus out of
        // either view.
        fileTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                fileList.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        fileTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                fileList.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        fileTable.setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,
                fileList.getFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS));
        fileTable.setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS,
                fileList.getFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS));

        // Bound at ancestor-of-focused scope so Enter and Escape still reach these actions while
        // the cell editor's text field holds focus.
        fileTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "press ENTER");
        fileTable.getActionMap().put("press ENTER", new EnterKeyAction());

        fileTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "press ESCAPE");
        fileTable.getActionMap().put("press ESCAPE", new EscapeKeyAction());

        // Selects from the first non-folder row to the last row, and only when multi-selection is
        // enabled. For example, with 2 folders and 5 files the size is 7 and rows 2 to 6 are
        // selected. If min is not below max, as with a single file, the selection is left
        // unchanged.
        AbstractAction selectAllAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (isMultiSelectionEnabled()) {
                    int min = fileModel.getDirectoryCount();
                    int max = fileModel.getSize() - 1;
                    if (min < max) {
                        getActiveSelectionModel().setSelectionInterval(min, max);
                    }
                }
            }
        };
        fileTable.getActionMap().put("selectAll", selectAllAction);
        fileList.getActionMap().put("selectAll", selectAllAction);

        
        // One renderer wraps both views' original renderers and is registered for each of the four
        // column classes the table shows.
        FileCellRenderer renderer = new FileCellRenderer(fileList.getCellRenderer(), fileTable.getCellRenderer(0, 0));
        fileList.setCellRenderer(renderer);
        
        fileTable.setDefaultRenderer(FileInfo.class, renderer);
        fileTable.setDefaultRenderer(Long.class, renderer);
        fileTable.setDefaultRenderer(String.class, renderer);
        fileTable.setDefaultRenderer(Date.class, renderer);
        
        final TableCellRenderer headerRenderer = fileTable.getTableHeader().getDefaultRenderer();
        fileTable.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
        	
        	// The padding border is added on the first call only, so repeated calls on the same
        	// label do not stack borders.
        	private boolean firstRender = true;
			
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
				JLabel label = (JLabel) headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (firstRender) {
					label.setBorder(new CompoundBorder(label.getBorder(), new EmptyBorder(0, 0, 0, 3)));
					firstRender = false;
				}
				// Column 1 is right-aligned and every other column left-aligned; the table
				// renderer is handed the same column indexes.
				if (column == 1) {
					label.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				else {
					label.setHorizontalAlignment(SwingConstants.LEFT);
				}
				return label;
			}
        });

        // The editor's text field commits on focus loss through the shared listener, just like the
        // list's rename field.
        cellEditor = new FileCellEditor(fileTable, skinAPI);
        cellEditor.textField.addFocusListener(listener);
        fileTable.setDefaultEditor(FileInfo.class, cellEditor);
        
        renameField = skinAPI.getUtility().createTemplateTextField();
        renameField.addKeyListener(listener);
        renameField.addFocusListener(listener);
        
        // Hiding the list first makes the table the active view, so switchView(true) goes through
        // its full path. It clones the table's model, attaches the shared selection listener to
        // the clone and installs it on the list, and this is the point where that listener is
        // first attached.
        fileList.getParent().getParent().setVisible(false);
        switchView(true);
        
        fileTable.addKeyListener(listener);
        
        // Drags export whatever getSelectedFiles returns at drag time, so typed names are included
        // when typed-name mode is on.
        FileTransferHandler transferHandler = new FileTransferHandler(Integer.MIN_VALUE, 1) {
            @Override
            protected File[] getExportedFiles(JComponent component) {
                return getSelectedFiles();
            }
        };
        
        fileTable.setTransferHandler(transferHandler);
        fileList.setTransferHandler(transferHandler);
        
        BasicDragGestureRecognizer dragRecognizer = new BasicDragGestureRecognizer() {
            @Override
            protected boolean isDragPossible(MouseEvent e) {
                // In the list, a drag starts only when the point lies inside the bounds of the
                // nearest cell, since locationToIndex also returns an index for points past the
                // last cell. In the table, any point that hits both a row and a column qualifies.
                if (super.isDragPossible(e) && isDragEnabled()) {
                    if (getActiveComponent() == fileList) {
                        int index = fileList.locationToIndex(e.getPoint());
                        if (index != -1) {
                            Rectangle bounds = fileList.getCellBounds(index, index);
                            return bounds != null && bounds.contains(e.getPoint());
                        }
                    }
                    else {
                        int row = fileTable.rowAtPoint(e.getPoint());
                        int column = fileTable.columnAtPoint(e.getPoint());
                        return row != -1 && column != -1;
                    }
                }
                return false;
            }
        };
        
        // The drag recognizer and commit adapter are installed ahead of the existing listeners.
        MouseMotionListener[] motionListeners = fileList.getMouseMotionListeners();
        for (int i = 0; i < motionListeners.length; ++i) {
            fileList.removeMouseMotionListener(motionListeners[i]);
        }
        fileList.addMouseMotionListener(dragRecognizer);
        for (int i = 0; i < motionListeners.length; ++i) {
            fileList.addMouseMotionListener(motionListeners[i]);
        }

        motionListeners = fileTable.getMouseMotionListeners();
        for (int i = 0; i < motionListeners.length; ++i) {
            fileTable.removeMouseMotionListener(motionListeners[i]);
        }
        fileTable.addMouseMotionListener(dragRecognizer);
        for (int i = 0; i < motionListeners.length; ++i) {
            fileTable.addMouseMotionListener(motionListeners[i]);
        }
        
        // A press on either view first commits any open rename, so the listeners that follow see
        // the listing after the rename.
        MouseAdapter cellAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                commitEditing();
            }
        };
        
        MouseListener[] mouseListeners = fileList.getMouseListeners();
        for (int i = 0; i < mouseListeners.length; ++i) {
            fileList.removeMouseListener(mouseListeners[i]);
        }
        fileList.addMouseListener(cellAdapter);
        for (int i = 0; i < mouseListeners.length; ++i) {
            fileList.addMouseListener(mouseListeners[i]);
        }
        
        mouseListeners = fileTable.getMouseListeners();
        for (int i = 0; i < mouseListeners.length; ++i) {
            fileTable.removeMouseListener(mouseListeners[i]);
        }
        fileTable.addMouseListener(cellAdapter);
        for (int i = 0; i < mouseListeners.length; ++i) {
            fileTable.addMouseListener(mouseListeners[i]);
        }
        
        // Added after the reordered listeners; the shared listener handles double-clicks, and the
        // recognizer also receives presses as part of detecting a drag.
        fileList.addMouseListener(listener);
        fileTable.addMouseListener(listener);
        fileList.addMouseListener(dragRecognizer);
        fileTable.addMouseListener(dragRecognizer);
        
        SkinMenu skinMenu = skinAPI.getUtility().getSkinMenu();
        
		viewMenu = new SkinPopupMenu();
        // The popup is initialised through the skin menu before its items are built, and the
        // parseAction ChangeView branch sets the check states each time the menu is shown.
        skinMenu.initializePopup(viewMenu);

        listViewItem = skinMenu.constructMenuItem(menuId + ".MenuItem.ListView", null, null, viewMenu, 0);
        detailsViewItem = skinMenu.constructMenuItem(menuId + ".MenuItem.DetailsView", null, null, viewMenu, 0);
        
        viewMenu.add(listViewItem);
        viewMenu.add(detailsViewItem);
        listViewItem.addActionListener(listener);
        detailsViewItem.addActionListener(listener);
        
        // Pending values are replayed in a fixed order: filters come before the filter index so
        // the index is valid, and each setter now applies to live components.
        if (pendingFileSystemActions != null) {
            setFileSystemActions(pendingFileSystemActions.intValue());
            pendingFileSystemActions = null;
        }
        if (pendingLocation != null) {
            setLocation(pendingLocation);
            pendingLocation = null;
        }
        if (pendingFilters != null) {
            setFilters(pendingFilters);
        }
        if (pendingFilterIndex != null) {
            setActiveFilter(pendingFilterIndex.intValue());
            pendingFilterIndex = null;
        }
        if (pendingMultiSelection != null) {
            setMultiSelectionEnabled(pendingMultiSelection.booleanValue());
            pendingMultiSelection = null;
        }
        if (pendingSelectedFileName != null) {
            setSelectedFileName(pendingSelectedFileName);
            pendingSelectedFileName = null;
        }
        
        // Refresh is enabled only now, so the replayed setters above do not each reload, and this
        // single refresh loads with all of them applied.
        setRefreshEnabled(true);
        refresh();
    }
    
    ////////////////////////////////////////////////////////////////
    // Event adapters                                             //
    ////////////////////////////////////////////////////////////////

    private class FileChooserListener extends MouseAdapter 
    									implements ApplicationCallback, 
    												ItemListener, 
    													ListSelectionListener, 
    													DocumentListener, 
    													ActionListener, 
    													FocusListener, 
    													KeyListener {

        /**
         * Set while valueChanged narrows the selection itself, so the selection events that this
         * causes are ignored.
         */
        private boolean adjusting;

        public FileChooserListener() {

            adjusting = false;
        }
        
		public void parseAction(InstanceQuery accessId, String[] fragments, int i) {
        	
        	Component baseComponent = accessId.getBaseComponent();
        	// Actions whose source component lies outside this panel are dropped, so several
        	// choosers can share the skin's action routing.
        	if (!panel.isAncestorOf(baseComponent)) {
        		return;
        	}
        	
        	// The fragment just before position i holds the action name that is compared below.
        	String actionId = fragments[i - 1];
	        if (actionId.equals("ParentFolder")) {
	            goParentFolder();
	        }
	        else if (actionId.equals("ChangeView")) {
	            // The check marks are set from the view that is active right now, and the menu
	            // opens directly below the button that was pressed.
	            listViewItem.setState(isListViewActive());
	            detailsViewItem.setState(!isListViewActive());
	            viewMenu.show(baseComponent, 0, baseComponent.getHeight());
	        }
	        else if (actionId.equals("NewFolder")) {
	            commitEditing();
	            getActiveComponent().requestFocus();
	            // Any rename is committed first. After a successful create the listing is
	            // reloaded, and the rename of the new folder is queued on the event thread; it
	            // starts only if the folder appears in the reloaded listing.
	            final File newFolder = FileUtils.createNewFolder(getLocation());
	            if (newFolder == null) {
	                CommonDialog.createErrorFormattedDialog(skinAPI, panel, null, "IDS_FCP_UNABLE_TO_CREATE_NEW_FOLDER", null).show(1);
                }
	            else {
	                refresh();
	                SwingUtilities.invokeLater(new Runnable() {
	                    public void run() {
                            int fileIndex = indexOfFile(newFolder);
                            if (fileIndex != -1) {
                                startEditing(fileIndex);
                            }
	                    }
	                });
	            }
	        }
	        else if (actionId.equals("Delete")) {
                deleteSelectedFiles();
	        }
	        else if (actionId.equals("Rename")) {
	            beginRename();
	        }
	    }

        @Override
        public void mouseClicked(MouseEvent e) {
            
            // Only plain left double-clicks confirm; any held modifier key stops the handler
            // early.
            if (e.getModifiersEx() != 0) {
                return;
            }
            
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (e.getClickCount() > 1) {
                    // Clearing typed-name mode makes the confirmation read the clicked selection
                    // rather than the field's text.
                    flags &= ~MULTI_SELECTION_FLAG;
                    fireConfirmationEvent();
                }
            }
        }
        
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // A filter change commits any rename and reloads. Any other source is the look-in
                // combo: the parent-folder button is enabled only when the new location has a
                // parent, and the reload is followed by a scroll to the top.
                if (e.getSource() == filterCombo) {
                    commitEditing();
                    getActiveComponent().requestFocus();
                    refresh();
                }
                else {
                    commitEditing();
                    getActiveComponent().requestFocus();
                    File directory = lookIn.getLocation();
                    parentFolderBtn.setEnabled(directory != null && PathUtils.getParentFolder(directory) != null);
                    refresh();
                    scrollToIndex(0);
                }
            }
        }
        
        public void valueChanged(ListSelectionEvent e) {

            if (adjusting) {
                return;
            }

            // Folders cannot be part of a multiple selection.
            int minIndex = getMinSelectedIndex();
            int maxIndex = getMaxSelectedIndex();
            // For example, with 3 folders, selecting rows 1 to 4 gives min 1, which is below 3, so
            // only row 1 stays selected.
            if (minIndex < maxIndex && minIndex < fileModel.getDirectoryCount()) {
                adjusting = true;
                selectIndex(minIndex);
                adjusting = false;
            }

            Object[] selection = getSelectedInfos();
            if (selection == null || selection.length == 0) {
            	deleteBtn.setEnabled(false);
            	renameBtn.setEnabled(false);
            }
            else {
                // The field is rewritten only when the first selected entry is not traversable.
                // One name is written bare, while several are each quoted and separated by spaces.
                if (!PathUtils.isTraversable(((FileInfo) selection[0]).getFile())) {
                    
                    // The capacity covers two quotes per name, one space between names, and the
                    // name lengths. For a, bb and c this is 3*2+2 = 8 plus 4 = 12, which is
                    // exactly the length of "a" "bb" "c".
                    int bufferSize = selection.length * 2 + selection.length - 1;
                    for (int i = 0; i < selection.length; ++i) {
                        bufferSize += selection[i].toString().length();
                    }
                    StringBuffer text = new StringBuffer(bufferSize);
                    
                    if (selection.length > 1) {
                        text.append('"');
                    }
                    text.append(selection[0].toString());
                    if (selection.length > 1) {
                        text.append('"');
                    }
                    for (int i = 1; i < selection.length; ++i) {
                        text.append(' ');
                        text.append('"');
                        text.append(selection[i].toString());
                        text.append('"');
                    }

                    fileNameField.setText(text.toString());
                }

                // Delete is enabled when at least one selected entry reports isCommon, and rename
                // needs that and exactly one selected entry.
                boolean deleteable = false;
                for (int i = 0; i < selection.length; ++i) {
                    if (((FileInfo) selection[i]).isCommon()) {
                        deleteable = true;
                        break;
                    }
                }
                deleteBtn.setEnabled(deleteable);
                renameBtn.setEnabled(deleteable && selection.length == 1);
            }
            
            // The setText above fired document events that set typed-name mode, so the flag is
            // cleared afterwards to mark the field as mirroring the selection.
            flags &= ~MULTI_SELECTION_FLAG;
            fireSelectionChangeEvent();
        }

        public void changedUpdate(DocumentEvent e) {
            // Every kind of document change, typed or programmatic, marks typed-name mode.
            flags |= MULTI_SELECTION_FLAG;
        }

        public void insertUpdate(DocumentEvent e) {
            flags |= MULTI_SELECTION_FLAG;
        }

        public void removeUpdate(DocumentEvent e) {
            flags |= MULTI_SELECTION_FLAG;
        }

        public void actionPerformed(ActionEvent e) {
            
            // Only the two view menu items send actions here, so any source other than the list
            // item selects the details view.
            boolean listView = e.getSource() == listViewItem;

            switchView(listView);
            
            getActiveComponent().requestFocus();
        }

        public void keyPressed(KeyEvent e) {
            // The rename field commits on Enter and cancels on Escape, then hands focus back to
            // the active view. Both keys are consumed so they do not reach other handlers.
            if (e.getSource() == renameField) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        commitListEditing();
                        getActiveComponent().requestFocus();
                        e.consume();
                        break;
                    case KeyEvent.VK_ESCAPE:
                        cancelEditing();
                        getActiveComponent().requestFocus();
                        e.consume();
                        break;
                }
            }
            else if (e.getSource() == fileNameField) {
                switch (e.getKeyCode()) {
                    // Enter in the name field confirms without clearing typed-name mode, so the
                    // typed text is what gets returned.
                    case KeyEvent.VK_ENTER:
                        fireConfirmationEvent();
                        e.consume();
                        break;
                }
            }
            else if (e.getSource() == getActiveComponent()) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_BACK_SPACE:
                        goParentFolder();
                        e.consume();
                        break;
                    case KeyEvent.VK_ENTER:
                        // Enter in a view clears typed-name mode first, so the confirmation reads
                        // the view's selection.
                        flags &= ~MULTI_SELECTION_FLAG;
                        fireConfirmationEvent();
                        e.consume();
                        break;
                    case KeyEvent.VK_DELETE:
                        deleteSelectedFiles();
                        e.consume();
                        break;
                    case KeyEvent.VK_F2:
                        // F2 renames only when the rename button is both enabled and visible, and
                        // the key is consumed only in that case.
                        if (renameBtn.isEnabled() && renameBtn.isVisible()) {
                            beginRename();
                            e.consume();
                        }
                        break;
                }
            }
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            // Losing focus from the rename field or the table editor's field commits the rename,
            // the same as pressing Enter.
            commitEditing();
        }
    }
    
    private void goParentFolder() {
        
        // Commits any rename and returns focus to the view before moving the look-in location up
        // one level.
        commitEditing();
        getActiveComponent().requestFocus();

        File parentFolder = PathUtils.getParentFolder(getLocation());

        setLocation(parentFolder);
    }
    
    private void deleteSelectedFiles() {
        
        commitEditing();
        getActiveComponent().requestFocus();
        
        // A null result means nothing was selected or typed, and the method returns without
        // showing a dialog.
        File[] selectedFiles = getSelectedFiles();
        if (selectedFiles == null) {
            return;
        }
        CommonDialog dialog = CommonDialog.createConfirmDeleteDialog(skinAPI, panel, null, getFileNames(selectedFiles));
        dialog.show(1);
        // Only a dialog result of -2 goes on to delete; any other result returns with nothing
        // deleted.
        if (-2 != dialog.getResult()) {
            return;
        }
        
        int numberDeleted = 0;
        for (int deleteIndex = 0; deleteIndex < selectedFiles.length; ++deleteIndex) {
            if (FileUtils.delete(selectedFiles[deleteIndex])) {
                ++numberDeleted;
            }
        }
        
        // If any deletion fails, the error dialog lists every selected name, not only the ones
        // that failed. For example, with 3 selected and 2 deleted the dialog shows all 3 names,
        // and the listing still reloads because at least one file was deleted.
        if (numberDeleted != selectedFiles.length) {
            CommonDialog.createErrorCannotDeleteFileDialog(skinAPI, panel, null, getFileNames(selectedFiles)).show(1);
        }
        
        if (numberDeleted > 0) {
            refresh();
        }
    }
    
    private class EnterKeyAction extends AbstractAction {
        
        /**
         * Commits the table rename that is in progress, if any, and gives focus back to the table.
         */
        public void actionPerformed(ActionEvent e) {
            commitTableEditing();
            fileTable.requestFocus();
        }
    }
    private class EscapeKeyAction extends AbstractAction {
        
        public void actionPerformed(ActionEvent e) {
            // Escape cancels only while a table edit is open, fetching the editor registered for
            // FileInfo cells, and focus returns to the table afterwards.
            if (fileTable.isEditing()) {
                fileTable.getDefaultEditor(FileInfo.class).cancelCellEditing();
                fileTable.requestFocus();
            }
        }
    }
}
