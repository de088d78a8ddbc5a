/*
 * Builds the skin component IDs of the share panel by appending fixed suffixes to getPrefix(),
 * once per instance at construction. ConfigContext looks up the tree, table and folder panel by
 * these IDs.
 */
package qnext.external.services.file.configurator.sharing.ui;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.panels.PanelConfigurationBase;
import qnext.external.services.file.common.FileShareModule;

public abstract class ShareComponentIds extends PanelConfigurationBase {
    public final String fileSystemTreeId = getPrefix() + "FileSystemTree";
    public final String virtualFoldersTableId = getPrefix() + "VirtualFoldersTable";
    public final String virtualFolderPanelId = getPrefix() + "VirtualFolderPanel";
    public final String virtualFoldersLabelId = getPrefix() + "VirtualFoldersLabel";
    public final String removeShareButtonId = getPrefix() + "RemoveShareButton";
    public final String shareButtonId = getPrefix() + "ShareButton";
    public final String enableDnDLabelId = getPrefix() + "EnableDnDLabel";
    /** Skin state that is true while no folder is shared. */
    public final String emptyStateKey = getPrefix() + "Empty";

    @Override
    protected BaseService getService() {
        // The IDs belong to the shared FileShareModule service instance.
        return FileShareModule.getInstance();
    }
}
