/*
 * Each callback names the ChannelListSource it concerns, and each channel arrives as a
 * ChannelEntry.
 */
package qnext.external.services.irc.core;

/**
 * Receives a channel list (LIST): its start, each channel, its end.
 */
public interface ChanListListener extends SourceListener {
	public void channelBegin(ChannelListSource list);

	public void channelAdded(ChannelEntry channel, ChannelListSource list);

	public void channelEnd(ChannelListSource list);
}
