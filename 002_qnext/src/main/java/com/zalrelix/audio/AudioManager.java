/*
 * Shares the single player of SoundEffects, so close also stops sounds started through
 * SoundEffects.play.
 */
package com.zalrelix.audio;

/**
 * The skin's audio: the player of its named sounds and of other sound files.
 */
public class AudioManager
{
	public AudioFileManager audioFiles = SoundEffects.player;

	/**
	 * Stops every sound still playing; called when the program shuts down.
	 */
	public void close()
	{
		audioFiles.stopAll();
	}
}
