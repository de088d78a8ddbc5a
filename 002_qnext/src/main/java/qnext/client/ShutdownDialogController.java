/*
 * Shows the skinned shutdown dialog and carries out the action chosen in its combo box.
 * buildDialog puts the session name into the combo labels and keeps the description label in step
 * with the selection. The skin reports an ok action through parseAction, which marks the dialog
 * confirmed and calls confirm. confirm hides the dialog and runs the chosen action: shut down, log
 * out and restart, or restart.
 */
package qnext.client;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import qnext.client.server.QNextServer;
import qnext.services.api.SkinAPI;

public class ShutdownDialogController implements ApplicationCallback {
    private static final int SHUTDOWN_ACTION = 0;
    private static final int LOGOUT_RESTART_ACTION = 1;
    private static final int RESTART_ACTION = 2;

    private QNextServer context = null;
    private SkinDialog dialog = null;
    
    private SkinAPI skinApi = null;
    private InstanceComboBox actionCombo = null;
    private InstanceLabel descriptionLabel = null;

    public boolean confirmed = false;
    
    /**
     * Errors while building are printed and swallowed. show and close then do nothing if no dialog
     * was created.
     */
    public ShutdownDialogController(QNextServer context, JFrame owner) {
        this.context = context;
        
        skinApi = new SkinAPI(this.context);
        
        try {
            buildDialog(owner);
        } catch (Exception erm) {
            erm.printStackTrace();
        }
    }
    
    public void show() {
        if (dialog != null)
            dialog.setVisible(true);
    }
    
    public void confirm() {
        if (dialog != null)
            dialog.setVisible(false);
        
        if (confirmed) {
            // Shutdown sets the shutdown flag before sending WINDOW_CLOSING to the main frame.
            // Logout stops the session saving its password, then restarts.
            switch (actionCombo.getFrameItemSelected(SHUTDOWN_ACTION)) {
                case SHUTDOWN_ACTION:
                    context.qnextApp.setShutDown();
                    context.getMainFrame().dispatchEvent(new WindowEvent(context.getMainFrame(), WindowEvent.WINDOW_CLOSING));
                    break;
                case LOGOUT_RESTART_ACTION:
                    context.getUserAccounts().getSelectedSession().setSavePassword(false);
                    context.applicationBridge.applicationRestart();
                    break;
                case RESTART_ACTION:
                    context.applicationBridge.applicationRestart();
                    break;
            }
        }
    }
    
    public void close() {
        if (dialog != null)
            dialog.dispose();
    }
    
    private void updateDescription() {
        int idx = actionCombo.getFrameItemSelected(SHUTDOWN_ACTION);
        // Reads shutdown.Description.<index>, for example shutdown.Description.2 for restart. It
        // puts the session name in place of %1, then asks SkinWindow to refit the dialog.
        String tmpDescript = context.skin.findStringTableEntry("shutdown.Description." + idx);
        descriptionLabel.setText(
                Toolbox.replaceAll(tmpDescript,
                                   "%1",
                                   context.getUserAccounts().getSelectedSession().getName()));
        
        dialog.getSkinContentPane();
        SkinWindow.updateSizedWindow(dialog, true, true);
    }
    
    void buildDialog(JFrame owner) throws Exception {
        dialog = new SkinDialog(context.skin, this, owner, "SHUTDOWN", true, null);
        
        actionCombo = (InstanceComboBox)dialog.getSkinContentPane().findComponent("SHUTDOWN.action", InstanceComboBox.class, true);
        descriptionLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("SHUTDOWN.description", InstanceLabel.class, true);
        
        // A label whose substitution fails keeps its text, and the remaining labels are still
        // processed.
        for (int i = 0; i < actionCombo.getItemCount(); i++) {
            try {
                FrameItem item = (FrameItem)actionCombo.getItemAt(i);
                item.setLabel(Toolbox.replaceAll(item.getLabel(), "%1", context.getUserAccounts().getSelectedSession().getName()));
            } catch (Throwable keepGoing) {}
        }
        
        actionCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDescription();
            }
        });
        
        // Sets the description for the initial selection before the dialog is first shown.
        updateDescription();
    }
    
    public void parseAction(InstanceQuery instance, String [] url, int startIndex ) {
        // Acts only when startIndex is above 2 and url[2] equals ok, ignoring case. Any other
        // action leaves the dialog as it is.
        if (startIndex > 2) {
            if (url[2].equalsIgnoreCase("ok")) {
                confirmed = true;
                confirm();
            }
        }
    }

}
