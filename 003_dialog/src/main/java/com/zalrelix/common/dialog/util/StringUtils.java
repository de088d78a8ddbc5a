package com.zalrelix.common.dialog.util;

import java.awt.FontMetrics;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

/**
 * Some useful String utilities.
 * 
 */
@SuppressWarnings("unused")
public class StringUtils {

	private StringUtils () {}

	private static final String ELLIPSIS = "...";

	/**
	 * Ensure an given text has limited width on the screen, adding "..." to the
	 * end if necessary.
	 * 
	 * @param text
	 *            String to check.
	 * @param metrics
	 *            Font metrics used to compute width of the given text.
	 * @param clipWidth
	 *            Maximum avaible width.
	 * @return Input string, that may be clipped.
	 */
	public static final String ensureLimitedWidth (
			String text,
			FontMetrics metrics,
			int clipWidth) {
		if (null == text || text.equals ("")) {
			return "";
		}
		if (SwingUtilities.computeStringWidth (metrics, text) > clipWidth) {
			int len = 0;
			int width = SwingUtilities.computeStringWidth (metrics,
					StringUtils.ELLIPSIS);
			for (len = 0; len < text.length (); len++) {
				width += metrics.charWidth (text.charAt (len));
				if (width > clipWidth) {
					break;
				}
			}
			text = text.substring (0, len) + StringUtils.ELLIPSIS;
		}
		return text;
	}

	/**
	 * Replace first occurence of the given sequence of characters.
	 * 
	 * @param str
	 *            Original string.
	 * @param search
	 *            Substring to be searched and replaced.
	 * @param replace
	 *            Substring to replace first occurence of the 'search' substring.
	 * @return Modified string.
	 */
	public static final String replaceFirst (
			String str,
			String search,
			String replace) {
		int index = str.indexOf (search);
		if (index == -1) {
			return str;
		}

		StringBuffer sb = new StringBuffer (
				str.length () - search.length () + replace.length ());
		for (int i = 0; i < index; i++) {
			sb.append (str.charAt (i));
		}
		sb.append (replace);
		for (int i = index + search.length (); i < str.length (); i++) {
			sb.append (str.charAt (i));
		}

		return sb.toString ();
	}

	/**
	 * Compute suitable mnemonics for the given list of labels.
	 * 
	 * @param names
	 *            An array of names, for which mnemonics to be calculated.
	 * @return Array of calculated mnemonics. If the given list of names is
	 *         <code>null</code>, this method returns <code>null</code>.
	 */
	public static char[] getMnemonics (String[] names) {
		if (names == null)
			return null;

		char[] mnemonics = new char[names.length];
		Set<Object> set = new TreeSet<> ();

		for (int i = 0; i < names.length; i++) {
			String name = names[i];

			if (name == null)
				continue;

			name = name.toUpperCase ();

			final int len = name.length ();

			for (int j = 0; j < len; j++) {
				Character ch = new Character (name.charAt (j));
				if (!set.contains (ch)) {
					set.add (ch);
					mnemonics[i] = ch.charValue ();
					break;
				}
			}
		}

		return mnemonics;
	}

	public static boolean isEndWith (String value, String check, boolean ignore) {
		int len = check.length ();
		return value.regionMatches (ignore, value.length () - len, check, 0, len);
	}

	/**
	 * Remove any dublicated occurences of a character from the given string.
	 * 
	 * @param string
	 *            A source string, where dublicated characters will be removed.
	 * @param remove
	 *            A searched character, that will be retained only once in the
	 *            given string.
	 * @return A modified string, that will containg only one occurence of the
	 *         given character in place of the others or source string
	 *         otherwise.
	 */
	public static String removeDublicated (String string, char remove) {
		int len = string.length ();

		int position = 0;
		int index = string.indexOf (remove, position);
		if (index == -1) {
			return string;
		}

		StringBuffer result = new StringBuffer (string.length ());

		while (index < len) {
			String allow = string.substring (position, index + 1);
			result.append (allow);

			// skip all other occurences of the character.
			position = index;
			while (++position < len && remove == string.charAt (position)) {
			}
			index = string.indexOf (remove, position);
			if (index == -1)
				index = len;
		}

		String tail = string.substring (position, index);
		result.append (tail);

		return result.toString ();
	}

	/**
	 * Filter any characters outside the range [min..max] from the given string.
	 * 
	 * @param value
	 *            Source string.
	 * @param min
	 *            The lowest character code, that will be kept.
	 * @param max
	 *            The highest character code, that will be kept.
	 * @return A filtered copy of the source string.
	 */
	public static final String removeCharRange (
			String value,
			int min,
			int max) {

		final int len = value.length ();

		int last = 0;
		StringBuffer sb = null;

		for (int i = 0; i < len; i++) {

			char ch = value.charAt (i);

			if (ch >= min && ch <= max) {
				continue;
			}

			if (null == sb) {
				sb = new StringBuffer (value.length ());
			}

			if (last < i) {
				String str = value.substring (last, i);
				sb.append (str);
			}

			last = i + 1;
		}

		if (null != sb && last < len) {
			String str = value.substring (last, len);
			sb.append (str);
		}

		return null != sb ? sb.toString () : value;
	}
}
