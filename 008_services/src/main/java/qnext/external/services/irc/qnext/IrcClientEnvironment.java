/*
 * Extends the base IRC environment with the GUI side of the full client: dialogs, the chat window,
 * the server list, aliases, emoticons, and registration points for the client's plugins.
 * QnextIrcService casts its environment to this type. It registers the logging, perform,
 * notify-config, ignore and file-filter plugins while loading and removes each of them while
 * closing, so every add it calls needs its matching remove.
 */
package qnext.external.services.irc.qnext;

import qnext.external.services.irc.qnext.alias.AliasTable;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.chat.ChatWindowPanel;
import qnext.external.services.irc.qnext.gui.qnext.client.FavoritesControl;
import qnext.external.services.irc.qnext.gui.qnext.client.favorites.FavoritesDialog;
import qnext.external.services.irc.qnext.gui.qnext.client.notify.NotifyDialog;
import qnext.external.services.irc.qnext.gui.qnext.client.filter.FilterDialog;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoritesPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterItem;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyConfigListener;
import qnext.external.services.irc.qnext.gui.qnext.config.perform.PerformListener;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreListener;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingListener;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.OptionsState;
import qnext.services.emoticon.EmoticonManager;

public interface IrcClientEnvironment extends IrcEnvironment {
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;

    public FavoritesDialog getFavoritesDialog();
    public FilterDialog getFilterDialog();
    public ChatWindowPanel getChatWindow();
    /**
     * Set as the notify manager's listener when the full client loads.
     */
    public NotifyDialog getNotifyDialog();
    public IrcServerList getSettingsStore();
    public void addClientListener(FavoritesControl listener);
    public void removeClientListener(FavoritesControl listener);
    /**
     * ConfigListener is unqualified and not imported here, so it resolves to the type in this
     * package, not the DCC type taken by addConfigListener.
     */
    public void addPanel(int index, boolean addSeperator, ConfigListener window);
    public void addConfigListener(qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigListener window);
    public void removeConfigListener(qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigListener listener);
    /**
     * Wrapped in an AliasCommand that is registered on the connection.
     */
    public AliasTable getAliases();
    public void addFavoritesListener(FavoritesPanel.FavoritesListener listener);
    public void removeFavoritesListener(FavoritesPanel.FavoritesListener listener);
    /**
     * Supplies the emoticon icons handed to the session builder.
     */
    public EmoticonManager getEmoticonManager();
    public void removeDisplayListener(DisplayListener item);
    public void addDisplayListener(DisplayListener item);
    public void setOptionsBridge(OptionsState item);
    public void addPerformListener(PerformListener plugin);
    public void removePerformListener(PerformListener plugin);
    public void addNotifyConfigListener(NotifyConfigListener plugin);
    public void removeNotifyConfigListener(NotifyConfigListener plugin);
    public void addIgnoreListener(IgnoreListener plugin);
    public void removeIgnoreListener(IgnoreListener plugin);
    public void addFileFiltersListener(FileFiltersListener notifier);
    public void removeFileFiltersListener(FileFiltersListener notifier);
    /**
     * QnextIrcService passes its DCC transfer handler here as well as to addFileFiltersListener;
     * at close only the file-filter listener is removed.
     */
    public void setMacroResolver(FileFilterItem.MacroResolver listener);
    public void addLoggingListener(LoggingListener plugin);
    public void removeLoggingListener(LoggingListener plugin);
    /**
     * Receives the log options built by the logger plugin right after the plugin is registered.
     */
    public void setLoggingSettings(LoggingSettings plugin);
}
