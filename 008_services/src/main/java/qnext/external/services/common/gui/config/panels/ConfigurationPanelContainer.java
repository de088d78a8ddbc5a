/*
 * Lazily created shared skin template for the configuration panel wrapper, tied to the common
 * service, exposing keys for its wrapper panel, title label and info label.
 */
package qnext.external.services.common.gui.config.panels;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.CommonService;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class ConfigurationPanelContainer extends SkinComponentBase
{
    /**
     * Protected, unlike in ConfigurationDialog, so subclasses can be built, yet getInstance always
     * creates this exact class.
     */
    protected ConfigurationPanelContainer()
    {
        super(1);
    }

    private static ConfigurationPanelContainer instance;

    public static synchronized ConfigurationPanelContainer getInstance()
    {
        if(null == instance)
            instance = new ConfigurationPanelContainer();

        return instance;
    }

    @Override
    protected BaseService getService() {
        return CommonService.getInstance();
    }

    @Override
    protected String getSkinName() {
        return "ConfigurationPanelContainer";
    }

    /**
     * Each key is the value of getPriority() after super(1), followed by a fixed suffix.
     */
    public final String wrapperKey = getPriority() + "Panel.Wrapper";
    public final String titleLabelKey = getPriority() + "Label.Title";
    public final String infoLabelKey = getPriority() + "Label.Info";
}
