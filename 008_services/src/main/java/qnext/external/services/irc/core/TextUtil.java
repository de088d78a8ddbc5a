package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the engine.
 */
public final class TextUtil {
	private TextUtil() {
	}

	/**
	 * The words of a text, split at runs of white space; an empty or blank text has no words.
	 */
	public static String[] tokenize(String text) {
		if (text == null) {
			return new String[0];
		}
		String trimmed = text.trim();
		if (trimmed.length() == 0) {
			return new String[0];
		}
		return trimmed.split("\\s+");
	}

	/**
	 * The text without IRC formatting codes (bold, colour with its numbers, reverse, italic,
	 * underline, plain).
	 */
	public static String stripFormatting(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\u0003') {
				// Colour: up to two digits, then optionally a comma and up to two more digits.
				int j = skipDigits(text, i + 1);
				if (j > i + 1 && j < text.length() && text.charAt(j) == ','
						&& skipDigits(text, j + 1) > j + 1) {
					j = skipDigits(text, j + 1);
				}
				i = j - 1;
			}
			else if (c != '\u0002' && c != '\u000f' && c != '\u0016' && c != '\u001d'
					&& c != '\u001f') {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static int skipDigits(String text, int from) {
		int i = from;
		while (i < text.length() && i < from + 2 && Character.isDigit(text.charAt(i))) {
			i++;
		}
		return i;
	}

	/**
	 * Splits a text into pieces of at most max characters, at a space where one falls in the
	 * second half of a piece.
	 */
	static List<String> splitLength(String text, int max) {
		List<String> pieces = new ArrayList<String>();
		String rest = text;
		while (rest.length() > max) {
			int cut = rest.lastIndexOf(' ', max);
			if (cut < max / 2) {
				cut = max;
			}
			pieces.add(rest.substring(0, cut));
			rest = rest.substring(cut).trim();
		}
		pieces.add(rest);
		return pieces;
	}
}
