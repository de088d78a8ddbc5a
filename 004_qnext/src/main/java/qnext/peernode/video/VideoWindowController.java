/*
 * Serves as both the video and the audio control surface over one AvcWindow, holding at most one
 * ConferenceWindow, audio or video, in activeGui. Calls from the session side, such as call state,
 * volume, labels and new streams, are forwarded to that window, or logged when no window exists.
 * User actions arrive through the toggle and fire methods, update the shared ConferenceConfig,
 * then push the result to the VideoCallSession and back to the window. selectMode creates or
 * reuses the window, and resetWindow clears call-scoped state and can drop it.
 */
package qnext.peernode.video;

import com.zalrelix.skin.SkinFrame;

import java.util.Vector;

import javax.swing.JFrame;

import qnext.peernode.video.conference.AudioControls;
import qnext.peernode.video.conference.AudioWindow;
import qnext.peernode.video.conference.AvcWindow;
import qnext.peernode.video.conference.ConferenceWindow;
import qnext.peernode.video.conference.VideoControls;
import qnext.peernode.video.conference.VideoWindow;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.settings.AvcOptionsDialog;
import qnext.services.api.PeerMenuAPI;

public class VideoWindowController implements VideoControls, AudioControls {

    /**
     * Passed to the AudioWindow constructor; distinct from the value 1 that selectMode takes for
     * audio.
     */
    public static final int AUDIO_MODE = 8;

    /**
     * Passed to the VideoWindow constructor; selectMode itself takes 2 for video.
     */
    public static final int VIDEO_MODE = 4;

    private final PeerMenuAPI peerMenu;

    private final ConferenceController settings;

    private final VideoCallSession sessionHolder;

    private final ConferenceConfig state;

    private final AvcWindow window;

    /**
     * Null until selectMode is given mode 1 or 2, and again after resetWindow(true).
     */
    private ConferenceWindow activeGui = null;

    /**
     * Constructor
     */
    VideoWindowController(PeerMenuAPI host, ConferenceController settings,
            VideoCallSession sessionHolder, ConferenceConfig state) {
        this.peerMenu = host;
        this.settings = settings;
        this.sessionHolder = sessionHolder;
        this.state = state;
        this.window = new AvcWindow(host);
    }

    public void selectMode(int mode, VideoNode node) {
        final boolean open = null != activeGui;

        if (open) {
            // A window already matching the mode is reused: only its controller flag is refreshed
            // and the frame is restored and raised.
            if ((activeGui instanceof AudioWindow && mode == 1)
                    || (activeGui instanceof VideoWindow && mode == 2)) {
                activeGui.setController(settings.isController());
                if (window.getWindowState() != SkinFrame.WINDOW_NORMAL)
                    window.setWindowState(SkinFrame.WINDOW_NORMAL);
                window.toFront();
                return;
            }
            // Any other open window is reset with release before a new one is built.
            resetWindow(true);
        }

        // Modes other than 1 and 2 leave activeGui null, so the calls below are skipped.
        if (mode == 1)
            activeGui = new AudioWindow(peerMenu, window, this.state, new PeerNodeDropTarget(
                    "perform.audio", node), AUDIO_MODE, settings.isController());
        else if (mode == 2)
            activeGui = new VideoWindow(peerMenu, window, this.state, new PeerNodeDropTarget(
                    "perform.video", node), VIDEO_MODE, settings.isController());

        if (null != activeGui) {
            activeGui.addListener(this);
            activeGui.setCallState(sessionHolder.getCallState());
        }

        // When no window was open before, the new window is built but not shown here.
        if (open)
            showWindow();
    }

    public void showWindow() {
        if (null != activeGui) {
            activeGui.show();
            if (window.getWindowState() != SkinFrame.WINDOW_NORMAL)
                window.setWindowState(SkinFrame.WINDOW_NORMAL);
            window.toFront();
        } else {
            AvcLog.logMessageDirect(12,
                    "Trying to show non-existant GUI");
        }
    }

    public boolean hasActiveCall() {
        // True only while a window exists and is showing.
        if (null != activeGui)
            return activeGui.isShowing();

        return false;
    }

    public void flashAnswer(boolean flash) {
        if (null != activeGui)
            activeGui.setBlinking(flash);
        else {
            AvcLog.logMessageDirect(12,
                    "Trying to flash answer button in non-existant GUI");
        }
    }

