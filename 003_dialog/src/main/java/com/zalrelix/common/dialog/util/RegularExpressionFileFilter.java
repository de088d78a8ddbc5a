package com.zalrelix.common.dialog.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * A filter of files based on their name, using regular expressions.
 * 
 */
public class RegularExpressionFileFilter implements FileFilter, FilenameFilter {

	private final Pattern pattern;
	private final String description;

	/** Construct a filter with the given expression and description. */
	public RegularExpressionFileFilter (String pattern, String description) {
		this.description = description;
		this.pattern = Pattern.compile (pattern,
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	public String toString () {
		return description;
	}

	/** Return true if the file is traversable or its name satisfies the pattern. */
	public boolean accept (File file) {
		if (PathUtils.isTraversable (file)) {
			return true;
		}
		return pattern.matcher (file.getName ()).matches ();
	}

	/**
	 * FilenameFilter method. Returns true if the file in the directory is
	 * traversable or its name matches the expression of this filter.
	 */
	public boolean accept (File dir, String name) {
		return accept (new File (dir, name));
	}
}
