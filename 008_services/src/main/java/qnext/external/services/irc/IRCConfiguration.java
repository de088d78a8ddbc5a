/*
 * Provides the IRC zone's configuration dialog and the environment that its channel list service
 * works in. initConfiguration loads a KIRCZoneConfiguration from the handler, or creates and
 * stores a new one. createPanelTree then wires a server dialog and a channel list panel onto that
 * object, so both panels edit the same model. The channel list panel gets a ChannelListService
 * built on this class. Through the IrcListEnvironment methods, that service reaches the skin, the
 * API, the parameter store, a lazily built channel cache and the channel list panel itself as
 * callback. releaseAll drops the panels and the cache.
 */
package qnext.external.services.irc;

import com.zalrelix.skin.Wizard;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.data.TypedName;
import qnext.external.services.common.gui.config.dialogs.PanelTreeNode;
import qnext.external.services.common.service.ConfigurableService;
import qnext.external.services.irc.qnext.ChannelListCallback;
import qnext.external.services.irc.qnext.ChannelListService;
import qnext.external.services.irc.qnext.IrcListEnvironment;
import qnext.external.services.irc.qnext.cache.ChannelCache;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.gui.qnext.client.KIRCClientGui;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCZoneConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.defaultchannel.DefaultChannelGui;
import qnext.external.services.irc.qnext.gui.qnext.serverdialog.ServerManagerDialog;
import qnext.external.services.irc.qnext.gui.qnext.options.ConnectionPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.ListDialogPanel;
import qnext.external.services.irc.qnext.params.ParamStore;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class IRCConfiguration extends ConfigurableService implements IrcListEnvironment {

    private KIRCClientGui configPanel;

    private ChannelCache channelCache;

    private ChannelListCallback zonePanel;
    /**
     * Set by initializeConfiguration or, on the wizard path, by showWizardConfiguration;
     * getDialogTitle reads it.
     */
    private IrcMessages messages;

    @Override
    public boolean initializeConfiguration(JPanel panel, String data, String path) {
        boolean rc = super.initializeConfiguration(panel, data, path);

        messages = IrcMessages.initialize(api.skin.getSkin());

        return rc;
    }

    @Override
    protected void createPanelTree(DefaultMutableTreeNode node) {
        // Both top nodes have empty text. The server dialog goes under the first and the channel
        // list panel under the second.
        PanelTreeNode node2 = PanelTreeNode.createWithText("");
        PanelTreeNode node3 = PanelTreeNode.createWithText("");
        node.add(node2);
        node.add(node3);

        // Relies on initConfiguration having already set configuration to a KIRCZoneConfiguration.
        KIRCZoneConfiguration config = (KIRCZoneConfiguration) configuration;
        ServerManagerDialog dialog = new ServerManagerDialog(api.skin);
        dialog.setConfiguration(config.getServerConnection());
        // The server connection and channel lists get the dialog views so changes made in those
        // panels reach the model.
        config.getServerConnection().setView((ConnectionPanel) dialog.getView());
        node2.add(new PanelTreeNode(dialog));

        DefaultChannelGui channelGui = new DefaultChannelGui(api.skin);
        channelGui.setConfiguration(config.getChannelLists());
        config.getChannelLists().setGui((ListDialogPanel) channelGui.getView());
        node3.add(new PanelTreeNode(channelGui));

        channelGui.setConnection(new ChannelListService(this));
        channelGui.setChannelLookup(getCache());

        // Kept so getChannelListCallback returns this panel; before this runs, or after
        // releaseAll, that call returns null.
        zonePanel = channelGui;
    }

    @Override
    protected void initConfiguration() {
        super.initConfiguration();
        configuration = (KIRCZoneConfiguration) configHandler.getServerData();
        // With no stored data, a default configuration is made and saved at once so the next load
        // finds it. The client data and server list below are set on both paths.
        if (null == configuration) {
            configuration = new KIRCZoneConfiguration();
            applyConfiguration();
        }
        ((KIRCZoneConfiguration) configuration).setClientData(api.getBasePath(), api.getClientName(), api.getClientThreadID());
        ((KIRCZoneConfiguration) configuration).loadServers(api.getAccountPath());
    }

    @Override
    protected void applyConfiguration() {
        // The handler is given the configuration, as its server and its client-server data (one
        // type and key), before it is stored, so the in-memory copy and the stored one match.
        configHandler.setServerData(configuration);
        configHandler.setClientData(configuration);
        configHandler.saveAll();
    }

    @Override
    public BaseService getConstant() {
        return IrcConfig.getInstance();
    }

    @Override
    protected TypedName getClientServerConfigParams() {
        // Uses the same type and key as getServerConfigParams, matching applyConfiguration, which
        // writes one object as both kinds of data.
        return new TypedName(KIRCZoneConfiguration.class, "IRCProperties");
    }

    @Override
    protected TypedName getServerConfigParams() {
        return new TypedName(KIRCZoneConfiguration.class, "IRCProperties");
    }

    @Override
    protected String getDialogTitle() {
        return messages.getMessageById(ModeFlags.CONFIGURATION_TITLE);
    }

    @Override
    protected boolean initConfigurationPanel(JPanel panel) {
        boolean rc = false;
        try {
            configPanel = new KIRCClientGui(panel, api.skin, 1);
            rc = true;
        } catch (Throwable thr) {
            // A failure to build the panel is only logged and reported as false.
            DebugLog.log(thr, DebugLog.LogLevel.ERROR);
        }
        return rc;
    }

    @Override
    protected void releaseAll() {
        if (null != configPanel) {
            configPanel.dispose();
            configPanel = null;
        }
        zonePanel = null;
        // Cleared so the next getCache call builds a new cache from the data source current at
        // that time.
        channelCache = null;
        super.releaseAll();
    }

    @Override
    public boolean showWizardConfiguration(Wizard owner, CreateWizard wizard) {
        // Fills the messages only if initializeConfiguration has not already done so, so the title
        // lookup works when the wizard is shown first.
        if (messages == null) {
            messages = IrcMessages.initialize(api.skin.getSkin());
        }

        return super.showWizardConfiguration(owner, wizard);
    }

    /* IrcListEnvironment implementation */

    public SkinAPI getSkin2() {
        return api.skin;
    }

    public BaseAPI getBaseApi() {
        return api;
    }

    public ParamStore getServiceConfig() {
        // Returns null rather than failing when called before a configuration exists.
        if (null == configuration) {
            return null;
        }
        return ((KIRCZoneConfiguration) configuration).getConfig();
    }

    public ChannelCache getCache() {
        if (null == channelCache) {
            // Built once on first use and reused until releaseAll. configuration must already be
            // set; otherwise the call on the cast null throws NullPointerException.
            IrcServerList dataSource = ((KIRCZoneConfiguration) configuration).getDataSource();
            channelCache = new ChannelCache(dataSource, api.getCacheManager());
        }
        return channelCache;
    }

    public ChannelListCallback getChannelListCallback() {
        return zonePanel;
    }
}
