/*
 * Provides one lazily created ListSkin configuration panel container, tied to the IRC
 * configuration service and reached through getInstance2.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.panels.ConfigurationPanelContainer;
import qnext.external.services.irc.qnext.config.IrcConfig;

public class ListSkin extends ConfigurationPanelContainer 
{
    private static ListSkin instance2 = null;

    private ListSkin()
    {
    }

    /**
     * Method creating single instance of the class.
     * 
     * @return Instance of ListSkin object.
     */
    public synchronized static ListSkin getInstance2()
    {
        // Synchronized on the class, so concurrent first calls still create only one instance.
        if (null == instance2)
        {
            instance2 = new ListSkin();
        }

        return instance2;
    }

    @Override
    protected BaseService getService()
    {
        return IrcConfig.getInstance();
    }
}
