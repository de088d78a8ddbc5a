/*
 * Starts each sound on a daemon SimpleAudioFile thread and keeps a list of the ones still alive,
 * so stopAll can end them together.
 */
package com.zalrelix.audio;

import com.zalrelix.utility.SimpleAudioFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays sound data and sound files, each on its own SimpleAudioFile thread, and keeps the players
 * still running so they can all be stopped at once.
 */
public class AudioFileManager
{
	private final List players = new ArrayList();

	/**
	 * Plays a sound file. Returns false when the file cannot be opened or decoded.
	 */
	public boolean play(String fileName)
	{
		try
		{
			// A constructor failure is caught below and reported as false; once constructed, a
			// sound always counts as started.
			return start(new SimpleAudioFile(fileName));
		}
		catch (Exception e)
		{
			System.err.println("AudioFileManager: cannot play " + fileName + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Plays sound data such as a WAV image. Returns false when it cannot be decoded.
	 */
	public boolean play(byte[] data)
	{
		try
		{
			return start(new SimpleAudioFile(data));
		}
		catch (Exception e)
		{
			System.err.println("AudioFileManager: cannot play sound data: " + e.getMessage());
			return false;
		}
	}

	private synchronized boolean start(SimpleAudioFile audio)
	{
		// Finished players are dropped on every start, so the list only holds sounds that are
		// still running.
		prune();
		// Daemon status must be set before start; it lets the program exit while a sound is still
		// playing.
		audio.setDaemon(true);
		players.add(audio);
		audio.start();
		return true;
	}

	/**
	 * Asks every running player to stop after its current buffer.
	 */
	public synchronized void stopAll()
	{
		for (int i = 0; i < players.size(); i++)
			((SimpleAudioFile)players.get(i)).end();
		players.clear();
	}

	private void prune()
	{
		// Walking backwards keeps the indexes valid while entries are removed.
		for (int i = players.size() - 1; i >= 0; i--)
		{
			if (!((SimpleAudioFile)players.get(i)).isAlive())
				players.remove(i);
		}
	}
}
