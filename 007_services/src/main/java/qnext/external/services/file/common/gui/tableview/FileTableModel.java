package qnext.external.services.file.common.gui.tableview;

import com.zalrelix.utility.Toolbox;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.FileSkinStrings;
import qnext.external.services.file.common.gui.browser.BrowserBase;
import qnext.external.services.file.common.gui.browser.FileIcons;
import qnext.external.services.file.common.gui.browser.LocalBrowser;
import qnext.external.services.file.common.gui.browser.SearchBrowser;
import qnext.external.services.file.common.io.FileComparators;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.iterate.IterateProcessor;

/**
 * Table model for the file browser views. Takes the items from the listener
 * ({@link BrowserBase}), filters and sorts them and provides the cell values depending on the
 * view mode.
 */
public final class FileTableModel extends AbstractTableModel implements Resettable {

    private BrowserBase listener;
    private final Vector files;
    // current filter
    private FileTableFilter fileFilter;

    private String[] columnNames;

    private static final int DEFAULT_MODE = FileTableModel.MODE_DETAILS;
    private int viewMode = DEFAULT_MODE;

    // holds current row count based on view mode
    private int rowCount;
    private boolean singleColumn = false;
    /** Listener will query cell values as <code>JLabel</code> items */
    static final int MODE_ICONS = 0;
    /** Listener will query cell values as <code>JLabel</code> items */
    static final int MODE_ICON_NAMES = 1;
    /** Listener will query cell values as <code>JLabel</code> items */
    static final int MODE_LIST = 2;
    /** Listener will query cell values as a label, a size string and a date, each in its own cell */
    static final int MODE_DETAILS = 3;

    private Comparator sortComparator = null;

    /**
     * Default settings without any listener set, you have to call
     * {@link #setListener(BrowserBase listener)}.
     */
    public FileTableModel(SkinLayout sp) {
        super();
        fileFilter = new FileTypeFilter();
        FileIcons.setLabelFont(SkinLayout.getFont());
        files = new Vector();
        columnNames = new String[] { sp.getContext().getString(FileSkinStrings.explorerNameKey),
                sp.getContext().getString(FileSkinStrings.explorerSizeKey),
                sp.getContext().getString(FileSkinStrings.explorerDateKey),

        };
    }

    /**
     * Returns column name based on view mode, if mode is DETAILS returns skin string, for the
     * others an empty string
     */
    @Override
    public String getColumnName(int col) {
        if (col >= getColumnCount())
            return null;
        if (viewMode == MODE_DETAILS && !singleColumn)
            return columnNames[col];
        return "";
    }

    /**
     * Returns the file at the given position of the filtered list.
     * 
     * @param index
     *            position of the file
     * @return the file
     */
    public PersistentFile getFile(int index) {
        PersistentFile file;
        synchronized (files) {
            file = (PersistentFile) files.get(index);
        }
        return file;
    }

    /**
     * Returns cell item depending on the view mode and current settings.
     * 
     * @param row
     *            index of the row
     * @param column
     *            index of the column
     * @return raw representation of the value, e.g. {@link PersistentFile} for the first column in
     *         <code>DETAILS</code> mode, {@link Long} for the second and {@link Date} for the third
     *         one
     */
    public Object getRawValue(int row, int column) {
        synchronized (files) {
            if (row >= getRowCount() || column >= getColumnCount() || row < 0 || column < 0) {
                // May happen
                if (DebugFlags.debugEnabled) {
                    DebugLog.log("Invalid requested element Row= " + row + "; Col=" + column
                            + "; RowCount=" + getRowCount() + " ColCount=" + getColumnCount(),
                            DebugLog.LogLevel.ERROR, true);
                }
                return null;

            } else {
                switch (viewMode) {
                // transpose vector to table data; IMPORTANT: column counts should be the same in
                // both cases
                case MODE_ICONS:
                case MODE_ICON_NAMES:
                    // In the icon modes the flat file list is laid out row by row across the grid,
                    // e.g. with 3 columns, row 2 column 1 maps to index 3 * 2 + 1 = 7. The last
                    // row may be partly empty, so cells past the list end return null.
                    int ap_index = getColumnCount() * row + column;
                    if (ap_index >= 0 && ap_index < files.size()) {
                        return files.get(ap_index);
                    }
                    break;
                // only the first column holds an item, the others return null
                case MODE_LIST:
                    return column == 0 ? files.get(row) : null;
                case MODE_DETAILS:
                    PersistentFile file = (PersistentFile) files.get(row);
                    switch (column) {
                    case 0:
                        return file;
                    case 1:
                        // Raw values are unformatted so that callers can compare sizes and dates
                        // numerically rather than as display strings.
                        return new Long(file.length());
                    case 2:
                        return new Date(file.lastModified());
                    default:
                    }
                    break;
                default:
                }
            }
        }

        return null;
    }

