package qnext.external.services.core.broadcast;

import qnext.external.services.base.ThreadState;

/**
 * 
 * Decides whether a peer may send a broadcast.
 * 
 */
public interface BroadcastFilter {

	/**
	 * Returns true if a broadcast may be sent from the peer associated with the 
	 * specified thread.
	 * 
	 * @param broadcaster the broadcaster object
	 * @param thread the thread for the broadcast host
	 * @param remaining the number of remaining recipients
	 * @param postProcessedMessage the message to be broadcast
	 * @return whether the broadcaster should be allowed to broadcast
	 */
	public boolean allowBroadcast(Broadcaster broadcaster, ThreadState thread, int remaining, Object postProcessedMessage);
	
}
