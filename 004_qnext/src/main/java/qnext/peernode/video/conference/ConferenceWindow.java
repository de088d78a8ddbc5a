package qnext.peernode.video.conference;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.StatusBar;
import qnext.external.services.common.gui.layout.MenuGroup;
import qnext.external.services.debuglog.DebugLog;
import qnext.peernode.video.CaptureStarter;
import qnext.peernode.video.ConferenceConfig;
import qnext.peernode.video.MediaPlayerWrapper;
import qnext.peernode.video.PeerNodeDropTarget;
import qnext.peernode.video.VideoNode;
import qnext.peernode.video.log.AvcLog;
import qnext.services.api.SkinAPI;

/**
 * Common code for a conference.
 */
public abstract class ConferenceWindow
    extends SkinFrameAdapter
    implements ApplicationCallback, AudioControls, ControlActions {
    private static final String MAIN_PANEL_ID = "Panel.Main";
    protected static final String STATUS_LABEL_ID = "AVCWindow.Label.Status";
    protected static final String VOLUME_SLIDER_ID = "Slider.Volume";

    private static final String MENU_ITEM_PREFIX = "AVC.MenuItem.";

    private static final int MENU_ACTION_NONE = 0;
    private static final int MENU_ACTION_LEAVE = 1;
    private static final int STATE_LISTENING = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_ACTIVE = 2;
    private static final int STATE_CLOSING = 3;
    private static final int MENU_ACTION_MUTE = 4;
    private static final int MENU_ACTION_HOLD = 5;
    private static final int MENU_ACTION_MOVE_VIDEO = 6;
    private static final int MENU_ACTION_MUTE_USER = 7;
    private static final int MENU_ACTION_REMOVE_USER = 8;
    private static final int MENU_ACTION_SET_STATUS = 9;
    private static final int MENU_ACTION_PROPERTIES = 10;
    private static final int MENU_ACTION_ADVANCED = 11;
    /**
     * Row 0 holds the action tokens that runMenuAction matches, ignoring case; row 1 holds the
     * menu item names. Both rows share one index, which the MENU_ACTION_* constants and some
     * STATE_* values also use, so keep their order together. Indices 2 and 3 share the token
     * "hold", so a match on "hold" always resolves to index 2.
     */
    private static final String[][] MENU_TOKENS = {
        {"answer", "endcall", "hold", "hold", "mute", "localVideo", "moveLocalVideo", "muteUser", "removeUser", "setstatus", "properties", "advanced"},
        {"MakeCall", "EndCall", "HoldCall", "UnHoldCall", "MuteCall", "LocalVideo", "MoveLocalVideo", "MuteUser", "RemoveUser", "SetStatus", "Properties", "Advanced"},
    };
    private static final String STATUS_CONF_PREFIX = "IDS_STATUS_CONF_";
    private static final String STATUS_LISTENING_KEY = STATUS_CONF_PREFIX + "LISTENING";
    private static final String STATUS_CLOSED_KEY = STATUS_CONF_PREFIX + "CLOSED";
    private static final String STATUS_ACTIVE_KEY = STATUS_CONF_PREFIX + "ACTIVE";
    private static final String STATUS_SUBSCRIBER_KEY = STATUS_CONF_PREFIX + "SUBSCRIBER";
    private static final String STATUS_CONTROLLER_KEY = STATUS_CONF_PREFIX + "CONTROLLER";
    private static final String STATUS_CLOSING_KEY = STATUS_CONF_PREFIX + "CLOSING";
    private static final String STATUS_CONNECTING_KEY = STATUS_CONF_PREFIX + "CONNECTING";
    private static final String STATUS_CALL_KEY = STATUS_CONF_PREFIX + "CALL";
    protected static final String TITLE_AND_KEY = "IDS_TITLE_CONF_AND";
    protected static final String TITLE_WITH_KEY = "IDS_TITLE_CONF_WITH";


    /**
     * State action prefix for the local mute state.
     */
    protected static final String MUTED_STATE_KEY = "AVCMuted=";

    /**
     * State action prefix for the hold state.
     */
    protected static final String HOLD_STATE_KEY = "AVCHold=";

    /**
     * State action prefix for the mute state of the selected remote user.
     */
    protected static final String MUTED_USER_STATE_KEY = "AVCMutedUser=";

    /**
     * State action prefix for whether a user can be removed.
     */
    protected static final String REMOVE_USER_STATE_KEY = "EnableRemoveUser=";

    /**
     * State action prefix for showing the user toolbar.
     */
    protected static final String USER_TOOLBAR_STATE_KEY = "ShowUserToolbar=";

    /**
     * Group for all actions in skins.
     */
    protected static final String ACTION_GROUP = "avc";

    /**
     * A call is being placed.
     */
    protected static final String CALLING_STATE_KEY = "Calling=";

    /**
     * Posted when the conference is listening.
     */
    protected static final String CLEAR_STATE_KEY = "Clear=";


    /**
     * Posted when connecting or active.
     */
    protected static final String IN_CALL_STATE_KEY = "InCall=";

    /**
     * Id of the local participant.
     */
    protected final int localId;
    protected InstancePanel panel = null;
    StatusBar statusDisplay = null;

    /**
     * The last state shown.
     */
    protected int state = STATE_LISTENING;

    /**
     * This is my controller.
     */
    protected AbstractRoster controller;

    /**
     * The listeners at user level.
     */
    private final List listeners;

    protected final ConferenceConfig participants;
    /**
     * Whether I am the owner of the conference.
     */
    protected boolean isController;

    protected InstanceSlider volumeSlider;
    private ChangeListener volumeListener = null;

    private Timer blinkTimer;
    private final ActionListener ringListener;

    /**
     * The frame for this window.
     */
    protected AvcWindow frame;
    protected SkinAPI api;
    private PopupMenu popupMenu;

    /**
     * Creates a new Conference object.
     *
     * @param newAPI          The skin API
     * @param newFrame        The frame of this window
     * @param newParticipants The conference participants
     * @param newIsController True if the user is the controller
     * @param localId         The id of the local participant
     */
    public ConferenceWindow(SkinAPI newAPI, AvcWindow newFrame, ConferenceConfig newParticipants,
        boolean newIsController, int localId) {
        this.localId = localId;
        participants = newParticipants;
        isController = newIsController;
        api = newAPI;

        frame = newFrame;
        listeners = new LinkedList();

        // Set up the window from the callback.
        frame.setCallback(this);
        frame.addSkinFrameListener(this);

        ImageIcon icon = Skin.findImage(getIconKey());
        frame.setIconImage(icon == null ? null : icon.getImage());
        frame.setSize(getWindowSize());
        // The flag starts at true, so the first tick posts Ring=false and later ticks alternate.
        ringListener = new ActionListener() {
            private boolean ringing = true;

            public void actionPerformed(ActionEvent e) {
                ringing = !ringing;
                setRinging(ringing);
            }
        };
        // The timer toggles the ring state every 500 ms while blinking.
        blinkTimer = new Timer(500, ringListener);

    }

    /**
     * Setup all the components.
     *
     * @param dropTarget The drop target for the main panel
     */
    protected void setupComponents(PeerNodeDropTarget dropTarget) {

        // Setup the status component.
        String[] idList = {STATUS_LABEL_ID};
        statusDisplay = new StatusBar(frame, idList) {
            // Numbers are formatted as empty text, so the status bar shows only the message
            // itself.
            @Override
            public String formatNumber(Integer value) {
                return "";
            }
        };

        // With a blink count of zero and no message limit set, the bar shows only the current
        // status text.
        statusDisplay.setBlinkDelay(3000);
        statusDisplay.setBlinkCount(0);
        statusDisplay.setTooltipEnabled(false);
        statusDisplay.setMaxMessages(0);

        // Find the new components
        try {
            panel = (InstancePanel) findSkinComponent(MAIN_PANEL_ID, InstancePanel.class);
            volumeSlider = (InstanceSlider) findSkinComponent(VOLUME_SLIDER_ID, InstanceSlider.class);
        } catch (SkinException ex) {
            DebugLog.logException(ex);
        }

        panel.setDropTarget(dropTarget);

        // update the volume on change
        if (volumeSlider != null) {
            volumeListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e /* unused */) {
                    // The slider sets the volume of whichever participant is selected at the
                    // moment it changes.
                    int userIndex = controller.getSelectedId();
                    controller.fireLevelChanged(userIndex, volumeSlider.getValue());
                }
            };
            volumeSlider.addChangeListener(volumeListener);
        }
    }

    /**
     * Looks up the specified component on this panel.
     *
     * @param id    The ID of the component to find
     * @param clazz The class of the component to find
     * @return The component found with the given ID
     * @throws ClassCastException If the component found is not of the given class
     * @throws SkinException      If no component has the given ID
     */
    protected InstanceQuery findSkinComponent(String id, Class clazz)
        throws ClassCastException, SkinException {
        final String prefix = "AVCWindow.";
        // Skin ids are looked up under the "AVCWindow." prefix, so "Slider.Volume" becomes
        // "AVCWindow.Slider.Volume".
        InstanceQuery query = frame.getSkinContentPane().findComponent(prefix + id, clazz);

        if (null == query) {
            throw new SkinException("Cannot find component: " + id);
        }
        // The class must match exactly, so a subclass of the requested class is also rejected.
        if (!clazz.equals(query.getClass())) {
            throw new ClassCastException("Component id=" + id
                + "; Expected: " + clazz
                + "; found: " + query.getClass());
        }
        return query;
    }

    /**
     * Skin state actions run on the event dispatch thread. Calls from other threads are queued.
     */
    protected void postStateAction(final String action) {
        if (SwingUtilities.isEventDispatchThread()) {
            frame.getSkin().performStateAction(frame, action);
        } else {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        // The frame may have been released by resetWindow(true) before the
                        // queued action runs.
                        if (frame != null)
                            frame.getSkin().performStateAction(frame, action);
                    }
                }
            );
        }
    }

    public SkinFrame getFrame() {
        return frame;
    }

    public void show() {
        if (!frame.isShowing()) {
            frame.setVisible(true);
        }
    }

    public boolean isShowing() {
        return frame.isShowing();
    }

    /**
     * Resets the roster and, if {@code release} is true, releases all
     * resources of this window.
     *
     * @param release true to reset and release everything
     */
    public synchronized void resetWindow(boolean release) {
        // Whatever happens send out a reset of the roster.
        if (controller != null) {
            // The roster is reset even when nothing is released, and the title is then rebuilt
            // from the reset roster.
            controller.reset(release);
            updateTitle();
        }

        boolean disposeAll = release;
        if (disposeAll) {
            if (blinkTimer != null) {
                blinkTimer.stop();
                blinkTimer.removeActionListener(ringListener);
                blinkTimer = null;
            }

            listeners.clear();

            if (statusDisplay != null) {
                statusDisplay.stopBlinking();
                statusDisplay = null;
            }

            if (volumeSlider != null) {
                volumeSlider.removeAll();
                volumeSlider.removeChangeListener(volumeListener);
                volumeSlider.close();
                volumeSlider = null;
                volumeListener = null;
            }

            // The controller is dropped before the frame, so later callbacks that check controller
            // or frame for null do nothing.
            controller = null;

            // The frame is released last because the steps above, and queued state actions, still
            // reference it.
            if (frame != null) {
                frame.setVisible(false);
                frame.removeSkinFrameListener(this);
                frame.setCallback((ApplicationCallback) null);
                frame = null;
            }
        }
    }

    /**
     * Adds a user-level listener.
     *
     * @param listener The listener to add
     */
    public void addListener(VideoControls listener) {
        // A duplicate listener is logged and ignored, so the controller never receives it twice.
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                AvcLog.logWithStackTrace(12, "Listener already exists: " + listener);
                return;
            }

            listeners.add(listener);
        }

        // Listeners are also registered with the current controller. The local list keeps them for
        // this window's own broadcasts.
        if (controller != null) {
            controller.addListener(listener);
        }
    }

    /**
     * Remove user-level listeners.
     *
     * @param listener The listener to remove
     */
    public void removeListener(VideoControls listener) {
        synchronized (listeners) {
            // Removing an unknown listener is logged, but the controller is still asked to remove
            // it.
            if (!listeners.remove(listener)) {
                AvcLog.logWithStackTrace(12,
                    "Cannot find listener for remove: " + listener);
            }
        }
        if (controller != null) {
            controller.removeListener(listener);
        }
    }

    public void setController(boolean isController) {
        this.isController = isController;
        if (controller != null) {
            controller.setRemovable(isController);
        }
    }

    public void windowHidden() {
        endCall(true);
    }

    /**
     * Mute a particular remote user.
     *
     * @param participantId The remote to mute
     * @param muted         Whether the remote is muted
     */
    public final void setParticipantMuted(int participantId, boolean muted) {
        if (controller != null) {
            controller.setParticipantMuted(participantId, muted);
            // The skin's mute-user state reflects only the selected participant, so it is posted
            // only when that participant changes.
            if (controller.getSelectedId() == participantId) {
                final String stateAction = MUTED_USER_STATE_KEY + muted;
                postStateAction(stateAction);
            }
        }
    }

    /**
     * Sets the volume of a participant.
     *
     * @param participantId The participant
     * @param volume        The new volume
     */
    public final void setVolume(int participantId, int volume) {
        if (controller != null) {
            controller.setVolume(participantId, volume);

            // The slider shows only the selected participant's volume.
            if (controller.getSelectedId() == participantId && volumeSlider != null) {
                volumeSlider.setValue(volume);
            }
        }
    }


    /**
     * Sets the explicit label for a participant.
     *
     * @param id    The index of the component to set
     * @param label The label to set
     */
    public void setLabel(int id, String label) {
        if (controller != null) {
            controller.setLabel(id, label);
        }
    }

    /**
     * Sets the mode (call status) of a participant's entry on the event dispatch thread.
     *
     * @param userSequence the id to set the mode for
     * @param mode         The new mode
     */
    public void setParticipantMode(final int userSequence, final int mode) {
        // The mode is applied later on the event dispatch thread. The controller is checked
        // again then because it may have been cleared in the meantime.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if (controller != null) {
                        controller.setParticipantMode(userSequence, mode);
                    }
                }
            }
        );
    }

    /**
     * Moves the local video to a corner.
     *
     * @param corner The corner.
     */
    public void moveLocalVideo(int corner) {
        if (controller != null) {
            controller.moveLocalVideo(corner);
        }
    }

    /**
     * Events are not handled here.
     *
     * @param e The media event
     * @return always false
     */
    public boolean handleEvent(MediaPlayerWrapper e) {
        return false;
    }

    /**
     * Cancels a pending delayed removal of a participant's entry.
     *
     * @param userId The participant member.
     */
    public void cancelRemoval(int userId) {
        if (controller != null) {
            controller.cancelRemoval(userId);
        }
    }

    /**
     * Posts the hold state.
     *
     * @param hold The hold value
     */
    public final void setHoldState(boolean hold) {
        final String stateAction = HOLD_STATE_KEY + hold;
        postStateAction(stateAction);
    }

    /**
     * Updates the roster and posts the local and user mute states.
     *
     * @param muted The new state value
     */
    public final void setMuteState(boolean muted) {
        // This assumes a controller is already set; a null controller throws here.
        controller.applyRosterUpdate(participants);

        // The same value is posted for both the local mute state and the selected-user mute state.
        final String stateAction = MUTED_STATE_KEY + muted;
        postStateAction(stateAction);

        // Update the users state
        final String userStateAction = MUTED_USER_STATE_KEY + muted;
        postStateAction(userStateAction);
    }

    /**
     * Sets the current call state and updates the status text.
     *
     * @param newState The new state
     */
    public void setCallState(final int newState) {
        // After the window has been released, state changes are ignored.
        if (frame == null) {
            return;
        }
        Skin skin = frame.getSkin();
        // Status text and state actions are posted only on an actual change, so repeating the same
        // state does nothing.
        if (newState != state) {
            final int stateSeverity = 42;

            // Update the status panel

            state = newState;

            switch (state) {
                case STATE_LISTENING:
                    setStatusText(skin.findStringTableEntry(STATUS_LISTENING_KEY), stateSeverity);
                    postStateAction(CLEAR_STATE_KEY + "true");
                    break;
                case STATE_CONNECTING:
                    setStatusText(skin.findStringTableEntry(STATUS_CONNECTING_KEY), stateSeverity);
                    postStateAction(IN_CALL_STATE_KEY + "true");
                    break;
                case STATE_ACTIVE: {
                    final String controllerState = isController ? STATUS_CONTROLLER_KEY
                        : STATUS_SUBSCRIBER_KEY;
                    final String activeMessage = skin.findStringTableEntry(controllerState);
                    final String statusString = Toolbox.replaceAll(
                        skin.findStringTableEntry(STATUS_ACTIVE_KEY),
                        "%1", activeMessage);
                    setStatusText(statusString, stateSeverity);
                    postStateAction(IN_CALL_STATE_KEY + "true");
                }
                break;
                // State 100 is the calling state. It has no named constant, but updateMenuState
                // and the MakeCall bit rely on it.
                case 100: {
                    setStatusText(skin.findStringTableEntry(STATUS_CALL_KEY), stateSeverity);
                    postStateAction(CALLING_STATE_KEY + "true");
                }
                break;
                case STATE_CLOSING:
                    // The closing status is shown with the 0x10 flag added, so 42 becomes 58.
                    setStatusText(skin.findStringTableEntry(STATUS_CLOSING_KEY),
                        stateSeverity | 0x10);
                    break;
                // State 4 is the closed state. Like listening and closing, updateMenuState treats
                // it as inactive.
                case 4:
                    setStatusText(skin.findStringTableEntry(STATUS_CLOSED_KEY), stateSeverity);
                    break;
                default:
                    ;
            }
        }
    }

    protected void updateTitle() {
        if (controller != null) {
            String otherNames = controller.getOtherNamesText();
            String myTitle = getBaseTitle();
            // With no other participants the title is the base title alone. Otherwise it is the
            // base title, the "with" string and the names, such as "Conference with Ann, Bob".
            if (otherNames.length() == 0) {
                frame.setTitle(myTitle);
            } else {
                frame.setTitle(myTitle + " " + frame.getSkin().findStringTableEntry(TITLE_WITH_KEY)
                    + " " + otherNames);
            }
        }
    }

    protected abstract String getBaseTitle();

    protected abstract Dimension getWindowSize();

    protected abstract String getIconKey();

    protected final void setStatusText(final String text, final int flags) {
        // Nothing is shown after the status bar has been released or when a string-table lookup
        // returns null.
        if (statusDisplay != null && text != null) {
            statusDisplay.showText(STATUS_LABEL_ID, text, "", "", flags);
        }
    }

    public final void parseAction(InstanceQuery source, String[] args, int level) {
        // Only actions in the "avc" group, at level 3 or deeper, are handled, and args[2] is the
        // token.
        if (args[1].equals(ACTION_GROUP) && level >= 3) {
            runMenuAction(args[2]);
        }
    }

    /**
     * Starts or stops the ring blinking; stopping resets the ring state.
     *
     * @param turnitOn true to start blinking
     */

    public final void setBlinking(boolean turnitOn) {
        if (blinkTimer != null) {
            if (turnitOn) {
                blinkTimer.start();
                return;
            } else {
                blinkTimer.stop();
                // Stopping always leaves the ring state posted as true, whatever phase the timer
                // was in.
                setRinging(true);
            }
        }
    }

    protected void onCustomAction(String token) {
        // Handled by subclasses
    }

    protected void endSelectedCall() {
        if (controller != null) {
            int userId = controller.getSelectedId();

            // -1 means no participant is selected.
            if (userId != -1) {
                controller.fireRemoveRequested(userId);
            }
        }
    }

    protected void muteSelectedUser() {
        if (controller != null) {
            int selectedId = controller.getSelectedId();

            if (selectedId != -1) {
                controller.fireMuteToggled(selectedId);
            }
        }
    }

    /**
     * Chooses the appropriate menu method based on token strings.
     *
     * @param type The action token
     */
    private void runMenuAction(String type) {
        // Tokens are compared without regard to case, in the order listed here.
        if (type.equalsIgnoreCase(MENU_TOKENS[0][MENU_ACTION_LEAVE])) {
            endCall(false);
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][0])) {
            answerCall();
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][MENU_ACTION_MUTE])) {
            toggleMute();
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][2])) {
            toggleHold();
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][5])) {
            onLocalVideo();
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][MENU_ACTION_MOVE_VIDEO])) {
            if (controller != null) {
                // The local video position cycles through 0, 1 and 2, so position 2 wraps to 0.
                final int position = (participants.getLocalVideoPos() + 1) % 3;
                controller.fireLocalVideoMoved(position, true);
            }
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][MENU_ACTION_REMOVE_USER])) {
            endSelectedCall();
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][MENU_ACTION_MUTE_USER])) {
            muteSelectedUser();
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][MENU_ACTION_SET_STATUS])) {
            onCustomAction(type);
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][MENU_ACTION_PROPERTIES])) {
            showProperties();
        } else if (type.equalsIgnoreCase(MENU_TOKENS[0][MENU_ACTION_ADVANCED])) {
            if (AvcLog.showRegistry) {
                showJmfRegistry();
            }
        } else {
            // An unknown token is logged as an error and otherwise ignored.
            DebugLog.logAt("Unknown token: " + type, DebugLog.Level2.ERROR, true);
        }
    }

    protected void onLocalVideo() {
        // Handled by subclasses
    }

    /**
     * Each broadcast holds the listener lock so that add and remove cannot change the list during
     * iteration.
     */
    public void endCall(boolean release) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ((VideoControls) listeners.get(i)).endCall(release);
            }
        }
    }

    public void answerCall() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ((VideoControls) listeners.get(i)).answerCall();
            }
        }
    }

    public void toggleMute() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ((VideoControls) listeners.get(i)).toggleMute();
            }
        }
    }

    public void toggleHold() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ((VideoControls) listeners.get(i)).toggleHold();
            }
        }
    }

    public void showProperties() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ((VideoControls) listeners.get(i)).showProperties();
            }
        }
    }

    private void updateMenuState(int selectedUser) {
        // Nothing is updated until the first popup has created the menu.
        if (null == popupMenu) return;

        // Only the connecting, active and calling states count as active.
        final boolean isActive = state != STATE_LISTENING
            && state != STATE_CLOSING
            && state != 4;
        // Bit masks indexed like MENU_TOKENS
        int checked = 0;
        // Bit i of these masks stands for MENU_TOKENS index i, so 1 is MakeCall and 2 is EndCall.
        // While calling, state 100 yields 1; connecting or active yields 2.
        int enabled = (state == 100 ? 1 : 0) | (isActive ? 2 : 0);
        if (state == STATE_ACTIVE && CaptureStarter.isStarted()) {
            // Exactly one of HoldCall (4) and UnHoldCall (8) is enabled, picked by the hold state.
            // MuteCall (0x10) is always enabled here. An active call not on hold with capture
            // started therefore gives 2|4|0x10 = 22.
            enabled = enabled | (!participants.isOnHold() ? 4 : 8) | 0x10;
            checked |= participants.isAllMuted() ? 16 : 0;
            if (VideoNode.getConferenceMode() == 2
                && controller.getEntryCount() > 1
                && controller.getEntryCount() < controller.getMaxEntries()) {
                // 64 is MoveLocalVideo. It is offered only in conference mode 2, and only while
                // the roster holds more than one entry but is not yet full.
                enabled |= participants.isDefaultEnabled() ? 64 : 0;
            }
        }
        if (selectedUser != -1) {
            if (selectedUser != localId) {
                // 0x80 is MuteUser, offered only for a remote selection. 0x100 is RemoveUser,
                // which is also limited to the controller.
                enabled |= 0x80;
                checked |= participants.isFlagSet(selectedUser) ? 128 : 0;
                if (isController) {
                    enabled |= 0x100;
                }
            } else if (VideoNode.getConferenceMode() == 1) {
                // 0x200 is SetStatus, offered when the local user is selected in conference mode
                // 1.
                enabled |= 0x200;
            }
            popupMenu.setSelectedUser(selectedUser);
        }
        if (VideoNode.getConferenceMode() == 2) {
            enabled |= 0x20;
            checked |= participants.isDefaultEnabled() ? 32 : 0;
        }
        // Properties (0x400) is always enabled. Advanced (2048) is enabled only when the registry
        // viewer is switched on.
        enabled = enabled | 0x400 | (AvcLog.showRegistry ? 2048 : 0);

        if (AvcLog.logGui) {
            AvcLog.logMessageDirect(12, "Update menu on " + DebugLog.describeObjectShort(this) +
                ": enable=" + Integer.toBinaryString(enabled) +
                "; checked=" + Integer.toBinaryString(checked));
        }
        popupMenu.setItemStates(checked);
        popupMenu.setEnabledStates(enabled);
    }

    protected final void showPopupMenu(MouseEvent mouseEvent, int selectedUser) {
        if (mouseEvent.isPopupTrigger()) {
            // The menu is built lazily on the first popup trigger and then reused.
            if (null == popupMenu) {
                popupMenu = new PopupMenu(api, new MenuActionHandler());
            }
            Component invoker = mouseEvent.getComponent();
            // The menu state is refreshed right before each showing, so it matches the current
            // state and selection.
            updateMenuState(selectedUser);
            popupMenu.showPopup(invoker, mouseEvent.getX(), mouseEvent.getY());
        }
    }

    /**
     * Shows or hides the local video panel through the roster.
     *
     * @param visible whether the local video panel is shown
     */
    public void setLocalVideoVisible(boolean visible) {
        if (controller != null) {
            controller.onPanelVisibilityChanged(visible);
        }
    }

    private void showJmfRegistry() {
        if (AvcLog.showRegistry) {
            try {
                // The registry window is loaded by name at run time. Any failure, including a
                // missing class, is logged and the menu action does nothing else.
                Class registry = Class.forName("JMFRegistry");
                Frame reg = (Frame) registry.newInstance();
                reg.setVisible(true);
            } catch (Throwable e) {
                AvcLog.logThrowable(12, "Cannot load JMFRegistry", e);
            }
        }
    }

    /**
     * Posts the ring state.
     *
     * @param ringing the ring state
     */
    private void setRinging(boolean ringing) {
        postStateAction("Conference.Ring=" + ringing);
    }

    private final class MenuActionHandler implements ActionListener {
        /**
         * -1 means no user was selected when the popup was last shown.
         */
        private int selectedUser = -1;

        public void actionPerformed(ActionEvent e) {
            String loc = e.getActionCommand();
            int lastdot = loc.lastIndexOf('.');
            String type = null;

            // Only the text after the last dot is matched, so "AVC.MenuItem.EndCall" gives
            // "EndCall", which is index 1 and runs the token "endcall".
            if (-1 != lastdot && lastdot != loc.length()) {
                String endCommand = loc.substring(lastdot + 1);
                int tokenIndex = -1;

                for (int i = 0; i < MENU_TOKENS[1].length; i++) {
                    if (MENU_TOKENS[1][i].equals(endCommand)) {
                        tokenIndex = i;
                        type = MENU_TOKENS[0][i];
                        break;
                    }
                }

                // The remove and mute user items act on the user captured when the popup opened,
                // not on the current roster selection.
                if (tokenIndex == MENU_ACTION_REMOVE_USER) {
                    // Handle this specially
                    if (selectedUser != -1 && controller != null) {
                        controller.fireRemoveRequested(selectedUser);
                    }
                } else if (tokenIndex == MENU_ACTION_MUTE_USER) {
                    if (selectedUser != -1 && controller != null) {
                        controller.fireMuteToggled(selectedUser);
                    }
                } else if (null != type) {
                    // Just run the action
                    runMenuAction(type);
                } else {
                    DebugLog.logAt("Conference: Invalid action menu token: " + endCommand, DebugLog.Level2.WARN, false);
                }
            }
        }

        public void setSelectedUser(int selectedUser) {
            this.selectedUser = selectedUser;
        }
    }

    class WindowMouseHandler extends MouseAdapter {
        /**
         * Reports whether the shared popup menu is currently visible.
         */
        boolean isPopupPending() {
            if (null != popupMenu) {
                return popupMenu.isPopupVisible();
            } else {
                return false;
            }
        }

        @Override
        public void mousePressed(MouseEvent mouseEvent) {
            // Both press and release are forwarded, because the popup trigger arrives on different
            // events on different platforms.
            handleMouse(mouseEvent);
        }

        @Override
        public void mouseReleased(MouseEvent mouseEvent) {
            handleMouse(mouseEvent);
        }

        private void handleMouse(MouseEvent mouseEvent) {
            if (controller != null) {
                int selectedId = controller.getSelectedId();
                showPopupMenu(mouseEvent, selectedId);
            }
        }
    }

    /**
     * Builds one menu item per MENU_TOKENS entry and routes every item to the single shared
     * handler.
     */
    private static final class PopupMenu extends MenuGroup {
        private final MenuActionHandler handler;

        PopupMenu(SkinAPI api, MenuActionHandler handler) {
            super(api, false);
            this.handler = handler;
            addAllComponents();
        }

        @Override
        protected int getSize() {
            return MENU_TOKENS[1].length;
        }

        @Override
        protected String getName(int i) {
            return MENU_ITEM_PREFIX + MENU_TOKENS[1][i];
        }

        @Override
        protected boolean isSeparator(String name) {
            // The MoveLocalVideo and SetStatus names are also reported as separators, in addition
            // to whatever the base class treats as one.
            return name.equals(MENU_ITEM_PREFIX + MENU_TOKENS[1][MENU_ACTION_MOVE_VIDEO]) ||
                name.equals(MENU_ITEM_PREFIX + MENU_TOKENS[1][MENU_ACTION_SET_STATUS]) ||
                super.isSeparator(name);
        }

        @Override
        protected ActionListener createListener(int i) {
            return handler;
        }

        public void setSelectedUser(int selectedUser) {
            handler.setSelectedUser(selectedUser);
        }
    }
}
