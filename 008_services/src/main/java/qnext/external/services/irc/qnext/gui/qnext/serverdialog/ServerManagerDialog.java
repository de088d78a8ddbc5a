/*
 * A skinned settings panel for choosing an IRC network and server, editing the server list and
 * setting the user's identity. It builds a ConnectionPanel whose actions reach this object through
 * a NetworkActionHandler. The network combo lists group names with "All" first, and choosing a
 * group refills the server combo. Group and server buttons open a name or server edit dialog and
 * record a pending action, which onActivate then applies to the list held by
 * ServerConnectionPanel. getIntroText opens an edit copy of that list, deactivate rolls it back,
 * and checkActive pushes identity changes to the live connection.
 */
package qnext.external.services.irc.qnext.gui.qnext.serverdialog;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.SkinDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.SortedComboBoxModel;
import qnext.external.services.common.gui.config.ErrorCodeException;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.qnext.ConfigListener;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.network.edit.NetworkEditDialog;
import qnext.external.services.irc.qnext.gui.qnext.options.ConnectionPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.ListSkin;
import qnext.external.services.irc.qnext.gui.qnext.options.NetworkActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.server.edit.ServerEditDialog;
import qnext.external.services.irc.qnext.params.TrackedParams;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.services.api.SkinAPI;

public class ServerManagerDialog extends AbstractIrcConfigPanel implements ServerPanelActions, SkinStateListener {
    private static final boolean verbose = false;

    /**
     * Codes for which edit dialog was opened; onActivate dispatches on them and then resets to
     * ACTION_NONE.
     */
    private static final int ACTION_NONE = -1;
    private static final int ACTION_EDIT = 1;
    private static final int ACTION_NEW = 2;
    private static final int ACTION_RENAME = 3;
    private static final int ACTION_ADD = 4;

    private int pendingAction = ACTION_NONE;

    private ServerEditDialog serverDialog;
    private NetworkEditDialog nameDialog;

    private InstanceComboBox groupCombo;
    private InstanceComboBox serverCombo;

