/*
 * Passes every call straight on to a single connection. The constructor hands that connection its
 * settings first, so they are in place before open or connect can be reached through the session.
 */
package qnext.external.services.irc.core;

import qnext.external.services.irc.core.plugin.IrcPlugin;

/**
 * A service's session: its connection with the settings it registers with, and the plugins
 * added to it. Open the session, add the plugins, then connect.
 */
public class IrcSession {
	private final IrcConnection connection;

	/**
	 * The environment is the service's; the engine needs nothing from it.
	 */
	public IrcSession(Object environment, IrcConnection connection, IrcSettings settings) {
		this.connection = connection;
		// The settings are set here, inside the constructor, so a connection used through a
		// session is never asked to open or connect without them.
		connection.setSettings(settings);
	}

	public IrcConnection getConnection() {
		return connection;
	}

	/**
	 * Starts the plugins added so far and opens the status source.
	 */
	public void open() {
		connection.open();
	}

	/**
	 * Adds a plugin; in an open session it starts at once.
	 */
	public void addListener(IrcPlugin plugin) {
		connection.addListener(plugin);
	}

	public void connect() {
		connection.connect();
	}

	public void flush() {
		connection.flush();
	}

	public void disposeListeners() {
		connection.disposeListeners();
	}

	public void unlinkAll() {
		connection.unlinkAll();
	}

	public void close() {
		connection.close();
	}
}
