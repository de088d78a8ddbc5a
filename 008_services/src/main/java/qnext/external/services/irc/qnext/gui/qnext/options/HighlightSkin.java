/*
 * Holds the priority-prefixed skin keys for the highlight options panel, plus two property name
 * constants for the highlight checkbox and for list selection. The single instance is created
 * lazily, is tied to the IRC configuration service and reports Highlight as its skin name.
 * ListEditActionHandler takes its action name from it.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.panels.PanelConfigurationBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

public class HighlightSkin extends PanelConfigurationBase 
{
    public final String highlightListKey = getPriority() + "List.Highlight";
    public final String enableCheckBoxKey = getPriority() + "CheckBox.Enable";

    public static final String highlightSelectedEvent = "HighlightCheckboxSelected";
    public static final String listItemSelectedEvent = "ListItemSelected";

    private static HighlightSkin instance = null;

    private HighlightSkin()
    {
    }

    /**
     * Method creating single instance of the class.
     * @return Instance of HighlightSkin object.
     */
    public synchronized static HighlightSkin getInstance()
    {
        // Created on the first call under the class lock.
        if (null == instance)
        {
            instance = new HighlightSkin();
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
        return "Highlight";
    }
}
