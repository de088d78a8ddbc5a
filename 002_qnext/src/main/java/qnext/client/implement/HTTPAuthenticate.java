package qnext.client.implement;

/**
 * Callback for authenticating users of a web application.
 */
public interface HTTPAuthenticate
{
	/**
	 * Called when a user authentication request is made to a web application.
	 * 
	 * @param requestData	The request data string
	 * @param className		The class name calling this
	 */
	public long serverAuthenticationRequest(String requestData, String className);
}
