/*
 * Represents one virtual folder as a table row of five values: the shared name, the system path,
 * and the download, upload and overwrite flags. The constructor appends the values in column
 * order, and the typed getters and setters reach them by those column indexes. Static helpers give
 * every table the same column descriptors and mark the path column as read-only.
 */
package qnext.external.services.file.configurator.folders;

import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.multitypetablemodel.ColumnInfo;
import qnext.external.services.common.gui.table.multitypetablemodel.Row;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.gui.FileSkinStrings;
import qnext.external.services.file.configurator.sharing.ui.ConfigContext;

public class VirtualFolderRow extends Row {
    // model columns
    public static final int COLUMN_COUNT     = 5;

    /**
     * These indexes must match the order of the addValue calls in the constructor, and
     * COLUMN_COUNT must equal their number.
     */
    public static final int COLUMN_NAME      = 0;
    public static final int COLUMN_PATH      = 1;
    public static final int COLUMN_DOWNLOAD  = 2;
    public static final int COLUMN_UPLOAD    = 3;
    public static final int COLUMN_OVERWRITE = 4;


    /**
     * Built once and reused by every caller, so header text comes from the first context passed to
     * createColumns.
     */
    private static ColumnInfo[] columns = null;

    public VirtualFolderRow(KFSFolderVirtual folder) {
        // Values are appended, so their order here fixes which index each getter reads; the
        // folder, its paths and its permission must all be non-null.
        super(null);

        // The name column holds only the last item name of the virtual path, while the path column
        // holds the full system path.
        addValue(folder.getPathVirtual().getItemName());
        addValue(folder.getPathSystem().getFullName());

        KFSPermission permission = folder.getPermission();
        addValue(Boolean.valueOf(permission.canDownload()));
        addValue(Boolean.valueOf(permission.canUpload()));
        addValue(Boolean.valueOf(permission.canOverwrite()));
    }

    public String getName() {
        return (String) getValue(COLUMN_NAME);
    }

    public String getPath() {
        return (String) getValue(COLUMN_PATH);
    }

    public boolean hasAnyPermission() {
        // True if any one flag is set; for example download false, upload true, overwrite false
        // gives true.
        return (canDownload() || canUpload() || canOverwrite());
    }

    public boolean canDownload() {
        // The cast relies on this column always holding a Boolean, which the constructor and
        // setDownload guarantee.
        return ((Boolean)getValue(COLUMN_DOWNLOAD)).booleanValue();
    }

    public boolean canUpload() {
        return ((Boolean)getValue(COLUMN_UPLOAD)).booleanValue();
    }

    public boolean canOverwrite() {
        return ((Boolean)getValue(COLUMN_OVERWRITE)).booleanValue();
    }

    public void setName(String name) {
        setValue(COLUMN_NAME, name);
    }

    public void setPath(String path) {
        setValue(COLUMN_PATH, path);
    }

    public void setDownload(boolean isDown) {
        setValue(COLUMN_DOWNLOAD, Boolean.valueOf(isDown));
    }

    public void setUpload(boolean isDown) {
        setValue(COLUMN_UPLOAD, Boolean.valueOf(isDown));
    }

    public void setOverwrite(boolean isOverwrite) {
        setValue(COLUMN_OVERWRITE, Boolean.valueOf(isOverwrite));
    }

    ////////////////// Helper methods

    public static ColumnInfo[] createColumns(ConfigContext configContext) {
        // Headers are looked up through the skin context of the first caller only; later contexts
        // are ignored and the same array instance is returned.
        if (null == columns) {
            SkinPanelParams skinContext = configContext.getContext();
            columns = new ColumnInfo[] {
                    new ColumnInfo(skinContext.getString(FileSkinStrings.cfgHeaderFolderKey), String.class),
                    new ColumnInfo(skinContext.getString(SkinStrings.PATH_ID), String.class),
                    new ColumnInfo(skinContext.getString(FileSkinStrings.cfgHeaderDownloadKey), Boolean.class),
                    new ColumnInfo(skinContext.getString(FileSkinStrings.cfgHeaderUploadKey), Boolean.class),
                    new ColumnInfo(skinContext.getString(FileSkinStrings.cfgHeaderOverwriteKey), Boolean.class)
            };
        }
        return columns;
    }

    /**
     * Only the path column is read-only; every other index, including ones outside 0 to 4, counts
     * as editable.
     */
    public static boolean isEditableColumn(int i) {
        // path cannot be edited
        return (COLUMN_PATH != i);
    }
}
