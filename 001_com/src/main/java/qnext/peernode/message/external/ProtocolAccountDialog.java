/*
 * Shows the account setup dialog for one external protocol and applies what the user enters. The
 * constructor builds the skinned dialog and fills its fields from the first registered client of
 * that protocol. Clicking ok starts a LoginThread off the event thread. That thread validates the
 * fields, then replaces, reuses or removes the account through the manager and writes the
 * configuration. It then logs in and either hides the dialog or shows a timed error. The loggingIn
 * flag and the disabled dialog keep a second login from starting while one is running.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import qnext.services.api.PeerMenuAPI;

/**
 * Manages the dialog box where an account for an external messaging service is setup
 */
public class ProtocolAccountDialog implements ApplicationCallback {
    private InstanceLabel titleLabel = null;
    private InstanceLabel helpLabel = null;
    private InstanceTextField usernameField = null;
    private InstancePassword passwordField = null;
    private InstanceCheckBox autoConnectBox = null;
    private InstanceCheckBox reconnectBox = null;
    private InstanceLabel statusLabel = null;
    private StatusControl statusControl = null;
    /**
     * Set by parseAction and cleared only in LoginThread's finally block, so ok clicks during a
     * running login are ignored.
     */
    private boolean loggingIn = false;
    private SkinDialog dialog = null;
    private PeerMenuAPI peerMenu;
    private ExternalProtocolManager manager;
    /**
     * The protocol code, such as 30.
     */
    private int protocol;

