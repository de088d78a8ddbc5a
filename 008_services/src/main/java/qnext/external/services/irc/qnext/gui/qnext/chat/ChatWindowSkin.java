/*
 * Holds the string keys that the IRC chat window uses to find its skin components and menu items,
 * shared through one lazily created instance. Component keys are the priority prefix plus a type
 * and name. Task bar, nick list and source menu keys share a package-path prefix followed by a
 * group name. ChatWindowPanel reads mainPanelKey, taskBarPanelKey, statusLabelKey and
 * topicFieldKey in its onLoaded, and getService ties the skin to the IRC configuration.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

public class ChatWindowSkin extends SkinComponentBase
{
    /**
     * These initializers run after the superclass constructor has finished, so getPriority()
     * already sees whatever state super(2) set up.
     */
    public final String mainPanelKey = getPriority() + "Panel.Main";
    public final String taskBarPanelKey = getPriority() + "Panel.TaskBar";
    public final String statusLabelKey = getPriority() + "Label.Status";
    public final String topicFieldKey = getPriority() + "TextField.Topic";
    
    /**
     * The group prefix ends in a dot, so each item key below reads as path, group, dot, item name;
     * for example, the close key is the package path followed by TaskBarItem.Close.
     */
    private final String taskBarItemPrefix = 
        getPackagePath() + 
        "TaskBarItem.";
    public final String taskBarCloseKey = taskBarItemPrefix + 
        "Close";
    public final String taskBarUndockKey = taskBarItemPrefix + 
        "Undock";
    public final String taskBarDockKey = taskBarItemPrefix + 
        "Dock";

    private final String nickListPrefix = 
        getPackagePath() + 
        "NickList.";
    public final String whoisKey = nickListPrefix + 
        "Whois";
    public final String queryKey = nickListPrefix + 
        "Query";
    public final String kickKey = nickListPrefix + 
        "Kick";
    public final String banKey = nickListPrefix + 
        "Ban";
    public final String kickAndBanKey = nickListPrefix + 
        "KickAndBan";
    public final String opKey = nickListPrefix + 
        "Op";
    public final String deOpKey = nickListPrefix + 
        "DeOp";
    public final String voiceKey = nickListPrefix + 
        "Voice";
    public final String deVoiceKey = nickListPrefix + 
        "DeVoice";
    public final String pingKey = nickListPrefix + 
        "Ping";
    public final String versionKey = nickListPrefix + 
        "Version";
    public final String timeKey = nickListPrefix + 
        "Time";
    public final String fingerKey = nickListPrefix + 
        "Finger";
    public final String dccChatKey = nickListPrefix + 
        "DccChat";
    public final String dccSendKey = nickListPrefix + 
        "DccSend";
    public final String ignoreKey = nickListPrefix + 
        "Ignore";
    public final String unignoreKey = nickListPrefix + 
        "Unignore";

    private final String sourcePrefix = 
        getPackagePath() + 
        "Source.";
    public final String copyKey = sourcePrefix + 
        "Copy";
    public final String selectAllKey = sourcePrefix + 
        "SelectAll";
    public final String findKey = sourcePrefix + 
        "Find";
    public final String addToFavoritesKey = sourcePrefix + 
        "AddToFavorites";
    public final String joinChannelKey = sourcePrefix + 
        "JoinChannel";
    public final String channelManagementKey = sourcePrefix + 
        "ChannelManagement";
    public final String selectFontKey = sourcePrefix +
        "SelectFont";

    private static ChatWindowSkin instance = null;

    private ChatWindowSkin()
    {
        super(2);
    }


    /**
     * Creates the instance on the first call. The method is synchronized on the class, so
     * concurrent first calls still yield one shared object.
     */
    public synchronized static final ChatWindowSkin getInstance()
    {
        if (null == instance)
        {
            instance = new ChatWindowSkin();
        }

        return instance;
    }

    /**
     * Links this skin to the IRC service configuration singleton.
     */
    @Override
    protected BaseService getService()
    {
        return IrcConfig.getInstance();
    }
}
