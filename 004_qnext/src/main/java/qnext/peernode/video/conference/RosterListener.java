/*
 * Callbacks raised by roster entries: remove, mute, level and comment changes by index, and
 * local-video corner moves.
 */
package qnext.peernode.video.conference;

public interface RosterListener {
	public void fireRemoveRequested(int _idx);
	public void fireMuteToggled(int _idx);
	public void fireLevelChanged(int _idx, int level);
	public void fireCommentChanged(int _idx, String _comment);
	public void fireLocalVideoMoved(int corner, boolean move);
}
