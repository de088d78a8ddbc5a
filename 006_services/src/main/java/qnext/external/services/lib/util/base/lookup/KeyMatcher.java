/*
 * Maps string keys to values and returns the value of the first key, in insertion order, that
 * matches a text under a mode built from bit flags. Flags combine with |, for example ENDS_WITH |
 * IGNORE_CASE.
 */
package qnext.external.services.lib.util.base.lookup;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map from name keys to values, looked up by matching the keys against a text: the text ends
 * with the key (ENDS_WITH), starts with it (STARTS_WITH) or, by default, holds it; IGNORE_CASE
 * compares without case. Keys are tried in the order they were put.
 */
public class KeyMatcher
{
	public static final int STARTS_WITH = 1;
	public static final int ENDS_WITH = 2;
	public static final int IGNORE_CASE = 4;

	private final Map entries = new LinkedHashMap();

	public void put(String key, Object value)
	{
		entries.put(key, value);
	}

	/**
	 * The value of the first key found in text at or after fromIndex under mode; with exact the
	 * key must be the whole rest of the text. Null when no key matches.
	 */
	public Object find(String text, int mode, int fromIndex, boolean exact)
	{
		if (null == text)
		{
			return null;
		}
		boolean ignoreCase = 0 != (mode & IGNORE_CASE);
		// A fromIndex past the end clamps to an empty rest; it must not be negative, since
		// substring would throw.
		String t = text.substring(Math.min(fromIndex, text.length()));
		if (ignoreCase)
		{
			t = t.toLowerCase();
		}
		for (Iterator it = entries.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			String key = (String) e.getKey();
			if (ignoreCase)
			{
				key = key.toLowerCase();
			}
			boolean match;
			// exact overrides the mode's kind, and ENDS_WITH is checked before STARTS_WITH, so
			// setting both acts as ENDS_WITH; "photo.JPG" with ENDS_WITH | IGNORE_CASE matches key
			// ".jpg".
			if (exact)
			{
				match = t.equals(key);
			}
			else if (0 != (mode & ENDS_WITH))
			{
				match = t.endsWith(key);
			}
			else if (0 != (mode & STARTS_WITH))
			{
				match = t.startsWith(key);
			}
			else
			{
				match = -1 != t.indexOf(key);
			}
			if (match)
			{
				return e.getValue();
			}
		}
		return null;
	}
}
