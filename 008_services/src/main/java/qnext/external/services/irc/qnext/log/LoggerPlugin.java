/*
 * Keeps one logger per IRC source of a connection and switches logging on or off for each kind of
 * source. sourceAdded and sourceRemoved create and close loggers for channels, queries, status
 * windows, DCC chats and channel lists. Each kind lives in its own map keyed by the source, and
 * only the kinds the current mode covers are started. setLoggingMode starts or pauses whole maps
 * when the mode changes. Settings are loaded from a LogConfig on start, cached in a map with
 * lowercase keys, and written back when the public setters change them.
 */
package qnext.external.services.irc.qnext.log;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.ChannelListSource;
import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.QuerySource;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.core.dcc.DccChat;
import qnext.external.services.irc.core.plugin.IrcPlugin;
import qnext.external.services.irc.qnext.cache.ChannelCache;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingListener;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingSettings;
import qnext.external.services.irc.qnext.params.ParamStore;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.support.TextUtil;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.FileUtils2;

public class LoggerPlugin extends IrcPlugin implements LoggingListener {
    /**
     * Stored in the settings map in place of null, so a key set to null can be told apart from a
     * key that was never set.
     */
    private NullMarker nullSentinel;
    /**
     * Each of these maps goes from a source object to its logger. The maps exist only between
     * start and stop.
     */
    private HashMap channelLogs;
    private HashMap statusLogs;
    private HashMap queryLogs;
    private HashMap dccLogs;
    private HashMap chanListLogs;
    /**
     * Holds setting values by lowercase name. start fills it from the stored configuration, and
     * putSetting updates it.
     */
    private final HashMap settings;
    /**
     * Logging mode from 0 to 7; the logsPrivateChats, logsChannels and logsStatus predicates
     * decide which kinds each value covers.
     */
    private int mode;
    private boolean enabled;
    private File logDirectory;
    private LogConfig config;
    private MessageFormatter formatter;
    /**
     * ChannelListLog uses this to look up a server group by host; setContext sets it.
     */
    IrcServerList logStore;
    /**
     * ChannelListLog gets one cache item per listing from this factory.
     */
    final ChannelCache listFactory;
    /**
     * While true, sourceAdded and sourceRemoved skip every kind of source except channel lists.
     */
    private boolean paused;

