/*
 * Callback for changes to the user's own state; StatusSource calls it only on listeners that
 * implement this interface.
 */
package qnext.external.services.irc.core;

/**
 * Receives the changes of the user on the server: own nick, own user modes, invitations.
 */
public interface StatusListener extends SourceListener {
	public void nickChanged(String newNick, StatusSource status);

	public void modeChanged(String mode, StatusSource status);

	public void invited(String nick, String channel, StatusSource status);
}
