package qnext.external.services.file.configurator.sharing.ui;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.configpanel.ConfigPanelSkin;
import qnext.external.services.file.common.FileShareModule;

/**
 * Component ids for the share panel, each built from the subclass prefix plus a fixed name.
 */
public abstract class ShareComponentIds extends ConfigPanelSkin {
    /**
     * Field initializers run after the superclass constructor, so getPrefix must already return
     * its final value at that point.
     */
    public final String fileSystemTreeId = getPrefix() + "FileSystemTree";
    public final String virtualFoldersTableId = getPrefix() + "VirtualFoldersTable";
    public final String virtualFolderPanelId = getPrefix() + "VirtualFolderPanel";
    public final String virtualFoldersLabelId = getPrefix() + "VirtualFoldersLabel";
    public final String removeShareButtonId = getPrefix() + "RemoveShareButton";
    public final String shareButtonId = getPrefix() + "ShareButton";
    public final String enableDnDLabelId = getPrefix() + "EnableDnDLabel";

    @Override
    protected BaseService getConfiguration() {
        return FileShareModule.getInstance();
    }
}
