/*
 * Builds the IRC client's skinned chat window and its tree-structured properties dialog, and owns
 * the configuration object that both of them share. The expected order is: set the serializing
 * peer, the base API and the cache manager; call initConfiguration to load or create the
 * KIRCClientConfiguration; then call showPropertiesDialog, which creates the dialog and builds the
 * panel tree, recording one lookup key per panel. After that, addPanel and the add/remove listener
 * methods find panels in the tree by those keys. During tree building each settings panel and its
 * configuration section are linked both ways, so the dialog edits the same objects that
 * saveConfiguration writes. dispose tears everything down once and drops the configuration, after
 * which the methods that need it throw IllegalStateException.
 */
package qnext.external.services.irc.qnext.gui.qnext.client;

import com.zalrelix.cache.CacheManager;
import com.zalrelix.common.dialog.choosers.sound.SoundChooser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.data.AbstractConfiguration;
import qnext.external.services.common.data.DataBinder;
import qnext.external.services.common.data.DataHolder;
import qnext.external.services.common.data.TypedClassProvider;
import qnext.external.services.common.data.TypedName;
import qnext.external.services.common.data.XmlDataBinder;
import qnext.external.services.common.gui.config.WizardFrame;
import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.config.dialogs.PanelTreeNode;
import qnext.external.services.common.gui.config.dialogs.TreeDialog;
import qnext.external.services.common.gui.skin.AbstractSkinView;
import qnext.external.services.irc.qnext.ConfigListener;
import qnext.external.services.irc.qnext.IrcChannelSettings;
import qnext.external.services.irc.qnext.IrcClientEnvironment;
import qnext.external.services.irc.qnext.alias.AliasTable;
import qnext.external.services.irc.qnext.cache.ChannelCache;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.integration.BrowserOpener;
import qnext.external.services.irc.qnext.params.ParamStore;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.client.favorites.FavoritesDialog;
import qnext.external.services.irc.qnext.gui.qnext.client.filter.FilterDialog;
import qnext.external.services.irc.qnext.gui.qnext.client.notify.NotifyDialog;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCClientConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCZoneConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigButtonListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.IrcConfigPanelContainer;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoritesEditor;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoritesPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.channel.settings.ChannelManagementPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.channel.settings.ChannelSettingsBinder;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterItem;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFiltersGui;
import qnext.external.services.irc.qnext.gui.qnext.dcc.settings.DccGeneralGui;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.HighlightPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.OptionsController;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.OptionsState;
import qnext.external.services.irc.qnext.gui.qnext.alias.AliasesGui;
import qnext.external.services.irc.qnext.gui.qnext.alias.AliasesGuiPanel;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreGui;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreListener;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingGui;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingListener;
import qnext.external.services.irc.qnext.gui.qnext.logging.LoggingSettings;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyConfigListener;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyGui;
import qnext.external.services.irc.qnext.gui.qnext.config.perform.PerformConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.config.perform.PerformGui;
import qnext.external.services.irc.qnext.gui.qnext.config.perform.PerformListener;
import qnext.external.services.irc.qnext.gui.qnext.serverdialog.ServerConnectionPanel;
import qnext.external.services.irc.qnext.gui.qnext.serverdialog.ServerManagerDialog;
import qnext.external.services.irc.qnext.gui.qnext.templates.TemplateFactory;
import qnext.external.services.irc.qnext.gui.qnext.chat.ChatWindowPanel;
import qnext.external.services.irc.qnext.gui.qnext.chat.SourceCommandListener;
import qnext.external.services.irc.qnext.gui.qnext.options.AliasesPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.AutoOptionsPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.ConnectionPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.DccFileFiltersPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.DisplayOptionsPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.FavouritesPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.HighlightOptions;
import qnext.external.services.irc.qnext.gui.qnext.options.IgnoreOptionsPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.IrcOptionsPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.NotifyOptionsPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.PerformPanel;
import qnext.services.DefaultClient;
import qnext.services.DefaultLiveZoneExtension;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;
import qnext.services.emoticon.EmoticonManager;
import qnext.wizard.newzone.CreateWizard;

/**
 * The skin view for one IRC client. Its configuration is held as an AbstractConfiguration but is
 * cast to KIRCClientConfiguration wherever it is used, so initConfiguration must have stored one
 * before those casts run.
 */
