package qnext.external.services.common.base;

/**
 * Association of configuration - client data
 */
public interface ClientDescriptor {
	/**
	 * Get ID of node used by this client.
	 * 
	 * @return integer port used for input/output operations with this client
	 */
	int getPort();
	
	/**
	 * Get the current mode of this client.
	 * 
	 * @return mode
	 */
	int getMode();
	
	/**
	 * Get the data to be propagated to this client.
	 * 
	 * @return data propagated.
	 */
	Object getPayload();
}
