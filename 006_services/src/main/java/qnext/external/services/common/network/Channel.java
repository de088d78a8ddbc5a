/*
 * Abstraction for sending an object, optionally on a numbered channel.
 */
package qnext.external.services.common.network;

public interface Channel 
{
	public boolean send(Object o);
	public boolean sendOnChannel(int channel, Object o);
}
