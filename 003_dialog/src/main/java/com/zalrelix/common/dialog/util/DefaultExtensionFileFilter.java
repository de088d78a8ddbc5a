package com.zalrelix.common.dialog.util;

import java.io.File;

/**
 * Class DefaultExtensionFileFilter - A file filter filtering on specified extension
 * returning false in <code>accept(File)</code> for files that are representing paths
 * excluding extension.
 */
public class DefaultExtensionFileFilter extends RegularExpressionFileFilter {

	private final String dotExtension;

	/**
	 * Creates a filter for specified file extension
	 * @param extension
	 */
	public DefaultExtensionFileFilter(final String extension) {
		// The pattern matches any name ending in ".ext"; the second argument is the display
		// description, e.g. "txt (*.txt)".
		super(".*\\." + extension, extension + " (*." + extension + ")");
		dotExtension = ("." + extension).toLowerCase();
	}

	/**
	 * Enforce default extension if none specified.
	 * @param file - the original file.
	 * @return file with default extension added if none initially.
	 */
	public File enforceDefaultExtension(final File file) {
		// Names that do not match get the lower-cased extension appended, so "notes" becomes
		// "notes.txt".
		return accept(file) ? file : new File(file.getPath() + dotExtension);
	}

}
