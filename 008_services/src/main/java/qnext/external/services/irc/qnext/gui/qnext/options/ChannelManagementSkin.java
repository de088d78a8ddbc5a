/*
 * Holds the skin lookup keys for the channel management panel: the ban, invite and topic history
 * lists, the channel mode checkboxes, and the key and limit text fields. Each key is the priority
 * prefix followed by a component type and name, such as the prefix plus List.BanList. The single
 * instance is created lazily, is tied to the IRC configuration service and reports
 * ChannelManagement as its skin name.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.config.panels.PanelConfigurationBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Singleton class
 */
public class ChannelManagementSkin 
    extends PanelConfigurationBase
{
    /**
     * Field initializers run after the superclass constructor, so getPriority() can already be
     * used here.
     */
    public final String banListKey = getPriority() + "List.BanList";
    public final String inviteListKey = getPriority() + "List.InviteList";
    public final String topicHistoryKey = getPriority() + "List.TopicHistory";
    public final String opSetTopicKey  = getPriority() + "CheckBox.OpSetTopic";
    public final String externalMessagesKey = getPriority() + "CheckBox.ExternalMessages";
    public final String inviteOnlyKey = getPriority() + "CheckBox.InviteOnly";
    public final String moderatedKey = getPriority() + "CheckBox.Moderated";
    public final String keyCheckKey = getPriority() + "CheckBox.Key";
    public final String limitToCheckKey = getPriority() + "CheckBox.LimitTo";
    public final String privateKey = getPriority() + "CheckBox.Private";
    public final String secretKey = getPriority() + "CheckBox.Secret";
    public final String keyFieldKey = getPriority() + "TextField.Key";
    public final String limitToFieldKey = getPriority() + "TextField.LimitTo";

    private static ChannelManagementSkin instance = null;

    private ChannelManagementSkin()
    {
    }

    /**
     * Method creating single instance of the class.
     * 
     * @return Instance of ChannelManagementSkin object.
     */
    public synchronized static ChannelManagementSkin getInstance()
    {
        // Lazily creates the only instance. Because the method is synchronized, two first callers
        // cannot each build their own.
        if (null == instance)
        {
            instance = new ChannelManagementSkin();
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
        return "ChannelManagement";
    }
}
