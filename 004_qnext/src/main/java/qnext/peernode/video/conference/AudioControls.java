/*
 * Combines the ControlListener callbacks and the VideoEventHandler participant events into a
 * single type.
 */
package qnext.peernode.video.conference;

public interface AudioControls extends ControlListener, VideoEventHandler {
}
