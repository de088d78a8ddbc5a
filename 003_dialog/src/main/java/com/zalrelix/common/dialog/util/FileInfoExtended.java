/*
 * Adds size, type description and modification time, read once at construction; traversable
 * entries get size -1 and time 0.
 */
package com.zalrelix.common.dialog.util;

import java.io.File;

/**
 * Extended file info.
 */
public class FileInfoExtended extends FileInfo {

	private long size;
	private String typeDescription;
	private long lastModified;

	public FileInfoExtended(File file) {
		super(file);

		try {
			if (!PathUtils.isTraversable(file)) {
				size = file.length();
				lastModified = file.lastModified();
			} else {
				size = -1;
				lastModified = 0;
			}
			typeDescription = PathUtils.getSystemTypeDescription(file);
		} catch (Exception e) {
			size = -1;
			lastModified = -1;
		}
	}

	public long getSize() {
		return size;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	public long getLastModified() {
		return lastModified;
	}

}
