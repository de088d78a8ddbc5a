package qnext.peernode.video.conference;

/**
 * Callback set for toggling media, control visibility and window state of a conference window.
 */
public interface ControlListener {

    void resetWindow(boolean release);

    void setHoldState(boolean hold);

    void setMuteState(boolean muted);

    void setWindowState(int state);
}
