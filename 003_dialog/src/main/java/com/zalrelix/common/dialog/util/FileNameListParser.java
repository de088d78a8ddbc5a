package com.zalrelix.common.dialog.util;

/**
 * A class representing a file names list parser.
 */
public class FileNameListParser {

	/* current position in input string */
	private int position;

	/* input string containing file names list to parse */
	private final String input;

	/**
	 * Constructs a file list parser.
	 * 
	 * @param input
	 *            - input string containing file names, nullable
	 */
	public FileNameListParser(final String input) {
		super();
		this.input = (input == null) ? "" : input;
	}

	private void skipSpaces() {
		while (position < input.length() && input.charAt(position) == ' ')
			position++;
	}

	/**
	 * Gets next file name or <code>null</code>if there are no more file names.
	 */
	public String getNextFileName() {
		skipSpaces();
		if (position == input.length())
			return null;

		// A name opens with a quote or runs up to the next quote; unquoted names may contain
		// spaces.
		boolean quote = (input.charAt(position) == '"');
		int begin = position;
		int end = begin + 1;
		int lastNonSpace = begin;
		// scan up to the next quote, remembering the last non-space character
		for (; end < input.length() && input.charAt(end) != '"'; end++) {
			if (input.charAt(end) != ' ')
				lastNonSpace = end;
		}
		position = end;
		if (quote) {
			// Skips the closing quote when present; an unclosed quote takes the rest of the input.
			begin += 1;
			if (position < input.length())
				position += 1;
		} else
			end = lastNonSpace + 1;

		return input.substring(begin, end);
	}
}
