/*
 * Gives access to a Broadcaster and takes ObjectReceivers to register.
 */
package qnext.external.services.common.broadcast;

public interface BroadcastHost
{
	public Broadcaster getBroadcaster();	
	public void addReceiver( ObjectReceiver receiver );
}