    /**
     * Failures in buildDialog are only printed, so any component fields not yet looked up stay
     * null; close handles a null dialog.
     */
    public ProtocolAccountDialog(ExternalProtocolManager manager, JFrame parent, int protocol) {
        this.manager = manager;
		this.protocol = protocol;    // The protocol code of the account
        this.peerMenu = manager.getPeerMenu();
        try {
            buildDialog(parent);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void close() {
        if (dialog != null) {
            dialog.setVisible(true);
            dialog.dispose();
        }
    }

    /**
     * Parses click events on the buttons
     */
    public void parseAction(InstanceQuery component, String[] element, int index) {
        // element[2] is read only when index is above 2, and it is compared with "ok" ignoring
        // case.
        if (index > 2) {
            if (element[2].equalsIgnoreCase("ok")&&(!loggingIn)) {
                loggingIn = true;
                dialog.setEnabled(false);
                new LoginThread().start();
            }
        }
    }

    /**
     * Returns the client the thread should log in, or null when there is nothing to log in. That
     * is either an unchanged live account or an account removed by empty fields. The checkbox
     * options are applied to an existing account before any return, so they persist even on the
     * null paths.
     */
    private ExternalClient saveAccount(String username, String password) {
        ExternalClient client = null;
        Object[] accounts = manager.getClientsByProtocol(protocol);
        if (accounts.length > 0) {
            /**
             * We currently only allow one account of each protocol
             */
            client = (ExternalClient) accounts[0];

            /**
             * Apply the options to the existing account
             */
            client.setAutoConnect(autoConnectBox.isSelected());
            client.setAutoReconnect(reconnectBox.isSelected());

            // The username match ignores case but the password match is exact. For example, input
            // "Bob"/"pw" matches a stored "bob"/"pw" but not "bob"/"PW".
            boolean same = (username.equalsIgnoreCase(client.getUsername()) &&
                    password.equals(client.getPassword()));

            /**
             * Clean up the previous account before
             * further changes are performed
             */
            if (client.getConnectionState() != 1) {
                // Any state other than 1 counts as connected here. With unchanged credentials,
                // returning null leaves the live session alone and the dialog simply closes.
                if (same) {
                    /**
                     * Same account and not disconnected: nothing to do
                     */
                    return null;
                }
                statusControl.setStatus(peerMenu.skin.getSkin().
                        findStringTableEntry("protocol.acct.msg.disconnect"));
                // With different credentials, the old session is disconnected before its account
                // is removed below.
                client.disconnect2();
            }

            /**
             * Same account, disconnected: reuse it
             */
            if (same) {
                // Unchanged credentials in state 1 reuse the existing client, and LoginThread then
                // logs it in.
                return client;
            }

            /**
             * Remove the account already registered for
             * this service
             */
            manager.removeClient(client.getProtocol(), client.getUsername());
        }

        /**
         * Empty fields only remove the previous account
         */
        if ((password.length() == 0)||(username.length() == 0)) {
            // An existing account has already been removed at this point, so clearing both fields
            // deletes the account; the null result makes LoginThread hide the dialog.
            return null;
        }

        // Passed as false to both addClient and connect2 for a newly entered account.
        boolean bRegister = false;

        /**
         * We create a new client, which will be connected to
         */
        NodeDescriptor node = new NodeDescriptor(protocol, username, password,
                autoConnectBox.isSelected(), reconnectBox.isSelected());
        // addClient returns the started client that is registered with the peer menu.
        client = manager.addClient(node, bRegister);
        client.connect2(bRegister);
        return client;
    }

    /**
     * Accepts both fields filled or both empty and rejects exactly one filled. For example, user
     * "bob" with an empty password fails, and focus moves to the password field. Empty in both
     * passes, and saveAccount treats it as removal.
     */
    private boolean validateInput() {
        String password = new String(passwordField.getPassword());
        String username = usernameField.getText();

        boolean valid = true;

        /**
         * Both fields must be filled in, or both left empty
         */
        if (((password.length() != 0)&&(username.length() == 0))||
            ((password.length() == 0)&&(username.length() != 0))) {
            valid = false;
        }
        if (!valid) {
            statusControl.setStatus("");
            statusControl.setTimedStatus(2,
                peerMenu.skin.getSkin().findStringTableEntry("protocol.acct.error.1"));
            if (password.length() == 0) {
                passwordField.requestFocusInWindow();
            } else {
                usernameField.requestFocusInWindow();
            }
            return false;
        }
        return true;
    }

    private ExternalClient attemptLogin() {
        try {
            /**
             * Examine user settings, create corresponding 'Account'
             */
            String password = new String(passwordField.getPassword());
            String username = usernameField.getText();
            if (protocol == 30) {
                if (username.indexOf("@") < 0) {
					/**
					 * MSN: auto-append '@hotmail.com' if not supplied
					 */
					username += "@hotmail.com";
				}
            }
            return saveAccount(username, password);
        } finally {
            // Runs even when saveAccount throws, so option changes already applied to an existing
            // client are still written out.
            peerMenu.writeConfiguration();
        }
    }

    protected static void setProtocolIcon(SkinDialog dialog, int protocol) {
        /**
         * Set appropriate icon for this protocol account dialog
         */
        InstanceImage img = (InstanceImage) dialog.getSkinContentPane().
                findComponent("PROTOCOL.icon", InstanceImage.class);
        ImageIcon icon = null;
        // Any code other than 10, 20, 30 or 40 leaves icon null, and the image is cleared.
        switch (protocol) {
            case 10: {
                icon = Skin.findImage("Protocol.Account.AIM");
            } break;
            case 20: {
                icon = Skin.findImage("Protocol.Account.ICQ");
            } break;
            case 30: {
                icon = Skin.findImage("Protocol.Account.MSN");
            } break;
            case 40: {
                icon = Skin.findImage("Protocol.Account.Yahoo");
            } break;
        }
        img.setIcon(icon);
    }

    /**
     * Without an account of this protocol, the fields start empty and both boxes unchecked. The
     * "%1" placeholder in the help and header strings is replaced with the protocol name.
     */
    private void populateFields() {
        String user = "";
        String pass = "";
        boolean auto = false;
        boolean reconnect = false;

        String protocolName = ExternalClient.getProtocolName(protocol);

        /**
         * Load the account details of this protocol
         */
        Object[] accounts = manager.getClientsByProtocol(protocol);
        if (accounts.length > 0) {
            /**
             * We currently only allow one account per protocol
             */
            ExternalClient account = (ExternalClient) accounts[0];
            user = account.getUsername();
            pass = account.getPassword();
            auto = account.isAutoConnect();
            reconnect = account.isAutoReconnect();
        }
        /**
         * Replace message label with protocol name
         */
        String msg = peerMenu.skin.getSkin().findStringTableEntry("protocol.acct.Help");
        msg = Toolbox.replaceAll(msg, "%1", protocolName);
        helpLabel.setText(msg);

        /**
         * Add the protocol name to the title dialog
         */
        String title = peerMenu.skin.getSkin().findStringTableEntry("protocol.acct.Header");
        title = Toolbox.replaceAll(title, "%1", protocolName);
        titleLabel.setText(title);

        /**
         * Complete configuration
         */
        passwordField.setText(pass);
        usernameField.setText(user);
        autoConnectBox.setSelected(auto);
        reconnectBox.setSelected(reconnect);
    }

    private void buildDialog(JFrame parent) throws Exception {
        if (parent == null) {
            // A null parent falls back to the skin's first frame.
            parent = peerMenu.skin.getFrame(0);
        }
        dialog = new SkinDialog(peerMenu.skin.getSkin(), this, parent, "PROTOCOL_ACCT", true, null);

        setProtocolIcon(dialog, protocol);

        /**
         * Recover all necessary component references
         */
        titleLabel = (InstanceLabel) dialog.getSkinContentPane().
                findComponent("PROTOCOL_ACCT.title", InstanceLabel.class);
        helpLabel = (InstanceLabel) dialog.getSkinContentPane().
                findComponent("PROTOCOL_ACCT.help", InstanceLabel.class);
        usernameField = (InstanceTextField) dialog.getSkinContentPane().
                findComponent("PROTOCOL_ACCT.username", InstanceTextField.class);
        passwordField = (InstancePassword) dialog.getSkinContentPane().
                findComponent("PROTOCOL_ACCT.password", InstancePassword.class);
        autoConnectBox = (InstanceCheckBox) dialog.getSkinContentPane().
                findComponent("PROTOCOL_ACCT.auto", InstanceCheckBox.class);
        reconnectBox = (InstanceCheckBox) dialog.getSkinContentPane().
                findComponent("PROTOCOL_ACCT.reconnect", InstanceCheckBox.class);
        statusLabel = (InstanceLabel) dialog.getSkinContentPane().
                findComponent("Status", InstanceLabel.class);
        // statusControl exists only when the skin has a "Status" label. Identity 2 is registered
        // as the error style, colored from the skin or dark red (128,0,0), and the
        // setTimedStatus(2, ...) calls use it.
        if (statusLabel != null) {
            statusControl = new StatusControl(statusLabel);
            Color c = peerMenu.skin.getSkin().resolveColor("Status.Error.Color", new Color(128,0,0));
            statusControl.registerIdentity(2, "error", c);
        }
        populateFields();
    }

    /**
     * Runs validation, account changes and the blocking login away from the event thread. The
     * dialog stays disabled with a wait cursor until the finally block.
     */
    private class LoginThread extends Thread {
        public void run() {
            try {
                dialog.getSkinContentPane().setCursor(peerMenu.getCursorWait());
                if (!validateInput()) {
                    return;
                }
                ExternalClient client = attemptLogin();
                // Null means nothing needs logging in, either an unchanged live account or a
                // removed one, so the dialog just closes.
                if (client == null) {
                    /**
                     * No changes have been made or implicit connections used
                     */
                    dialog.setVisible(false);
                } else {
                    statusControl.setStatus(peerMenu.skin.getSkin().
                            findStringTableEntry("protocol.acct.msg.establishing"));
                    // The result is read back through isOnline: online closes the dialog after the
                    // success message, otherwise a timed error is shown and the dialog stays open
                    // for another try.
                    client.login(true);
                    if (client.isOnline()) {
                        /**
                         * Communicate to the user successful login
                         */
                        statusControl.setStatus(peerMenu.skin.getSkin().
                                findStringTableEntry("protocol.acct.msg.account"));
                        dialog.setVisible(false);
                    } else {
                        statusControl.setStatus("");
                        statusControl.setTimedStatus(2,
                                peerMenu.skin.getSkin().findStringTableEntry("protocol.acct.error.2"));
                    }
                }
            } finally {
                // Runs on every exit, including the early return after failed validation, so the
                // dialog always becomes usable again and loggingIn is cleared.
                dialog.getSkinContentPane().setCursor(peerMenu.getCursorNormal());
                dialog.setEnabled(true);
                loggingIn = false;
            }
        }
    }
}
