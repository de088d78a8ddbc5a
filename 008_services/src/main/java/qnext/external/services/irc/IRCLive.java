/*
 * Runs the IRC client as a live zone. loadConfiguration stores the client-server data, builds a
 * KIRCClientGui with auto-reconnect on, then starts a QnextIrcService over it. buildConfiguration
 * later stops the connection, saves the panel's settings, schedules its disposal and returns the
 * stored client-server data. needsActivation decides from cookie data whether the zone starts on
 * its own. The client-server data is the only DataHolder value kept here, and its accessors share
 * this object's lock with loadConfiguration.
 */
package qnext.external.services.irc;

import java.util.Hashtable;

import javax.swing.JComponent;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.data.DataHolder;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.service.AbstractLiveZoneService;
import qnext.external.services.irc.qnext.QnextIrcService;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.gui.qnext.client.KIRCClientGui;
import qnext.external.services.irc.qnext.params.ParamStore;
import qnext.external.services.debuglog.DebugLog;

/**
 * <B>IRCLive</B> implements the barest functionality
 * needed by a qnext live zone.
 */
public class IRCLive extends AbstractLiveZoneService implements DataHolder {

    private KIRCClientGui panel;
    private QnextIrcService connection;
    private String clientServerData = null;

    @Override
    public BaseService getServiceConstants() {
        return IrcConfig.getInstance();
    }

    /**
     * Stores the client-server data and builds the client.
     */
    @Override
    protected synchronized void loadConfiguration(JComponent container, String clientServerData) throws Throwable {
        // Stored before the client is built, so it is kept even when createClient throws.
        this.clientServerData = clientServerData;
        createClient(container);
    }

    private void createClient(JComponent container) throws Throwable {
        panel = new KIRCClientGui(container, api.skin, 0);
        panel.setSerializingPeer(this);
        panel.setBaseApi(api);
        panel.setEmoticonManager(api.getEmoticonManager());
        panel.setCacheManager(api.getCacheManager());
        panel.initConfiguration();
        panel.setClientData(api.getBasePath(), api.getClientName(), api.getClientThreadID());
        panel.setAutoReconnect(true);
        panel.loadFromDirectory(api.getAccountPath());
        panel.loadServers(api.getAccountPath());
        panel.showPropertiesDialog();
        panel.createViews();

        connection = new QnextIrcService(panel);

        try {
            connection.start(true);
        } catch (Throwable thr) {
            DebugLog.log(thr, DebugLog.LogLevel.ERROR);
            connection.stop();
            connection = null;
            // The wrapped Error passes out through loadConfiguration; panel stays set while
            // connection is null.
            throw new Error(thr);
        }
    }

    @Override
    protected String buildConfiguration() throws Throwable {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        if (panel != null) {
            try {
                panel.saveConfiguration(api.getAccountPath());
            } catch (Exception e) {
                // If saving fails, the stored data is cleared and null is returned; the panel is
                // still disposed below.
                clientServerData = null;
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
            }
            ComponentLayout.invokeLater(new Runnable() {

                // Runs after this method has returned, so panel is still set at that point.
                public void run() {
                    panel.dispose();
                    panel = null;
                }

            });
        }
        return clientServerData;
    }

    @Override
    protected boolean needsActivation(String cookieData) {
        boolean rc = false;
        // Only cookie data whose autostart value is true, in any letter case, activates. "TRUE"
        // gives true, while "yes" or a missing key gives false. Null or empty cookie data skips
        // parsing.
        if ((cookieData != null) && (cookieData.length() != 0)) {
            try {
                ParamStore config = new ParamStore(cookieData);
                String autoStart = config.getString("autostart");
                if ((autoStart != null) && ("true".equalsIgnoreCase(autoStart))) {
                    rc = true;
                }
            } catch (Exception e) {
                // Cookie data that cannot be parsed is logged as a warning and treated as no
                // activation.
                DebugLog.log(e, DebugLog.LogLevel.WARNING);
                return false;
            }
        }
        return rc;
    }

    public boolean getSearchEnabled() {
        return true;
    }

    public void setNewSearchCriteria(Hashtable params) {
        // Ignored until the zone is initialized. The search value must be a String, or the cast
        // throws ClassCastException.
        if (isInitialized() && (params != null)) {
            String searchCriteria = (String) params.get("search");
            if ((searchCriteria != null) && (searchCriteria.length() > 0)) {
                panel.setCurrentTopic(searchCriteria);
            }
        }
    }

    /**
     * Sets the serialized client-server data.
     */
    public synchronized void setClientServerData(String clientServerData) {
        this.clientServerData = clientServerData;
    }

    /**
     * Returns the serialized client-server data.
     */
    public synchronized String getClientServerData() {
        return this.clientServerData;
    }

    public void setCookieData(String cookieData) {
        throw new IllegalStateException();
    }

    public String getCookieData() {
        throw new IllegalStateException();
    }

    public void setServerData(String serverData) {
        throw new IllegalStateException();
    }

    public String getServerData() {
        throw new IllegalStateException();
    }
}
