/*
 * Parses number lists, such as port settings, into an int array with ranges expanded.
 */
package qnext.external.services.irc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of numbers written as text, such as ports: "1024", "6667,6668" or "1024-1030".
 */
public final class IntLists {
	private IntLists() {
	}

	/**
	 * The numbers of the text, in order; ranges are expanded. Parts that are no numbers are left
	 * out, and a text without any number gives { defaultValue }.
	 */
	public static int[] parse(String text, int defaultValue) {
		List<Integer> values = new ArrayList<Integer>();
		if (text != null) {
			// Splits on commas, semicolons and whitespace: "6667-6669,7000" gives {6667, 6668,
			// 6669, 7000}.
			String[] parts = text.split("[,;\\s]+");
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i];
				// Searching from index 1 keeps a leading minus sign with its number, so "-5"
				// parses as -5 rather than as a range.
				int dash = part.indexOf('-', 1);
				try {
					if (dash > 0) {
						int from = Integer.parseInt(part.substring(0, dash).trim());
						int to = Integer.parseInt(part.substring(dash + 1).trim());
						// A reversed range such as "10-5" adds nothing, and a range with one bad
						// side is dropped whole.
						for (int v = from; v <= to; v++) {
							values.add(Integer.valueOf(v));
						}
					}
					else if (part.length() > 0) {
						values.add(Integer.valueOf(Integer.parseInt(part)));
					}
				}
				catch (NumberFormatException e) {
					// not a number: left out
				}
			}
		}
		if (values.isEmpty()) {
			return new int[] { defaultValue };
		}
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i).intValue();
		}
		return result;
	}
}
