/*
 * Holds the skin lookup keys for the default channel panel: the channel field and list, the cache,
 * match-text and apply-typical checkboxes, the match text field and the retrieve button. Each key
 * is the priority prefix followed by a component type and name. The instance is created once,
 * lazily, reports DefaultChannel as its skin name and belongs to the IRC configuration service.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.panels.PanelConfigurationBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Singleton class
 */
public class DefaultChannelSkin 
    extends PanelConfigurationBase
{
    public final String channelFieldKey = getPriority() + "TextField.Channel";
    public final String channelListKey = getPriority() + "List.ChannelList";
    public final String cacheCheckBoxKey  = getPriority() + "CheckBox.Cache";
    public final String matchTextCheckBoxKey = getPriority() + "CheckBox.MatchText";
    public final String applyTypicalCheckBoxKey = getPriority() + "CheckBox.ApplyTypical";
    public final String matchTextFieldKey = getPriority() + "TextField.MatchText";
    public final String retrieveButtonKey = getPriority() + "Button.Retrieve";

    private static DefaultChannelSkin instance = null;

    private DefaultChannelSkin()
    {
    }

    /**
     * Method creating single instance of the class.
     * 
     * @return Instance of DefaultChannelSkin object.
     */
    public synchronized static DefaultChannelSkin getInstance()
    {
        // Lazy creation is synchronized, so every caller shares the same key strings.
        if (null == instance)
        {
            instance = new DefaultChannelSkin();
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
        return "DefaultChannel";
    }
}