    /**
     * Resets hold, mute-all and per-entry states on every call. Passing true drops the window
     * reference, so the next selectMode creates a new one.
     */
    public void resetWindow(boolean release) {
        state.setOnHold(false);
        setHoldState(false);
        state.setAllMuted(false);
        state.clearStates();
        setMuteState(false);

        // The window gets the release flag and resets itself before its reference is dropped.
        if (activeGui != null) {
            activeGui.resetWindow(release);
            if (release) {
                activeGui = null;
            }
        }
    }

    public void addParticipant(int entry, String message) {
        if (null != activeGui)
            activeGui.addParticipant(entry, message);
        else {
            AvcLog.logMessage(12,
                    "Trying to add entry in non-existant GUI");
        }
    }

    public void scheduleRemoval(int id) {
        if (null != activeGui) {
            // The state entry is removed only when a window exists.
            activeGui.scheduleRemoval(id);
            state.removeState(id);
        }
    }

    public void setHoldState(boolean hold) {
        if (null != activeGui)
            activeGui.setHoldState(hold);
        else {
            AvcLog.logMessageDirect(12,
                    "Trying to change hold in non-existant GUI");
        }
    }

    public void setMuteState(boolean muted) {
        if (null != activeGui)
            activeGui.setMuteState(muted);
        else {
            AvcLog.logMessageDirect(12,
                    "Trying to change mute in non-existant GUI");
        }
    }

    public void setCallState(int status) {
        if (null != activeGui)
            activeGui.setCallState(status);
        else {
            AvcLog.logMessageDirect(12,
                    "Trying to change status in non-existant GUI");
        }
    }

    public void setParticipantMuted(int participantId, boolean muted) {
        if (null != activeGui) {
            activeGui.setParticipantMuted(participantId, muted);
        } else {
            AvcLog.logMessageDirect(12,
                    "Trying to change entry mute in non-existant GUI");
        }
    }

    public void setVolume(int entry, int percent) {
        if (null != activeGui)
            activeGui.setVolume(entry, percent);
        else {
            AvcLog.logMessageDirect(12,
                    "Trying to change volume in non-existant GUI");
        }
    }

    public void setParticipantMode(int entry, int mode) {
        if (null != activeGui)
            activeGui.setParticipantMode(entry, mode);
        else {
            AvcLog.logMessageDirect(12,
                    "Trying to change entry status in non-existant GUI");
        }
    }

    public void setLabel(int entry, String label) {
        if (null != activeGui)
            activeGui.setLabel(entry, label);
        else {
            AvcLog.logMessageDirect(12,
                    "Trying to change comment in non-existant GUI");
        }
    }

    public void moveLocalVideo(int corner) {
        if (null != activeGui)
            activeGui.moveLocalVideo(corner);
        else
            AvcLog.logMessage(12,
                    "Trying to move local video in non-existant GUI");
    }

    public boolean handleEvent(MediaPlayerWrapper stream) {
        if (null != this.activeGui) {
            // Video streams are handed straight to the window, which decides the result.
            if (!stream.hasNoVisual()) {
                return activeGui.handleEvent(stream);
            }
            // Audio from the local client gets no entry. Others start at level 75, applied to the
            // stream only when not all are muted.
            if (stream.getParticipantId() != peerMenu.getClientThreadID()) {
                final int entry = stream.getParticipantId();
                final boolean allMuted = state.isAllMuted();
                int level = 75;
                // Example: when all are muted, level stays 75 and the stream's volume is not
                // touched; otherwise the stored level is what setVolumeChecked returned.
                if (!allMuted) {
                    level = stream.setVolumeChecked(75, false);
                }
                state.setLevel(entry, level);
                state.setFlag(entry, allMuted);

                setVolume(entry, level);
                setParticipantMuted(entry, state.isFlagSet(entry));

                return true;
            }
        }

        // Reached for the local client's audio as well as when no window exists, and returns false
        // in both cases.
        AvcLog.logMessageDirect(12,
                "Trying to set video component in non-existant GUI");
        return false;
    }

    public void cancelRemoval(int entry) {
        // not in use
    }

    public void toggleHold() {
        // Toggles hold (the "hold" menu action); the session pauses capture and streams on hold.
        state.setOnHold(!state.isOnHold());
        sessionHolder.setMuted(state.isOnHold());
        setHoldState(state.isOnHold());
    }

