package qnext.peernode.video.conference;

import qnext.peernode.video.MediaPlayerWrapper;

/**
 * Callbacks from the media layer into a video conference view.
 */
public interface VideoEventHandler {

    void addParticipant(int id, String name);

    void scheduleRemoval(int id);

    void setParticipantMuted(int volume, boolean isDefault);

    void setVolume(int volume, int position);

    void setParticipantMode(int id, int mode);

    void setLabel(int volume, String label);

    void moveLocalVideo(int corner);

    boolean handleEvent(MediaPlayerWrapper wrapper);

    void cancelRemoval(int id);
}
