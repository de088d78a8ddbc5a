/*
 * Passes file actions to the host API, turning a file into its URI string for the browser, and
 * offers static helpers for the forms a file name takes.
 */
package qnext.external.services.irc.qnext.support;

import java.io.File;

import qnext.services.api.BaseAPI;

/**
 * File actions through the host: a file opens in the browser, a folder in the file explorer. Also
 * the forms file names take on the wire and on disk.
 */
public class DefaultFileActions implements FileActions {

	private final BaseAPI api;

	public DefaultFileActions(BaseAPI api) {
		this.api = api;
	}

	public void viewFile(File file) {
		api.activateBrowser(file.toURI().toString());
	}

	public void exploreDirectory(String directory) {
		api.exploreDirectory(directory);
	}

	/**
	 * A name without spaces, each space replaced by an underscore ("my file" gives "my_file").
	 */
	public static String encodeSpaces(String name) {
		// Only the space character is replaced; tabs and other white space stay.
		return name.replace(' ', '_');
	}

	/**
	 * The name in double quotes when it holds white space, else unchanged.
	 */
	public static String quoteIfWhitespace(String name) {
		for (int i = 0; i < name.length(); i++) {
			// Unlike encodeSpaces, any white space, such as a tab, brings the quotes.
			if (Character.isWhitespace(name.charAt(i)))
				return '"' + name + '"';
		}
		return name;
	}

	/**
	 * The name without the double quotes around it, if it has them.
	 */
	public static String unquote(String name) {
		// Needs at least two characters, so a lone quote is left as it is; quotes inside the name
		// are not touched.
		if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\""))
			return name.substring(1, name.length() - 1);
		return name;
	}
}
