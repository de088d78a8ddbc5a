package qnext.external.services.lib.common.file;

import com.zalrelix.common.dialog.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemFilePath;

/**
 * Collection of common file activities
 */
public final class FileOps {

	/** Entry is a file */
	public static final int TYPE_FILE = 1;

	/** Entry is a directory */
	public static final int TYPE_DIRECTORY = 2;

	/** Operation was successful */
	public static final int RESULT_OK = 0;

	/** Operation was rejected */
	public static final int RESULT_FAILED = -1;

	/** Operation was rejected, access denied */
	public static final int RESULT_DENIED = -2;

	/** Operation was rejected, error during processing */
	public static final int RESULT_ERROR = -3;

	/** Invalid file/path argument */
	public static final int RESULT_INVALID = -4;

	/** Operation was rejected, I/O error */
	public static final int RESULT_IO_ERROR = -5;

	/** Operation was rejected, entry not found */
	public static final int RESULT_NOT_FOUND = -6;

	/** Toggle debugging */
	private static final boolean DEBUG = false;

	/**
	 * Creates a new file or directory
	 * 
	 * @param path Full path to target file
	 * @param directory <code>true</code> creates a directory, otherwise a file
	 *            is created
	 * @param recursive <code>true</code> creates hierarchy of directories
	 * @param isNew if <code>true</code>, the result depends on whether the
	 *            entry exists afterwards
	 * @param outPath collects the actual path of the file/directory
	 * @return operation result code
	 */
	public static final int create(SystemFilePath path, boolean directory, boolean recursive,
			boolean isNew, KPath outPath) {

		File target = path.getFile();
		boolean succeeded = false;

		// Create entry
		try {
			// Create file(s)
			if (false == directory) {
				// Create directory hierarchy if specified
				if (true == recursive) {
					File parent = target.getParentFile();
					// mkdirs returns false when the parent already exists, so an existing parent
					// directory also counts as success.
					succeeded = parent.mkdirs() || parent.isDirectory();
				} else {
					succeeded = true;
				}

				// Create file if directory was created
				if (true == succeeded) {
					succeeded = target.createNewFile();
				}
			}

			// Create directory(s)
			else {
				// Create hierarchy of directories
				if (true == recursive) {
					succeeded = target.mkdirs();
				} else {

					// Create directory if file does not exist
					if (null != outPath) {
						// With outPath given, a taken name is replaced by a free numbered one and
						// that chosen name is added to outPath.
						target = findAvailableFile(target);
					}

					if ((null != target) && (false == target.exists())) {

						// Check if the parent exists
						File parent = target.getParentFile();

						// A non-recursive mkdir cannot create missing parents, so this is reported
						// as not found rather than an I/O error.
						if (false == parent.exists()) {
							return RESULT_NOT_FOUND;
						}

						if (null != outPath)
							outPath.addChild(target.getName());

						succeeded = target.mkdir();
					}
				}
			}
		} catch (IOException e) {
			DebugLog.log(e, LogLevel.WARNING);
		}

		// Check whether the entry really exists
		if (true == isNew) {
			// With isNew the result depends only on whether the entry exists now, regardless of
			// which step reported success.
			succeeded = target.exists();
		}

		if (succeeded)
			return RESULT_OK;

		return RESULT_IO_ERROR;
	}


	/**
	 * Find an available name for the file. For example, file.txt becomes
	 * file (2).txt if file.txt already exists.
	 *
	 * @param fileRef reference file that maybe exists
	 *
	 * @return next possible file that is non-existent
	 * @throws SecurityException if doesn't have permissions to access
	 * 			the specified directory
	 */
	public static final File findAvailableFile(File fileRef) {
		File availableFile = fileRef;
    	File actualFile = new File(fileRef.getAbsolutePath());

    	long availableCounter = 2;

    	if (actualFile.isDirectory()) {
    		// Directories get the counter appended to the whole path, for example "docs" becomes
    		// "docs (2)"; files keep their extension.
    		while (actualFile.exists() && (availableCounter < 1000)) {

    			String newName = fileRef.getAbsolutePath() + " (" + availableCounter + ")";
    			actualFile = new File(newName);

    			availableCounter++;
    		}
    		availableFile = actualFile;
    	} else {

    		File parent = actualFile.getParentFile();
	    	// The counter stops at 1000, so after "name (999)" the returned file may still exist.
	    	while (actualFile.exists() && (availableCounter < 1000)) {
	    		String ext = FileUtils2.getExtension(actualFile);
	    		if (ext == null) {
	    			ext = "";
	    		}

	    		String refName = fileRef.getName();
	    		// The extension is cut from the reference name and a leftover trailing dot
	    		// removed, so "file.txt" becomes "file (2).txt"; with no extension the result
	    		// still ends in a dot.
	    		String refNameWithoutExt = refName.substring(0, refName.length() - ext.length());
	    		if (refNameWithoutExt.endsWith(".")) {
	    			refNameWithoutExt = refNameWithoutExt.substring(0, refNameWithoutExt.length() - 1);
	    		}

	    		String newName = refNameWithoutExt + " (" + availableCounter + ")" + "." + ext;
	    		actualFile = new File(parent, newName);

	    		availableCounter++;
	    	}
	    	availableFile = actualFile;
    	}

    	return availableFile;
    }

