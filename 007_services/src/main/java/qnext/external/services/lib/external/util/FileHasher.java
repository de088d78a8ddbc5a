package qnext.external.services.lib.external.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Name helpers of the file service that FileUtils2 does not hold: the local host's name and a
 * file name made safe for the file system.
 */
public class FileHasher
{
	/**
	 * The local host's name, or "localhost" when the host cannot be resolved.
	 */
	public static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}

	/**
	 * The name with each character that is invalid in a file name replaced, followed by the unique
	 * id when it is not negative, trimmed and cut to at most maxLength characters.
	 */
	public static String sanitize(String name, int uniqueId, int maxLength, char replacement)
	{
		String result = (uniqueId > -1) ? (name + " " + uniqueId) : name;
		final String invalid = FileUtils2.getInvalidChars();
		for (int i = 0; i < invalid.length(); i++)
		{
			result = result.replace(invalid.charAt(i), replacement);
		}
		result = result.trim();
		if (result.length() > maxLength)
		{
			result = result.substring(0, maxLength);
		}
		return result;
	}
}
