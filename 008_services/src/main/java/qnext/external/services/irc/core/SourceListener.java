/*
 * Callback for everything a source displays; each call carries the source it concerns, and clear
 * asks for that source's shown text to be wiped.
 */
package qnext.external.services.irc.core;

/**
 * Receives what is shown in a source: messages, notices, actions and reports, and the request to
 * clear it.
 */
public interface SourceListener {
	public void messageReceived(String nick, String text, IrcSource source);

	public void noticeReceived(String nick, String text, IrcSource source);

	public void action(String nick, String text, IrcSource source);

	public void reportReceived(String text, IrcSource source);

	public void clear(IrcSource source);
}
