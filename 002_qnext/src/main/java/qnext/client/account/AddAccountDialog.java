package qnext.client.account;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;

import javax.swing.JFrame;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.UserAccount;
import qnext.protocol.UserRecord;

/** Dialog used to add accounts to a server's local
 * configuration.
 */
public final class AddAccountDialog implements ApplicationCallback
{
    /** The skin-based dialog control. */
    private SkinDialog dialog = null;

    /** Server instance for this dialog. */
    private QNextServer server = null;

    /** The account field on this dialog. */
    private InstanceTextField accountField = null;

    /** The "add button" on this dialog. */
    private InstanceButton addButton = null;

    /** Flag, true if I'm adding an account. */
    private boolean adding = false;

    /** The user-entered account. */
    private UserAccount account = null;

    /** Status object for this dialog. */
    private StatusControl statusControl = null;

    /** Creates a new dialog to add an account to a server's
     * local configuration.
     * @param s QNextServer
     * @param jframe JFrame, parent for add dialog
     */
    public AddAccountDialog(QNextServer s, JFrame jframe)
    {
        super();
        server = s;
        try
        {
            buildDialog(jframe);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Displays the dialog on screen until it is dismissed. */
    public void display()
    {
        Toolbox.invokeAndWait(new Runnable()
        {
            public void run() {
                if (dialog != null)
                {
                    dialog.setVisible(true);
                    dialog.dispose();
                }
            }
        });
    }

    /** Returns the account added by the user, or null if the user
     * did not add any account (dialog was dismissed).
     * @return UserAccount, or null
     */
    protected UserAccount getAccount() {
        return(account);
    }

    /** Sets the account selected and closes the dialog.
     * @param ua UserAccount, the account selected (or null)
     */
    private void setAccount(UserAccount ua)
    {
        account = ua;
        // Hiding the modal dialog ends the blocking setVisible call in display, which then
        // disposes it.
        dialog.setVisible(false);
    }

    public void parseAction(com.zalrelix.skin.InstanceQuery query,
    String args[], int nargs)
    {
        if (nargs > 2)
        {
            if (args[2].equalsIgnoreCase("add"))
            {
                /* If I'm not adding an account to the server, create a
                 * thread to perform this operation.
                 */

                if (!adding)
                {
                    // The flag and disabled button stop repeated "add" actions from starting more
                    // threads while one runs.
                    adding = true;
                    addButton.setEnabled(false);
                    (new RetrieveAccountThread()).start();
                }
            }

            else if (args[2].equalsIgnoreCase("search"))
            {
                /* Create a search dialog. The header and help strings
                 * come from the string table and describe what we are
                 * doing (adding an account).
                 */

                String headerString = server.skin.findStringTableEntry(
                    "search.header.retrieve");
                String helpString = server.skin.findStringTableEntry(
                    "search.help.account");
                SearchAccountDialog sad =
                    new SearchAccountDialog(server, dialog.getFrame(),
                        headerString, helpString);
                // Blocks until the search dialog closes; a null record means the user cancelled
                // and the field is left unchanged.
                sad.display();
                UserRecord record = sad.getSelectedRecord();
                if (record != null)
                {
                    /* The user selected a record. Fill the UID field
                     * with the contents of the record.
                     */

                    accountField.setText(record.getUid());
                    // Moves focus to the add button so the chosen UID can be confirmed at once.
                    addButton.requestFocusInWindow();
                }
            }
        }
    }

    /** Builds the dialog using the skin file and other settings.
     * @param jframe JFrame, parent for add dialog
     * @throws Exception Thrown if the dialog cannot be generated properly.
     */
    @SuppressWarnings("unchecked")
    private void buildDialog(JFrame jframe)
    throws Exception
    {
        /* Create the dialog. */

        dialog =
            new SkinDialog(
                server.skin, this, jframe, "ADD_ACCOUNT", true, null);
        accountField = (InstanceTextField)
            dialog.getSkinContentPane().findComponent("ADD_ACCOUNT.account",
                com.zalrelix.skin.InstanceTextField.class);
        addButton = (InstanceButton)
            dialog.getSkinContentPane().findComponent("ADD_ACCOUNT.add",
                com.zalrelix.skin.InstanceButton.class);

        /* Create the status control. Identity 2 is used for errors. */

        InstanceLabel statusLabel =
            (InstanceLabel)dialog.getSkinContentPane().findComponent(
                "Status", com.zalrelix.skin.InstanceLabel.class);
        statusControl = new StatusControl(statusLabel);

        Color c = server.skin.resolveColor(
            "Status.Error.Color", new Color(128,0,0));
        statusControl.registerIdentity(2, "error", c);
    }

    /** Shows a status message on the dialog.
     * @param text String, text to display
     * @param timed boolean, true if we want to display this text as a timed status
     */
    private void showStatus(String text, boolean timed)
    {
		if (timed)
		{
    		statusControl.setStatus("");
			statusControl.setTimedStatus(2, text);
		}

		else
		{
    		statusControl.setStatus(text);
		}
    }

    /** Thread used to get a user name from the server. The thread
     * conducts the following steps:
        <OL>
        <LI>Parse the account.</LI>
        <LI>See if the account already exists in the server local configuration.
            If so, report to user and exit</LI>
        <LI>Search for the user's name on the server. If not found, report
            in specific terms to user and exit.</LI>
        <LI>If all goes well, return the UserAccount entry back to the
            parent dialog and close this one.</LI>
        </OL>
     */
    private class RetrieveAccountThread extends Thread
    {
        /** Creates a new thread to retrieve an account. */
        private RetrieveAccountThread()
        {
            super();
            setName("Retrieve account worker thread");
        }

        public void run()
        {
            try
            {
                /* Parse the UID entered. */

                try
                {
                    // Surrounding spaces are trimmed; anything else that is not an integer,
                    // including an empty field, raises NumberFormatException and is reported as an
                    // invalid format.
                    int uid = Integer.valueOf(accountField.getText().trim()).intValue();

                    /* If the account is already registered, show an error. */

                    if (server.getUserAccounts().findSessionById(uid) != null)
                    {
                        showStatus(server.skin.findStringTableEntry(
                            "addacct.The_account_already"), true);
                    }

                    else
                    {
                        /* Try to retrieve the account information. Show a
                         * message stating that we are doing this.
                         */

                        showStatus(server.skin.findStringTableEntry(
                            "addacct.Querying_server_for"), false);

                        QNextServerLayer.ServerResponse response = server.redirectLayer.userName(uid);
                        // Any code other than 1 is reported with the UID filled into the message
                        // in place of %1.
                        if (response.getErrorCode() != 1)
                        {
                            String s = server.skin.findStringTableEntry(
                                "addacct.Unable_to_access_an");
                            s = Toolbox.replaceAll(s, "%1", Integer.toString(uid));
                            showStatus(s, true);
                        }

                        else
                        {
                            /* Create a new user account, register it, and
                             * set the name.
                             */

                            String name = (String)response.getServerData();
                            UserAccount ua =
                                new UserAccount(server.getUserAccounts());
                            // The account is registered before its name and UID are set, and the
                            // configuration is written only after both are set.
                            server.getUserAccounts().addSession(ua);
                            ua.setName(name);
                            ua.setUid(uid);

                            /* Update the config file. */

                            server.writeConfig();

                            /* Send the account information to the parent. */

                            setAccount(ua);
                        }
                    }
                }
                catch (NumberFormatException nfe)
                {
                    /* Error in the parsing of the number. */

                    showStatus(server.skin.findStringTableEntry(
                        "addacct.Invalid_format_for_an"), true);
                }
            }
            finally {
                // The finally block always re-enables adding, even after a parse failure, so
                // another UID can be tried.
                addButton.setEnabled(true);
                adding = false;
            }
        }
    }

}
