/*
 * Drives a skinned dialog that edits one IrcServer entry for an owner dialog and a
 * SkinStateListener. editServer disables the owner, copies the server's description, host, group,
 * port and password into the fields and shows the dialog. onActivate checks the trimmed input and
 * either shows an error dialog, leaving everything open, or hides the dialog, re-enables the owner
 * and calls listener.onActivate. A hide without confirmation goes through the frame listener to
 * onDeactivate instead, and the confirmed flag separates the two paths.
 */
package qnext.external.services.irc.qnext.gui.qnext.server.edit;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ComboBoxModel;
import javax.swing.JDialog;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.config.server.IrcServerList.IrcServer;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractConfigDialogPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigButtonListener;
import qnext.external.services.irc.qnext.gui.qnext.serverdialog.ServerManagerDialog;
import qnext.external.services.irc.qnext.support.Patterns;
import qnext.services.api.SkinAPI;

public class ServerEditDialog
        extends AbstractSkinDialogView
        implements ConfigButtonListener {

    private final ServerEditContent content;
    private final SkinDialog dialog;
    private SkinFrameAdapter frameAdapter;
    private final SkinStateListener listener;
    /**
     * Entry being edited; populateFields and reset read from it and the duplicate-address check
     * compares against its host, so editServer must set it before reset or onActivate is used.
     */
    private IrcServer serverSettings;
    /**
     * True only after onActivate succeeds in the current edit; editServer clears it.
     */
    private boolean confirmed;

    public ServerEditDialog(SkinAPI api, SkinDialog dialog, SkinStateListener listener) {
        content = new ServerEditContent();
        // The model has to be wired before the action handler and frame listener use it.
        model = content.getContext();
        model.setSkinApi(api);
        model.setDialog((JDialog) dialog);
        model.setFrame(dialog.getFrame());
        ApplicationActionHandler actionHandler = new AbstractConfigDialogPanel() {
            @Override
            protected String getActionName() {
                return ServerEditSkin.getInstance().getFullName();
            }
        };
        actionHandler.setOwner(this);
        model.setCallback(actionHandler);
        this.dialog = dialog;
        this.listener = listener;
        installFrameListener();
        if (dialog.isModal()) {
            getSkinDialog().setModal(true);
        }
    }

    private void installFrameListener() {
        model.getLayout().createSkinDialog();
        frameAdapter = new SkinFrameAdapter() {
            public void windowHidden() {
                // Hiding the window counts as cancelling, unless the edit was confirmed.
                if (!confirmed) {
                    onDeactivate();
                }
            }
        };
        // Removed again in dispose, deferred through ComponentLayout.invokeLater.
        model.getSkinFrame().addSkinFrameListener(frameAdapter);
    }

    public void setDialogTitle(String title) {
        model.getSkinFrame().getSkinContentPane().setTitle(title);
    }

    // Resizes the dialog while keeping it centred on the current window bounds.
    public void setCenteredSize(Dimension dim) {
        if (dim != null) {
            Rectangle rect = model.getSkinFrame().getWindow().getBounds();
            int x = (int) (rect.getX() + (rect.getWidth() - dim.getWidth()) / 2);
            // For example, a window at (100,50) sized 400x300 with dim 200x100 gives the dialog
            // bounds (200,150) sized 200x100.
            int y = (int) (rect.getY() + (rect.getHeight() - dim.getHeight()) / 2);
            ((SkinDialog) model.getSkinFrame()).setBounds(x, y, (int) dim.getWidth(), (int) dim.getHeight());
        }
    }

    public void onUninstall() {
    }

    @Override
    public void dispose() {
        // The listener is removed later through ComponentLayout.invokeLater, while super.dispose runs
        // now.
        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                model.getSkinFrame().removeSkinFrameListener(frameAdapter);
            }
        });
        super.dispose();
    }

    public void setComboModel(ComboBoxModel model) {
        // Supplies the entries from which populateFields selects the server's group.
        content.setNetworkModel(model);
    }

    public String getServer() {
        // The text getters trim, so surrounding spaces never reach validation; the network is
        // returned untrimmed as the selected object.
        return content.getServer().trim();
    }

    public String getAddress() {
        return content.getAddress().trim();
    }

    public Object getNetwork() {
        return content.getNetwork();
    }

    public String getPort() {
        return content.getPort().trim();
    }

    public String getPassword() {
        return content.getPassword().trim();
    }

    public final void editServer(IrcServer server) {
        dialog.setEnabled(false);
        serverSettings = server;
        populateFields();
        content.focusServerField();
        // Cleared before showing, so a hide without confirmation counts as a cancel.
        confirmed = false;
        setDialogVisible(true);
    }

    public final void onShownServer() {
    }

    private void populateFields() {
        // Null values become empty text in the content setters; the group is passed to the combo
        // box as an object.
        content.setServer(serverSettings.getDescription());
        content.setAddress(serverSettings.getHost());
        content.setNetwork(serverSettings.getGroup());
        content.setPort(serverSettings.getPort());
        content.setPassword(serverSettings.getPassword());
    }

    public void onActivate() {
        String server = getServer();
        String address = getAddress();
        String port = getPort();
        Object network = getNetwork();
        String errorMessage = null;
        IrcMessages locals = IrcMessages.initialize(model.getSkinApi().getSkin());
        if (server.length() == 0) {
            errorMessage = locals.getMessageById(ModeFlags.serverNameRequired);
        }
        // The "All" entry is not a real network and cannot own a server.
        if (network.toString().equals("All")) {
            errorMessage = locals.getMessageById(ModeFlags.networkRequired);
        } else if (false == isValidAddress(address)) {
            errorMessage = locals.getMessageById(ModeFlags.invalidAddress);
        } else if (false == isValidPort(port)) {
            errorMessage = locals.getMessageById(ModeFlags.invalidPort);
        } else if (false == address.equals(serverSettings.getHost()) && listener instanceof ServerManagerDialog
                && ((ServerManagerDialog) listener).containsGroup(address)) {
            errorMessage = locals.getMessageById(ModeFlags.duplicateAddress);
        }
        // On error this dialog stays open and the owner stays disabled, so the user can correct
        // the input.
        if (null != errorMessage) {
            CommonDialog commonDialog = CommonDialog.createErrorDialog(
                    model.getSkinApi(),
                    getSkinDialog(),
                    locals.getMessageById(ModeFlags.serverErrorTitle),
                    errorMessage);

            // A modal owner uses the plain show call; otherwise a hide listener that does nothing
            // is passed.
            if (dialog.isModal()) {
                commonDialog.show(1);
            } else {
                commonDialog.show(1, new IHideListener() {

                    public void hidden(AbstractShowable showable) {
                    }
                });
            }
        } else {
            // Set before hiding, so the windowHidden handler skips onDeactivate and the listener
            // receives only onActivate.
            confirmed = true;
            setDialogVisible(false);
            dialog.setEnabled(true);
            dialog.requestFocus();
            listener.onActivate();
        }
    }

    public void onDeactivate() {
        // Also reached from the frame listener when the window hides unconfirmed.
        dialog.setEnabled(true);
        dialog.requestFocus();
        listener.onDeactivate();
    }

    public void reset() {
        // Refills every field from serverSettings, discarding edits made since editServer.
        populateFields();
    }

    private static boolean isValidAddress(String address) {
        return Patterns.isHostname(address);
    }

    private static boolean isValidPort(String port) {
        return Patterns.isRangeList(port);
    }
}