	/**
	 * Rename an existing entry
	 * 
	 * @param source The current path to target
	 * @param target The new full path to target to rename/move
	 * @return operation result code
	 */
	public static final int rename(SystemFilePath source, SystemFilePath target) {
		File sourceFile = source.getFile();
		File targetFile = target.getFile();

		if (false == sourceFile.exists())
			return RESULT_NOT_FOUND;

		int result = RESULT_OK;
		try {
			// renameTo reports failure with false rather than an exception, which maps to an I/O
			// error result.
			result = sourceFile.renameTo(targetFile) ? RESULT_OK : RESULT_IO_ERROR;
		} catch (SecurityException e) {
			DebugLog.log(e, LogLevel.WARNING);
			result = RESULT_DENIED;
		} catch (Throwable t) {
			DebugLog.log(t, LogLevel.WARNING);
		}

		return result;
	}

	/**
	 * Delete file or directory
	 * 
	 * @param path Path to target entry to delete
	 * @return operation result code
	 */
	public static final int delete(SystemFilePath path) {
		return delete(path, false);
	}


	/**
	 * Delete file or directory
	 * 
	 * @param path Path to target entry to delete
	 * @return operation result code
	 */
	public static final int delete(SystemFilePath path, boolean recursive) { 
		File target = path.getFile();

		if (recursive) {
			return deleteRecursive(target);
		} else {
			return deleteFile(target);
		}
	}


	/**
	 * Delete file or directory
	 * 
	 * @param file Target entry to delete
	 * @param recursive If deleting a folder, delete subfolders too
	 * @return operation result code
	 */
	public static final int delete(File file, boolean recursive) {
		if (recursive) {
			return deleteRecursive(file);
		} else {
			return deleteFile(file);
		}
	}

	/**
	 * Delete a single file 
	 * 
	 * @param target Target entry to delete
	 * @return operation result code
	 */
	private static final int deleteFile(File target) {
		int result = RESULT_OK;
		if (false == target.exists()) {
			result = RESULT_NOT_FOUND;
		} else if (false == SystemFilePath.isFileSystem(target)) {
			result = RESULT_DENIED;
		} else {

			// Delete file
			try {
				if (true != target.delete()) {
					result = RESULT_FAILED;
				}
			} catch (SecurityException e) {
				DebugLog.log(e, LogLevel.WARNING);
				result = RESULT_DENIED;
			} catch (Throwable t) {
				DebugLog.log(t, LogLevel.WARNING);
				result = RESULT_ERROR;
			}
		}

		return result;
	}

	/**
	 * Delete a file entry. If the file entry is a directory, then all its entries,
	 * subdirectories included, are deleted first.
	 * 
	 * @param target Target entry to delete
	 * @return operation result code
	 */
	private static final int deleteRecursive(File target) {
		int result = RESULT_OK;

		// If directory, delete all its entries recursively, subdirectories included
		if (true == target.isDirectory()) {
			// Collect entries
			File[] subEntries = listFiles(target, TYPE_FILE);
			if (subEntries != null) {
				for (int i = 0; i < subEntries.length; i++) {
					int res = deleteRecursive(subEntries[i]);
					// The first failure is kept as the result, and the directory itself is deleted
					// only if every child was deleted.
					if (res != RESULT_OK && result == RESULT_OK) {
						result = res;
					}
				}    		
			}
		}

		if (result == RESULT_OK) {
			// Delete file
			result = deleteFile(target);
		}

		return result;
	}
	
	/**
	 * List file entries stored in a file/directory
	 * 
	 * @param fileRef File that is going to be listed.
	 * @param type Type of entries to list
	 * @param filter Filter used to restrict list entries
	 * @return Vector of File entries
	 */
	public static final Vector listFiltered(final File fileRef,
			final int type, final DescribedFileFilter filter) {
		final File[] files = listFiles(fileRef, type);
		if (null == files)
			return null;

		final Vector entries = new Vector(files.length);

		// Walk listed entries and add accepting files
		for (int i = 0; i < files.length; i++) {
			try {
				// A null filter accepts every entry; a filter that throws only skips that entry.
				if (null == filter || filter.accept(files[i])) {
					entries.add(files[i]);
				}
			} catch (Throwable t) {
				DebugLog.log(t, LogLevel.ERROR);
			}
		}

		return entries;
	}

