/*
 * Callback through which the engine plays a sound named by its id.
 */
package qnext.external.services.irc.core;

/**
 * Plays the sounds the engine asks for, by sound id.
 */
public interface SoundPlayback {
	public void playSound(String soundId);
}