    /**
     * Returns cell item depending on the view mode and current settings.
     * 
     * @param row
     *            index of the row
     * @param column
     *            index of the column
     * @return display representation of the value, e.g. a label for the first column in
     *            <code>DETAILS</code> mode, formatted size and date for the second and third
     *            columns respectively
     */
    @Override
    public Object getValueAt(int row, int column) {
        synchronized (files) {
            // Swing may ask for cells outside the current bounds while the list is being reloaded,
            // so out-of-range requests return null instead of throwing.
            if (row >= getRowCount() || column >= getColumnCount() || row < 0 || column < 0) {
                // May happen
                return null;

            } else {
                switch (viewMode) {
                // transpose vector to table data; IMPORTANT: column counts should be the same in
                // both cases
                case MODE_ICONS:
                    // The same row-major mapping as in getRawValue; it is only valid while
                    // columnCountForMode() returns the same count for both icon modes.
                    int ap_index = getColumnCount() * row + column;
                    if (ap_index >= 0 && ap_index < files.size()) {
                        return (Object) FileIcons.createLargeLabel(
                                (PersistentFile) files.get(ap_index));
                    }
                    break;
                case MODE_ICON_NAMES:
                    ap_index = getColumnCount() * row + column;
                    if (ap_index >= 0 && ap_index < files.size()) {
                        return (Object) FileIcons.createSmallLabel(
                                getFile(ap_index));
                    }
                    break;
                // only the first column holds an item, the others return null
                case MODE_LIST:
                    return column == 0 ? FileIcons.createSmallLabel(getFile(row)) : null;
                case MODE_DETAILS:
                    PersistentFile file = getFile(row);
                    if (null == file) {
                        DebugLog.log("getValueAt(): item on row " + row + " is " + file
                                + "; files count is " + files.size(),
                                DebugLog.LogLevel.WARNING, false);
                        return null;
                    }
                    switch (column) {
                    case 0:
                        return (Object) FileIcons.createSmallLabel(file);
                    case 1:
                        // Directories show an empty size cell instead of a byte count.
                        if (file.isDirectory()) {
                            return "";
                        } else {
                            return Toolbox.bytesToDisplay(file.length(), " B", " KB", " MB");
                        }
                    case 2:
                        long date = file.lastModified();
                        // A modification time of 0 is shown as an empty cell rather than as the
                        // epoch date.
                        return date != 0 ? (Object) new Date(date) : null;
                    default:
                    }
                    break;
                default:
                }
            }
            return null;
        }
    }

    /**
     * Fires a row update for every item whose path and name match the given file.
     * @param aValue the changed file
     * @param row row index
     * @param column column index
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        synchronized (files) {
            if (row >= getRowCount() || column >= getColumnCount() || row < 0 || column < 0)
                return;
            else {
                if (DebugFlags.debugEnabled && null == aValue) {
                    DebugLog.log("Try to add null value", DebugLog.LogLevel.WARNING, true);
                }
                // called for name field only
                if (!(aValue instanceof String) && aValue instanceof PersistentFile) {
                    PersistentFile val = (PersistentFile) aValue;
                    for (int i = 0; i < files.size(); i++) {
                        PersistentFile item = (PersistentFile) files.get(i);
                        if (val.getAbsolutePath().equalsIgnoreCase(item.getAbsolutePath())
                                && val.getName().equalsIgnoreCase(item.getName()))
                            fireTableRowsUpdated(i, i);
                    }
                }
            }
        }
    }

    /**
     * In the icon modes only cells holding an item are editable, in the details mode only the
     * name column.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        boolean result = true;
        switch (viewMode) {
        case MODE_ICONS:
        case MODE_ICON_NAMES:
            synchronized (files) {
                // Assumes 3 cells per row. For example, with 7 files, row 2 column 0 gives index
                // 6, which is editable, while row 2 column 1 gives index 7 > 6 and is not.
                result = 0 == (rowIndex * 3 + columnIndex > files.size() - 1 ? 1 : 0);
            }
            break;
        case MODE_LIST:
            result = true;
            break;
        case MODE_DETAILS:
            result = (columnIndex == 0);
            break;
        }
        return result;
    }

    /**
     * Returns row size depending on the view mode and so on
     */
    @Override
    public int getRowCount() {
        synchronized (files) {
            switch (viewMode) {
            case MODE_ICONS:
            case MODE_ICON_NAMES:
                // Rows are rounded up so a partly filled last row is still shown, e.g. 7 files
                // over 3 columns gives 3 rows. No files gives 0 rows.
                rowCount = (int) (Math.ceil((float) files.size() / (float) columnCountForMode()));
                return rowCount;
            case MODE_LIST:
                rowCount = files.size();
                return rowCount;
            case MODE_DETAILS:
                rowCount = files.size();
                return rowCount;
            default:
                return 0;
            }
        }
    }