	/**
	 * List files at a given path.
	 * 
	 * @param fileRef File reference that is being listed.
	 * @param type Type of entries to list
	 * @return Array of files, or <code>null</code>
	 */
	public static final File[] listFiles(File fileRef, int type) {
		if (null == fileRef)
			return null;

		// Restrict listing to allowed subset
		try {
			// Only entries that pass isNetworkShare and exist are listed; everything else is
			// logged and yields null.
			if ((true == SystemFilePath.isNetworkShare(fileRef))
					&& (true == fileRef.exists())) {

				return FileUtils.listFiles(fileRef, type);
			}
			DebugLog.log("Try to list invalid item: " + fileRef, LogLevel.ERROR, true);
		} catch (Throwable t) {
			DebugLog.log(t, LogLevel.WARNING);
		}

		return null;
	}

	/**
	 * Copies a file to a new location
	 * 
	 * @param in The existing file
	 * @param out The new file
	 * @throws IOException if any error occurs
	 */
	public static void copyFile(final File in, final File out) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			// Copying a file onto itself would truncate the source when the output stream opens,
			// so this is rejected first.
			if (true == in.equals(out)) {
				throw new IOException("Source and destination cannot be the same");
			}

			inChannel = new FileInputStream(in).getChannel();
			outChannel = new FileOutputStream(out).getChannel();

			long size = inChannel.size();
			// The whole input is mapped at once, and a single write call is made for it.
			MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
			outChannel.write(buffer);

		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}


	/**
	 * Create an empty temp file.
	 * @param prefix names beginning with this string
	 * @param dir directory to start the search in or null
	 * @return the created temp file
	 * @throws IOException if a new file could not be created
	 */
	public static File createTempFile(String prefix, File dir) throws IOException {

		prefix = prefix != null ? prefix : "";
		String tempDir = null;

		// determine a candidate directory
		if (dir != null) {

			if (dir.isDirectory()) {
				tempDir = dir.getAbsolutePath();
			} else {
				// get parent directory
				File parent = new File(dir.getAbsolutePath());
				tempDir = parent.getParent();
			}
		}

		// look if directory is writable. If not, find best candidate
		if ((dir == null) || (dir != null) && !isWritableDir(tempDir)) {

			// drive letter separator
			String pathS = ":";
			String sep = System.getProperty("file.separator");

			// Candidates are tried in this order and the first writable one is used; if none is
			// writable an IOException is thrown.
			if (isWritableDir(sep + "tmp")) {
				tempDir = sep + "tmp";
			} else if (isWritableDir(sep + "var" + sep + "tmp")) {
				tempDir = sep + "var" + sep + "tmp";
			} else if (isWritableDir("c" + pathS + sep + "temp")) {
				tempDir = "c" + pathS + sep + "temp";
			} else if (isWritableDir("c" + pathS + sep + "windows" + sep + "temp")) {
				tempDir = "c" + pathS + sep + "windows" + sep + "temp";
			} else if (isWritableDir(sep)) {
				tempDir = sep;
			} else if (isWritableDir(".")) {
				tempDir = ".";
			} else {
				throw new IOException("Could not find directory for temporary file");
			}
		}

		// Create random name
		Random rand = new Random();
		File tempFile = null;

		do {
			// create a random integer in range 10,000 - 99,999
			int rnd = rand.nextInt();
			rnd = rnd & 0x7fffffff; // always positive
			// Masking clears the sign bit, so rnd % 90000 lies in 0..89999 and adding 10000 gives
			// 10000..99999, for example 123456 becomes 43456.
			rnd = (rnd % 90000) + 10000;
			tempFile = new File(tempDir, prefix + Integer.toString(rnd) + ".tmp");
		} while (tempFile.exists());

		// Create an empty file with the random name
		FileOutputStream fos = new FileOutputStream(tempFile);
		fos.close();

		// successfully created an empty temp file
		return tempFile;
	}


	/**
	 * Helper function for createTempFile, returns whether a file is writable
	 * directory.
	 * 
	 * @param path directory path
	 * @return true if directory exists and can be written to
	 */
	private static boolean isWritableDir(String path) {
		boolean flag = false;
		File logFile = new File(path);
		if (logFile.isDirectory() && logFile.canWrite()) {
			flag = true;
		}
		return flag;
	}

}
