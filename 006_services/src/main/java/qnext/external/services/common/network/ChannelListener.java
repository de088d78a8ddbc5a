/*
 * Callback receiving a message with its channel, client and channel id.
 */
package qnext.external.services.common.network;

import qnext.external.services.common.base.ClientDescriptor;

public interface ChannelListener 
{
	public boolean onMessage(Channel c, ClientDescriptor cl, int channelId, Object msg);
}
