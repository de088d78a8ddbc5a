/*
 * Parses trimmed decimal text, e.g. " 42 " to 42; null, "", "4.2" or a value beyond the int range
 * gives the fallback.
 */
package qnext.external.services.util.core.helpers.parse;

/**
 * Number parsing with a fallback value.
 */
public final class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * The decimal value of the text, or defaultValue when the text is null or not a number.
	 */
	public static int parseInt(String text, int defaultValue) {
		if (null == text) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
