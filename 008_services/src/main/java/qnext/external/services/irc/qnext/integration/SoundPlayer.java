/*
 * Plays a sound by its ID through SoundEffects. When SoundEffects.play reports that it could not
 * play that ID, it logs a warning instead of throwing.
 */
package qnext.external.services.irc.qnext.integration;

import com.zalrelix.audio.SoundEffects;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.SoundPlayback;

/**
 * Wrapper for SoundEffects
 */
public class SoundPlayer implements SoundPlayback {

    public static final String SOUND_BEEP = "Irc.Beep";

    public static final String SOUND_QUERY = "Irc.Query";

    public static final String SOUND_NOTIFY_ONLINE = "Irc.NotifyOnline";

    public static final String SOUND_NOTIFY_OFFLINE = "Irc.NotifyOffline";

    public static final String[] SOUND_IDS = new String[] {
        SOUND_BEEP,
        SOUND_QUERY,
        SOUND_NOTIFY_ONLINE,
        SOUND_NOTIFY_OFFLINE
        };

    public void playSound(String soundId) {
        // A false result from play is the only failure handled here, and the ID goes into the
        // warning so a missing sound entry can be traced.
        if (false == SoundEffects.play(soundId)) {
            DebugLog.logMessage("Cannot find sound with ID: " + soundId, DebugLog.LogLevel.WARNING, true);
        }
    }

}
