/*
 * Builds a file name from a display name in this order: append the id, replace invalid characters,
 * trim, then cut to maxLength.
 */
package qnext.external.services.lib.external.util;

/**
 * Name helper of the file service that FileUtils2 does not hold: a file name made safe for the
 * file system.
 */
public class FileHasher
{
	/**
	 * The name with each character that is invalid in a file name replaced, followed by the unique
	 * id when it is not negative, trimmed and cut to at most maxLength characters.
	 */
	public static String sanitize(String name, int uniqueId, int maxLength, char replacement)
	{
		// The id is added before the cut, so it can be lost: name "report", id 7 and maxLength 6
		// give "report 7", which is cut to "report".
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
