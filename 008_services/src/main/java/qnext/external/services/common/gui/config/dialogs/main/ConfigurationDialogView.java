/*
 * Skin layout for the configuration dialog. Once loaded, it finds its tree, panel and status label
 * through the keys of the ConfigurationDialog template, and later hands them to a
 * TreeDialogController.
 */
package qnext.external.services.common.gui.config.dialogs.main;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTree;

import qnext.external.services.common.gui.config.dialogs.TreeDialogController;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

public class ConfigurationDialogView extends XmlSkinLayout {

    private InstanceTree tree;
    private InstancePanel panel;
    private InstanceLabel statusLabel;

    @Override
    protected SkinComponentBase createTemplate() {
        return ConfigurationDialog.getInstance();
    }


    @Override
    protected void onLoaded() {
        // The casts assume the components found have these skin types; a mismatch throws
        // ClassCastException.
        tree = (InstanceTree) findComponent(((ConfigurationDialog) template).treePanelsKey);
        panel = (InstancePanel) findComponent(((ConfigurationDialog) template).panelContainerKey);
        statusLabel = (InstanceLabel) findComponent(((ConfigurationDialog) template).statusLabelKey);
    }

    /**
     * Call only after onLoaded, or null components are passed on; the controller receives all
     * three components before initialize runs.
     */
    public void visitComponents(TreeDialogController wizard)
    {
        wizard.setTree(tree);
        wizard.setPanel(panel);
        wizard.setStatusLabel(statusLabel);
        wizard.initialize();
    }
}
