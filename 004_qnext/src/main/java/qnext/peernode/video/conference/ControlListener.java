package qnext.peernode.video.conference;

/**
 * Callback set for resetting a conference window and showing its hold, mute and call state.
 */
public interface ControlListener {

    void resetWindow(boolean release);

    void setHoldState(boolean hold);

    void setMuteState(boolean muted);

    void setCallState(int state);
}
