/*
 * Checks a proposed file name for a directory and returns a localized error message, or null when
 * the name is acceptable. The four message strings are static and are loaded only on the first
 * construction, so every instance shares the texts fetched through the first SkinAPI. canRename
 * rejects a name identical to the original and then falls through to canCreate. canCreate checks,
 * in order, for an empty name, invalid characters and a file that already exists in the directory.
 */
package com.zalrelix.common.dialog.overwrite;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.utility.Toolbox;

import java.io.File;

import qnext.services.api.SkinAPI;

public class FileNameVerifier implements INameVerifier {
	public static String INVALID_CHARS = null;
	
	public static String ZERO_LENGTH = null;
	
	public static String EQUAL_NAMES = null;
	
	public static String FILE_EXISTS = null;

	private String directory;
	
	public FileNameVerifier(SkinAPI skinAPI, String directory) {
		if (null == INVALID_CHARS) {
			INVALID_CHARS = CommonResourceLoader.getString(skinAPI, "IDS_OWD_INVALID_CHARS");
			ZERO_LENGTH = CommonResourceLoader.getString(skinAPI, "IDS_OWD_ZERO_LENGTH");
			EQUAL_NAMES = CommonResourceLoader.getString(skinAPI, "IDS_OWD_EQUAL_NAMES");
			FILE_EXISTS = CommonResourceLoader.getString(skinAPI, "IDS_OWD_FILE_EXISTS");
		}
		this.directory = directory;
	}
	
	@Override
	public String canCreate(StringBuffer newName) {
		return canCreate(newName, directory);
	}

	public String canCreate(final StringBuffer newName, String directory) {
		if (0 == newName.length()) {
			return ZERO_LENGTH;
		}
		if (false == PathUtils.isValidName(newName.toString())) {
			return INVALID_CHARS;
		}
		// The existence check uses the name as typed, before any trailing dots are removed below.
		if ((new File(directory, newName.toString())).exists()) {
			return FILE_EXISTS;
		}
		// on OS type 1, trailing dots are stripped from the name
		switch (Toolbox.getOS()) {
			case 1: {
				// The buffer is edited in place, so the caller reads the trimmed name; for example
				// "notes.." becomes "notes".
				while ((newName.length() > 0) && (newName.charAt(newName.length() - 1) == '.')) {
					newName.deleteCharAt(newName.length() - 1);
				}
				break;
			}
		}
		return null;
	}

	@Override
	public String canRename(StringBuffer newName, String originalName) {
		return canRename(newName, originalName, directory);
	}

	public String canRename(final StringBuffer newName, String originalName, String directory) {
		if (0 == newName.toString().compareTo(originalName)) {
			return EQUAL_NAMES;
		}
		return canCreate(newName, directory);
	}
	
}