    /**
     * "All" sorts before every other name and the rest compare case-insensitively; "beta", "All",
     * "Alpha" become All, Alpha, beta.
     */
    private SortedComboBoxModel groupModel = new SortedComboBoxModel(new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            String lhs = o1.toString();
            String rhs = o2.toString();

            if (lhs.equals("All"))
                return -1;

            if (rhs.equals("All"))
                return 1;

            return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
        }
    });

    /**
     * Rejects selections that are not IrcServer objects, such as typed text, while still allowing
     * null to clear the choice.
     */
    private SortedComboBoxModel serverModel = new SortedComboBoxModel() {
        @Override
        public void setSelectedItem(Object anItem) {
            if (anItem != null && false == anItem instanceof IrcServerList.IrcServer)
                return;
            super.setSelectedItem(anItem);
        }
    };

    private IrcMessages strings;

    private ActionListener applyListener;

    /**
     * Set while an edit copy is open so getIntroText calls beginEdit only once; a second call
     * would make the edited clone the backup and lose the original list.
     */
    private boolean applyPending = false;

    /**
     * Any failure while building the view is only logged, so view, model or strings can stay
     * unset.
     */
    public ServerManagerDialog(SkinAPI api) {
        super(api);
        try {
            ConnectionPanel zone = new ConnectionPanel();
            this.view = zone;
            this.model = zone.getContext();
            this.model.setSkinApi(api);

            // Set the action handler for our view
            ApplicationActionHandler action = new NetworkActionHandler();
            action.setOwner(this);
            model.setCallback(action);

            this.strings = IrcMessages.initialize(api.getSkin());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void initializeView() throws Exception {
        super.initializeView();

        ConnectionPanel zone = (ConnectionPanel) this.view;

        // Assumes the configuration is a ServerConnectionPanel; the autostart box is only shown in
        // plugin mode.
        zone.getAutostartCheckBox().setVisible(((ServerConnectionPanel) this.configuration).isPluginMode());

        // Pressing Enter in any identity text field fires the Apply action.
        this.applyListener = new ApplyActionListener();
        zone.getNicknameField().addActionListener(this.applyListener);
        zone.getAlternativeField().addActionListener(this.applyListener);
        zone.getFullNameField().addActionListener(this.applyListener);

        this.groupCombo = zone.getIrcNetworksComboBox();
        this.serverCombo = zone.getIrcServersComboBox();

        fillGroups();
    }

    private void fillGroups() {
        this.groupCombo.setModel(this.groupModel);
        this.serverCombo.setModel(this.serverModel);

        // Group names come from the current server list; the sorted model orders them.
        java.util.Iterator iterator = servers().groupIterator();
        while (iterator.hasNext()) {
            IrcServerList.ServerGroup group = (IrcServerList.ServerGroup) iterator.next();
            this.groupModel.addElement(group.getName());
        }

        // Rebuilds the server combo on each new group selection and ignores deselection events.
        ItemListener selectListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (ItemEvent.SELECTED != e.getStateChange())
                    return;
                String selection = (String) e.getItem();
                if (null == selection)
                    return;

                ServerManagerDialog.this.serverModel.removeAllElements();
                // "All" is not a real group: it collects the servers of every group.
                if (selection.equals("All")) {
                    java.util.Iterator iterator = ServerManagerDialog.this.servers().groupIterator();
                    while (iterator.hasNext()) {
                        IrcServerList.ServerGroup group = (IrcServerList.ServerGroup) iterator.next();
                        ServerManagerDialog.this.serverModel.addAll(group.getServers());
                    }
                } else {
                    IrcServerList.ServerGroup group = ServerManagerDialog.this.servers().getGroup(selection);
                    if (null != group) {
                        Set set = group.getServers();
                        if (null != set && set.size() != 0)
                            ServerManagerDialog.this.serverModel.addAll(set);
                    }
                }
                // Selects the first server, so a server is chosen whenever the group has any.
                if (ServerManagerDialog.this.serverModel.getSize() > 0)
                    ServerManagerDialog.this.serverCombo.setSelectedIndex(0);
                ServerManagerDialog.this.refreshButtons();
            }
        };

        this.groupCombo.addItemListener(selectListener);
    }

    @Override
    public void dispose() {
        // Cleanup is queued with invokeLater, and super.dispose is called straight away without
        // waiting for it.
        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                ((ConnectionPanel) ServerManagerDialog.this.view).getNicknameField().removeActionListener(ServerManagerDialog.this.applyListener);
                ((ConnectionPanel) ServerManagerDialog.this.view).getAlternativeField().removeActionListener(ServerManagerDialog.this.applyListener);
                ((ConnectionPanel) ServerManagerDialog.this.view).getFullNameField().removeActionListener(ServerManagerDialog.this.applyListener);

                if (null != ServerManagerDialog.this.serverDialog) {
                    // The server dialog shares groupModel, so it gets an empty model before being
                    // disposed.
                    ServerManagerDialog.this.serverDialog.setComboModel(new DefaultComboBoxModel<Object>());
                    ServerManagerDialog.this.serverDialog.dispose();
                }
                if (null != ServerManagerDialog.this.nameDialog)
                    ServerManagerDialog.this.nameDialog.dispose();

                // Detach the combo models
                ServerManagerDialog.this.serverCombo.setModel(new DefaultComboBoxModel<Object>());
                ServerManagerDialog.this.groupCombo.setModel(new DefaultComboBoxModel<Object>());

                ServerManagerDialog.this.groupModel = null;
                ServerManagerDialog.this.serverModel = null;
            }
        });
        super.dispose();
    }

    @Override
    public int validate() throws ErrorCodeException {
        ConfigListener listener = ((ServerConnectionPanel) this.configuration).getConnection();
        if (listener != null && false == listener.getConnection().getConnection() instanceof IrcConnection)
            return 50;

        String name = ((ConnectionPanel) this.view).getFullNameField().getText();
        String nick = ((ConnectionPanel) this.view).getNicknameField().getText();

        if (name.length() == 0)
            throw new ErrorCodeException(this.strings.getMessageById(ModeFlags.MSG_NAME_REQUIRED));
        else if (nick.length() == 0)
            throw new ErrorCodeException(this.strings.getMessageById(ModeFlags.MSG_NICK_REQUIRED));

        if (null == this.serverCombo.getSelectedItem())
            throw new ErrorCodeException(this.strings.getMessageById(ModeFlags.MSG_SERVER_REQUIRED));

        return 50;
    }

    @Override
    public void checkActive() throws IllegalStateException {
        super.checkActive();

        ServerConnectionPanel config = (ServerConnectionPanel) this.configuration;
        // Only acts when the identity group was changed since the last clear.
        if (config.hasFlag(TrackedParams.IDENTITY_GROUP)) {
            ConfigListener connection = config.getConnection();
            if (connection != null) {
                IrcConnection event = connection.getConnection().getConnection();

                if (event instanceof IrcConnection) {
                    IrcConnection networkEvent = event;

                    boolean invisible = ((ConnectionPanel) this.view).getInvisibleCheckBox().isSelected();
                    String nick = ((ConnectionPanel) this.view).getNicknameField().getText();
                    String alt = ((ConnectionPanel) this.view).getAlternativeField().getText();

                    // Persistent networks also update the connection
                    if (networkEvent.isPersistent()) {
                        // Name and host are passed back from the event unchanged, so only nick,
                        // alternative nick and invisibility change.
                        networkEvent.update(nick, alt, networkEvent.getName(), networkEvent.getHost(), invisible);
                        connection.setInvisible(invisible);
                        connection.changeNick(nick);
                    } else {
                        // Otherwise the flag is stored in the event's settings
                        networkEvent.update(nick, alt, networkEvent.getName(), networkEvent.getHost(), invisible);
                        networkEvent.setProperty("invisible", invisible, true);
                    }
                }
            }
            // Cleared even without a connection, so the same change is not applied again.
            config.clearFlag(TrackedParams.IDENTITY_GROUP);
        }

        this.applyPending = false;
    }

    @Override
    public void ensureActive() throws IllegalStateException {
        // Ends the pending edit without applying anything, so the next getIntroText opens a fresh
        // edit from the current list.
        this.applyPending = false;
    }

    @Override
    public String getIntroText() {
        if (false == this.applyPending) {
            ((ServerConnectionPanel) this.configuration).beginEdit();
            this.applyPending = true;
        }
        return super.getIntroText();
    }

    @Override
    public void deactivate() {
        ((ServerConnectionPanel) this.configuration).rollbackServers();

        this.groupModel.removeAllElements();
        java.util.Iterator iterator = servers().groupIterator();
        while (iterator.hasNext()) {
            IrcServerList.ServerGroup group = (IrcServerList.ServerGroup) iterator.next();
            ServerManagerDialog.this.groupModel.addElement(group.getName());
        }
        this.applyPending = false;

        super.deactivate();
    }

    /**
     * Looked up each time because beginEdit and rollbackServers swap the list object, so a stored
     * reference would go stale.
     */
    private IrcServerList servers() {
        return ((ServerConnectionPanel) this.configuration).getServers();
    }

    // SERVER PANEL ACTIONS

    public void newGroup() {
        // The name is only read later, in onActivate, once the dialog returns.
        ensureNameDialog();
        this.pendingAction = ACTION_ADD;
        this.nameDialog.newNetwork();
    }

    public void renameGroup() {
        ensureNameDialog();
        this.pendingAction = ACTION_RENAME;
        String selection = (String) this.groupCombo.getSelectedItem();
        // "All" is a pseudo group and is never offered for renaming.
        if (null != selection && false == selection.equals("All"))
            this.nameDialog.editNetwork(selection);
    }

    public void deleteGroup() {
        String selection = (String) this.groupCombo.getSelectedItem();
        // Removes the group from both the server list and the combo; "All" cannot be deleted.
        if (null != selection && false == selection.equals("All")) {
            servers().removeGroup(selection);
            this.groupModel.removeElement(selection);
        }
    }

    public void newServer() {
        ensureServerDialog();
        this.pendingAction = ACTION_NEW;
        // A new server starts in the selected server's group, or blank when none is selected.
        IrcServerList.IrcServer server = (IrcServerList.IrcServer) this.serverCombo.getSelectedItem();
        if (null != server)
            // Start from the selected server's group
            this.serverDialog.editServer(servers().createServer(server.getGroup()));
        else
            // Create new server
            this.serverDialog.editServer(IrcServerList.createNewServer());
    }

    public void editServer() {
        ensureServerDialog();
        this.pendingAction = ACTION_EDIT;
        IrcServerList.IrcServer server = (IrcServerList.IrcServer) this.serverCombo.getSelectedItem();
        if (null != server)
            this.serverDialog.editServer(server);
    }

    public void deleteServer() {
        IrcServerList.IrcServer server = (IrcServerList.IrcServer) this.serverCombo.getSelectedItem();
        if (null != server) {
            // replaceServer with a null replacement removes the server.
            servers().replaceServer(server, null);
            this.serverModel.removeElement(server);
        }
    }

    // SUPPORT METHODS

    private void ensureNameDialog() {
        if (null == this.nameDialog)
            this.nameDialog = new NetworkEditDialog(this.api, (SkinDialog) this.model.getDialog(), this);
    }

    /**
     * The dialog shares groupModel, so its network choice lists the same groups as this panel.
     */
    private void ensureServerDialog() {
        if (null == this.serverDialog) {
            this.serverDialog = new ServerEditDialog(this.api, (SkinDialog) this.model.getDialog(), this);
            this.serverDialog.setComboModel(this.groupModel);
        }
    }

    public void onDeactivate() {
    }

    public void onActivate() {
        if (this.pendingAction == ACTION_ADD) // ADD
        {
            String name = this.nameDialog.getNetworkName();
            // getOrCreateGroup reuses an existing group of that name rather than making a second
            // one.
            servers().getOrCreateGroup(name);
            this.groupModel.addElement(name);
            this.groupCombo.setSelectedItem(name);
        } else if (this.pendingAction == ACTION_RENAME) // RENAME
        {
            String selected = (String) this.groupCombo.getSelectedItem();
            if (null != selected) {
                String name = this.nameDialog.getNetworkName();
                servers().renameGroup(selected, name);
                this.groupModel.removeElement(selected);
                this.groupModel.addElement(name);
                this.groupCombo.setSelectedItem(name);
            }
        } else if (this.pendingAction == ACTION_NEW) // NEW SERVER
        {
            String name = this.serverDialog.getServer();
            String host = this.serverDialog.getAddress();
            String group = (String) this.serverDialog.getNetwork();
            String port = this.serverDialog.getPort();
            String password = this.serverDialog.getPassword();
            // A null result, when the name and address are already taken, adds nothing.
            IrcServerList.IrcServer server = servers().createUnique(name, host, port, group, password);
            if (null != server) {
                servers().replaceServer(null, server);
                this.serverModel.addElement(server);
                this.serverCombo.setSelectedItem(server);
            }
        } else if (this.pendingAction == ACTION_EDIT) // EDIT SERVER
        {
            IrcServerList.IrcServer oldServer = (IrcServerList.IrcServer) this.serverCombo.getSelectedItem();
            if (null != oldServer) {
                String name = this.serverDialog.getServer();
                String host = this.serverDialog.getAddress();
                String group = (String) this.serverDialog.getNetwork();
                String port = this.serverDialog.getPort();
                String password = this.serverDialog.getPassword();
                // The list changes the old entry in place (a server that keeps its name and address
                // is not new to it); the combo sorts it again by removing and adding. A name and
                // address another server has change nothing.
                IrcServerList.IrcServer newServer = servers().createUnique(name, host, port, group, password);
                // If only the port or password changed, createUnique returns null because the old
                // entry has that name and address, so newServer builds the entry without the
                // uniqueness check.
                if (null == newServer && name.equals(oldServer.getDescription()) && host.equals(oldServer.getHost()))
                    newServer = servers().newServer(name, host, port, group, password);
                if (null != newServer) {
                    servers().replaceServer(oldServer, newServer);
                    this.serverModel.removeElement(oldServer);
                    this.serverModel.addElement(oldServer);
                    this.serverCombo.setSelectedItem(oldServer);
                }
            }
        }

        // Reset so a later activation does not apply the same action twice.
        this.pendingAction = ACTION_NONE;
    }

    public boolean containsGroup(String name) {
        // Answers by asking the server list's containsHost with the given name.
        return servers().containsHost(name);
    }

    private final void refreshButtons() {
    }

    /**
     * Sends "application:<app name>:Apply" to the skin frame; the app name is read once, when the
     * listener is built.
     */
    private class ApplyActionListener implements ActionListener {
        String appName = ListSkin.getInstance2().getName();
        String actionName = "Apply";

        public void actionPerformed(ActionEvent event) {
            String action = "application:" + this.appName + ':' + this.actionName;
            ServerManagerDialog.this.model.getSkinFrame().performAction(null, action);
        }
    }
}
