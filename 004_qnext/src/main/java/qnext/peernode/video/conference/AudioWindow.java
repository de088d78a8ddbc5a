/*
 * Conference window for audio-only calls. It builds the skinned components, posts Video=false,
 * makes the frame resizable and installs a ConferenceListPanel as the controller that lists
 * participants. Participant additions and scheduled removals are passed to that controller, and
 * the title is refreshed afterwards. Each call state change also decides whether the controller
 * controls are shown.
 */
package qnext.peernode.video.conference;

import java.awt.Dimension;

import qnext.peernode.video.ConferenceConfig;
import qnext.peernode.video.PeerNodeDropTarget;
import qnext.services.api.PeerMenuAPI;

public final class AudioWindow extends ConferenceWindow {

    private static final Dimension WINDOW_SIZE = new Dimension(308, 280);
    private static final String IMAGE_KEY = "Image.Audio.Window";
    protected static final String TITLE_KEY = "IDS_TITLE_CONF_AUDIO";

    public AudioWindow(PeerMenuAPI api, AvcWindow window, ConferenceConfig config, PeerNodeDropTarget dropTarget, int state, boolean isController) {
        super(api.skin, window, config, isController, api.getClientThreadID());
        setupComponents(dropTarget);
        postStateAction("Video=" + false);
        window.setResizable(true);
        // The controller is built after setupComponents has run and receives the base class's
        // panel and volume slider.
        controller = new ConferenceListPanel(state, panel, api, dropTarget, new WindowMouseHandler(), volumeSlider, this, isController);
   }

    @Override
    protected void updateTitle() {
        frame.setTitle(getBaseTitle());
    }

    public void addParticipant(final int id, final String name) {

        controller.addParticipant(id, name);
        updateTitle();
    }

    public void scheduleRemoval(final int id) {
        controller.scheduleRemoval(id);
        updateTitle();
    }

    @Override
    protected void setupComponents(PeerNodeDropTarget dropTarget) {
        super.setupComponents(dropTarget);
    }

    @Override
    protected void onCustomAction(String message) {
        ((ConferenceListPanel) controller).removeSelectedEntry();
    }

    @Override
    public void setCallState(int callState) {
        super.setCallState(callState);
        // Controls are shown to the controlling party, and to any party while the state is 0, 3 or
        // 4. For example, a non-controller in state 2 posts Conference.Controller=false.
        boolean showController = isController || state == 4 || state == 3 || state == 0;
        postStateAction("Conference.Controller=" + showController);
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