    /**
     * Returns column count depending on the view mode; default reports
     * {@link #columnCountForMode()} columns
     */
    @Override
    public int getColumnCount() {
        return columnCountForMode();
    }

    /**
     * Allows to change the listener of current model
     * 
     * @param aListener
     *            new listener
     */
    public void setListener(BrowserBase aListener) {
        listener = aListener;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Use this method with caution, listener argument should be updated and model refreshed in
     * order to reflect changes in the view.
     * 
     * @param viewMode
     *            new view mode, see static values
     */
    public void setViewMode(int viewMode) {
        // Does not reload or fire any event. Row and column counts change at once, so the caller
        // must call reload or fire a structure change before the table reads it again.
        this.viewMode = viewMode;
    }

    /**
     * Synchronizes data in model with listener side using filter settings
     */
    public void reload() {
        int oldfiles_count = 0;
        int oldrows_count = 0;
        int newfiles_count = 0;
        int newrows_count = 0;
        int cols_count = 0;
        // The old counts have to be read before the list is cleared, because the change events
        // fired below are based on the difference between old and new counts.
        synchronized (files) {
            oldfiles_count = files.size();
            oldrows_count = getRowCount();
            files.removeAllElements();
            Vector content_list = listener.getItems();
            for (int i = 0; i < content_list.size(); i++) {
                PersistentFile f = (PersistentFile) content_list.get(i);
                if (null != f) {
                    // apply the current filter
                    if (fileFilter.accepts(f)) {
                        files.add(f);
                    }
                } else {
                    DebugLog.log("FSS: Found null item in model on pos: " + i + " size="
                            + content_list.size(), DebugLog.LogLevel.WARNING, false);
                }
            }
            // A null comparator sorts by the elements' natural ordering, so until setSortColumn
            // has run the files have to be Comparable.
            Collections.sort(files, sortComparator);

            newfiles_count = files.size();
            newrows_count = getRowCount();
            cols_count = getColumnCount();
            newfiles_count = files.size();
        }
        // Events are fired outside the lock so that listeners which read the model back do not run
        // while the files lock is held.
        if (newfiles_count > 0) {
            if (oldfiles_count < newfiles_count) {
                if (oldrows_count > 0) {
                    fireTableRowsUpdated(0, Math.min(oldrows_count, newrows_count) - 1);
                }
                if (newrows_count > oldrows_count) {
                    fireTableRowsInserted(oldrows_count, newrows_count - 1);
                }
            } else if (oldfiles_count > newfiles_count) {
                fireTableRowsUpdated(0, Math.min(oldrows_count, newrows_count) - 1);
                if (oldrows_count > newrows_count) {
                    fireTableRowsDeleted(newrows_count, oldrows_count - 1);
                }
            } else {
                // If the file count is unchanged, only the existing cells are refreshed; in the
                // icon modes the empty cells after the last file are skipped.
                for (int i = 0; i < newrows_count; i++) {
                    for (int j = 0; j < cols_count; j++) {
                        if (viewMode == MODE_ICONS || viewMode == MODE_ICON_NAMES) {
                            if (i * cols_count + j < newfiles_count) {
                                fireTableCellUpdated(i, j);
                            }
                        } else {
                            if (i * cols_count + j < newfiles_count * getColumnCount()) {
                                fireTableCellUpdated(i, j);
                            }
                        }
                    }
                }
            }
        } else if (oldfiles_count > 0) {
            fireTableRowsDeleted(0, oldrows_count - 1);
        }
    }

    /**
     * Sets proper comparator depending on the column index
     * 
     * @param column
     *            index of the column
     * @param sorting_or_not
     *            comparator will sort content in reverse order
     */
    protected void setSortColumn(final int column, boolean sorting_or_not) {
        // Only the three DETAILS columns (name, size, date) can be sorted. The new comparator
        // takes effect on the next reload.
        if (column >= 0 && column < 3) {
            sortComparator = null;

            switch (column) {
            case 0:
                sortComparator = new FileComparators.NameComparator(sorting_or_not);
                break;
            case 1:
                sortComparator = new FileComparators.SizeComparator(sorting_or_not);
                break;
            case 2:
                sortComparator = new FileComparators.ModifiedTimeComparator(sorting_or_not);
                break;
            default:
            }
        } else {
            DebugLog.log("Invalid column index", DebugLog.LogLevel.WARNING, true);
        }
    }

    /**
     * Number of columns returned by the model depending on the current view mode.
     * 
     * @return number of columns
     */
    private int columnCountForMode() {
        switch (viewMode) {
        // JLabel icons are placed 3 per row; treat the cell coordinates as matrix indices

        case MODE_ICON_NAMES:
        case MODE_ICONS:
            // The icon modes always use 3 columns, matching the fixed 3 in isCellEditable and the
            // grid index in getValueAt.
            return 3;
        case MODE_LIST:
            return 1;
        case MODE_DETAILS:
            return singleColumn ? 1 : 3;
        default:
            return 3;
        }
    }

    public void applyFilterSettings(FileTableFilter filter) {
        // Only the type and text are copied into the model's own filter object; the filter passed
        // in is not kept. Changes show after the next reload.
        fileFilter.setTypeAndText(filter.getType(), filter.getText());
    }

    private static int copyVectors(Vector dst, Vector src) {
        if (null != dst && null != src) {
            int length = src.size();
            for (int i = 0; i < length; i++) {
                if (src.get(i) == null) {
                    DebugLog.log("copyVectors(): src has null element at " + i, DebugLog.LogLevel.WARNING,
                            false);
                }
            }
            // Collections.copy needs dst to be at least as long as src, otherwise it throws
            // IndexOutOfBoundsException. It returns -1 if either vector is null.
            Collections.copy(dst, src);
            return length;
        }
        return -1;
    }

    /**
     * Returns class representation of a column depending on the view mode.
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        switch (viewMode) {
        case MODE_ICONS:
        case MODE_ICON_NAMES:
            return JLabel.class;
        case MODE_LIST:
            return JLabel.class;
        case MODE_DETAILS:
            switch (columnIndex) {
            case 0:
                return JLabel.class;
            case 1:
                return String.class;
            case 2:
                return Date.class;
            default:
                break;
            }
        // A DETAILS column index other than 0-2 falls through to the default branch and ends up as
        // Object.class.
        default:
            break;
        }
        return Object.class;
    }

    public void refreshAllRows() {
        // The end of this range equals the row count, one past the last row.
        fireTableRowsUpdated(0, getRowCount());
    }

    /**
     * Asks the listener to reload its content: a local browser from its cache, a search browser
     * by refreshing
     */
    public void notifyViewChanged() {
        // if it's a local explorer
        if (listener instanceof LocalBrowser) {
            ((LocalBrowser) listener).reloadFromCache();
        }
        // Any other kind of listener is not reloaded here.
        if (listener instanceof SearchBrowser) {
            listener.refresh();
        }
    }

    /**
     * Appends the file if the model doesn't contain it yet.
     * 
     * @param file
     *            file which will be added, must not be <code>null</code>
     * @return <code>true</code> if the file was added, <code>false</code> otherwise
     */
    public boolean addFile(PersistentFile file) {
        if (null == file) {
            // Null files are rejected straight away because the rest of the model assumes every
            // stored item is non-null.
            throw new NullPointerException("Try to addnew item is " + file);
        }
        boolean changed = false;
        synchronized (files) {
            // Duplicates are found with equals. The new file is appended unfiltered and unsorted
            // and stays so until the next reload.
            if (-1 == files.indexOf(file)) {
                int rows = getRowCount();
                files.add(file);
                int index = getRowCount() - 1;
                if (index < rows) {
                    fireTableRowsUpdated(index, index);
                } else {
                    fireTableRowsInserted(index, index);
                }
                changed = true;
            }
            return changed;
        }
    }

    /**
     * Releases the column names.
     */
    public void dispose() {
        columnNames = null;
    }

    /**
     * Returns number of files held by the model after filtering
     * 
     * @return size of collected collection
     */
    public int getFileCount() {
        int result = 0;
        synchronized (files) {
            result = files.size();
        }
        return result;
    }

    /**
     * @return clone of the local cache
     */
    Vector copyFiles() {
        Vector result = null;
        synchronized (files) {
            // A shallow copy: callers can iterate it without holding the lock, but the file
            // objects are still shared with the model.
            result = (Vector) files.clone();
        }

        return result;
    }

    public void debugDump(String path) {
        if (DebugFlags.dumpEnabled) {
            synchronized (files) {
                DebugLog.dumpTo(DebugFlags.tempDir, DebugLog.formatItems(path, files.iterator(), 1));
            }
        }
    }

    void forEachResource(IterateProcessor visitor) {
        synchronized (files) {
            for (int i = 0; i < files.size(); i++) {
                PersistentFile f = (PersistentFile) files.elementAt(i);
                if (null != f) {
                    visitor.processAndNotify(f.getResourceData(), 0, null);
                } else {
                    DebugLog.log("Found null item in the model on: " + i, DebugLog.LogLevel.ERROR, true);
                    if (DebugFlags.debugEnabled) {
                        DebugLog.print(DebugLog.formatItems("Contents: ", files.iterator(), 0));
                    }
                }
            }
        }
    }
}
