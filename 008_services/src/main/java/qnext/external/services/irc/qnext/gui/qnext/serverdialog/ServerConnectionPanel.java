/*
 * Keeps the IRC connection settings, the editable server list and a connection panel in step.
 * syncWithView copies one way or the other: with true it writes the selected server, autostart and
 * identity fields into the tracked settings. With false it fills the panel from the settings or
 * the live connection, adds a "Custom" entry for an unlisted host, then clears the connection and
 * identity change flags. initServers loads the list from a jar stream and a user file, saveServers
 * writes it back to that file, and beginEdit and rollbackServers keep a backup so edits can be
 * undone. initServers must run before the panel is filled, because that path reads the server
 * list.
 */
package qnext.external.services.irc.qnext.gui.qnext.serverdialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.qnext.ConfigListener;
import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.options.ConnectionPanel;
import qnext.external.services.irc.qnext.params.TrackedParams;
import qnext.external.services.irc.qnext.support.DesCipher;

public class ServerConnectionPanel extends ZoneConfigurationBase {
    /**
     * Shared tracked parameter store: values are read with getString and written with setValue,
     * and each group's changed state is reset through resetGroup.
     */
    private final TrackedParams settings;

    private IrcServerList servers;
    /**
     * The list as it was before beginEdit, or null when no edit is open; rollbackServers puts it
     * back and clears it.
     */
    private IrcServerList serversBackup;
    /**
     * Remembered by initServers so that saveServers writes to the same file it read.
     */
    private File serversFile;

    /**
     * Set by setView; until then update does nothing.
     */
    private ConnectionPanel view;
    private ConfigListener connection;

    private static final boolean debugMode = false;

    public ServerConnectionPanel(TrackedParams settings) {
        this.settings = settings;
    }

    @Override
    public void update(boolean onOrOff) {
        if (this.view == null) return;

        this.syncWithView(onOrOff);
    }

    @Override
    public void setSkin(boolean onOrOff, SkinLayout container) {
        // A reference comparison, so only a call for this exact panel triggers a sync.
        if (this.view != container) return;

        this.syncWithView(onOrOff);
    }

    /**
     * true copies panel to settings, false copies settings (or the live connection) to panel.
     */
    private void syncWithView(boolean intoView) {
        String name = "";
        String nickName = "";
        String altNick = "";
        boolean invisible = false;

        if (intoView) {
            IrcServerList.IrcServer server = (IrcServerList.IrcServer) this.view.getIrcServersComboBox().getSelectedItem();
            // With nothing selected, host, password and port keep their previous values.
            if (server != null) {
                this.settings.setValue("host", server.getHost());
                this.settings.setValue("password", server.getPassword());
                this.settings.setValue("port", server.getPort());
            }

            // The autostart box is only shown in plugin mode, so outside it the setting is left
            // alone.
            if (this.isPluginMode()) {
                boolean startEnabled = this.view.getAutostartCheckBox().isSelected();
                this.settings.setValue("autostart", Boolean.toString(startEnabled));
            }

            name = this.view.getFullNameField().getText();
            nickName = this.view.getNicknameField().getText();
            altNick = this.view.getAlternativeField().getText();
            invisible = this.view.getInvisibleCheckBox().isSelected();

            this.settings.setValue("name", name);
            this.settings.setValue("nick", nickName);
            this.settings.setValue("alternatenick", altNick);
            this.settings.setValue("invisible", Boolean.toString(invisible));
        } else {
            // Update server combo

            String host = this.settings.getString("host");
            // A non-empty host on the live connection wins over the stored host; with stored host
            // X and connection host Y, Y is the one looked up.
            if (this.connection != null && this.connection.getConnection().getConnection().getHost().length() > 0)
                host = this.connection.getConnection().getConnection().getHost();
            String port = this.settings.getString("port");
            // Assumes initServers has run; servers is null before that. A listed server of the
            // host on another port is not the configured one.
            IrcServerList.IrcServer server = this.servers.findByAddress(host, port);

            // Add an entry for the custom network
            if (null == server && host != null && host.length() > 0) {
                // A server not in the list gets its own entry in the "Custom" group, named by its
                // address and on its port, so the combo can still show it.
                server = this.servers.createUnique(host + ':' + port, host, port, "Custom", "");
                this.servers.replaceServer(null, server);
                // Removing before adding leaves exactly one "Custom" item in the network combo
                // however often this runs.
                this.view.getIrcNetworksComboBox().removeItem(server.getGroup());
                this.view.getIrcNetworksComboBox().addItem(server.getGroup());
            }

            if (null != server) {
                this.view.getIrcNetworksComboBox().setSelectedItem(server.getGroup());
                this.view.getIrcServersComboBox().setSelectedItem(server);
                this.settings.setValue("host", server.getHost());
                this.settings.setValue("password", server.getPassword());
                this.settings.setValue("port", server.getPort());
                // The settings now match what the panel shows, so these writes must not leave the
                // connection group marked as changed.
                this.clearFlag(TrackedParams.CONNECTION_GROUP);
            } else {
                // No server could be matched, so the first network is selected instead.
                if (this.view.getIrcNetworksComboBox().getItemCount() > 0) {
                    this.view.getIrcNetworksComboBox().setSelectedIndex(0);
                }
            }

            // Update startup options

            if (this.isPluginMode()) {
                // Boolean.valueOf gives false for null or any text other than "true" (case
                // ignored), so a missing value leaves the box unchecked.
                boolean startEnabled = Boolean.valueOf(this.settings.getString("autostart"));
                this.view.getAutostartCheckBox().setSelected(startEnabled);
            }

            // Update identification options

            if (this.connection != null) {
                IrcConnection ircEvent = this.connection.getConnection().getConnection();

                name = ircEvent.getName();
                nickName = ircEvent.getNick();

                if (ircEvent instanceof IrcConnection) {
                    altNick = ircEvent.getAlternativeNick();
                    invisible = ircEvent.isInvisible();

                    // Fields are only enabled when currently disabled, avoiding needless state
                    // changes.
                    if (false == this.view.getFullNameField().isEnabled())
                        this.view.getFullNameField().setEnabled(true);
                    if (false == this.view.getNicknameField().isEnabled())
                        this.view.getNicknameField().setEnabled(true);
                    if (false == this.view.getAlternativeField().isEnabled())
                        this.view.getAlternativeField().setEnabled(true);
                    if (false == this.view.getInvisibleCheckBox().isEnabled())
                        this.view.getInvisibleCheckBox().setEnabled(true);
                } else {
                    // Other events leave the identity fields disabled
                    altNick = "";
                    invisible = false;

                    if (this.view.getFullNameField().isEnabled())
                        this.view.getFullNameField().setEnabled(false);
                    if (this.view.getNicknameField().isEnabled())
                        this.view.getNicknameField().setEnabled(false);
                    if (this.view.getAlternativeField().isEnabled())
                        this.view.getAlternativeField().setEnabled(false);
                    if (this.view.getInvisibleCheckBox().isEnabled())
                        this.view.getInvisibleCheckBox().setEnabled(false);
                }
            } else {
                // Without a connection the identity comes from the settings; a missing "invisible"
                // value reads as false.
                name = this.settings.getString("name");
                nickName = this.settings.getString("nick");
                altNick = this.settings.getString("alternatenick");

                String inv = this.settings.getString("invisible");
                invisible = Boolean.valueOf(inv);
            }

            this.view.getFullNameField().setText(name);
            this.view.getNicknameField().setText(nickName);
            this.view.getAlternativeField().setText(altNick);
            this.view.getInvisibleCheckBox().setSelected(invisible);

            // The shown values are written back so the settings and panel agree, then both groups
            // are cleared so this sync does not count as a user edit.
            this.settings.setValue("name", name);
            this.settings.setValue("nick", nickName);
            this.settings.setValue("alternatenick", altNick);
            this.settings.setValue("invisible", Boolean.toString(invisible));
            this.clearFlag(TrackedParams.CONNECTION_GROUP);
            this.clearFlag(TrackedParams.IDENTITY_GROUP);
        }
    }

