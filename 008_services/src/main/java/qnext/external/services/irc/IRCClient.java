/*
 * Hosts the IRC chat client inside a panel that the platform supplies. initializeClient builds a
 * KIRCClientGui around that panel, loads its stored configuration and servers, builds its views
 * and then starts a QnextIrcService over it. Setup, search handling and closeClient all share the
 * panel and connection fields. closeClient undoes setup in reverse: it stops the connection before
 * the panel saves and is disposed. Of the DataHolder methods, cookie data goes to the platform's
 * instance data for this descriptor and client-server data is read from the descriptor; the rest
 * throw IllegalStateException.
 */
package qnext.external.services.irc;

import java.awt.Dimension;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.data.DataHolder;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.qnext.QnextIrcService;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.gui.qnext.client.KIRCClientGui;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * <B>IRCClient</B> implements the barest functionality
 * needed by a qnext Client.  It forwards its work
 * to the KIRCClientGui.
 * <P>
 * If the connection cannot be started, it is stopped and dropped.
 */
public class IRCClient extends DefaultClient implements DataHolder {

    static {
        CollectionUtil.init();
    }

    private KIRCClientGui panel;
    private QnextIrcService connection;
    /**
     * Set only once the views exist, so initializeSearchCriteria never reaches a half-built panel.
     * It stays true even if the connection then fails to start.
     */
    private boolean searchReady = false;
    private final static IrcConfig constants = IrcConfig.getInstance();

    public String getName() {
        return constants.getLocationName(2);
    }

    public String getIdentification() {
        return constants.getClientName();
    }

    public String getVersion() {
        return constants.getRuntimeVersion();
    }

    public Dimension getMinimumSize() {
        return constants.getSmallSize();
    }

    @Override
    public boolean initializeClient(BroadcastNode node, JPanel panel, PeerServiceDescriptor descriptor) {
        boolean rc = false;
        super.initializeClient(node, panel, descriptor);
        try {
            this.panel = new KIRCClientGui(panel, this.api.skin, 0);
            this.panel.setSerializingPeer(this);
            this.panel.setBaseApi(this.api);
            this.panel.setEmoticonManager(this.api.getEmoticonManager());
            this.panel.setCacheManager(this.api.getCacheManager());
            this.panel.initConfiguration();
            this.panel.setClientData(this.api.getBasePath(), this.api.getClientName(), this.api.getClientThreadID());
            this.panel.loadFromDirectory(this.api.getAccountPath());
            this.panel.loadServers(this.api.getAccountPath());
            this.panel.showPropertiesDialog();
            this.panel.createViews();

            searchReady = true;

            connection = new QnextIrcService(this.panel);

            try {
                connection.start(true);
                rc = true;
            } catch (Throwable thr) {
                DebugLog.log(thr, DebugLog.LogLevel.ERROR);
                connection.stop();
                connection = null;
                // The Error lands in the outer catch below. For example, if start throws, the
                // connection is stopped and nulled here. The outer block then logs at FATAL, skips
                // its own stop because the field is null, and the method returns false.
                throw new Error(thr);
            }
        } catch (Throwable throwable) {
            DebugLog.log(throwable, DebugLog.LogLevel.FATAL);
            // Cleans up a connection created before a later step failed. A failure while stopping
            // is only logged, so the method still returns false.
            try {
                if (connection != null) {
                    connection.stop();
                    connection = null;
                }
            } catch (Exception e) {
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
            }
        }

        return rc;
    }

    @Override
    public void closeClient() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        if (panel != null) {
            panel.saveConfiguration(api.getAccountPath());
            // Disposal runs later through ComponentLayout and nulls the field there, so the panel is
            // still set when this method returns.
            ComponentLayout.invokeLater(new Runnable() {

                public void run() {
                    panel.dispose();
                    panel = null;
                }
            });
        }

        super.closeClient();
    }

    public void initializeSearchCriteria() {
        if (searchReady) {
            String searchCriteria = api.getParam("search");
            if ((searchCriteria != null) && (searchCriteria.length() > 0)) {
                panel.setCurrentTopic(searchCriteria);
            }
        }
    }

    public void setServerData(String serverData) {
        // Only cookie data and reading the descriptor's client-server data are supported; the
        // other DataHolder accessors reject every call.
        throw new IllegalStateException();
    }

    public String getServerData() {
        throw new IllegalStateException();
    }

    public void setCookieData(String cookieData) {
        api.setInstanceData(descriptor, cookieData);
    }

    public String getCookieData() {
        // Because of the cast, any non-String instance data stored for this descriptor throws
        // ClassCastException.
        return (String)api.getInstanceData(descriptor);
    }

    public void setClientServerData(String clientServerData) {
        throw new IllegalStateException();
    }

    public String getClientServerData() {
        return descriptor.getData();
    }

}
