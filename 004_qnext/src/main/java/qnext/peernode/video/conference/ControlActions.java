/*
 * Call controls a window can trigger: hold, mute, answer, end a call and show properties.
 */
package qnext.peernode.video.conference;

public interface ControlActions {

    void toggleHold();

    void toggleMute();

    void answerCall();

    void endCall(boolean release);

    void showProperties();
}
