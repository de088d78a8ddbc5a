package qnext.protocol;

/**
 * Light weight class to store information we should carry on
 * during the whole session.
 *
 */
public class SessionInfo 
{
	/**
	 * The current version of SessionInfo.
	 */
	public static final int VERSION = 4;
	/**
	 * The separator keyword.
	 */
	public static final String SEPARATOR = "|";
	/**
	 * Session token, that is used to distinguish the session.
	 */
	protected String token = "";
	/**
	 * This value is used to define the period of time, when the session can be resumed, and
	 * the data, stored on a client is still valid.
	 */
	protected long expiresAt = 0L;
	/**
	 * Contains the id of a user logged in within a session.
	 */
	protected String userId = "";
	/**
	 * Indicates if the session is active.
	 */
	protected Boolean active = new Boolean(false);
	/**
	 * This is a custom field. It can be used for storing custom values.
	 */
	protected byte[] payload;

	/**
	 * Main constructor.
	 *
	 * @param token sets the session token.
	 * @param expiresAt sets the value of time after which the session can no longer be resumed.
	 * @param userId sets the id of a user logged in.
	 * @param active shows whether or not a session is active.
	 * @param payload sets the custom-defined parameter.
	 * 
	 */
	public SessionInfo(String token, long expiresAt, String userId, Boolean active,
			byte[] payload) 
	{
		// No null checks, so a null active makes toString throw.
		this.token = token;
		this.expiresAt = expiresAt;
		this.userId = userId;
		this.active = active;
		this.payload = payload;
	}

	/**
	 * @return token value.
	 */
	public String getToken() 
	{
		return token;
	}

	/**
	 * @return expiresAt value.
	 */
	public long getExpiresAt() 
	{
		return expiresAt;
	}

	/**
	 * @return userId value.
	 */
	public String getUserId() 
	{
		return userId;
	}

	/**
	 * @return active value.
	 */
	public Boolean getActive() 
	{
		return active;
	}

	/**
	 * @return payload.
	 */
	public byte[] getPayload() 
	{
		return payload;
	}
	
	/**
	 * Returns the string representation of SessionInfo class object.
	 * 
	 * @return a string whose value is the current state of the 
	 * SessionInfo class object, in the following format
	 * <br><code>token SEPARATOR expiresAt SEPARATOR userID SEPARATOR active SEPARATOR</code>.
	 */
	public String toString()
	{
		// Payload is left out, and a trailing separator follows active; e.g. "abc|1000|42|true|".
		return (token +SEPARATOR + expiresAt +SEPARATOR + userId +SEPARATOR + active.toString() + SEPARATOR);
		
	}
}
