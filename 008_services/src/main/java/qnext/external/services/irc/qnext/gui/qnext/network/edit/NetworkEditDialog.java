/*
 * Drives a skinned dialog for entering one network name on behalf of an owner dialog and a
 * SkinStateListener. editNetwork or newNetwork disables the owner, fills the field and shows the
 * dialog. onActivate validates the name and either shows an error dialog or hides this dialog,
 * re-enables the owner and calls listener.onActivate. Hiding without confirming goes through the
 * frame listener to onDeactivate, which also re-enables the owner but calls listener.onDeactivate.
 * The confirmed flag is what separates these two paths.
 */
package qnext.external.services.irc.qnext.gui.qnext.network.edit;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDialog;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractConfigDialogPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigButtonListener;
import qnext.services.api.SkinAPI;

public class NetworkEditDialog
        extends AbstractSkinDialogView
        implements ConfigButtonListener {

    private final NetworkEditContent content;
    private final SkinDialog dialog;
    private SkinFrameAdapter frameAdapter;
    private final SkinStateListener listener;
    /**
     * Name the field was filled with; reset refills the field from it, undoing edits made since
     * editNetwork.
     */
    private String pendingNetworkName;
    /**
     * True only after onActivate succeeds in the current edit; editNetwork clears it.
     */
    private boolean confirmed;

    public NetworkEditDialog(SkinAPI api, SkinDialog dialog, SkinStateListener listener) {
        content = new NetworkEditContent();
        // The model has to be wired with api, dialog and frame before the action handler and
        // frame listener are set up, since both reach through it.
        model = content.getContext();
        model.setSkinApi(api);
        model.setDialog((JDialog) dialog);
        model.setFrame(dialog.getFrame());
        ApplicationActionHandler actionHandler = new AbstractConfigDialogPanel() {
            @Override
            protected String getActionName() {
                // The action name is the skin's full name, so button actions go to this skin's handlers.
                return NetworkEditSkin.getInstance().getFullName();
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
                // Hiding the window without confirming counts as cancelling: the owner is
                // re-enabled and told to deactivate.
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
            // For example, window bounds at (100,50) sized 400x300 with dim 200x100 give x = 100 +
            // (400-200)/2 = 200 and y = 50 + (300-100)/2 = 150; a dim larger than the window gives
            // offsets up and left of the window's corner.
            int x = (int) (rect.getX() + (rect.getWidth() - dim.getWidth()) / 2);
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

    public String getNetworkName() {
        // Trimmed, so a name of only spaces reads as empty and fails the check in onActivate.
        return content.getNetwork().trim();
    }

    public final void editNetwork(String networkName) {
        // The owner stays disabled until onActivate succeeds or onDeactivate runs.
        dialog.setEnabled(false);
        // Cleared before showing, so a later hide without confirmation is treated as a cancel.
        confirmed = false;
        pendingNetworkName = networkName;
        populateFields();
        content.focusNetworkField();
        setDialogVisible(true);
    }

    public final void newNetwork() {
        editNetwork("");
    }

    private void populateFields() {
        // A null name becomes empty text in NetworkEditContent.setNetwork.
        content.setNetwork(pendingNetworkName);
    }

    public void onActivate() {
        String network = getNetworkName();
        String errorMessage = null;
        if (network.length() == 0) {
            errorMessage = "";
        }
        // On error this dialog stays open and the owner stays disabled, so the user can correct
        // the name.
        if (errorMessage != null) {
            IrcMessages locals = IrcMessages.initialize(model.getSkinApi().getSkin());
            CommonDialog commonDialog = CommonDialog.createErrorDialog(
                    model.getSkinApi(),
                    getSkinDialog(),
                    locals.getMessageById(ModeFlags.networkErrorTitle),
                    locals.getMessageById(ModeFlags.networkNameRequired));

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
            // Set before hiding, so the windowHidden handler skips onDeactivate for this hide and
            // the listener gets only onActivate.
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
        // Puts back the name given to the last editNetwork call, dropping unsaved edits.
        populateFields();
    }
}
