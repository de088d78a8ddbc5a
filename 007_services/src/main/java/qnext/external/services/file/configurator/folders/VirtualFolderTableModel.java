/*
 * Table model for editing virtual folders. loadFolders rebuilds the rows from a container, running
 * each folder through addFolder, which rejects duplicate paths, renames clashing names and caps
 * the table size. setValueAt checks types, keeps names and paths unique, and keeps the rule that
 * overwrite implies upload. saveFolders clears a container and refills it from the rows in table
 * order.
 */
package qnext.external.services.file.configurator.folders;

import java.util.Enumeration;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.table.multitypetablemodel.ColumnInfo;
import qnext.external.services.common.gui.table.multitypetablemodel.MultiTypeTableModel;
import qnext.external.services.common.gui.table.multitypetablemodel.Row;
import qnext.external.services.common.gui.table.multitypetablemodel.TypeMismatchException;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.config.ConfigContainer;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.configurator.sharing.ui.ConfigContext;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.LocalPath;

public class VirtualFolderTableModel extends MultiTypeTableModel implements Resettable {
    /**
     * Only addFolder checks this cap; in loadFolders every folder past the 64th is logged as an
     * error and skipped.
     */
    private static final int MAX_VIRTUAL_FOLDERS = 64;

    public VirtualFolderTableModel(ConfigContext context) {
        ColumnInfo[] colInfo = VirtualFolderRow.createColumns(context);
        for (int i = 0; i < colInfo.length; ++i) {
            // Fills the inherited column list with the shared descriptors, so all instances show
            // the same headers.
            columns.add(colInfo[i]);
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // The row index plays no part; only the path column is read-only.
        return VirtualFolderRow.isEditableColumn(col);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // A value of the wrong type for its column is dropped silently.
        if (false == isValidValue(aValue, columnIndex)) {
            return;
        }
        try {
            // valid types for aValue here
            String newName = null;
            String newPath = null;
            switch (columnIndex) {
                case VirtualFolderRow.COLUMN_NAME:
                    // Trimmed before the duplicate check and before storing, so " Docs " is
                    // compared and saved as "Docs".
                    aValue = ((String)aValue).trim(); // clean up
                    newName = (String)aValue;
                    break;
                case VirtualFolderRow.COLUMN_PATH:
                    newPath = (String)aValue;
                    break;
                case VirtualFolderRow.COLUMN_UPLOAD:
                    // Clearing upload while overwrite is on is refused, which keeps overwrite from
                    // ever being set without upload.
                    if (false == ((Boolean)aValue).booleanValue() &&
                            true == ((Boolean)getValueAt(rowIndex, VirtualFolderRow.COLUMN_OVERWRITE)).booleanValue()) {
                        return; // to overwrite, upload needed
                    }
                    break;
                case VirtualFolderRow.COLUMN_OVERWRITE:
                    // Turning overwrite on first sets upload to true through this method and
                    // notifies listeners of that cell; turning it off leaves upload as it is.
                    if (((Boolean)aValue).booleanValue()) {
                        // need to change corresponding upload value
                        setValueAt(aValue, rowIndex, VirtualFolderRow.COLUMN_UPLOAD);
                        super.fireTableCellUpdated(rowIndex, VirtualFolderRow.COLUMN_UPLOAD);
                    }
                    break;
            }

            // The scan includes the edited row itself, so a name equal to the row's current name
            // when case is ignored is matched and not stored.
            if (-1 == indexOfPath(newName, newPath)) {
                super.setCellValue(aValue, rowIndex, columnIndex); // change only if no duplicate paths
            }
        }
        catch (TypeMismatchException e) {
            // Type errors from the base model are logged and not rethrown, and the cell keeps its
            // old value.
            DebugLog.logException(e);
        }
    }

    public void loadFolders(ConfigContainer aContainer) {
        // Rows are cleared before the null check, so a null container leaves the table empty and
        // then throws.
        clearRows(); // need to remove all rows from table

        if (null == aContainer) {
            throw new IllegalArgumentException("Cannot load null container");
        }

        Enumeration endpoints = aContainer.elements();
        while (endpoints.hasMoreElements()) {
            // Every element is cast to KFSFolderVirtual; null elements are skipped.
            KFSFolderVirtual vfolder = (KFSFolderVirtual) endpoints.nextElement();
            if (null != vfolder) {
                VirtualFolderRow folderRow = new VirtualFolderRow(vfolder);
                // addFolder may rename the row or turn on upload before the row is added; rejected
                // folders are left out.
                if (true == addFolder(folderRow)) {
                    try {
                        super.addRow(folderRow);
                    }
                    catch (TypeMismatchException e) {
                        DebugLog.logException(e, DebugLog.Level.WARNING);
                    }
                }
            }
        }
    }

    public void saveFolders(ConfigContainer aContainer) {
        // The container is emptied first, so a row it refuses to accept is lost from it and is
        // logged only when debugging is on.
        aContainer.clear();

        for (int i=0; i < getRowCount(); ++i) {
            // should be only VirtualFolderRow objects on save
            Row row = getRow(i);
            if (row instanceof VirtualFolderRow) {
                VirtualFolderRow virtualRow = (VirtualFolderRow) row;
                if (false == aContainer.addFolder(virtualRow.getName(), virtualRow.getPath(), virtualRow.hasAnyPermission(),
                                                            virtualRow.canDownload(), virtualRow.canUpload(), virtualRow.canOverwrite())) {
                    if (DebugFlags.debugEnabled) {
                        DebugLog.log("Cannot add row N: " + i + "; data: " + virtualRow, DebugLog.Level.WARNING, false);
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first row whose name matches ignoring case or whose path matches
     * ignoring separator differences; either match is enough, and -1 means no match.
     */
    public int indexOfPath(String newName, String newPath) {
        if (null == newName && null == newPath) {
            // With nothing to compare, no rows are scanned.
            return -1;
        }

        int iRet = -1;
        for (int i=0; i < getRowCount(); ++i) {
            Row row = getRow(i);
            if (row instanceof VirtualFolderRow) {
                VirtualFolderRow virtualRow = (VirtualFolderRow) row;
                if ((null != newName && newName.equalsIgnoreCase(virtualRow.getName())) ||
                    (null != newPath && LocalPath.equalIgnoreSeparator(newPath, virtualRow.getPath()))) {
                    // duplicate path, exit loop
                    iRet = i;
                    break;
                }
            }
        }
        return iRet;
    }

    public boolean addFolder(VirtualFolderRow folder) {
        if (MAX_VIRTUAL_FOLDERS <= getRowCount()) {
            DebugLog.log("Too many virtual folders!", DebugLog.Level.ERROR, true);
            return false;
        }

        boolean isValidData = true;
        // A duplicate path rejects the folder outright, while a duplicate name is handled below by
        // renaming.
        if (-1 < indexOfPath(null, folder.getPath())) {
            DebugLog.log("Cannot add Path. Already exists: " + folder.getPath(), DebugLog.Level.WARNING, false);
            isValidData = false;
        }
        else {
            String goodName = ShareVirtualPath.makeSafeName(folder.getName(), -1);
            if (false == KFSFolderVirtual.canBeValid(goodName, folder.getPath(), folder.hasAnyPermission(), folder.canDownload(), folder.canUpload(), folder.canOverwrite())) {
                isValidData = false;
                if (DebugFlags.debugEnabled) {
                    DebugLog.log("Not VF valid data: " + folder, DebugLog.Level.WARNING, false);
                }
            }
            else { // last check, get unique name if needed
                if (-1 < indexOfPath(goodName, null)) {
                    // already exists, try to make new name, 100 times max
                    String newName;
                    int count = 0;
                    // Tries makeSafeName(goodName, 0), then 1, and so on, stopping at the first
                    // unused name or after 100 tries; if the first candidate is free, count is 1
                    // and the row takes that name.
                    do {
                        newName = ShareVirtualPath.makeSafeName(goodName, count++);
                    } while (-1 < indexOfPath(newName, null) && count < 100);

                    if (100 > count) {
                        folder.setName(newName);
                    } else {
                        isValidData = false; // reached limit of unique names
                        DebugLog.log("Cannot add Path. Already exists: " + folder.getPath(), DebugLog.Level.WARNING, false);
                    }
                }
                else if (goodName.length() < folder.getName().length()) {
                    // if name has been changed to valid one - record It, so that it will be shown on adding to the table
                    folder.setName(goodName);
                }
                // Applies the overwrite-implies-upload rule to folders coming from the container
                // as well as to edits.
                if (isValidData && folder.canOverwrite() && false == folder.canUpload()) {
                    folder.setUpload(true); // overwrite requires upload
                }
            }
        }

        return isValidData;
    }

    protected boolean isValidValue(Object newValue, int columnIndex) {
        boolean isValid = true;
        // Column indexes not listed here count as valid for any value.
        switch (columnIndex) {
            case VirtualFolderRow.COLUMN_NAME:
            case VirtualFolderRow.COLUMN_PATH:
                if (false == (newValue instanceof String)) {
                    isValid = false;
                }
                break;
            case VirtualFolderRow.COLUMN_DOWNLOAD:
            case VirtualFolderRow.COLUMN_UPLOAD:
            case VirtualFolderRow.COLUMN_OVERWRITE:
                if (false == (newValue instanceof Boolean)) {
                    isValid = false;
                }
                break;
        }
        return isValid;
    }
}
