/*
 * Hands out a fixed array of files under one root one at a time, keeping the position in index.
 */
package com.zalrelix.filescan;

import java.io.File;

//
// *******************************************************************************************
// sequential list of files below a root folder, used by the file pass
// *******************************************************************************************
//
public class FileSet {
	private File[] files;
	private File root;
	private int index;

	protected FileSet(File root_arg, File[] files_arg) {
		files = files_arg;
		root = root_arg;
		index = 0;
	}
	protected void reset() {
		// reset drops the files but keeps the root.
		files = new File[0];
		index = 0;
	}
	protected int getIndex() {
		return index;
	}
	protected File getRoot() {
		return root;
	}
	protected boolean hasMore() {
		return index < files.length;
	}
	protected File nextFile() {
		if (index == files.length)
			return null;
		File file = files[index++];
		// Dot entries are skipped by recursion, so hasMore can be true while nextFile returns null
		// when only such entries remain.
		if ( file.isDirectory() && ( file.getName().equals(".") || file.getName().equals("..") ) )
			return nextFile();
		return file;
	}
}
