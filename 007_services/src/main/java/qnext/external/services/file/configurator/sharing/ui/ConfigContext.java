package qnext.external.services.file.configurator.sharing.ui;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;

/**
 * Context holder of the UI configuration panel
 */
public abstract class ConfigContext extends ConfigurablePanel {
    private InstancePanel treePanel;
    private InstanceTable virtualFoldersTable;
    private InstancePanel virtualFolderPanel;

    /**
     * Looks up a skin component by id; a missing id is logged as an error and null is returned, so
     * callers must handle null.
     */
    protected final InstanceQuery findComponent(String token) {
        InstanceQuery instanceQuery = super.findComponent(token);
        if (null == instanceQuery) {
            DebugLog.log("Cannot find component with id: " + token, DebugLog.LogLevel.ERROR, true);
        }
        return instanceQuery;
    }

    /**
     * Binds UI components to the internal holder
     */
    @Override
    protected void onLoaded() {
        // Base binding runs first, before the share-specific lookups below.
        super.onLoaded();
        // config must be a ShareComponentIds, otherwise this cast throws ClassCastException.
        ShareComponentIds targetKey = (ShareComponentIds) config;
        treePanel = (InstancePanel) findComponent(targetKey.fileSystemTreeId);
        InstanceTable virtualFoldersInstanceTable = (InstanceTable) findComponent(targetKey.virtualFoldersTableId);
        // The stored table is the one returned by create, not the raw instance found
        // above.
        virtualFoldersTable = CellSelectionTable.create(context, virtualFoldersInstanceTable);
        virtualFolderPanel = (InstancePanel) findComponent(targetKey.virtualFolderPanelId);
    }

    /**
     * May be null if the component id was not found during binding.
     */
    public InstancePanel getTreePanel() {
        return treePanel;
    }

    public InstanceTable getVirtualFoldersTable() {
        return virtualFoldersTable;
    }

    public InstancePanel getVirtualFolderPanel() {
        return virtualFolderPanel;
    }
}
