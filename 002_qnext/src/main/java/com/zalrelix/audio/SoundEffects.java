/*
 * Static registry that maps sound names to either sound bytes or file paths, and plays them
 * through one shared AudioFileManager.
 */
package com.zalrelix.audio;

import java.util.Hashtable;

/**
 * Global table of named sounds. A name maps either to the bytes of a sound (loaded from a skin)
 * or to the path of a sound file the user chose; play looks the name up and plays it on its own
 * thread.
 */
public final class SoundEffects
{
	/**
	 * Players started by play; AudioManager.close stops them.
	 */
	static final AudioFileManager player = new AudioFileManager();

	/**
	 * Hashtable is synchronized, so registrations and lookups may come from any thread. The values
	 * are only byte[] or String, because the two put methods are the only writers.
	 */
	private static final Hashtable sounds = new Hashtable();

	private SoundEffects()
	{
	}

	/**
	 * Registers sound data under a name, replacing any earlier entry. Null arguments are ignored.
	 */
	public static void put(String name, byte[] data)
	{
		if ((name == null) || (data == null))
			return;
		// A later put of either kind under the same name replaces the earlier value, so a chosen
		// file can replace skin bytes and the other way round.
		sounds.put(name, data);
	}

	/**
	 * Registers a sound file under a name, replacing any earlier entry. Null arguments are
	 * ignored.
	 */
	public static void put(String name, String path)
	{
		if ((name == null) || (path == null))
			return;
		sounds.put(name, path);
	}

	/**
	 * Returns the byte array or the file path stored under the name, or null.
	 */
	public static Object get(String name)
	{
		if (name == null)
			return null;
		return sounds.get(name);
	}

	public static void remove(String name)
	{
		if (name != null)
			sounds.remove(name);
	}

	/**
	 * Plays the named sound. Returns false, playing nothing, when no sound is registered under the
	 * name or it cannot be decoded.
	 */
	public static boolean play(String name)
	{
		Object sound = get(name);

		// The value's runtime type picks the player method. A missing name gives null, which
		// matches neither test and yields false.
		if (sound instanceof byte[])
			return player.play((byte[])sound);
		if (sound instanceof String)
			return player.play((String)sound);
		return false;
	}
}
