/*
 * Combines the call ControlActions with the RosterListener callbacks into a single type.
 */
package qnext.peernode.video.conference;

public interface VideoControls extends ControlActions, RosterListener {

}
