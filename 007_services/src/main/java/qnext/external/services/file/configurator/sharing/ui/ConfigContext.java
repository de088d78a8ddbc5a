package qnext.external.services.file.configurator.sharing.ui;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.configpanel.ConfigItemBase;
import qnext.external.services.common.gui.table.cellselection.TableCellSelectionHelper;

/**
 * Context holder of the UI configuration panel
 */
public abstract class ConfigContext extends ConfigItemBase {
    private InstancePanel treePanel;
    private InstanceTable virtualFoldersTable;
    private InstancePanel virtualFolderPanel;

    /**
     * Looks up a skin component by id; a missing id is logged as an error and null is returned, so
     * callers must handle null.
     */
    protected final InstanceQuery findComponent(String token) {
        InstanceQuery instanceQuery = super.getComponent(token);
        if (null == instanceQuery) {
            DebugLog.log("Cannot find component with id: " + token, DebugLog.LogLevel.ERROR, true);
        }
        return instanceQuery;
    }

    /**
     * Binds UI components to the internal holder
     */
    @Override
    protected void bindComponents() {
        // Base binding runs first, before the share-specific lookups below.
        super.bindComponents();
        // skinConfig must be a ShareComponentIds, otherwise this cast throws ClassCastException.
        ShareComponentIds targetKey = (ShareComponentIds) skinConfig;
        treePanel = (InstancePanel) findComponent(targetKey.fileSystemTreeId);
        InstanceTable virtualFoldersInstanceTable = (InstanceTable) findComponent(targetKey.virtualFoldersTableId);
        // The stored table is the one returned by installSelection, not the raw instance found
        // above.
        virtualFoldersTable = TableCellSelectionHelper.installSelection(container, virtualFoldersInstanceTable);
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
