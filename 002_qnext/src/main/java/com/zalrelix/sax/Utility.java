/*
 * Escapes and unescapes XML text and trims white space; each method turns null into an empty
 * string instead of failing.
 */
package com.zalrelix.sax;

// Text helpers for the XML the program writes and reads by hand
public final class Utility
{
	private Utility ()
	{
	}

	/**
	 * Escapes the five XML special characters, so the text can stand inside an element or an
	 * attribute. Null gives "".
	 */
	public static String xmlEncode (String text)
	{
		if (text == null)
			return "";

		// Sixteen spare characters leave room for a few entities before the buffer has to grow.
		StringBuffer result = new StringBuffer (text.length () + 16);

		for (int i = 0; i < text.length (); i++)
		{
			char c = text.charAt (i);

			switch (c)
			{
				case '&':  result.append ("&amp;");  break;
				case '<':  result.append ("&lt;");   break;
				case '>':  result.append ("&gt;");   break;
				case '"':  result.append ("&quot;"); break;
				case '\'': result.append ("&apos;"); break;
				default:   result.append (c);
			}
		}
		return result.toString ();
	}

	/**
	 * Reverses xmlEncode, and also reads numeric references such as "&#65;" and "&#x41;". An
	 * unknown or unterminated reference is kept as it stands. Null gives "".
	 */
	public static String xmlDecode (String text)
	{
		if (text == null)
			return "";

		StringBuffer result = new StringBuffer (text.length ());
		int i = 0;

		while (i < text.length ())
		{
			char c = text.charAt (i);
			// The entity runs to the next semicolon anywhere later in the text. In "a & b; c" the
			// entity " b" is unknown, so the '&' is kept as a plain character and scanning
			// continues.
			int end = (c == '&') ? text.indexOf (';', i) : -1;

			if (end < 0)
			{
				result.append (c);
				i++;
				continue;
			}

			String entity = text.substring (i + 1, end);
			String value = null;

			if (entity.equals ("amp"))
				value = "&";
			else if (entity.equals ("lt"))
				value = "<";
			else if (entity.equals ("gt"))
				value = ">";
			else if (entity.equals ("quot"))
				value = "\"";
			else if (entity.equals ("apos"))
				value = "'";
			else if (entity.startsWith ("#"))
			{
				try
				{
					// NumberFormatException and the invalid-code-point error of Character.toChars
					// are both IllegalArgumentExceptions. An empty, negative or too-large number
					// therefore keeps the reference as text.
					int code = (entity.startsWith ("#x") || entity.startsWith ("#X"))
					           ? Integer.parseInt (entity.substring (2), 16)
					           : Integer.parseInt (entity.substring (1));
					value = new String (Character.toChars (code));
				}
				catch (IllegalArgumentException e)
				{
					value = null;
				}
			}

			if (value == null)
			{
				result.append (c);
				i++;
			}
			else
			{
				result.append (value);
				// Scanning resumes past the semicolon, so decoding is a single pass: "&amp;lt;"
				// becomes "&lt;", not "<".
				i = end + 1;
			}
		}
		return result.toString ();
	}

	/**
	 * Removes white space (blanks, tabs, line ends) from both ends; the inside is kept. Null gives
	 * "".
	 */
	public static String trimWhiteSpace (String text)
	{
		if (text == null)
			return "";

		int start = 0;
		int end = text.length ();

		// Character.isWhitespace differs from String.trim: it strips Unicode spaces that trim
		// keeps, keeps control characters that trim strips, and leaves non-breaking spaces alone.
		// Text that is all blank gives "".
		while ((start < end) && Character.isWhitespace (text.charAt (start)))
			start++;
		while ((end > start) && Character.isWhitespace (text.charAt (end - 1)))
			end--;

		return text.substring (start, end);
	}
}