    /**
     * The LogConfig is added to the context only when the context is a ParamStore, but it is kept
     * either way for reading and saving settings. mode stays 0 until start reads the stored value.
     */
    public LoggerPlugin(final IrcConnection session, final ChannelCache listFactory) {
        super(session);
        this.nullSentinel = new NullMarker();
        this.mode = 0;
        this.enabled = true;
        this.listFactory = listFactory;
        this.config = new LogConfig(session.getContext());
        if (session.getContext() instanceof ParamStore) {
            ((ParamStore)session.getContext()).addSource(this.config);
        }
        this.formatter = new MessageFormatter(session.getFormatter());
        this.settings = new HashMap();
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    @Override
    public void start() {
        super.start();
        // The maps are created on each start, so the maps must exist (start has run) before any
        // source is added.
        this.statusLogs = new HashMap();
        this.channelLogs = new HashMap();
        this.queryLogs = new HashMap();
        this.chanListLogs = new HashMap();
        this.dccLogs = new HashMap();
        try {
            // A failure here is logged and start carries on. getSetting below still throws for any
            // key that did not load, including mode and directory.
            this.loadStoredSettings();
        }
        catch (Exception exc) {
        	DebugLog.log(exc, DebugLog.LogLevel.ERROR);
        }
        this.mode = (int) this.getSetting("mode");
        // The log directory is qnextdir, qnextuid and the IRC config directory name, joined in
        // that order after each passes through appendSeparatorIfMissing. The directory setting is
        // the last path element, and missing folders are created.
        final String programFilesPath = FileUtils2.appendSeparatorIfMissing(this.connection.getProperty("qnextdir"), DesktopUtils.unixSeparator);
        final String uid = FileUtils2.appendSeparatorIfMissing(this.connection.getProperty("qnextuid"), DesktopUtils.unixSeparator);
        final String user = FileUtils2.appendSeparatorIfMissing(IrcConfig.getInstance().getDirectoryName(), DesktopUtils.unixSeparator);
        final String logSubFolder = (String) this.getSetting("directory");
        this.logDirectory = new File(programFilesPath + uid + user, logSubFolder);
        if (!this.logDirectory.exists()) {
            this.logDirectory.mkdirs();
        }
    }

    private void loadStoredSettings() throws Exception {
        this.loadSetting("mode");
        this.loadSetting("directory");
        this.loadSetting("extension");
        this.loadSetting("showtimestamp");
        this.loadSetting("stripcolorcodes");
    }

    /**
     * Each setting is read and stored on its own, so a value that fails to parse is logged and
     * left out while the others still load.
     */
    private void loadSetting(final String name) throws Exception {
        try {
            final Object value = this.readSettingValue(name);
            this.setSetting(name, value);
        }
        catch (Exception exc) {
        	DebugLog.log(exc, DebugLog.LogLevel.ERROR);
        }
    }

    private Object readSettingValue(final String name) throws Exception {
        // The stored string goes to TextUtil.parseAs together with the LogSettings default for the
        // same name.
        return TextUtil.parseAs(this.config.getString(name), this.config.getDefinitions().getValue(name));
    }

    @Override
    public void stop() {
        // Each logger is closed before its map is cleared and set to null. stop must follow start,
        // because the maps are null before start.
        closeLogs(this.statusLogs);
        this.statusLogs.clear();
        this.statusLogs = null;
        closeLogs(this.channelLogs);
        this.channelLogs.clear();
        this.channelLogs = null;
        closeLogs(this.chanListLogs);
        this.chanListLogs.clear();
        this.chanListLogs = null;
        closeLogs(this.queryLogs);
        this.queryLogs.clear();
        this.queryLogs = null;
        closeLogs(this.dccLogs);
        this.dccLogs.clear();
        this.dccLogs = null;
        super.stop();
    }

    Object getGlobalSetting(final String name) {
        // Reads the connection's window settings, not this plugin's settings map; ChannelLog reads
        // its show flags through this.
        return this.connection.getWindows().getSettings().getProperty(name);
    }

    void setSetting(final String name, final Object value) {
        // Updates the cache only, without writing the value back to the configuration.
        this.putSetting(name, value, false);
    }

    void putSetting(String name, final Object value, final boolean save) {
        // The name is lowercased and null becomes the sentinel. So putSetting("Mode", null, true)
        // stores the sentinel under mode and saves nothing. A non-null value is saved only when
        // save is set and valueToString returns non-null text.
        Object store = value;
        if (store == null) {
            store = this.nullSentinel;
        }
        name = name.toLowerCase();
        this.settings.put(name, store);
        if (save && store != this.nullSentinel) {
            final String text = TextUtil.valueToString(store);
            if (text != null) {
                this.config.setValue(name, text);
            }
        }
    }

    Object getSetting(final String name) {
        // The name is lowercased here too, so case does not matter. An absent key throws, and a
        // key stored as null returns null.
        Object value = this.settings.get(name.toLowerCase());
        if (value == null) {
            throw new RuntimeException("Unknown configuration property " + name);
        }
        if (value == this.nullSentinel) {
            value = null;
        }
        return value;
    }

    MessageFormatter getFormatter() {
        return this.formatter;
    }

    File getLogDirectory() {
        return this.logDirectory;
    }

    @Override
    public void sourceAdded(final IrcSource source, final Boolean enabled) {
        // The checks are separate ifs, so a source that matches several types gets a logger in
        // each matching map.
        if (false == this.paused) {
            if (source instanceof ChannelInfo) {
                this.openChannelLog((ChannelInfo)source);
            }
            if (source instanceof QuerySource) {
                this.openQueryLog((QuerySource)source);
            }
            if (source instanceof StatusSource) {
                this.openStatusLog((StatusSource)source);
            }
            if (source instanceof DccChat) {
                this.openDccLog((DccChat)source);
            }
        }
        // Channel-list logs are opened even while paused.
        if (source instanceof ChannelListSource) {
            this.openChanListLog((ChannelListSource)source);
        }
    }

    @Override
    public void sourceRemoved(final IrcSource source) {
        // While paused, removed sources keep their loggers in the maps until stop closes them.
        if (false == this.paused) {
            if (source instanceof ChannelInfo) {
                this.closeChannelLog((ChannelInfo)source);
            }
            if (source instanceof QuerySource) {
                this.closeQueryLog((QuerySource)source);
            }
            if (source instanceof StatusSource) {
                this.closeStatusLog((StatusSource)source);
            }
            if (source instanceof DccChat) {
                this.closeDccLog((DccChat)source);
            }
        }
        if (source instanceof ChannelListSource) {
            this.closeChanListLog((ChannelListSource)source);
        }
    }

    private void openChannelLog(final ChannelInfo chan) {
        // onOpen runs whether or not the mode allowed start to run.
        final ChannelLog log = new ChannelLog(this, chan);
        this.channelLogs.put(chan, log);
        if (this.logsChannels()) {
            log.start();
        }
        log.onOpen();
    }

    private void closeChannelLog(final ChannelInfo chan) {
        // The entry is removed before closing, so a second removal of the same source finds
        // nothing to close.
        final AbstractChatLogger log = (AbstractChatLogger) this.channelLogs.remove(chan);
        if (log != null) {
            log.close();
        }
    }

    private void openQueryLog(final QuerySource query) {
        final QueryLog log = new QueryLog(this, query);
        this.queryLogs.put(query, log);
        if (this.logsPrivateChats()) {
            log.start();
        }
    }

    private void closeQueryLog(final QuerySource query) {
        final AbstractChatLogger log = (AbstractChatLogger) this.queryLogs.remove(query);
        if (log != null) {
            log.close();
        }
    }

    private void openStatusLog(final StatusSource status) {
        final StatusLog log = new StatusLog(this, status);
        this.statusLogs.put(status, log);
        if (this.logsStatus()) {
            log.start();
        }
    }

    private void closeStatusLog(final StatusSource status) {
        final AbstractChatLogger log = (AbstractChatLogger) this.statusLogs.remove(status);
        if (log != null) {
            log.close();
        }
    }

    private void openChanListLog(final ChannelListSource list) {
        // This logger is not started here; it opens its own cache item when a listing begins.
        final ChannelListLog log = new ChannelListLog(this, list);
        this.chanListLogs.put(list, log);
    }

    private void closeChanListLog(final ChannelListSource status) {
        final AbstractChatLogger log = (AbstractChatLogger) this.chanListLogs.remove(status);
        if (log != null) {
            log.close();
        }
    }

    private void openDccLog(final DccChat chat) {
        final DccChatLog log = new DccChatLog(this, chat);
        this.dccLogs.put(chat, log);
        // DCC chats follow the private-chat flag, the same as queries.
        if (this.logsPrivateChats()) {
            log.start();
        }
    }

    private void closeDccLog(final DccChat chat) {
        final AbstractChatLogger log = (AbstractChatLogger) this.dccLogs.remove(chat);
        if (log != null) {
            log.close();
        }
    }

    // Modes 4 to 7 combine the single kinds: 4 = private + channels, 5 = private + status,
    // 6 = channels + status, 7 = everything.
    boolean logsPrivateChats() {
        // Mode 1 alone, or the combined modes 4, 5 and 7, log queries and DCC chats. Mode 0 and
        // values outside 1 to 7 log none of the three kinds.
        return this.mode == 1 || this.mode == 4 || this.mode == 5 || this.mode == 7;
    }

    boolean logsChannels() {
        // Mode 2 alone covers channels.
        return this.mode == 2 || this.mode == 4 || this.mode == 6 || this.mode == 7;
    }

    boolean logsStatus() {
        // Mode 3 alone covers status windows.
        return this.mode == 3 || this.mode == 5 || this.mode == 6 || this.mode == 7;
    }

    boolean isEnabled() {
        // The constructor sets this to true, and no method in this class changes it.
        return this.enabled;
    }

    public LoggingSettings createLogOptions() {
        // The channel and notice options are filled from the showtimestamp and stripcolorcodes
        // settings. Both settings must have loaded, since getSetting throws for an absent key.
        final LoggingSettings logSettings = LoggingSettings.createDefault();
        logSettings.setLoggingMode(this.mode);
        logSettings.setLogChannels((Boolean) this.getSetting("showtimestamp"));
        logSettings.setLogNotices((Boolean) this.getSetting("stripcolorcodes"));
        return logSettings;
    }

    public void setContext(final IrcServerList store) {
        this.logStore = store;
    }

    public void setLoggingMode(final int newMode) {
        // Transitions compare the current mode with newMode, so they must be worked out before
        // mode is overwritten. For example, going from 2 to 5 gives query 1, channel -1 and status
        // 1. DCC, query and status loggers then start, and channel loggers pause. Channel-list
        // loggers are never touched.
        if (this.mode != newMode) {
            final int privateTrans = this.queryTransition(newMode);
            if (privateTrans != 0) {
                final boolean enable = privateTrans == 1;
                applyToLogs(this.dccLogs, enable);
                applyToLogs(this.queryLogs, enable);
            }
            final int channelTrans = this.channelTransition(newMode);
            if (channelTrans != 0) {
                final boolean enable = channelTrans == 1;
                applyToLogs(this.channelLogs, enable);
            }
            final int statusTrans = this.statusTransition(newMode);
            if (statusTrans != 0) {
                final boolean enable = statusTrans == 1;
                applyToLogs(this.statusLogs, enable);
            }
        }
        // The mode is saved even when it did not change.
        this.mode = newMode;
        this.putSetting("mode", new Integer(newMode), true);
    }

    public void setLogChannels(final boolean noTS) {
        // The flag is stored under showtimestamp and saved.
        this.putSetting("showtimestamp", noTS, true);
    }

    public void setLogNotices(final boolean value) {
        // Stored under stripcolorcodes and saved.
        this.putSetting("stripcolorcodes", value, true);
    }

    // Returns 1 when the new mode switches logging on, -1 when it switches it off, 0 otherwise.
    private int queryTransition(final int newMode) {
        final boolean newLogsPrivate = newMode == 1 || newMode == 4 || newMode == 5 || newMode == 7;
        if (this.logsPrivateChats() && !newLogsPrivate) {
            return -1;
        }
        if (!this.logsPrivateChats() && newLogsPrivate) {
            return 1;
        }
        return 0;
    }

    private int channelTransition(final int newMode) {
        // Same rule as queryTransition, applied to channel modes. For example, going from 6 to 3
        // gives -1, and going from 0 to 4 gives 1.
        final boolean newLogsChannels = newMode == 2 || newMode == 6 || newMode == 4 || newMode == 7;
        if (this.logsChannels() && !newLogsChannels) {
            return -1;
        }
        if (!this.logsChannels() && newLogsChannels) {
            return 1;
        }
        return 0;
    }

    private int statusTransition(final int newMode) {
        // Same rule for status modes. For example, going from 3 to 5 gives 0, since both modes log
        // status.
        final boolean newLogsStatus = newMode == 3 || newMode == 5 || newMode == 6 || newMode == 7;
        if (this.logsStatus() && !newLogsStatus) {
            return -1;
        }
        if (!this.logsStatus() && newLogsStatus) {
            return 1;
        }
        return 0;
    }

    private static void applyToLogs(final HashMap logs, final boolean enabled) {
        // Starts or pauses every logger in the map; an empty map does nothing.
        for (final AbstractChatLogger log : (Collection<AbstractChatLogger>) logs.values()) {
            if (enabled) {
                log.start();
            }
            else {
                log.pause();
            }
        }
    }

    private static void closeLogs(final HashMap logs) {
        // Only closes the loggers; the caller clears and drops the map afterwards.
        for (final AbstractChatLogger log : (Collection<AbstractChatLogger>) logs.values()) {
            log.close();
        }
    }

    // Stands in for null values in the settings map.
    private static class NullMarker
    {
    }
}
