package qnext.client.user;

/**
 * Pairs a name with a timestamp
 */
public class NameTimestamp
{
	private String name;
	private long time;


	/**
	 * Constructor for the NameTimestamp object
	 *
	 * @param s Name of term
	 * @param t Timestamp
	 */
	public NameTimestamp(String s, long t)
	{
		name = s;
		time = t;
	}


	/**
	 * Gets the name of the term
	 *
	 * @return The name value
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * Gets the time value
	 *
	 * @return The time value
	 */
	public long getTime()
	{
		return time;
	}


	/**
	 * Sets the time value
	 *
	 * @param l The new time value
	 */
	public void setTime(long l)
	{
		time = l;
	}
}
