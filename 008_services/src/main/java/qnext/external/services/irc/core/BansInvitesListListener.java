/*
 * ChannelInfo calls these on each of its listeners that implements this interface and reports, per
 * listener, any RuntimeException thrown.
 */
package qnext.external.services.irc.core;

/**
 * Receives a channel's ban list (MODE +b) and invite list (MODE +I) as the server sends them.
 */
public interface BansInvitesListListener extends SourceListener {
	public void bansListAdd(String mask, String by, ChannelInfo channel);

	public void bansListEnd(ChannelInfo channel);

	public void invitesListAdd(String mask, String by, ChannelInfo channel);

	public void invitesListEnd(ChannelInfo channel);
}
