/*
 * Base of plugins attached to one connection: every lifecycle and notification method is an empty
 * hook, so a subclass overrides only the events it needs and keeps the connection given at
 * construction.
 */
package qnext.external.services.irc.core.plugin;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcSource;

/**
 * A plugin of a connection (see IrcSession.addListener). The connection starts it, tells it of
 * its connections and sources as they come and go, on the IRC thread, and stops it.
 */
public abstract class IrcPlugin {
	/**
	 * The connection the plugin was made for; the added, established, lost and removed callbacks
	 * may name other connections.
	 */
	protected final IrcConnection connection;

	protected IrcPlugin(IrcConnection connection) {
		this.connection = connection;
	}

	/**
	 * Empty by default, like stop, so a plugin that needs no setup can ignore both.
	 */
	public void start() {
	}

	public void stop() {
	}

	/**
	 * Called after the plugin has been taken off its connection for good.
	 */
	public void dispose() {
	}

	/**
	 * A connection was added (before it connects); the first is the plugin's own.
	 */
	public void connectionAdded(IrcConnection added) {
	}

	/**
	 * A connection got registered with its server.
	 */
	public void connectionEstablished(IrcConnection established) {
	}

	/**
	 * A registered connection lost its server.
	 */
	public void connectionLost(IrcConnection lost) {
	}

	/**
	 * A connection was closed for good.
	 */
	public void connectionRemoved(IrcConnection removed) {
	}

	/**
	 * A source was opened; visible tells whether it should be shown at once.
	 */
	public void sourceAdded(IrcSource source, Boolean visible) {
	}

	public void sourceRemoved(IrcSource source) {
	}
}