    public void readXml(Element from) {
    }

    public void writeXml(Element to) {
    }

    /**
     * Merges the list from the jar with the user's file; either stream is null when its source
     * cannot be opened.
     */
    public void initServers(File serversFile, DesCipher desCipher) {
        this.serversFile = serversFile;

        this.servers = new IrcServerList(desCipher);
        this.servers.mergeStreams(openServersXml(), openFile(serversFile));
    }

    public void saveServers() {
        // Guards calls made before initServers; logs and returns without writing.
        if (this.servers == null || this.serversFile == null) {
            DebugLog.logError("Somehow serversProvider or serversFile is NULL!");
            return;
        }
        this.servers.saveFile(this.serversFile);
    }

    /**
     * Edits then go to a clone while the original waits in serversBackup; if cloning fails the
     * error is logged and both fields point to the same list.
     */
    public void beginEdit() {
        try {
            this.serversBackup = this.servers;
            this.servers = (IrcServerList) this.servers.clone();
        } catch (CloneNotSupportedException e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
    }

    public void rollbackServers() {
        // A second rollback, or one without a prior beginEdit, does nothing.
        if (this.serversBackup == null) return;

        this.servers = this.serversBackup;
        this.serversBackup = null;
    }

    public void setView(ConnectionPanel view) {
        this.view = view;
    }

    public void setConnection(ConfigListener connection) {
        this.connection = connection;
    }

    public ConfigListener getConnection() {
        return this.connection;
    }

    public IrcServerList getServers() {
        return this.servers;
    }

    public boolean isPluginMode() {
        // Missing or non-"true" values mean not plugin mode.
        return Boolean.valueOf(this.settings.getString("pluginmode"));
    }

    public boolean hasFlag(TrackedParams.GroupKey groupKey) {
        return this.settings.isGroupChanged(groupKey);
    }

    public void clearFlag(TrackedParams.GroupKey groupKey) {
        // Clears the group's changed state in the settings.
        this.settings.resetGroup(groupKey);
    }

    /**
     * Opens the servers entry inside the jar at the configured path; on IOException it logs a
     * warning and returns null.
     */
    private static InputStream openServersXml() {
        InputStream in = null;
        try {
            JarFile jar = new JarFile(IrcConfig.getInstance().getJarPath());
            in = jar.getInputStream(jar.getJarEntry(IrcConfig.getInstance().getServersPath()));
        } catch (IOException e) {
            DebugLog.log("irc_servers.xml not found or opened in irc.jar", DebugLog.LogLevel.WARNING, true);
        }
        return in;
    }

    /**
     * A missing file is not an error here: the method just returns null.
     */
    private static InputStream openFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
        }
        return in;
    }
}
