/*
 * Asks its connection for the sound player and the beep id on every call, so changes on the
 * connection take effect without rebuilding this object.
 */
package qnext.external.services.irc.core;

/**
 * Draws the user's attention with sounds.
 */
public class AlertManager {
	private final IrcConnection connection;

	AlertManager(IrcConnection connection) {
		this.connection = connection;
	}

	/**
	 * Plays the sound of that id; an empty id plays nothing.
	 */
	public void trigger(String soundId) {
		SoundPlayback sounds = connection.getSounds();
		// A null id, or the connection having no player, also makes this do nothing.
		if (soundId != null && soundId.length() > 0 && sounds != null) {
			sounds.playSound(soundId);
		}
	}

	/**
	 * Plays the beep sound of the parameters ("soundbeep").
	 */
	public void notifyUser() {
		trigger(connection.getProperty("soundbeep"));
	}
}
