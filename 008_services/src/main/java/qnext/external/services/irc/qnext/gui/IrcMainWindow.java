/*
 * Builds and tears down the chat GUI for IRC sources. start creates five maps that tie each source
 * object to its panel item on the IrcTaskBar. sourceAdded and sourceRemoved then fill and empty
 * those maps, and the task bar's callbacks keep the title, topic, input state and connection
 * report in line with the active item. Menu and dialog actions read the active item to pick a
 * connection or a command target. A join chosen from a favorite can wait in pendingCommand until a
 * connection is established. setContext must run before start, because start and every later
 * action read context.
 */
package qnext.external.services.irc.qnext.gui;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.core.ChannelListSource;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.QuerySource;

import qnext.external.services.irc.core.dcc.DccChat;
import qnext.external.services.irc.core.events.EventHandler;
import qnext.external.services.irc.core.gui.AbstractIrcGui;
import qnext.external.services.irc.core.gui.SourceView;
import qnext.external.services.irc.qnext.IrcChannelSettings;
import qnext.external.services.irc.qnext.IrcClientEnvironment;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.client.FavoritesControl;
import qnext.external.services.irc.qnext.gui.qnext.client.dcc.KIRCDCCFileTransferDialog;
import qnext.external.services.irc.qnext.gui.qnext.client.filter.DefaultFilter;
import qnext.external.services.irc.qnext.gui.qnext.client.filter.FilterDialog;
import qnext.external.services.irc.qnext.gui.qnext.client.favorites.FavoritesDialog;
import qnext.external.services.irc.qnext.gui.qnext.client.notify.NotifyDialog;
import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayListener;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoritesPanel;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoriteEntry;

/**
 * Besides implementing the listener interfaces, the window registers itself with the task bar, the
 * filter, favorites and notify dialogs, the context and the DCC dialog. Each of these routes calls
 * back into the methods below.
 */
