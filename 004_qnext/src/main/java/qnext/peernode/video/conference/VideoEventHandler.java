/*
 * Participant events a conference window handles: adding and removing people, mute, volume, mode
 * and label changes, moving the local video, and media player events.
 */
package qnext.peernode.video.conference;

import qnext.peernode.video.MediaPlayerWrapper;

public interface VideoEventHandler {

    void addParticipant(int id, String name);

    void scheduleRemoval(int id);

    void setParticipantMuted(int id, boolean muted);

    void setVolume(int id, int volume);

    void setParticipantMode(int id, int mode);

    void setLabel(int id, String label);

    void moveLocalVideo(int corner);

    boolean handleEvent(MediaPlayerWrapper wrapper);

    void cancelRemoval(int id);
}
