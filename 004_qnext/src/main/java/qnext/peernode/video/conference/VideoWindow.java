/*
 * Conference window for video calls. It builds the skinned components, finds the user controls
 * panel and hides it, posts Video=true and Conference.Controller=false, and installs a VideoRoster
 * as the controller. Participant changes reach the controller on the Swing event thread and then
 * refresh the title. Media player events are passed to the controller, and an event for the local
 * participant also re-sends the participants panel's visibility.
 */
package qnext.peernode.video.conference;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinException;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

import qnext.peernode.video.ConferenceConfig;
import qnext.peernode.video.MediaPlayerWrapper;
import qnext.peernode.video.PeerNodeDropTarget;
import qnext.peernode.video.log.AvcLog;
import qnext.services.api.PeerMenuAPI;

public final class VideoWindow extends ConferenceWindow {

    private static final Dimension WINDOW_SIZE = new Dimension(382, 384);
    private static final String IMAGE_KEY = "Image.Video.Window";
    protected static final String TITLE_KEY = "IDS_TITLE_CONF_VIDEO";
    private static final String PANEL_KEY = "Panel.UserControls";
    private InstancePanel userControls;


    public VideoWindow(PeerMenuAPI api, AvcWindow window, ConferenceConfig config, PeerNodeDropTarget dropTarget, int state, boolean isController) {
        super(api.skin, window, config, isController, api.getClientThreadID());
        setupComponents(dropTarget);
        postStateAction("Conference.Controller=" + false);
        postStateAction("Video=" + true);
        userControls.setVisible(false);
        // Resizing follows a flag held by AvcLog instead of always being on as in the audio
        // window.
        window.setResizable(AvcLog.videoResizable);
        controller = new VideoRoster(state, panel, userControls, api, new WindowMouseHandler(), this, isController);
    }

    @Override
    protected void setupComponents(PeerNodeDropTarget dropTarget) {
        super.setupComponents(dropTarget);
        try {
            // A failed skin lookup is logged and leaves userControls null.
            userControls = (InstancePanel) findSkinComponent(PANEL_KEY, InstancePanel.class);
        } catch (SkinException exception) {
            AvcLog.logThrowableDirect(12, "", exception);
        }
    }

    public void addParticipant(final int id, final String name) {
        // Off the event thread the work is queued with invokeLater, and the controller is
        // null-checked when it runs; on the event thread it runs at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (controller != null) {
                        controller.addParticipant(id, name);
                        updateTitle();
                    }
                }
            });
        } else {
            controller.addParticipant(id, name);
            updateTitle();
        }
    }

    public void scheduleRemoval(final int id) {
        // Removal is always queued, even when called on the event thread, so it runs after any
        // events already pending.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (controller != null) {
                    controller.scheduleRemoval(id);
                    updateTitle();
                }
            }
        });
    }

    @Override
    protected void onLocalVideo() {
        // Flips the participants panel's default-enabled flag and passes the new value to the
        // controller.
        participants.setDefaultEnabled(!participants.isDefaultEnabled());
        controller.onPanelVisibilityChanged(participants.isDefaultEnabled());
    }

    @Override
    public boolean handleEvent(MediaPlayerWrapper wrapper) {
        boolean ignore = false;
        if (wrapper != null) {
            ignore = controller.handleEvent(wrapper);
            // The controller's result is returned unchanged; for the local participant's event,
            // the panel visibility is sent to the controller again afterwards.
            if (wrapper.getParticipantId() == localId) {
                controller.onPanelVisibilityChanged(participants.isDefaultEnabled());
            }
        }
        return ignore;
    }

    int getLocalVideoPos() {
        return participants.getLocalVideoPos();
    }

    @Override
    protected String getBaseTitle() {
        return api.getSkin().findStringTableEntry(TITLE_KEY);
    }

    @Override
    protected Dimension getWindowSize() {
        return WINDOW_SIZE;
    }

    @Override
    protected String getIconKey() {
        return IMAGE_KEY;
    }

}
