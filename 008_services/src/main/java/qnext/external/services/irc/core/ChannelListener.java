/*
 * Declares the callbacks a channel source makes to its listeners, one for each kind of change in
 * the channel: nicks coming, going or changing, the whole nick list at once, and topic and mode
 * changes. Each call passes the ChannelInfo it concerns, so one listener can serve several
 * channels. A "by" or "message" string can be empty.
 */
package qnext.external.services.irc.core;

/**
 * Receives the changes of a channel. "by" is the nick that made a change, empty when unknown.
 */
public interface ChannelListener extends SourceListener {
	public void nickJoin(String nick, String hostmask, ChannelInfo channel);

	public void nickPart(String nick, String message, ChannelInfo channel);

	public void nickQuit(String nick, String message, ChannelInfo channel);

	public void nickKick(String nick, String by, String reason, ChannelInfo channel);

	public void nickChanged(String oldNick, String newNick, ChannelInfo channel);

	public void nickWhoisUpdated(String nick, String info, ChannelInfo channel);

	public void nickInvited(String nick, String by, ChannelInfo channel);

	/**
	 * The whole nick list, with the prefix ("@", "+", "" ...) of each nick at the same index.
	 */
	public void nickSet(String[] nicks, String[] prefixes, ChannelInfo channel);

	public void topicChanged(String topic, String by, ChannelInfo channel);

	/**
	 * A channel mode was set or unset, such as "+t" or "+k secret".
	 */
	public void modeApply(String mode, String by, ChannelInfo channel);

	/**
	 * A mode with a nick or mask was set or unset, such as "+o" on a nick or "+b" on a mask.
	 */
	public void nickModeApply(String target, String mode, String by, ChannelInfo channel);
}
