/*
 * Lazily created, shared set of skin keys for the wrapper panel, title label and info label that
 * ConfigPanelView looks up, each built from the prefix that MenuItemKeys provides.
 */
package qnext.external.services.common.gui.configpanel;

import qnext.external.services.common.CommonService;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.MenuItemKeys;

/**
 * Skin keys of the configuration panel container.
 */

public class ConfigPanelContainerSkin extends MenuItemKeys {

    public final String wrapperPanelKey = (getPrefix() + "Panel.Wrapper" );
    public final String titleLabelKey = (getPrefix() + "Label.Title" );
    public final String infoLabelKey = (getPrefix() + "Label.Info" );

    private static ConfigPanelContainerSkin instance = null;

    protected ConfigPanelContainerSkin()
    {
        super (1);
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance, which every
     * caller then shares.
     */
    public static synchronized ConfigPanelContainerSkin getInstance()
    {
        if(null == instance)
            instance = new ConfigPanelContainerSkin();

        return instance;
    }

    @Override
    protected BaseService getConfiguration()
    {
        return CommonService.getInstance();
    }

    @Override
    protected String getKeySuffix() {
        return "ConfigurationPanelContainer";

    }

}
