package qnext.external.services.core.broadcast;

/**
 * Sends objects to peers, either to all or to one channel. The result reports success.
 */
public interface Broadcaster {

	/**
	 * Broadcasts a message (or object).
	 * <br><br>
	 * Returns true if the broadcast message has succeeded.
	 * <br><br>
	 * 
	 * @param object object to broadcast
	 * @return success of the broadcast
	 */
	public boolean broadcast(Object object);


	/**
	 * Broadcasts a message (or object) on a channel.
	 * <br><br>
	 * Returns true if the broadcast message has succeeded.
	 * <br><br>
	 * 
	 * @param channel integer associated with broadcast listener
	 * @param object object to broadcast
	 * @return success of the broadcast
	 */
	public boolean broadcastOnChannel(int channel, Object object);	
	
}