public final class IrcMainWindow
    extends
        AbstractIrcGui
    implements
        KIRCGUISourceListener,
        KIRCGUITaskBarListener,
        FavoritesControl,
        FilterDialog.Listener,
        ConfigListener,
        DisplayListener,
        FavoritesPanel.FavoritesListener,
        NotifyDialog.TreeListener,
        KIRCDCCFileTransferDialog.CloseCallback
{
    /**
     * Maps a StatusSource to its ServerItem. Entries exist only for sources added while the
     * "showstatus" option was true.
     */
    private Map statusPanels;

    /**
     * Maps a ChannelInfo to its ChannelItem. channelModels uses the same keys, and both are filled
     * and emptied together.
     */
    private Map channelPanels;

    /**
     * Maps a QuerySource to its DialogItem.
     */
    private Map queryPanels;

    /**
     * Maps a ChannelListSource to its NoticeItem. findServerPanel searches this map by the key's
     * connection rather than by key.
     */
    private Map serverPanels;

    /**
     * Maps a DccChat to its WalletItem.
     */
    private Map dccPanels;

    /**
     * Maps a host string to the IrcConnection reported by connectionAdded. Two connections with
     * the same host share one entry, and the later one wins.
     */
    private Map connectedServers;

    /**
     * Holds at most one join command. A later onCommand overwrites it, and connectionEstablished
     * sends it and clears it.
     */
    private String pendingCommand;

    /**
     * Maps a ChannelInfo to the IrcChannelSettings built when its panel was added. getChannelModel
     * returns null for a channel that is not in this map.
     */
    private Map channelModels;

    /**
     * The most recently added StatusSource. Any StatusSource removal sets it to null, and
     * createServerNode reads it.
     */
    private StatusSource rootConnection;

    /**
     * Created once by createServerNode. removeServerNode takes it off the task bar, and only stop
     * disposes it and sets it to null.
     */
    private DefaultSourceWindow serverNode;

    /**
     * Returned by getEventHandler, so it is null before start and after stop.
     */
    private NetworkListener networkListener;

    /**
     * Holds every panel item. Its active item is the "current panel" that almost every action
     * reads.
     */
    private IrcTaskBar sourceTree;

    /**
     * Receives host and connected reports from refreshUserList, and is added as a listener to
     * every NoticeItem.
     */
    private ConnectionStatusHandler userListPanel;

    /**
     * Set by setContext and set back to null on the GUI thread after stop.
     */
    private IrcClientEnvironment context;

    private FilterDialog filterDialog;

    private FavoritesDialog favoritesDialog;

    private NotifyDialog notifyDialog;

    private KIRCDCCFileTransferDialog dccDialog;

    /**
     * Replaced by any Boolean passed to setOption. While it is TRUE, sourceAdded and sourceRemoved
     * return without changing anything.
     */
    private Boolean closed = Boolean.FALSE;

    private static final boolean traceEnabled = false;

    private static final boolean debugEnabled = false;

    /**
     * Together with commandTarget, this is recomputed by prepareCommandTarget and passed to
     * context.addPanel by dispatchAction.
     */
    private boolean operator = false;

    /**
     * Either the active channel's IrcChannelSettings or an anonymous wrapper around the active
     * source. It is null when no item was active at the last prepareCommandTarget.
     */
    private qnext.external.services.irc.qnext.ConfigListener commandTarget = null;

    public
    IrcMainWindow( IrcConnection ircCore )
        throws
        Exception
    {
        // No maps or listeners are created here. They wait for start, so code that reaches this
        // object before start finds them null.
        super( ircCore );
    }

    @Override
    public
    Component
    getMainComponent()
    {
        // Needs setContext to have run, since context is read without a check.
        return
            context.getChatWindow().getComponent();
    }

    public
    void
    setContext( IrcClientEnvironment context )
    {
        this.context = context;
    }

    /**
     * Returns the connection field inherited from AbstractIrcGui, the same one start hands to
     * SettingsBuilder.
     */
    IrcConnection
    getIrcCore()
    {
        return connection;
    }

    @Override
    public
    void
    start()
    {
        super.start();

        // The maps are recreated on every start, so starting again after stop begins with empty
        // maps.
        channelModels = new HashMap();
        statusPanels = new HashMap();
        channelPanels = new HashMap();
        queryPanels = new HashMap();
        serverPanels = new HashMap();
        dccPanels = new HashMap();
        connectedServers = new HashMap();

        networkListener = new NetworkListener( this );

        // If any step in this block throws, the exception is logged and the rest of the block is
        // skipped. The deferred dialog wiring below is still queued.
        try
        {
            // Replaces the inherited settings field. getClient casts it to IrcSettings, so the
            // builder's result must be of that type or every later getClient call throws
            // ClassCastException.
            settings =
                new SettingsBuilder(
                    connection,
                    context.getSkin2(),
                    context.getBaseApi() ).build();

            getClient().setSkinTheme(
                context.getChatWindow() );

            getClient().setSpellChecker(
                context.getBaseApi().getSpellChecker() );
            getClient().setBaseApi(
                context.getBaseApi() );
            // The settings follow the display and highlight options.
            context.setOptionsBridge(
                getClient() );

            // Both this handler and the task bar take the freshly built settings, so they must be
            // created after the build above.
            userListPanel = new ConnectionStatusHandler( getClient() );

            sourceTree = new IrcTaskBar( getClient() );
            // From here on, the task bar's KIRCGUISource callbacks reach this window.
            sourceTree.addListener(
                this );
        }
        catch( Exception exception )
        {
            DebugLog.log( exception, DebugLog.Level.ERROR );
        }

        // Wiring to the dialogs and context listeners is deferred to the GUI thread, so
        // favoritesDialog, filterDialog and notifyDialog are null until this runnable has run.
        // addChannelPanel and addServerPanel dereference them directly.
        ComponentLayout.invokeLater(
            new Runnable()
            {
                public
                void
                run()
                {
                    filterDialog =
                        context.getFilterDialog();
                    filterDialog.addListener(
                        IrcMainWindow.this );

                    favoritesDialog =
                        context.getFavoritesDialog();
                    favoritesDialog.addListener(
                        IrcMainWindow.this );

                    notifyDialog = context.getNotifyDialog();
                    notifyDialog.addTreeListener(
                        IrcMainWindow.this );

                    context.addFavoritesListener(
                        IrcMainWindow.this );
                    context.addConfigListener(
                        IrcMainWindow.this );
                    context.addClientListener(
                        IrcMainWindow.this );

                    context.addDisplayListener(
                        IrcMainWindow.this );

                    // instanceof is false for null, so dccDialog stays null when the connection
                    // has no dialog or has another kind. The null check that follows covers both
                    // cases.
                    if( connection.getFileTransferDialog() instanceof KIRCDCCFileTransferDialog )
                    {
                        dccDialog = (KIRCDCCFileTransferDialog) connection.getFileTransferDialog();
                    }

                    if( dccDialog != null )
                    {
                        dccDialog.setCloseCallback(
                            IrcMainWindow.this );
                    }
                }
            }
        );
    }

    @Override
    public
    void
    stop()
    {
        // The listener is removed before clearItems, so removal callbacks the task bar might send
        // while clearing no longer reach KIRCGUISourceRemoved.
        sourceTree.removeListener(
            this );
        sourceTree.clearItems();

        userListPanel.reset();
        if( serverNode != null )
        {
            serverNode.dispose();
        }

        // Each item is disposed through the maps before the maps are cleared. Clearing first would
        // lose the only references used here to dispose them.
        disposePanels(
            statusPanels );
        disposePanels(
            channelPanels );
        disposePanels(
            serverPanels );
        disposePanels(
            dccPanels );
        disposePanels(
            queryPanels );

        // After this, getEventHandler and getClient return null.
        networkListener = null;
        settings = null;

        channelModels.clear();
        serverNode = null;
        connectedServers.clear();
        statusPanels.clear();
        channelPanels.clear();
        queryPanels.clear();
        serverPanels.clear();
        dccPanels.clear();

        // Deregistration runs on the GUI thread, mirroring the registration in start. The null
        // checks cover a stop that comes before start's deferred wiring has set the dialogs.
        ComponentLayout.invokeLater(
            new Runnable()
            {
                public
                void
                run()
                {
                    if( context != null )
                    {
                        context.removeFavoritesListener(
                            IrcMainWindow.this );
                        context.removeConfigListener(
                            IrcMainWindow.this );
                        context.removeClientListener(
                            IrcMainWindow.this );
                        context.removeDisplayListener(
                            IrcMainWindow.this );

                        context = null;
                    }

                    if( filterDialog != null )
                    {
                        filterDialog.removeListener(
                            IrcMainWindow.this );
                        filterDialog = null;
                    }

                    if( favoritesDialog != null )
                    {
                        favoritesDialog.removeListener(
                            IrcMainWindow.this );
                        favoritesDialog = null;
                    }

                    if( notifyDialog != null )
                    {
                        notifyDialog.removeTreeListener(
                            IrcMainWindow.this );
                        notifyDialog = null;
                    }
                    // Only the close callback is cleared here; the dccDialog field keeps its
                    // value.
                    if( dccDialog != null )
                    {
                        dccDialog.setCloseCallback(
                            null );
                    }
                }
            }
        );

        // The superclass is stopped last, after this window's own state has been released.
        super.stop();
    }

    @Override
    public
    void
    setOption( Object o )
    {
        // Only a Boolean option changes closed. For example, passing Boolean.TRUE makes later
        // source events be ignored.
        super.setOption( o );
        if( o instanceof Boolean )
        {
            closed = (Boolean) o;
        }
    }

    /**
     * Every value is cast to AbstractSourcePanel, so all five maps must hold only its subclasses.
     */
    private static
    void
    disposePanels( Map panels )
    {
        AbstractSourcePanel panel;
        for( Iterator i = panels.values().iterator(); i.hasNext(); )
        {
            panel = (AbstractSourcePanel) i.next();
            panel.dispose();
        }
    }

    /**
     * Creates the GUI item matching the type of an added source.
     */
    @Override
    public
    void
    sourceAdded( IrcSource source, Boolean visibility )
    {
        // Unboxes closed, which starts as FALSE and is never null, because setOption stores only
        // values that pass instanceof Boolean.
        if( closed )
        {
            return;
        }
        if( source instanceof StatusSource )
        {
            rootConnection = (StatusSource) source;
            if( getClient().getConnection().getBooleanProperty(
                "multiserver" ) )
            {
            }
        }
        // These are separate ifs, not else-ifs. A source that is an instance of several of these
        // types gets one item for each matching branch.
        if( source instanceof ChannelInfo )
        {
            addChannelPanel(
                (ChannelInfo) source,
                visibility );
        }
        if( source instanceof QuerySource )
        {
            addQueryPanel(
                (QuerySource) source,
                visibility );
        }
        // The option is read when the source is added. If it changes later, status items are
        // neither created nor removed to match.
        if( source instanceof StatusSource && getClient().getBoolean(
            "showstatus" ) )
        {
            addStatusPanel(
                (StatusSource) source,
                visibility );
        }
        if( source instanceof ChannelListSource )
        {
            addServerPanel(
                (ChannelListSource) source,
                visibility );
        }
        if( source instanceof DccChat )
        {
            addDccPanel(
                (DccChat) source,
                visibility );
        }
    }

    /**
     * Removes the GUI item of a removed source.
     */
    @Override
    public
    void
    sourceRemoved( IrcSource source )
    {
        if( closed )
        {
            return;
        }
        if( source instanceof StatusSource )
        {
            rootConnection = null;
            // Removes the server node from the task bar but leaves the serverNode field set, so
            // createServerNode will not build a new one.
            removeServerNode();
        }
        if( source instanceof ChannelInfo )
        {
            removeChannelPanel(
                (ChannelInfo) source );
        }
        if( source instanceof QuerySource )
        {
            removeQueryPanel(
                (QuerySource) source );
        }
        // Matches the condition in sourceAdded; removeStatusPanel skips a source that has no
        // panel.
        if( source instanceof StatusSource && getClient().getBoolean(
            "showstatus" ) )
        {
            removeStatusPanel(
                (StatusSource) source );
        }
        if( source instanceof ChannelListSource )
        {
            removeServerPanel(
                (ChannelListSource) source );
        }
        if( source instanceof DccChat )
        {
            removeDccPanel(
                (DccChat) source );
        }
    }

    private
    void
    createServerNode()
    {
        // Built only once. Later calls keep the existing node even if rootConnection has changed.
        if( serverNode == null )
        {
            serverNode =
                new DefaultSourceWindow(
                    getClient(),
                    rootConnection );
            sourceTree.addQuery(
                serverNode,
                true );
        }
    }

    private
    void
    removeServerNode()
    {
        if( serverNode != null )
        {
            sourceTree.removeQuery(
                serverNode );
        }
    }

    private
    void
    addChannelPanel( ChannelInfo ChannelInfo, Boolean v )
    {
        // Registers this window as the item's source listener, docks the item on the task bar with
        // the given visibility, and stores it under the ChannelInfo key.
        ChannelItem channelPanel =
            new ChannelItem(
                getClient(),
                ChannelInfo );
        channelPanel.addSourceListener(
            this );
        sourceTree.showDockedChannel(
            channelPanel, v );
        channelPanels.put(
            ChannelInfo,
            channelPanel );

        IrcChannelSettings channelModel =
            new IrcChannelSettings(
                ChannelInfo );

        channelModels.put(
            ChannelInfo,
            channelModel );
        // Modes are loaded when the model is created. getChannelModel loads them again each time a
        // channel action is dispatched.
        channelModel.loadModes();
        // Runs on the calling thread and requires favoritesDialog to have been set by the deferred
        // wiring in start.
        favoritesDialog.addChannel(
            ChannelInfo.getName() );
    }

    private
    void
    removeChannelPanel( ChannelInfo ChannelInfo )
    {
        // Expects the channel to have been added. For an unknown ChannelInfo, get returns null and
        // removeSourceListener throws NullPointerException.
        ChannelItem channelPanel =
            (ChannelItem) channelPanels.get(
                ChannelInfo );
        channelPanel.removeSourceListener(
            this );
        sourceTree.removeChannel(
            channelPanel );
        channelPanels.remove(
            ChannelInfo );
        channelModels.remove(
            ChannelInfo );
    }

    private
    void
    addQueryPanel( QuerySource QuerySource, Boolean visibility )
    {
        // The query item is built and registered the same way as the channel item, but no settings
        // model is made for it.
        DialogItem queryPanel = new DialogItem( getClient(), QuerySource );
        queryPanel.addSourceListener( this );
        sourceTree.addDialogItem( queryPanel, visibility );
        queryPanels.put( QuerySource, queryPanel );
        // A query that arrives hidden triggers the connection's alert manager. visibility must not
        // be null, or booleanValue throws.
        if(! visibility.booleanValue() )
        {
            getClient().getConnection().getAlertManager().notifyUser();
        }
    }

    private
    void
    removeQueryPanel( QuerySource QuerySource )
    {
        DialogItem queryPanel = (DialogItem) queryPanels.get( QuerySource );
        queryPanel.removeSourceListener( this );
        sourceTree.removeDialogItem( queryPanel );
        queryPanels.remove( QuerySource );
    }

    private void addStatusPanel( StatusSource ServerSource, Boolean visibility )
    {
        ServerItem statusPanel = new ServerItem( getClient(), ServerSource );
        statusPanel.addSourceListener( this );
        sourceTree.addServer( statusPanel, visibility );
        statusPanels.put( ServerSource, statusPanel );
    }

    private void removeStatusPanel( StatusSource ServerSource )
    {
        // Unlike the other remove methods, this tolerates a source with no item, which happens
        // when showstatus was false at add time.
        ServerItem statusPanel = (ServerItem) statusPanels.get( ServerSource );
        if( statusPanel == null )
        {
            return;
        }
        statusPanel.removeSourceListener( this );
        sourceTree.removeServer( statusPanel );
        statusPanels.remove( ServerSource );
    }

    private void addServerPanel( ChannelListSource InfoSource, Boolean visibility )
    {
        NoticeItem serverPanel = new NoticeItem( getClient(), InfoSource );
        serverPanel.addSourceListener( this );
        // The list panel reports to the shared status handler and takes the channel manager's
        // current filter. filterDialog must already be set, or this throws.
        serverPanel.addListener( userListPanel );
        serverPanel.setFilterDialog( filterDialog );
        serverPanel.setFilter( filterDialog.getSettings() );
        sourceTree.addNotice( serverPanel, visibility );
        serverPanels.put( InfoSource, serverPanel );
    }

    private void removeServerPanel( ChannelListSource InfoSource )
    {
        // Undoes addServerPanel in reverse terms, detaching both this window and userListPanel
        // before removing the item from the task bar.
        NoticeItem serverPanel = (NoticeItem) serverPanels.get( InfoSource );
        serverPanel.removeSourceListener( this );
        serverPanel.removeListener( userListPanel );
        sourceTree.removeNotice( serverPanel );
        serverPanels.remove( InfoSource );
    }

    private void addDccPanel( DccChat WalletSource, Boolean visibility )
    {
        WalletItem dccPanel = new WalletItem( getClient(), WalletSource );
        dccPanel.addSourceListener( this );
        sourceTree.addWallet( dccPanel, visibility );
        dccPanels.put( WalletSource, dccPanel );
    }

    private void removeDccPanel( DccChat WalletSource )
    {
        // Like removeChannelPanel, this expects an entry for the source and throws
        // NullPointerException without one.
        WalletItem dccPanel = ( WalletItem ) dccPanels.get( WalletSource );
        dccPanel.removeSourceListener( this );
        sourceTree.removeWallet( dccPanel );
        dccPanels.remove( WalletSource );
    }

    /**
     * Searches the maps in this order: channel, status, server, query, dcc. Keys are compared by
     * identity and the first match is returned. For example, a StatusSource that is also a
     * ChannelListSource is found in statusPanels before serverPanels is checked. Returns null when
     * the source is in no map.
     */
    AbstractSourcePanel findPanel( IrcSource source )
    {
        for( Iterator i = channelPanels.keySet().iterator(); i.hasNext(); )
        {
            IrcSource temp = ( IrcSource ) i.next();
            if( temp == source )
            {
                return ( AbstractSourcePanel ) channelPanels.get( source );
            }
        }
        for( Iterator i = statusPanels.keySet().iterator(); i.hasNext(); )
        {
            IrcSource temp = ( IrcSource ) i.next();
            if( temp == source )
            {
                return ( AbstractSourcePanel ) statusPanels.get( source );
            }
        }
        for( Iterator i = serverPanels.keySet().iterator(); i.hasNext(); )
        {
            IrcSource temp = ( IrcSource ) i.next();
            if( temp == source )
            {
                return ( AbstractSourcePanel ) serverPanels.get( source );
            }
        }
        for( Iterator i = queryPanels.keySet().iterator(); i.hasNext(); )
        {
            IrcSource temp = ( IrcSource ) i.next();
            if( temp == source )
            {
                return ( AbstractSourcePanel ) queryPanels.get( source );
            }
        }
        for( Iterator i = dccPanels.keySet().iterator(); i.hasNext(); )
        {
            IrcSource temp = ( IrcSource ) i.next();
            if( temp == source )
            {
                return ( AbstractSourcePanel ) dccPanels.get( source );
            }
        }
        return null;
    }

    private void refreshUserList()
    {
        // With no active item nothing is reported. Otherwise the handler gets the host and
        // connected state of the active source's connection.
        AbstractSourcePanel panel = getCurrentPanel();
        if( panel == null )
        {
            return;
        }
        userListPanel.reportConnection( panel.getConnection().getConnection().getHost(), panel.getConnection().getConnection().isConnected() );
    }

    @Override
    public void connectionEstablished( IrcConnection ServerEvent ) {
        // The connection report is refreshed before anything else. The instanceof test below is
        // false only for a null argument.
        refreshUserList();
        if ( ServerEvent instanceof IrcConnection ) {
            // Finds the status item through the connection's StatusSource. It is absent when
            // showstatus was off.
            ServerItem statusPanel = (ServerItem) statusPanels.get( ServerEvent.getStatusSource() );
            if( statusPanel != null )
            {
                statusPanel.onConnected();
            }
            // A join deferred by onCommand is sent on the first IrcConnection that connects
            // afterwards, not necessarily the one it was meant for.
            if( pendingCommand != null )
            {
                ServerEvent.execute( pendingCommand );
                pendingCommand = null;
            }
        }
    }

    @Override
    public void connectionLost( IrcConnection ServerEvent )
    {
        refreshUserList();
    }

    @Override
    public void connectionAdded( IrcConnection ServerEvent )
    {
        // Keyed by host, so removing either of two connections with the same host removes the
        // shared entry.
        if( ServerEvent instanceof IrcConnection )
        {
            connectedServers.put( ServerEvent.getHost(), ServerEvent );
        }
    }

    @Override
    public void connectionRemoved( IrcConnection ServerEvent )
    {
        if( ServerEvent instanceof IrcConnection )
        {
            connectedServers.remove( ServerEvent.getHost() );
        }
    }

    private AbstractSourcePanel getCurrentPanel()
    {
        // May be null, for example when the task bar is empty. Every caller below checks for this.
        return sourceTree.getActiveItem();
    }

    @Override
    public SourceView getCurrentSource()
    {
        return getCurrentPanel();
    }

    private void updateTitleBar( AbstractSourcePanel panel )
    {
        // Title and icon default to "" and null for a missing item. Input stays disabled unless a
        // channel condition below holds.
        boolean isChannel = false;
        String title = "";
        String icon = null;
        boolean input = false;
        if( panel != null )
        {
            if( panel instanceof ChannelItem )
            {
                isChannel = true;
                ChannelInfo channel = (ChannelInfo) panel.getConnection();
                // Input is enabled for a channel when the user's own nick is an operator there or
                // the modes lack 't'. With modes "nt" and no operator status, input stays false;
                // with modes "n", it becomes true.
                if( channel.isOperator(channel.getConnection().getNick()) || channel.getModes().indexOf('t') == -1 )
                {
                    input = true;
                }
            }

            title = panel.getTitleText();
            icon = panel.getDerivedTitle();
        }

        sourceTree.setStatusText(
            title,
            isChannel,
            icon );

        sourceTree.setInputEnabled(
            input );
    }

    private void updateTopic( AbstractSourcePanel panel )
    {
        // A null item clears the task bar's input text to "".
        String topic = "";
        if( panel != null )
        {
            topic = panel.getTopic();
        }
        sourceTree.setInputText(
            topic );
    }

    @Override
    public EventHandler getEventHandler()
    {
        return networkListener;
    }

    private IrcSettings getClient()
    {
        // Null before start and after stop, since stop sets settings to null.
        return ( IrcSettings ) settings;
    }

    public void titleTextChanged( AbstractSourcePanel panel )
    {
        // Changes from items that are not active are ignored, so the bar always shows the active
        // item.
        if( panel != getCurrentPanel() )
        {
            return;
        }
        updateTitleBar( panel );
    }

    public void topicTextChanged( AbstractSourcePanel panel )
    {
        if( panel != getCurrentPanel() )
        {
            return;
        }
        updateTopic( panel );
    }

    public void eventOccured( AbstractSourcePanel panel )
    {
    }

    /**
     * The panel argument is only checked for null. The management panel opened on the GUI thread
     * is built from whatever item is active when dispatchAction runs.
     */
    public void showChannelManagement( AbstractSourcePanel panel )
    {
        if( panel == null )
        {
            return;
        }
        ComponentLayout.invokeLater(        new Runnable()
        {
            public void run()
            {
                showChannelManage();
            }
        }
        );
    }

    public void performFind( AbstractSourcePanel panel )
    {
    }

    /**
     * Runs on the GUI thread, where start's deferred wiring sets favoritesDialog.
     */
    public void addToFavorites( final String name, final String server, final String channel)
    {
        ComponentLayout.invokeLater(        new Runnable()
        {
            public void run()
            {
                favoritesDialog.addPreset(name, server, channel );
            }
        }
        );
    }

    private void refreshTitles()
    {
        // Title, input state and topic are all taken from the active item, which may differ from
        // the item that caused the refresh.
        AbstractSourcePanel panel = getCurrentPanel();
        updateTitleBar( panel );
        updateTopic( panel );
    }

    public void KIRCGUISourceAdded( IrcTaskBar tree, AbstractSourcePanel panel )
    {
        if( panel == null )
        {
            return;
        }
        // The titles follow the active item, but focus goes to the newly added item.
        refreshTitles();
        panel.focusInput();
    }

    public void KIRCGUISourceActivated( IrcTaskBar tree, AbstractSourcePanel panel )
    {
        if( panel == null )
        {
            return;
        }
        // The superclass's active source is updated first, so everything below sees the new item.
        setActiveSource( panel );
        refreshTitles();
        refreshUserList();
        panel.focusInput();
        final IrcSource target = panel.getConnection();

        // Chat window buttons are toggled on the GUI thread. Channel management is enabled only
        // for a ChannelInfo, and channel retrieval is disabled only for a DccChat.
        ComponentLayout.invokeLater(        new Runnable()
        {
            public void run()
            {
                boolean isChannel = false;
                if( target instanceof ChannelInfo )
                {
                    isChannel = true;
                }
                boolean isNotWallet = true;
                if( target instanceof DccChat )
                {
                    isNotWallet = false;
                }
                context.getChatWindow().setChannelManagementEnabled( isChannel );
                context.getChatWindow().setRetrieveChannelsEnabled( isNotWallet );
            }
        }
        );

        // A NoticeItem informs its own listeners, userListPanel among them. Any other item makes
        // each channel-list item on the same connection inform its listeners instead.
        if( panel instanceof NoticeItem )
        {
            NoticeItem serverPanel = ( NoticeItem ) panel;
            serverPanel.notifyListeners();
        }
        else
        {
            // Uses target, the source taken from the activated item, so the lookup follows the
            // item rather than any later change of the active item.
            IrcConnection ServerEvent = target.getConnection();
            if( ServerEvent instanceof IrcConnection )
            {
                Iterator dependencies = ServerEvent.getChannelLists();
                if( dependencies.hasNext() )
                {
                    while( dependencies.hasNext() )
                    {
                        ChannelListSource serverSource = ( ChannelListSource ) dependencies.next();
                        NoticeItem serverFrame = ( NoticeItem ) findPanel( serverSource );
                        if( serverFrame != null )
                        {
                            serverFrame.notifyListeners();
                        }
                    }
                }
                else
                {
                    // A connection without channel lists leaves nothing to report, so the handler
                    // is reset.
                    userListPanel.reset();
                }
            }
        }
    }

    public void KIRCGUISourceDesactivated( IrcTaskBar tree, AbstractSourcePanel panel )
    {
    }

    public void KIRCGUISourceRemoved( IrcTaskBar tree, AbstractSourcePanel panel )
    {
        if( panel == null )
        {
            return;
        }
        // The removed item is disposed here. stop also disposes items through the maps.
        panel.dispose();
        refreshTitles();
    }

    public void connectDisconnect()
    {
        // The target method is named by a string, so renaming performConnectDisconnectPrivate
        // would break this call without a compile error.
        IrcCommands.invokeLater( this, "performConnectDisconnectPrivate", new Object[]{} );
    }

    public void performConnectDisconnectPrivate()
    {
        // Toggles the active item's connection: a connected one is disconnected, and any other is
        // connected.
        AbstractSourcePanel panel = getCurrentPanel();
        if( panel == null )
        {
            return;
        }
        IrcConnection ServerEvent = panel.getConnection().getConnection();
        if( ServerEvent == null )
        {
            return;
        }
        if( ServerEvent.isConnected() )
        {
            ServerEvent.disconnect();
        }
        else
        {
            ServerEvent.connect();
        }
    }

    public void retrieveChanlist()
    {
        // An existing channel-list item for the connection only toggles its mode. Without one, the
        // filter dialog is reset to defaults and shown for the connection's host.
        AbstractSourcePanel panel = getCurrentPanel();
        if( panel == null )
        {
            return;
        }
        IrcConnection ServerEvent = panel.getConnection().getConnection();
        NoticeItem serverPanel = findServerPanel( ServerEvent );
        if( serverPanel != null )
        {
            serverPanel.toggleMode();
        }
        else
        {
            filterDialog.setSettings( DefaultFilter.createDefault() );
            filterDialog.showDialog( ServerEvent.getHost() );
        }
    }

    public void showOptions()
    {
        // showOptions and showIdentity both pass 0, so they open the same context panel.
        dispatchAction( 0 );
    }

    public void showIdentity()
    {
        dispatchAction( 0 );
    }

    public void showChannelManage()
    {
        // Called on the GUI thread by showChannelManagement, so the target and operator flag are
        // computed there from the then-active item.
        dispatchAction( 1 );
    }

    public void showDisplayOptions()
    {
        dispatchAction( 2 );
    }

    public void showAliases()
    {
        dispatchAction( 3 );
    }

    public void closeSource()
    {
        // A leave is sent, by method name, to the active source only when the task bar reports its
        // item as closable.
        AbstractSourcePanel panel = getCurrentPanel();
        if( panel == null )
        {
            return;
        }
        if( sourceTree.isClosable( panel ) )
        {
            IrcCommands.invokeLater( panel.getConnection(), "leave", new Object[]{} );
        }
    }

    public void showFavorites()
    {
        favoritesDialog.open();
    }

    public void changeTopic()
    {
        // A null text does nothing, but an empty text is still sent. On channel #java, the text
        // "hi" becomes "/topic #java hi".
        String topic = sourceTree.getInputText();
        if( topic == null )
        {
            return;
        }
        AbstractSourcePanel panel = getCurrentPanel();
        // false != x instanceof ChannelInfo is the same test as the instanceof alone, so only
        // channel items get a topic change.
        if( panel != null && false != panel.getConnection() instanceof ChannelInfo )
        {
            IrcCommands.invokeLater( panel.getConnection(), "sendString", new Object[]
                {"/topic " + panel.getConnection().getName() + ' ' + topic} );
            panel.focusInput();
        }
    }

    public void showNotifyList()
    {
        notifyDialog.showDialog();
    }

    public void showDCCDialog()
    {
        if( dccDialog != null )
        {
            dccDialog.setVisible( true );
            dccDialog.toFront();
        }
    }

    public
    void
    setTopic( String text )
    {
        // Hands the text to the task bar's showFind with true. Before start, sourceTree is null
        // and nothing happens.
        if( sourceTree != null )
        {
            sourceTree.showFind( text, true );
        }
    }

    public void onTreeChanged()
    {
        dispatchAction( 4 );
    }

    /**
     * Recomputes operator and commandTarget from the active item before every call, so the context
     * panel always acts on the current source.
     */
    private void dispatchAction( int action )
    {
        prepareCommandTarget();
        context.addPanel( action, operator, commandTarget );
    }

    public void onClose()
    {
        dispatchAction( 5 );
    }

    public void onApplied()
    {
        // Called when the filter dialog is applied. Nothing happens without an active item.
        AbstractSourcePanel panel = getCurrentPanel();
        if( panel == null )
        {
            return;
        }
        // With the filter enabled, the list is filtered from an existing item, or one is created
        // for the connection. With it disabled, a plain "/list" goes to the active source.
        if( filterDialog.getSettings().getEnabled() )
        {
            NoticeItem serverPanel = findServerPanel( panel.getConnection().getConnection() );
            if( serverPanel != null )
            {
                serverPanel.applyPending();
            }
            else
            {
                // Created later by method name, with the connection as the only argument.
                IrcCommands.invokeLater( this, "createKIRCGUIChannelListAndRetrieveFromCache", new Object[]{panel.getConnection().getConnection()} );
            }
        }
        else
        {
            IrcCommands.invokeLater( panel.getConnection(), "sendString", new Object[]{"/list"} );
        }
    }

    public void onCancelled()
    {
    }

    public void onCancel()
    {
    }

    /**
     * Invoked by name from onApplied.
     */
    public void createKIRCGUIChannelListAndRetrieveFromCache( IrcConnection ServerEvent )
    {
        // findServerPanel finds an item only if a ChannelListSource for this connection is already
        // in serverPanels when createChannelList returns. Otherwise channelListPanel is null and
        // the resulting exception is logged as a warning.
        try
        {
            ServerEvent.createChannelList();
            NoticeItem channelListPanel = findServerPanel( ServerEvent );
            channelListPanel.applyPending();
        }
        catch( Exception e )
        {
            DebugLog.log( e, DebugLog.Level.WARNING );
        }
    }

    private NoticeItem findServerPanel( IrcConnection ServerEvent ) {
        // Compares each key's connection by identity and returns the first match in the map's
        // iteration order, or null when none matches.
        for( Iterator i = serverPanels.keySet().iterator(); i.hasNext(); ) {
            ChannelListSource temp = ( ChannelListSource ) i.next();
            if( temp.getConnection() == ServerEvent ) {
                return ( NoticeItem ) serverPanels.get( temp );
            }
        }
        return null;
    }

    private void prepareCommandTarget() {
        // No active item clears both fields, so the next context panel gets a null target and
        // false.
        AbstractSourcePanel currentPanel = getCurrentPanel();
        if( currentPanel == null ) {
            commandTarget = null;
            operator = false;
            return;
        }
        final IrcSource target = currentPanel.getConnection();
        try {
            // For a channel, operator reflects the user's own nick. The target is its stored
            // model, which is null when the channel is not in channelModels.
            if( target instanceof ChannelInfo ) {
                ChannelInfo chan = ( ChannelInfo ) currentPanel.getConnection();
                operator = chan.isOperator( currentPanel.getConnection().getConnection().getNick() );
                commandTarget = getChannelModel( chan );
            }
            else {
                // The wrapper overrides only getConnection and returns the captured source.
                commandTarget = new qnext.external.services.irc.qnext.ConfigListener() {
                    @Override
                    public IrcSource getConnection() {
                        return target;
                    }
                };
                operator = false;
            }
        }
        catch( Exception e ) {
            // Any exception in the channel branch falls back to the plain wrapper and operator
            // false.
            commandTarget = new qnext.external.services.irc.qnext.ConfigListener() {
                @Override
                public IrcSource getConnection() {
                    return target;
                }
            };
            operator = false;
        }
    }

    private IrcChannelSettings getChannelModel( ChannelInfo chan ) {
        // Returns null for an unknown channel. For a known one, it reloads modes and requests the
        // invite and ban lists each time it is called.
        IrcChannelSettings channelModel = null;
        if ( channelModels.containsKey( chan ) ) {
            channelModel = ( IrcChannelSettings ) channelModels.get( chan );
            channelModel.loadModes();
            channelModel.requestInviteList();
            channelModel.requestBanList();
        }
        return channelModel;
    }

    public void onChannel( String chan ) {
        if( chan == null || chan.length() == 0 ) {
            return;
        }
        // Nothing happens for a null or empty name, or without an active item.
        AbstractSourcePanel currentPanel = getCurrentPanel();
        if( currentPanel == null ) {
            return;
        }
        // "java" becomes "#java", and "#java" is left as it is, so the command sent is "names
        // #java".
        if( '#' != chan.charAt( 0 ) ) {
            chan = '#' + chan;
        }
        IrcConnection ServerEvent = currentPanel.getConnection().getConnection();
        if( ServerEvent instanceof IrcConnection ) {
            // Asks the server for the channel's names list. This applies only when the active
            // source's connection is a IrcConnection.
            IrcCommands.invokeLater( ServerEvent, "execute", new Object[]{"names " + chan} );
        }
    }

    public void onCommand( Object command ) {
        if( command == null) {
            return;
        }
        if( command instanceof String ) {
            AbstractSourcePanel currentPanel = getCurrentPanel();
            if( currentPanel == null ) {
                return;
            }
            // Sent through sendUserString as "/join " plus the text, so "#java" becomes "/join
            // #java". No '#' is added on this path.
            IrcCommands.invokeLater( currentPanel.getConnection(), "sendUserString", new Object[]{"/join " + command} );
        }
        else if( command instanceof FavoriteEntry ) {
            FavoriteEntry entry = ( FavoriteEntry ) command;
            String chan = entry.getChannel();
            if( chan == null || chan.length() == 0) {
                return;
            }
            if( '#' != chan.charAt( 0 ) ) {
                chan = '#' + chan;
            }
            // With channel "irc" and getLocale returning "x", this builds "join #irc x".
            String join = "join " + chan + ' ' + entry.getLocale();
            // An empty server joins on the active item's connection. Any other value is looked up
            // in the settings store by host.
            if( entry.getServer().length() == 0 ) {
                AbstractSourcePanel currentPanel = getCurrentPanel();
                if( currentPanel == null ) {
                    return;
                }

                IrcConnection ServerEvent = currentPanel.getConnection().getConnection();
                IrcCommands.invokeLater( ServerEvent, "execute", new Object[]{join} );
            }
            else {
                IrcServerList.IrcServer server = null;
                try {
                    // A lookup failure is logged, and then treated like an unknown host by the
                    // null check.
                    server = context.getSettingsStore().findByHost( entry.getServer() );
                }
                catch( Exception e ) {
                    DebugLog.log( e, DebugLog.Level.WARNING );
                }
                if( server == null ) {
                    return;
                }
                // The store's host must match the connection's getHost string exactly, since that
                // string is the key in connectedServers.
                if( connectedServers.containsKey( server.getHost() ) ) {
                    IrcConnection ServerEvent = ( IrcConnection ) connectedServers.get( server.getHost() );
                    // A known but disconnected server gets the join queued before connect, so
                    // connectionEstablished can send it once the link is up.
                    if( false == ServerEvent.isConnected() ) {
                        pendingCommand = join;
                        IrcCommands.invokeLater( ServerEvent, "connect", new Object[]
                            {} );
                    }
                    else {
                        IrcCommands.invokeLater( ServerEvent, "execute", new Object[]
                            {join} );
                    }
                }
                else {
                    // An unknown server is written into the service config that performNewConnect
                    // reads. The join waits in pendingCommand for the new connection.
                    context.getServiceConfig().setValue("host", server.getHost() );
                    context.getServiceConfig().setValue("port", server.getPort() );
                    context.getServiceConfig().setValue("password", server.getPassword() );
                    pendingCommand = join;
                    // Refreshes commandTarget from the active item, which performNewConnect needs
                    // to be non-null.
                    prepareCommandTarget();
                    performNewConnect();
                }
            }
        }
    }

    public void setShowNicks( boolean b ) {
    }

    public void setHighlights( Object o ) {
    }

    public void setShowUserSeparators( boolean b ) {
    }

    public void setShowModes( boolean b ) {
    }

    public void setHideServerMessages( boolean b ) {
    }

    public void setShowJoinParts( boolean b ) {
        // Sets input enabled to b on every channel item, and on no other kind.
        setPanelsEnabled( channelPanels, b );
    }

    public void setAllActiveOn( boolean b ) {
        // Calls setActive(b) on items in all five maps.
        setPanelsActiveOn( statusPanels, b );
        setPanelsActiveOn( channelPanels, b );
        setPanelsActiveOn( serverPanels, b );
        setPanelsActiveOn( queryPanels, b );
        setPanelsActiveOn( dccPanels, b );
    }

    public void setShowTimestamps( boolean b ) {
        // Calls setOutputEnabled(b) on four maps; channel-list items in serverPanels are left out.
        setPanelsFlashingOn( statusPanels, b );
        setPanelsFlashingOn( channelPanels, b );
        setPanelsFlashingOn( queryPanels, b );
        setPanelsFlashingOn( dccPanels, b );
    }

    public void setFont( Font font ) {
        applyFontToPanels( statusPanels, font );
        applyFontToPanels( channelPanels, font );
        applyFontToPanels( serverPanels, font );
        applyFontToPanels( queryPanels, font );
        applyFontToPanels( dccPanels, font );
    }

    /**
     * Like the three helpers below it, this casts each map value to AbstractSourcePanel and
     * applies one setter to it.
     */
    private static
    void
    setPanelsEnabled( Map panels, boolean b )
    {
        AbstractSourcePanel panel;
        for( Iterator i = panels.values().iterator(); i.hasNext(); )
        {
            panel = (AbstractSourcePanel) i.next();
            panel.setInputEnabled(
                b );
        }
    }

    private static
    void
    setPanelsActiveOn( Map panels, boolean b )
    {
        AbstractSourcePanel panel;
        for( Iterator i = panels.values().iterator(); i.hasNext(); )
        {
            panel = (AbstractSourcePanel) i.next();
            panel.setActive(
                b );
        }
    }

    private static
    void
    setPanelsFlashingOn( Map panels, boolean b )
    {
        AbstractSourcePanel panel;
        for( Iterator i = panels.values().iterator(); i.hasNext(); )
        {
            panel = (AbstractSourcePanel) i.next();
            panel.setOutputEnabled(
                b );
        }
    }

    private static
    void
    applyFontToPanels( Map panels, Font font )
    {
        AbstractSourcePanel panel;
        for( Iterator i = panels.values().iterator(); i.hasNext(); )
        {
            panel = (AbstractSourcePanel) i.next();
            panel.applyFont(
                font );
        }
    }

    public
    void
    onApply()
    {
        try
        {
            // Both connect paths pass the same host as the connect host and the display host, and
            // the nick and full name where ConfigListener takes them; an empty user name and
            // channel list keep the connection's own.
            String host = context.getServiceConfig().getString("host");
            String connectHost = host;
            String port = context.getServiceConfig().getString("port");
            String password = context.getServiceConfig().getString("password");
            String full = context.getServiceConfig().getString("name");
            String nick = context.getServiceConfig().getString("nick");

            // commandTarget is whatever the latest prepareCommandTarget left. A null target throws
            // here, and the catch logs the exception as an error.
            commandTarget.connectServer(
                connectHost,
                host,
                port,
                password,
                nick,
                "",
                full,
                "" );
        }
        catch( Exception exception )
        {
            DebugLog.log( exception, DebugLog.Level.ERROR );
        }
    }

    public
    void
    performNewConnect()
    {
        try
        {
            String host = context.getServiceConfig().getString("host");
            String connectHost = host;
            String port = context.getServiceConfig().getString("port");
            String password = context.getServiceConfig().getString("password");
            String full = context.getServiceConfig().getString("name");
            String nick = context.getServiceConfig().getString("nick");

            // Reads the same config fields as onApply but calls addServer, and skips the call when
            // no target was prepared.
            if( commandTarget != null )
            {
                commandTarget.addServer(
                    connectHost,
                    host,
                    port,
                    password,
                    nick,
                    "",
                    full,
                    "" );
            }
        }
        catch( Exception exception )
        {
            DebugLog.log( exception, DebugLog.Level.ERROR );
        }
    }
}
