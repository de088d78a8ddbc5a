/*
 * Hook for numeric server replies, given the server, the reply code, its parameters and the
 * connection the reply came on.
 */
package qnext.external.services.irc.core;

/**
 * Sees every numeric reply of a server before it is shown. params are the reply's parameters, the
 * first being the user's own nick. Returning TRUE keeps the reply from being shown.
 */
public interface ReplyServerListener {
	public Boolean replyReceived(String server, String reply, String[] params, IrcConnection connection);
}
