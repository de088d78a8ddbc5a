/*
 * An event handler with no methods of its own; it only holds the main window it was made for.
 */
package qnext.external.services.irc.qnext.gui;

import qnext.external.services.irc.core.events.EventHandler;

/**
 * The main window's handler of its connection's events, as the engine's GUI contract asks for
 * one; the events themselves reach the window as a plugin of the connection.
 */
final class NetworkListener implements EventHandler {

	private final IrcMainWindow window;

	NetworkListener(IrcMainWindow window) {
		this.window = window;
	}
}
