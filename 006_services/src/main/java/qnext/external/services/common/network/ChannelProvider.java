/*
 * Supplies a Channel and accepts a listener for its incoming messages.
 */
package qnext.external.services.common.network;

public interface ChannelProvider 
{
	public Channel getChannel();
	public void setListener(ChannelListener cl);
}
