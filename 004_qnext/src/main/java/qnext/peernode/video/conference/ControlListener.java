package qnext.peernode.video.conference;

/**
 * Callback set for toggling media, control visibility and window state of a conference window.
 */
public interface ControlListener {

    void setVideoEnabled(boolean enabled);

    void setHoldState(boolean hold);

    void setControlsVisible(boolean visible);

    void setWindowState(int state);
}
