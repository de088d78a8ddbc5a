/*
 * Reads a file's display name, icon and common flag once, at construction, through PathUtils, so
 * the getters return those stored values without asking the file system again; equality and
 * hashing use only the wrapped File.
 */
package com.zalrelix.common.dialog.util;

import java.io.File;

import javax.swing.Icon;

/********FileInfo*************************************************************
 * Simple container to hold some information about file/folder
 * such as display name, icon, and the file itself
 */
public class FileInfo {
	private final File file;
	private final String displayName;
	private final Icon icon;
	private final boolean common;

	FileInfo(File file) {
		this.file = file;
		this.displayName = PathUtils.getSystemDisplayName(file);
		this.icon = PathUtils.getSystemIcon(file);
		this.common = PathUtils.isCommonFile(file);
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return displayName;
	}

	public Icon getIcon() {
		return icon;
	}

	public boolean isCommon() {
		return common;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !obj.getClass().equals(getClass()))
			return false;
		final FileInfo fileInfo = (FileInfo) obj;
		// Comparing only the files lets FileNode.getActualChild find a child by a newly built
		// node, and two null files count as equal.
		return (file == null) ? fileInfo.getFile() == null : file
				.equals(fileInfo.getFile());
	}

	@Override
	public int hashCode() {
		return (file == null) ? 0 : file.hashCode();
	}
}
