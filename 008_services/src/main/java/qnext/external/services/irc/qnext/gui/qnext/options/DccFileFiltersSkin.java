/*
 * Holds the skin keys and property names for the DCC file filters panel, as a lazily created
 * singleton tied to the IRC configuration. The two component keys use the priority prefix. The
 * three event strings are the exact property names DccFileFiltersPanel passes to updateProperty,
 * so a change here must also be made in the panel.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.panels.PanelConfigurationBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Singleton class.
 */
public class DccFileFiltersSkin 
    extends PanelConfigurationBase
{
    public final String enableCheckBoxKey = getPriority() + "CheckBox.Enable";
    public final String fileTypesTableKey = getPriority() + "Table.FileTypes";

    public static final String dccFiltersSelectedEvent = "DCCFileFiltersCheckboxSelected";
    public static final String tableItemSelectedEvent = "TableItemSelected";
    public static final String enableDeleteStateEvent = "EnableDeleteState";

    private static DccFileFiltersSkin instance = null;

    private DccFileFiltersSkin()
    {
    }

    /**
     * Method creating single instance of the class.
     * 
     * @return Instance of DccFileFiltersSkin object.
     */
    public synchronized static DccFileFiltersSkin getInstance()
    {
        // Created on first use under the class lock.
        if (null == instance)
        {
            instance = new DccFileFiltersSkin();
        }

        return instance;
    }

    @Override
    protected BaseService getService()
    {
        return IrcConfig.getInstance();
    }

    @Override
    protected String getSkinName() 
    {
        return "DCCFileFilters";
    }
}