public class KIRCClientGui extends AbstractSkinView
        implements TypedClassProvider, IrcClientEnvironment
{
    /**
     * These two constants serve three purposes. They are the constructor's window types, the first
     * two indexes in addPanel, and the two values closeState takes in dispose.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SOURCE = 1;

    /**
     * Set only after initializeDialog has run both the dialog build and the tree initialization
     * without an exception. applyNodeSelection checks it so that this work happens on first use
     * and not inside showPropertiesDialog.
     */
    private boolean     initialized = false;

    private       EmoticonManager        emoticonManager;
    private BaseAPI baseApi;
    private DataBinder dataBinder;
    /**
     * The object that supplies persisted data to initConfiguration. Only DefaultClient and
     * DefaultLiveZoneExtension are accepted there; setSerializingPeer allows it to be set once.
     */
    private DataHolder serializingPeer;
    /**
     * The single configuration instance. initConfiguration registers it with the binder as both
     * client data and cookie data, and dispose sets it back to null.
     */
    private AbstractConfiguration   zoneConfiguration  = null;
    private CacheManager cacheManager      = null;
    private ChannelCache      channelCache = null;
    private ChatWindowPanel chatWindow  = null;
    private TreeDialog  propertiesDialog       = null;
    private IrcConfigPanelContainer propertyTree   = null;
    /**
     * Each of these node keys is the panel name that buildTreeModel records from getName2 while
     * creating that panel. They remain null until showPropertiesDialog has built a tree. The
     * listener methods pass them to findNode.
     */
    private String                      serverNodeKey          = null;
    private String                      channelNodeKey         = null;
    private String                      aliasesNodeKey         = null;
    private String                      performNodeKey         = null;
    private String                      displayNodeKey         = null;
    private String                      logNodeKey             = null;
    private String                      highlightNodeKey       = null;
    private String                      favoritesNodeKey       = null;
    private String                      notifyNodeKey          = null;
    private String                      ignoreNodeKey          = null;
    private String                      dccGeneralNodeKey      = null;
    private String                      fileFiltersNodeKey     = null;
    private FilterDialog   filterDialog        = null;
    private FavoritesDialog favoritesDialog         = null;
    private NotifyDialog notifyDialog = null;
    /**
     * Loaded from the skin at the end of the constructor. buildTreeModel and showPropertiesDialog
     * read it for node labels and the dialog title.
     */
    private IrcMessages                      stringTable            = null;
    /**
     * Starts at TYPE_NORMAL and is moved to TYPE_SOURCE by the first dispose call, which makes
     * later dispose calls return early.
     */
    private int        closeState         = TYPE_NORMAL;

    /**
     * Creates a new instance of KIRCClientGui
     */
    public KIRCClientGui( JComponent component, SkinAPI skinAPI, int type ){
        // Mode 2 is passed to the chat window before its context is read, so the skin API, content
        // pane and callback set below go onto the context of a panel already in that mode.
        chatWindow = new ChatWindowPanel();
        chatWindow.setMode( 2 );
        
        // model is the skin model field this class inherits; from here on it is the chat window's
        // own context, which getSkinModel serves to the client-listener methods.
        model = chatWindow.getContext();
        model.setSkinApi( skinAPI );
        model.setContentPane( component );

        // The SourceCommandListener installed as the model callback is the object whose handler
        // slot addClientListener fills, and setCurrentTopic reads it back.
        SourceCommandListener l = new SourceCommandListener();
        model.setCallback( l );
        chatWindow.addToFrame();

        // Only a source window gets the extra query panel on its task bar tab. Any failure while
        // building it is logged and the window stays usable without it.
        if( type == TYPE_SOURCE ){
            try{
                TemplateFactory.SourceTemplate panel =
                        TemplateFactory.getInstance(getSkin2()).createSource(chatWindow.getContentPane(),"Source");
                // The query component is expected to be a text component. If its parent is a
                // viewport inside a scroll pane, both scroll bars are turned off so the query
                // field never scrolls. Any other nesting leaves the scroll policies as they are.
                Component comp = ((JTextComponent)panel.getQuery()).getParent();

                if ( ( comp instanceof JViewport ) &&
                     ( comp.getParent() instanceof JScrollPane ) ){
                    JScrollPane scroll = (JScrollPane) comp.getParent();
                    scroll.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
                    scroll.setVerticalScrollBarPolicy(   JScrollPane.VERTICAL_SCROLLBAR_NEVER );
                }
                chatWindow.getTaskBarTab().add( panel.getComponent() );
                // The task bar tab has just gained a child, so its layout is resized before the
                // state flag is cleared.
                chatWindow.getSkinWindow().resizeComponents( chatWindow.getTaskBarTab() );
                chatWindow.setStateFlag( false );

            } catch( Throwable t ){
                DebugLog.log( t, DebugLog.LogLevel.ERROR );
            }
        }

        // This runs after the optional source panel, so a failure in that block still leaves the
        // message table loaded.
        stringTable = IrcMessages.initialize( getSkin2().getSkin() );
    }

    public void setCurrentTopic( String topic ){
        // The callback holds a single handler, put there by addClientListener. When no handler is
        // set the cast of null succeeds, the null check skips the call, and the topic is dropped.
        FavoritesControl control = (FavoritesControl) getSkinModel().getCallback().getHandler();
        if( control != null ){
            control.setTopic( topic );
        }
    }

    public void setEmoticonManager( EmoticonManager emoticonManager ){
        this.emoticonManager = emoticonManager;
    }

    public EmoticonManager getEmoticonManager(){
        return emoticonManager;
    }

    public void setBaseApi( BaseAPI baseAPI ){
        this.baseApi = baseAPI;
    }

    public BaseAPI getBaseApi(){
        return baseApi;
    }

    public ChatWindowPanel getChatWindow(){
        return chatWindow;
    }

    /**
     * The callback holds only one handler, so adding a listener replaces whichever one was there
     * before.
     */
    public void addClientListener( FavoritesControl listener ){
        getSkinModel().getCallback().setHandler( listener );
    }

    public void removeClientListener( FavoritesControl listener ){
        // The handler is cleared only when it is the same object that was passed in. Removing a
        // listener that was already replaced leaves the newer one in place.
        if( getSkinModel().getCallback().getHandler() == listener ){
            getSkinModel().getCallback().setHandler( null );
        }
    }

    /**
     * Maps an index to the key of a tree node: 0 server, 1 channel, 2 display, 3 aliases, 4
     * notify, 5 DCC general. Any other index leaves nodeName null, and that null is passed on as the
     * status. The keys are filled in only by buildTreeModel, so before showPropertiesDialog they
     * are all null.
     */
    public void addPanel( int nodeIndex, boolean hasEnabledToolbar, ConfigListener listener ){
        String nodeName = null;

        if( nodeIndex == TYPE_NORMAL ){
            nodeName = serverNodeKey;
        }
        else if( nodeIndex == TYPE_SOURCE ){
            nodeName = channelNodeKey;
        }
        else if( nodeIndex == 2 ){
            nodeName = displayNodeKey;
        }
        else if( nodeIndex == 3 ){
            nodeName = aliasesNodeKey;
        }
        else if( nodeIndex == 4 ){
            nodeName = notifyNodeKey;
        }
        else if( nodeIndex == 5 ){
            nodeName = dccGeneralNodeKey;
        }
        applyNodeSelection( hasEnabledToolbar, listener, nodeName );
    }

    private void applyNodeSelection( boolean enabled, ConfigListener listener,
                                                 String nodeKey ){
        // The dialog and property tree created by showPropertiesDialog are built and initialized
        // on the first selection. If that fails, initialized stays false and the next call tries
        // again.
        if( false == initialized ){
            initializeDialog();
        }
        // The channel node is shown only when the listener is an IrcChannelSettings, and only then
        // does enabled decide whether that node can save. For any other listener, including null,
        // the channel node is hidden and enabled is ignored.
        if( ( ( listener != null ) && ( false != listener instanceof IrcChannelSettings )) ){
            setNodeVisible( channelNodeKey, true );   // ChannelPanel
            setNodeActive( channelNodeKey, enabled );    // ChannelPanel
        }
        else{
            setNodeVisible( channelNodeKey, false );
        }
        ((KIRCClientConfiguration) zoneConfiguration).setCallback( listener );
        zoneConfiguration.update( false );
        propertiesDialog.setStatus( nodeKey );
    }

    /**
     * Despite its name, this controls whether the panel under the key is enabled in the property
     * tree.
     */
    private void setNodeVisible( String key, boolean enabled ){
        propertyTree.setPanelEnabled( key, enabled );
    }

    /**
     * This controls whether the panel under the key may save its values.
     */
    private void setNodeActive( String key, boolean enabled ){
        propertyTree.setSaveEnabled( key, enabled );
    }

    private IrcConfigPanelContainer createPropertyTree( WizardFrame parent,
                                                        CreateWizard wizard,
                                                        int nodeIndex ){
        // Building the model also fills every node key field, so those fields describe the most
        // recently created tree.
        PanelTreeModel panelTreeModel = buildTreeModel();
        IrcConfigPanelContainer panelTree =
                new IrcConfigPanelContainer( parent,
                                              wizard,
                                              panelTreeModel,
                                              zoneConfiguration,
                                              nodeIndex,
                                              getSkin2(),
                                              IrcConfig.getInstance());
        // The container receives the same zoneConfiguration object the panels were bound to, along
        // with the global IrcConfig instance. Help links are opened through the base API, so
        // setBaseApi should come first.
        panelTree.setSkinListenerEnabled( true );
        panelTree.setHelpBrowser( new BrowserOpener( getBaseApi() ) );
        return panelTree;
    }

    /**
     * Builds a root with five category nodes: connection, channels, display, messages and DCC.
     * Each panel is created from the skin, its name is kept as a lookup key, it is bound to its
     * section of the configuration, and the section is given the panel's view in return. The
     * resulting children are: connection (server, perform), channels (channel settings,
     * favorites), display (display, highlight), messages (aliases, logging, notify, ignore), DCC
     * (general, file filters).
     */
    private PanelTreeModel buildTreeModel(){
        PanelTreeNode rootNode       = PanelTreeNode.createEmpty();
        PanelTreeNode connectionNode = PanelTreeNode.createWithText( stringTable.getMessageById( ModeFlags.CONNECTION_NODE ) );
        PanelTreeNode channelsNode   = PanelTreeNode.createWithText( stringTable.getMessageById( ModeFlags.CHANNELS_NODE ) );
        PanelTreeNode displayNode    = PanelTreeNode.createWithText( stringTable.getMessageById( ModeFlags.DISPLAY_NODE ) );
        PanelTreeNode messagesNode   = PanelTreeNode.createWithText( stringTable.getMessageById( ModeFlags.MESSAGES_NODE ) );
        PanelTreeNode dccNode        = PanelTreeNode.createWithText( stringTable.getMessageById( ModeFlags.DCC_NODE ) );

        rootNode.add( connectionNode );
        rootNode.add( channelsNode );
        rootNode.add( displayNode );
        rootNode.add( messagesNode );
        rootNode.add( dccNode );
        // The cast requires initConfiguration to have run. Every section bound below comes from
        // this one configuration object.
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;

        ServerConnectionPanel serverConnection = configuration.getServerConnection();
        ServerManagerDialog serverManagerPanel  = new ServerManagerDialog( getSkin2() );

        serverNodeKey = serverManagerPanel.getName2();
        serverManagerPanel.setConfiguration( serverConnection );
        // The link runs both ways. The panel edits the server connection, and the connection keeps
        // the panel's view cast to ConnectionPanel, so the view must be of that type.
        serverConnection.setView( (ConnectionPanel) serverManagerPanel.getView() );
        connectionNode.add( new PanelTreeNode( serverManagerPanel ) );
        ChannelManagementPanel channelSettingsPanel = new ChannelManagementPanel( getSkin2() );
        channelNodeKey = channelSettingsPanel.getName2();
        ChannelSettingsBinder channelSettingsBinder = configuration.getPluginSettings();
        channelSettingsPanel.setConfiguration( channelSettingsBinder );
        channelSettingsBinder.setPanel( (IrcOptionsPanel) channelSettingsPanel.getView() );
        channelsNode.add( new PanelTreeNode( channelSettingsPanel ) );

        AliasesGui aliasesPanel  = new AliasesGui( getSkin2() );
        aliasesNodeKey = aliasesPanel.getName2();
        AliasesGuiPanel aliasSettings = configuration.getAliasSettings();
        aliasesPanel.setConfiguration( aliasSettings );
        aliasSettings.setGuiComponent( (AliasesPanel) aliasesPanel.getView() );
        messagesNode.add( new PanelTreeNode( aliasesPanel ) );

        LoggingGui loggingPanel  = new LoggingGui( getSkin2() );
        logNodeKey = loggingPanel.getName2();
        // The logging panel is given the configuration's data source instead of a configuration
        // section, and no view is handed back to the configuration.
        loggingPanel.setContext( configuration.getDataSource() );
        messagesNode.add( new PanelTreeNode( loggingPanel ) );

        PerformConfigPanel performSettingsPanel = new PerformConfigPanel( getSkin2() );
        performNodeKey = performSettingsPanel.getName2();
        PerformGui performSettings = configuration.getPerformSettings();
        performSettingsPanel.setConfiguration( performSettings );
        // The perform panel receives both its own settings and the server list data source. It
        // goes under the connection node, after the server panel.
        performSettingsPanel.setIrcSettings(configuration.getDataSource());
        performSettings.setPanel( (PerformPanel) performSettingsPanel.getView() );
        connectionNode.add( new PanelTreeNode( performSettingsPanel ) );
        // There are two classes named DisplayOptionsPanel. This panel is the dcc.display one,
        // written out in full. The view cast further down is the options one that is imported.
        qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayOptionsPanel displaySettingsPanel = new qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayOptionsPanel( getSkin2() );
        HighlightPanel highlightSettingsPanel  = new HighlightPanel( getSkin2()  );
        displayNodeKey        = displaySettingsPanel.getName2();
        highlightNodeKey      = highlightSettingsPanel.getName2();
        // The display panel and the highlight panel share one OptionsController. Each has its own
        // view stored in the controller, so both views edit the same settings object.
        OptionsController displaySettings      = configuration.getDisplaySettings();
        displaySettingsPanel.setConfiguration( displaySettings );
        highlightSettingsPanel.setConfiguration( displaySettings );
        displaySettings.setDisplayGui( (DisplayOptionsPanel) displaySettingsPanel.getView() );
        displaySettings.setHighlightGui( (HighlightOptions) highlightSettingsPanel.getView() );
        displayNode.add( new PanelTreeNode( displaySettingsPanel ) );
        displayNode.add( new PanelTreeNode( highlightSettingsPanel   ) );

        FavoritesPanel  favoritesPanel = new FavoritesPanel( getSkin2() );
        favoritesNodeKey = favoritesPanel.getName2();
        FavoritesEditor favoritesSettings = configuration.getFavoritesSettings();
        favoritesPanel.setConfiguration( favoritesSettings );
        // Like the perform panel, the favorites panel is also given the server list data source,
        // besides its editor section.
        favoritesPanel.setStore( configuration.getDataSource() );
        favoritesSettings.setPrimaryPanel( (FavouritesPanel) favoritesPanel.getView() );
        channelsNode.add( new PanelTreeNode( favoritesPanel ) );


        NotifyGui notifyPanel = new NotifyGui( getSkin2() );
        notifyNodeKey = notifyPanel.getName2();
        notifyPanel.setConfiguration( configuration.getNotifySettings() );
        // getNotifySettings is called twice here and getIgnoreSettings twice below. The link only
        // holds if each call returns the same object.
        configuration.getNotifySettings().setOwner( (NotifyOptionsPanel) notifyPanel.getView() );
        messagesNode.add( new PanelTreeNode( notifyPanel ) );

        IgnoreGui ignoreListPanel = new IgnoreGui( getSkin2() );
        ignoreNodeKey = ignoreListPanel.getName2();
        ignoreListPanel.setConfiguration( configuration.getIgnoreSettings() );
        configuration.getIgnoreSettings().setView( (IgnoreOptionsPanel) ignoreListPanel.getView() );
        messagesNode.add( new PanelTreeNode( ignoreListPanel ) );

        // Both DCC panels are configured from getDccSettings. The general panel is stored as its
        // main panel and the file filters panel as its file filters panel.
        DccGeneralGui dccAutoSettingsPanel = new DccGeneralGui( getSkin2() );
        dccGeneralNodeKey = dccAutoSettingsPanel.getName2();
        dccAutoSettingsPanel.setConfiguration( configuration.getDccSettings() );
        configuration.getDccSettings().setEditForm( (AutoOptionsPanel) dccAutoSettingsPanel.getView() );
        dccNode.add( new PanelTreeNode( dccAutoSettingsPanel ) );

        FileFiltersGui fileFilterPanel = new FileFiltersGui( getSkin2() );
        fileFiltersNodeKey = fileFilterPanel.getName2();
        // The file filters panel is bound to the same getDccSettings object as the general DCC
        // panel. Its key is kept separately, so the file filter listener methods can reach each
        // panel.
        fileFilterPanel.setConfiguration( configuration.getDccSettings() );
        configuration.getDccSettings().setListPanel( (DccFileFiltersPanel) fileFilterPanel.getView() );
        dccNode.add( new PanelTreeNode( fileFilterPanel ) );

        return new PanelTreeModel( rootNode );
    }

    /**
     * Both keys use the same name, "IRCProperties". They differ only in class, and the binder
     * tells them apart by that class.
     */
    private static TypedName getZoneConfigurationKey(){
        return new TypedName( KIRCZoneConfiguration.class, "IRCProperties" );
    }

    private static TypedName getClientConfigurationKey(){
        return new TypedName( KIRCClientConfiguration.class, "IRCProperties" );
    }

    /**
     * Builds the XML binder on the first call only, then loads all data. The configuration object
     * is taken from the client data when that is already a KIRCClientConfiguration, then from the
     * cookie data; if neither is present, one is created (from the zone data when there is any)
     * and locked. The result is stored back as both client and cookie data, so later saves write
     * one object to both slots. setSerializingPeer and setBaseApi must come first.
     */
    public void initConfiguration(){
        // init binder to work with plug-in property values
        if( null == dataBinder ){
            XmlDataBinder xmlBinder = null;
            try{
                // A DefaultClient peer is bound with both the zone key and the client key, while a
                // DefaultLiveZoneExtension peer is bound with the client key only. Any other type
                // is rejected.
                if( serializingPeer instanceof DefaultClient ){
                    xmlBinder =
                            new XmlDataBinder( (DefaultClient) serializingPeer,
                                                getZoneConfigurationKey(),
                                                getClientConfigurationKey() );
                }
                else if( serializingPeer instanceof DefaultLiveZoneExtension ){
                    xmlBinder = new XmlDataBinder(
                            (DefaultLiveZoneExtension) serializingPeer,
                             getClientConfigurationKey() );
                } else{
                    throw new IllegalArgumentException( "Serializing peer is illegal type" );
                }
            } catch( Throwable t ){
                DebugLog.log( t, DebugLog.LogLevel.ERROR );
            }
            dataBinder = xmlBinder;
        }
        // load config data
        dataBinder.loadAll();

        KIRCZoneConfiguration zone   =
                (KIRCZoneConfiguration) dataBinder.getClientData();
        KIRCClientConfiguration client =
                (KIRCClientConfiguration) dataBinder.getCookieData();

        // A client-data object that is already a KIRCClientConfiguration replaces whatever the
        // cookie data held.
        if( zone instanceof KIRCClientConfiguration ){
            client = (KIRCClientConfiguration) zone;
        }

        if( null == client ){
            if( null != zone ){
                client = new KIRCClientConfiguration( zone );
            }
            else{
                client = new KIRCClientConfiguration();
            }
            // Only a configuration created here is locked. One that was loaded from the binder is
            // used as it is.
            client.lock();
        }
        zoneConfiguration = client;
        dataBinder.setClientData( zoneConfiguration );
        dataBinder.setCookieData( zoneConfiguration );
        // Sound choices are restored through the base API. They are saved through it again in
        // saveConfiguration.
        SoundChooser.deserialize( baseApi );
    }

    /**
     * Saves the bound data first, then has the configuration save the server list.
     */
    public void saveConfiguration( String dirName ){
        dataBinder.saveAll();
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;
        configuration.saveServers( dirName );
        // The sounds are written last, after the binder and the server list, and also go through
        // the base API.
        SoundChooser.serialize( baseApi );
    }

    public void loadFromDirectory( String dirName ){
        // This guard, and the same one in the methods below, makes a call before initConfiguration
        // or after dispose fail fast instead of failing on the cast.
        if( zoneConfiguration == null ){
            throw new IllegalStateException( "KAbstractZoneConfiguration is still not initialized!!!" );
        }
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;
        configuration.loadFromDirectory( dirName );
    }

    public void loadServers( String dirName ){
        if( zoneConfiguration == null ){
            throw new IllegalStateException( "KAbstractZoneConfiguration is still not initialized!!!" );
        }
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;
        configuration.loadServers( dirName );
    }

    /**
     * Reads the dialog's initial, minimum and maximum sizes from the skin table, using IrcConfig's
     * sizes when an entry is missing. It then creates the dialog on skin frame 0, sets the tree's
     * width (default 140) and builds the property tree with no wizard and node index 2. The dialog
     * is not built here; that is left to the first applyNodeSelection.
     */
    public void showPropertiesDialog(){
        String title      = stringTable.getMessageById( ModeFlags.PROPERTIES_TITLE );
        int    initWidth  = getSkin2().getSkin().findIntegerTableEntry(
                "Irc.Config.PropertiesTreeDlg.width",
                 (int) IrcConfig.DIALOG_SIZE.getWidth() );
        int    initHeight = getSkin2().getSkin().findIntegerTableEntry(
                "Irc.Config.PropertiesTreeDlg.height",
                 (int) IrcConfig.DIALOG_SIZE.getHeight() );
        int    minWidth   = getSkin2().getSkin().findIntegerTableEntry(
                "Irc.Config.PropertiesTreeDlg.width.min",
                 (int) IrcConfig.SMALL_DIALOG_SIZE.getWidth() );
        int    minHeight  = getSkin2().getSkin().findIntegerTableEntry(
                "Irc.Config.PropertiesTreeDlg.height.min",
                 (int) IrcConfig.SMALL_DIALOG_SIZE.getHeight() );
        int    maxWidth   = getSkin2().getSkin().findIntegerTableEntry(
                "Irc.Config.PropertiesTreeDlg.width.max",
                 (int) IrcConfig.MAX_SIZE.getWidth() );
        int    maxHeight  = getSkin2().getSkin().findIntegerTableEntry(
                "Irc.Config.PropertiesTreeDlg.height.max",
                (int)  IrcConfig.MAX_SIZE.getHeight() );

        Dimension dlgSize = new Dimension( initWidth, initHeight );
        Dimension minSize = new Dimension( minWidth, minHeight );
        Dimension maxSize = new Dimension( maxWidth, maxHeight );


        propertiesDialog =
                new TreeDialog(
                        getSkin2(),
                        getSkin2().getFrame( 0 ), title,
                        dlgSize, minSize,
                        maxSize, false );
        int treeWidth = getSkin2().getSkin().findIntegerTableEntry(
                "Irc.Config.PropertiesTreeDlg.Tree.width", 140 );
        propertiesDialog.setInitialWidth( treeWidth );

        // Creating the tree rebuilds the panel model, so every node key is recomputed and refers
        // to this dialog's panels.
        propertyTree = createPropertyTree( propertiesDialog, null, 2 );
    }

    private void initializeDialog(){
        try{
            // The dialog is built before the tree is initialized, and the flag is set only after
            // both succeed. An exception from either step is logged and leaves the flag false.
            propertiesDialog.build();
            propertyTree.initialize();
            initialized = true;
        } catch( Exception e ){
            DebugLog.log( e );
        }
    }

    /**
     * Reports the zone configuration class, which is also the class of the zone key passed to the
     * binder for a DefaultClient peer.
     */
    public Class getTargetClass(){
        return KIRCZoneConfiguration.class;
    }

    /**
     * Closes the client once. The first call moves closeState from TYPE_NORMAL to
     * TYPE_SOURCE, and any later call returns at the else branch. The state is read again inside
     * the lock so two threads racing past the outer test both go on, but only one of them writes
     * the flag.
     */
    @Override
    public void dispose(){
        if( closeState == TYPE_NORMAL ){
            synchronized( this ){
                if( closeState == TYPE_NORMAL ){
                    closeState = TYPE_SOURCE;
                }
            }
        }
        else if( closeState == TYPE_SOURCE ){
            return;
        }
        // clear clipboard if IRC closes
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents( new java.awt.datatransfer.StringSelection( "" ), null );
        // Each dialog is disposed only if createViews made it. The chat window is disposed after
        // the dialogs.
        if( null != filterDialog ){
            filterDialog.dispose();
        }
        if( null != favoritesDialog ){
            favoritesDialog.dispose();
        }
        if( null != notifyDialog ){
            notifyDialog.dispose();
        }
        // IRC Channel windows cleanup
        if( null != chatWindow ){
            chatWindow.dispose();
        }

        // initOnce runs on the configuration before it is dropped. With the field null, the
        // guarded methods throw IllegalStateException and getServiceConfig and getSettingsStore
        // return null.
        if( null != zoneConfiguration ){
            ((KIRCClientConfiguration) zoneConfiguration).initOnce();
            zoneConfiguration = null;
        }
        // The dialog is refreshed only when it was actually built by initializeDialog.
        if( ( initialized ) && ( null != propertiesDialog ) ){
            propertiesDialog.refresh();
        }
        super.dispose();
    }

    /**
     * Passes the directory, nick and numeric id straight to the configuration. It requires
     * initConfiguration to have run.
     */
    public void setClientData( String qnextDir, String nick, int uid ){
        if( zoneConfiguration == null ){
            throw new IllegalStateException( "KAbstractZoneConfiguration is still not initialized!!!" );
        }
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;
        configuration.setClientData( qnextDir, nick, uid );
    }

    /**
     * The auto-reconnect choice is stored through the configuration's setPluginMode.
     */
    public void setAutoReconnect( boolean mode ){
        if( zoneConfiguration == null ){
            throw new IllegalStateException( "KAbstractZoneConfiguration is still not initialized!!!" );
        }
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;
        configuration.setPluginMode( mode );
    }

    /**
     * A non-null cache manager can be set only once. Because getCache builds the channel cache
     * only once, the manager present at that first call is the one the cache keeps.
     */
    public void setCacheManager( CacheManager cache ) throws IllegalStateException{
        if( cacheManager != null ){
            throw new IllegalStateException( "CacheManager has been already set in KIRCClientGui" );
        }
        cacheManager = cache;
    }

    /**
     * Set once, before initConfiguration; a second non-null value throws IllegalStateException.
     */
    public void setSerializingPeer( DataHolder holder ){
        if( serializingPeer != null ){
            throw new IllegalStateException( "CacheManager has been already set in KIRCClientGui" );
        }
        serializingPeer = holder;
    }

    /**
     * The alias table comes from the alias settings section that buildTreeModel links to the
     * aliases panel.
     */
    public AliasTable getAliases(){
        if( zoneConfiguration == null ){
            throw new IllegalStateException( "KAbstractZoneConfiguration is still not initialized!!!" );
        }
        AliasTable result = null;

        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;

        AliasesGuiPanel callback =
                configuration.getAliasSettings();
        result = callback.getAliases();

        return result;

    }

    /**
     * Finds the logging panel by its recorded key and adds the listener. If the tree has not been
     * built, the key is missing or the panel has another type, the exception is logged and nothing
     * is registered.
     */
    public void addLoggingListener( LoggingListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( logNodeKey );
            LoggingGui    panel = (LoggingGui)node.getPanel();
            panel.addListener( listener );

        } catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Unlike the add method, a NullPointerException is ignored without logging. That is what
     * happens when no tree or node exists yet, for example before showPropertiesDialog. Other
     * failures are still logged.
     */
    public void removeLoggingListener( LoggingListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( logNodeKey );
            LoggingGui    panel = (LoggingGui)node.getPanel();
            panel.removeListener( listener );
        }
        catch( NullPointerException npe ){
        }
        catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Pushes the settings into the logging panel itself, not into the configuration. Like the
     * other lookups, it does nothing but log when the panel cannot be found.
     */
    public void setLoggingSettings( LoggingSettings settings ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( logNodeKey );
            LoggingGui    panel = (LoggingGui)node.getPanel();
            panel.setSettings( settings );
        }
        catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * The same listener is registered on both the display panel and the highlight panel. If the
     * display lookup fails, the highlight panel is skipped as well.
     */
    public void addDisplayListener( DisplayListener l ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( displayNodeKey );
            qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayOptionsPanel panel = (qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayOptionsPanel) node.getPanel();
            panel.addListener( l );

            node = propertyTree.getTree().findNode( highlightNodeKey );
            HighlightPanel p    = (HighlightPanel) node.getPanel();
            p.addListener( l );
        } catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Removes from the display panel first, then the highlight panel. A missing node makes this
     * stop silently before the second removal.
     */
    public void removeDisplayListener( DisplayListener l ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( displayNodeKey );
            qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayOptionsPanel panel = (qnext.external.services.irc.qnext.gui.qnext.dcc.display.DisplayOptionsPanel) node.getPanel();
            panel.removeListener( l );

            node  = propertyTree.getTree().findNode( highlightNodeKey );
            HighlightPanel p = (HighlightPanel) node.getPanel();
            p.removeListener( l );
        }
        catch( NullPointerException npe ){
        }
        catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Unlike the panel lookups, this reaches the display settings through the configuration, so it
     * works before any dialog exists but not before initConfiguration.
     */
    public void setOptionsBridge( OptionsState state ){
        if( zoneConfiguration == null ){
            throw new IllegalStateException( "KAbstractZoneConfiguration is still not initialized!!!" );
        }
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;
        OptionsController displaySettings = configuration.getDisplaySettings();
        displaySettings.setOptionsBridge( state );
    }

    /**
     * Registers on the favorites panel in the property tree. The separate favorites dialog made by
     * createViews is not affected.
     */
    public void addFavoritesListener( FavoritesPanel.FavoritesListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( favoritesNodeKey );
            FavoritesPanel panel = (FavoritesPanel)node.getPanel();
            panel.addListener( listener );
        } catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * A NullPointerException from a missing tree or node is ignored here without logging, the same
     * as in the other remove methods.
     */
    public void removeFavoritesListener( FavoritesPanel.FavoritesListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( favoritesNodeKey );
            FavoritesPanel panel = (FavoritesPanel)node.getPanel();
            panel.removeListener( listener );
        }
        catch( NullPointerException npe ){
        }
        catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * The perform panel is looked up under the connection node by its recorded key. Failures are
     * logged and the listener is not added.
     */
    public void addPerformListener( PerformListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( performNodeKey );
            PerformConfigPanel panel = (PerformConfigPanel)node.getPanel();
            panel.addListener( listener );
        } catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    public void removePerformListener( PerformListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( performNodeKey );
            PerformConfigPanel panel = (PerformConfigPanel)node.getPanel();
            panel.removeListener( listener );
        }
        catch( NullPointerException npe ){
        }
        catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Registers with the notify panel in the properties tree, not with the notify dialog from
     * createViews.
     */
    public void addNotifyConfigListener( NotifyConfigListener l ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( notifyNodeKey );
            NotifyGui     panel = (NotifyGui)node.getPanel();
            panel.addListener( l );
        } catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    public void removeNotifyConfigListener( NotifyConfigListener l ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( notifyNodeKey );
            NotifyGui     panel = (NotifyGui)node.getPanel();
            panel.removeListener( l );
        }
        catch( NullPointerException npe ){
        }
        catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Silent on NullPointerException, like the other remove methods. Other exceptions are logged.
     */
    public void removeIgnoreListener( IgnoreListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( ignoreNodeKey );
            IgnoreGui    panel = (IgnoreGui)node.getPanel();
            panel.removeListener( listener );
        }
        catch( NullPointerException npe ){
        }
        catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Adds the listener to the ignore panel, found by its recorded key. If the lookup fails, the
     * error is logged and nothing is added.
     */
    public void addIgnoreListener( IgnoreListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( ignoreNodeKey );
            IgnoreGui panel = (IgnoreGui)node.getPanel();
            panel.addListener( listener );
        } catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * The general DCC panel and the file filters panel both take the listener, and both edit the
     * same DCC settings object. A failure on the first panel skips the second.
     */
    public void addFileFiltersListener( FileFiltersListener listener ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( dccGeneralNodeKey );
            DccGeneralGui panel = (DccGeneralGui)node.getPanel();
            panel.addListener( listener );

            node               = propertyTree.getTree().findNode( fileFiltersNodeKey );
            FileFiltersGui p   = (FileFiltersGui) node.getPanel();
            p.addListener( listener );
        } catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Removal follows the same two-panel order as registration. A missing node stops it silently
     * before the second removal.
     */
    public void removeFileFiltersListener( FileFiltersListener l ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( dccGeneralNodeKey );
            DccGeneralGui panel = (DccGeneralGui)node.getPanel();
            panel.removeListener( l );

            node               = propertyTree.getTree().findNode( fileFiltersNodeKey );
            FileFiltersGui p   = (FileFiltersGui) node.getPanel();
            p.removeListener( l );
        }
        catch( NullPointerException npe ){
        }
        catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Only the file filters panel takes a macro resolver; the general DCC panel is left alone.
     */
    public void setMacroResolver( FileFilterItem.MacroResolver r ){
        try{
            PanelTreeNode node  = propertyTree.getTree().findNode( fileFiltersNodeKey );
            FileFiltersGui p   = (FileFiltersGui) node.getPanel();
            p.setMacroResolver( r );
        } catch( Exception e ){
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * The dcc ConfigListener named in full here is a different type from the ConfigListener
     * imported for addPanel. This call has no guard, so the property tree must already exist.
     */
    public void addConfigListener( qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigListener listener ){
        propertyTree.addConfigListener( listener );
    }

    public void removeConfigListener( qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigListener listener ){
        propertyTree.removeConfigListener( listener );
    }

    /**
     * Each dialog is created on the first call only, and later calls keep the existing ones. The
     * filter dialog pulls in getCache, and the favorites dialog is attached to the configuration's
     * favorites editor and server list. Both of these need initConfiguration first.
     */
    public void createViews(){
        if( filterDialog == null ){
            filterDialog =
                    new FilterDialog( getSkin2(), getCache() );
        }
        if( favoritesDialog == null ){
            favoritesDialog =
                    new FavoritesDialog( getSkin2() );
            favoritesDialog.attachEditor(
                    ((KIRCClientConfiguration)zoneConfiguration).getFavoritesSettings());
            favoritesDialog.setStore(
                    ((KIRCClientConfiguration)zoneConfiguration).getDataSource());
        }
        if( notifyDialog == null ){
            notifyDialog =
                    new NotifyDialog( getSkin2() );
        }
    }

    public FilterDialog getFilterDialog(){
        return filterDialog;
    }

    public FavoritesDialog getFavoritesDialog(){
        return favoritesDialog;
    }

    public NotifyDialog getNotifyDialog(){
        return notifyDialog;
    }

    /**
     * Built once from the configuration's server list and the cache manager, then reused. Changing
     * either of them later does not affect the cache already returned.
     */
    public ChannelCache getCache(){
        if( channelCache == null ){
            IrcServerList servers = ((KIRCClientConfiguration)zoneConfiguration).getDataSource();
            channelCache = new ChannelCache(servers, cacheManager );
        }
        return channelCache;
    }

    /**
     * Returns null, instead of throwing, when there is no configuration, either before
     * initConfiguration or after dispose.
     */
    public ParamStore getServiceConfig(){
        if( zoneConfiguration == null ){
            return null;
        }
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;
        return configuration.getConfig();
    }

    /**
     * Like getServiceConfig, this returns null when no configuration is loaded. Otherwise it
     * returns the same server list that the panels and the channel cache use.
     */
    public IrcServerList getSettingsStore(){
        if( zoneConfiguration == null ){
            return null;
        }
        KIRCClientConfiguration configuration =
                (KIRCClientConfiguration) zoneConfiguration;
        return configuration.getDataSource();
    }

    /**
     * Does nothing; uninstalling leaves all state to dispose.
     */
    public void onUninstall() {
    }
}
