/*
 * Lazily created single skin template for the configuration dialog, tied to the common service and
 * the "ConfigurationDialog" skin, that exposes the lookup keys of its tree, panel container and
 * status label.
 */
package qnext.external.services.common.gui.config.dialogs.main;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.CommonService;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class ConfigurationDialog extends SkinComponentBase
{
    private ConfigurationDialog()
    {
        super(1);
    }

    private static ConfigurationDialog instance;

    /**
     * Synchronized so that concurrent first calls still create just one instance; every later call
     * returns that same object.
     */
    public static synchronized ConfigurationDialog getInstance()
    {
        if(null == instance)
            instance = new ConfigurationDialog();

        return instance;
    }


    @Override
    protected BaseService getService() {
        return CommonService.getInstance();
    }

    @Override
    protected String getSkinName() {
        return "ConfigurationDialog";
    }

    /**
     * Instance initializers run after super(1) returns, so each key is the value of getPriority()
     * at that point followed by a fixed suffix.
     */
    public final String treePanelsKey = getPriority() + "Tree.Panels";
    public final String panelContainerKey = getPriority() + "Panel.ConfigPanelContainer";
    public final String statusLabelKey = getPriority() + "Label.Status";
}