    public void toggleMute() {
        // Toggles mute-all (the "mute" menu action), and pushes the settings to the session.
        state.setAllMuted(!state.isAllMuted());
        sessionHolder.applySettings(state);
        setMuteState(state.isAllMuted());
    }

    public void answerCall() {
        sessionHolder.answerCall();
    }

    public void endCall(boolean release) {
        // The controlling side ends the whole conference; other users end only their own call with
        // code 6; the window is reset either way.
        if (settings.isController()) {
            settings.endConference();
        } else {
            sessionHolder.endCall(6);
        }
        resetWindow(release);
    }

    public void showProperties() {
        try {
            if (state == null) {
                return;
            }
            // Without a window the dialog is parented to skin frame 0.
            final JFrame parent = activeGui == null ? peerMenu.skin.getFrame(0) : activeGui
                    .getFrame().getFrame();

            final AvcOptionsDialog dialog = new AvcOptionsDialog(peerMenu.skin, parent);
            final Vector videoDevices = CaptureDevices.getVideoDevices();
            final Vector audioDevices = CaptureDevices.getAudioDevices();
            dialog.setAutoAnswer(state.isAutoAnswer());
            dialog.setShowLocal(state.isDefaultEnabled());

            // tab 1: local video, tab 2: audio options
            dialog.setDevices(1, videoDevices);
            dialog.setDevice(1, state.getVideoMixer());
            dialog.setEnabled(1, state.isBroadcastVideo());
            dialog.setQuality(1, state.getEncodeMode());

            dialog.setDevices(2, audioDevices);
            dialog.setDevice(2, state.getRecordMixer());
            dialog.setEnabled(2, state.isBroadcastAudio());
            dialog.show(0);
            // Settings are copied back only for close result 1; any other result discards the
            // dialog's changes.
            if (1 == dialog.getCloseResult()) {
                state.setAutoAnswer(dialog.isAutoAnswer());
                state.setDefaultEnabled(dialog.isShowLocal());
                state.setBroadcastVideo(dialog.isEnabled(1));
                state.setVideoMixer(dialog.getDevice(1));
                state.setEncodeMode(dialog.getQuality(1));
                state.setBroadcastAudio(dialog.isEnabled(2));
                state.setRecordMixer(dialog.getDevice(2));
                if (activeGui != null) {
                    activeGui.setLocalVideoVisible(state.isDefaultEnabled());
                }
            }
            dialog.dispose();
        } catch (Throwable t) {
            // Any failure while building or reading the dialog is printed and not rethrown.
            t.printStackTrace();
        }
    }

    public void fireRemoveRequested(int participantId) {
        // Ignores id -1, the local client's own id and callers who are not the controller.
        if ((-1 != participantId) && settings.isController()
                && participantId != peerMenu.getClientThreadID())
            settings.removeParticipant(participantId);
    }

    public void fireMuteToggled(int entry) {
        state.setFlag(entry, !state.isFlagSet(entry));
        setParticipantMuted(entry, state.isFlagSet(entry));
        // Refreshes the mute-all button only when updateAllMuted reports a change; the session
        // then gets the entry's effective level, muted or not.
        if (state.updateAllMuted())
            setMuteState(state.isAllMuted());
        sessionHolder.sendRequest(entry, state.getEffectiveLevel(entry));
    }

    public void fireLevelChanged(int entry, int percent) {
        // Unchanged levels do nothing; a muted entry is unmuted first, and the stored and shown
        // level is what sendRequest returns, not the requested percent.
        if (state.getLevel(entry) != percent) {
            if (state.isFlagSet(entry)) {
                fireMuteToggled(entry);
            }
            final int level = sessionHolder.sendRequest(entry, percent);
            state.setLevel(entry, level);
            setVolume(entry, state.getLevel(entry));
        }
    }

    public void fireCommentChanged(int entry, String comment) {
        sessionHolder.notifyCommentChanged(entry, comment);
    }

    public void fireLocalVideoMoved(int corner, boolean move) {
        // Corner -1 is ignored; otherwise the position is always saved but the video moves only
        // when move is true.
        if (corner != -1) {
            state.setLocalVideoPos(corner);
            if (move) {
                moveLocalVideo(state.getLocalVideoPos());
            }
        }
    }

} // class VideoWindowController
