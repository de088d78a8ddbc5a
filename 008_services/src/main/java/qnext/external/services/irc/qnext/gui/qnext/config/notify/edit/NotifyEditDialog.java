/*
 * Edits one notify entry in a skinned dialog. loadFromEntry copies a NotifyEntry into five fields,
 * pushes them into the NotifyEditPanel controls, disables the dialog passed in and shows this
 * view. onActivate reads the controls back into the fields before notifying the SkinStateListener.
 * onDeactivate, also reached when the skin frame is hidden, leaves the fields untouched. Both
 * paths re-enable and refocus the passed dialog, so the getters give edited values only after
 * onActivate has run.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.notify.edit;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDialog;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractConfigDialogPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigButtonListener;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyEntry;
import qnext.services.api.SkinAPI;

public class NotifyEditDialog extends AbstractSkinDialogView implements ConfigButtonListener {
    public NotifyEditDialog(SkinAPI api, SkinDialog dialog, SkinStateListener listener) {
        this.dialog = dialog;
        this.listener = listener;
        panel = new NotifyEditPanel();
        model = panel.getContext();
        model.setSkinApi(api);
        model.setDialog((JDialog)dialog);
        model.setFrame(dialog.getFrame());
        // Action handler whose action name comes from the NotifyEditSkin singleton; setOwner
        // routes its actions back to this dialog.
        ApplicationActionHandler handler = new AbstractConfigDialogPanel() {
            @Override
            protected String getActionName() {
                return NotifyEditSkin.getInstance().getName();
            }
        };
        handler.setOwner(this);
        // Hiding the skin frame is treated like onDeactivate, so closing the window keeps the
        // previously stored values and still re-enables the passed dialog.
        frameAdapter = new SkinFrameAdapter() {
            public void windowHidden() {
                NotifyEditDialog.this.onDeactivate();
            }
        };

        model.setCallback(handler);
        model.getLayout().createSkinDialog();
        model.getSkinFrame().addSkinFrameListener(frameAdapter);
    }

    /**
     * Set the title of the skin content panel within dialog.
     */
    public void setContentTitle(String title) {
        model.getSkinFrame().getSkinContentPane().setTitle(title);
    }

    /**
     * Resizes the dialog and centers it within the current component bounds.
     */
    public void setCenteredSize(Dimension size) {
        // A null size leaves the bounds unchanged.
        if (size != null) {
            Rectangle bounds = model.getContentPane().getBounds();
            // Centres inside the content pane bounds; e.g. bounds x=100, y=50, 600x400 and size
            // 200x100 give x=100+(600-200)/2=300 and y=50+(400-100)/2=200.
            int x = (int)(bounds.getX() + (bounds.getWidth() - size.getWidth()) / 2);
            int y = (int)(bounds.getY() + (bounds.getHeight() - size.getHeight()) / 2);
            ((SkinDialog)model.getSkinFrame()).setBounds(x, y,
                    (int)size.getWidth(), (int)size.getHeight());
        }
    }

    public void onUninstall() {
        // skip this call here
    }

    @Override
    public void dispose() {
        // Listener removal is queued through ComponentLayout.invokeLater instead of being done
        // inline, while super.dispose runs immediately.
        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                model.getSkinFrame().removeSkinFrameListener(frameAdapter);
            }
        });
        super.dispose();
    }

    /**
         * Return the nick
         */
        public String getNick() {
            return nick;
        }

        /**
         * Sets the nick.
         */
        public void setNick(String nick) {
            this.nick = nick;
        }

        /**
         * Gets the note.
         */
        public String getNote() {
            return note;
        }

        /**
         * Sets the note.
         */
        public void setNote(String note) {
            this.note = note;
        }

        /**
         * Gets the soundOnline flag.
         */
        public boolean isSoundOnline() {
            return soundOnline;
        }

        /** Sets the value of soundOnline to the supplied boolean value. */
        public void setSoundOnline(boolean soundOnline) {
            this.soundOnline = soundOnline;
        }

        /**
         * Gets the soundOffline flag.
         */
        public boolean isSoundOffline() {
            return soundOffline;
        }

        /** Sets the value of soundOffline to the supplied boolean value. */
        public void setSoundOffline(boolean soundOffline) {
            this.soundOffline = soundOffline;
        }

        /**
         * Gets the performWhois flag.
         */
        public boolean isPerformWhois()
        {
            return performWhois;
        }

        /** Sets the value of performWhois to the supplied boolean value. */
        public void setPerformWhois(boolean performWhois)
        {
            this.performWhois = performWhois;
        }

    /**
     * Load data into this panel using the provided <code>NotifyEntry</code>.
     * @param entry	the <code>NotifyEntry</code> to import.
     */
    public final void loadFromEntry(NotifyEntry entry) {
        // Fields are set before pushToPanel because pushToPanel copies the fields, not the entry,
        // into the controls and then shows the dialog.
        setNick(entry.getNick());
        setNote(entry.getNote());
        setSoundOnline(entry.isSoundOnline());
        setSoundOffline(entry.isSoundOffline());
        setPerformWhois(entry.isPerformWhois());
        pushToPanel();
    }

    /**
     * Resets values that will be pushed into controls that are part of this panel.
     */
    public final void resetValues() {
        // Loads a freshly constructed NotifyEntry, which also makes the dialog visible through
        // pushToPanel.
        loadFromEntry(new NotifyEntry());
    }

    /**
     * Pushes data into the controls of this panel.
     */
    private void pushToPanel() {
        // The passed dialog stays disabled while this editor is open; only onActivate and
        // onDeactivate enable it again.
        dialog.setEnabled(false);

        // NotifyEditPanel writes an empty string for a null nick or note, so an entry without them
        // shows blank fields.
        panel.setNick(nick);
        panel.setNote(note);
        panel.setSoundOnlineSelected(soundOnline);
        panel.setSoundOfflineSelected(soundOffline);
        panel.setPerformWhoisSelected(performWhois);
        panel.focusNick();

        setDialogVisible(true);
    }


    public void onActivate() {
        dialog.setEnabled(true);
        dialog.requestFocus();

        // Only this path copies the control values into the fields, so the getters reflect the
        // user's edits only after it.
        nick = panel.getNick();
        note = panel.getNote();
        soundOnline = panel.isSoundOnlineSelected();
        soundOffline = panel.isSoundOfflineSelected();
        performWhois = panel.isPerformWhoisSelected();
        listener.onActivate();
    }

    /**
     * Leaves the fields as they were, so the edits shown in the controls are dropped for callers
     * using the getters.
     */
    public void onDeactivate() {
        dialog.setEnabled(true);
        dialog.requestFocus();
        listener.onDeactivate();
    }

    /**
     * Restores the controls from the last stored fields without showing the dialog or touching the
     * passed dialog's enabled state.
     */
    public void reset() {
        panel.setNick(nick);
        panel.setNote(note);
        panel.setSoundOnlineSelected(soundOnline);
        panel.setSoundOfflineSelected(soundOffline);
        panel.setPerformWhoisSelected(performWhois);
    }

    private final SkinStateListener listener;
    private final NotifyEditPanel panel;
    private final SkinDialog dialog;
    private SkinFrameAdapter frameAdapter;

    /**
     * Last loaded or accepted values; null and false until loadFromEntry runs.
     */
    private String nick;
    private String note;
    private boolean soundOnline;
    private boolean soundOffline;
    private boolean performWhois;
}
