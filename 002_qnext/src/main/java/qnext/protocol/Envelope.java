package qnext.protocol;

/**
 * The Envelope class is an incapsulation of message data exchanged
 * with the server.
 * 
 */
public class Envelope 
{
	/**
	 * Envelope version attribute.
	 */
	public int version = 1;
	/**
	 * Array of error codes attribute.
	 */
	public int[] codes = null;
	/**
	 * Error text attribute corresponding to error codes.
	 */
	public String text = null;
	/**
	 *  User names.
	 */
	public String[] names = null;
	/**
	 * Array of user records containing user information such as username, email, etc
	 */
	public UserRecord records[] = null;	
	
}
