package qnext.external.services.lib.file;

import com.zalrelix.common.dialog.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * File system helpers that report results as the RESULT_ codes, where zero means success and
 * negative values mean failure, rather than by throwing.
 */
public final class FileOperations {

	@SuppressWarnings("javadoc")
	public static final int RESULT_OK				=  0;
	@SuppressWarnings("javadoc")
	public static final int RESULT_DELETE_FAILED	= -1;
	@SuppressWarnings("javadoc")
	public static final int RESULT_SECURITY_ERROR	= -2;
	@SuppressWarnings("javadoc")
	public static final int RESULT_EXCEPTION		= -3;
	@SuppressWarnings("javadoc")
	public static final int RESULT_INVALID			= -4;
	@SuppressWarnings("javadoc")
	public static final int RESULT_FAILED			= -5;
	@SuppressWarnings("javadoc")
	public static final int RESULT_NOT_FOUND		= -6;



	private static final boolean DEBUG = false;

	public static final int createPath(LocalPath p_path, boolean p_isDirectory, boolean p_createSubFolders, boolean p_verifyResult, KPath p_structure) {
		int result = RESULT_FAILED;

		File file = p_path.getFile();
		boolean bRetVal = false;

		try {
			if(!p_isDirectory) {
				if (p_createSubFolders) {
					// mkdirs returns false when the parent already exists, so an existing parent
					// counts as success and the file is then created.
					bRetVal = file.getParentFile().exists() || file.getParentFile().mkdirs();
				}
				else {
					bRetVal = true;					
				}

				if(true == bRetVal) {
					bRetVal = file.createNewFile();
				}
			}
			else {
				if (p_createSubFolders) {
					bRetVal = file.mkdirs();
				}
				else {
					if (null != p_structure) {
						// With a structure given, the directory name is first made unique, so an
						// existing folder yields a new "name (2)" sibling.
						file = FileOperations.uniqueName(file);
					}

					if(null != file && false == file.exists()) {
						if(false == file.getParentFile().exists()) {
							return RESULT_NOT_FOUND;
						}

						if (null != p_structure) {
							// The child is registered before mkdir runs, so the structure lists it
							// even when creation fails.
							p_structure.addChild(file.getName());
						}

						bRetVal = file.mkdir();
					}
				}
			}
		}
		catch(IOException e) {
			DebugLog.log(e, LogLevel.ERROR); // file system
		}

		if(p_verifyResult) {
			// Verification replaces the earlier outcome with a plain existence check, so an
			// already existing path counts as RESULT_OK.
			bRetVal = file.exists();
		}
		result = bRetVal ? RESULT_OK : RESULT_FAILED;

		return result;
	}

	/**
	 * Returns the first free "name (N)" path with N counting up from 2, and gives up at 999,
	 * returning the last candidate even when that one exists.
	 */
	public static final File uniqueName(File p_file) {
		File retVal = new File(p_file.getAbsolutePath());

		// Only a path that is an existing directory is numbered without an extension; files and
		// missing paths go through the extension branch.
		if (retVal.isDirectory()) {
			long tries = 2;
			while(true == retVal.exists() && tries < 1000) {
				String newName = p_file.getAbsolutePath() + " (" + tries + ")";

				retVal = new File(newName);
				tries++;
			}
		}
		else {
			File parent = retVal.getParentFile();

			long tries = 2;
			while(true == retVal.exists() && tries < 1000) {
				String extInName = FileUtils2.getExtension(retVal);
				if (null == extInName) {
					extInName = "";
				}

				String fullName = p_file.getName();

				// For "a.txt" with extension "txt" this gives "a." and then "a", and the candidate
				// becomes "a (2).txt". A name with no extension still gets a trailing dot, as in
				// "a (2).".
				String newNameWithoutExt = fullName.substring(0, fullName.length() - extInName.length());

				// Remove trailing dot in current name
				if (newNameWithoutExt.endsWith(".")) {
					newNameWithoutExt = newNameWithoutExt.substring(0, newNameWithoutExt.length() - 1);
				}

				String newName = newNameWithoutExt + " (" + tries + ")" + "." + extInName;

				retVal = new File(parent, newName);
				tries++;
			}
		}
		return retVal;
	}

	/**
	 * The name the photo plug-in asks for: the file itself when it is free, else uniqueName's.
	 */
	public static final File getUniqueFile(File p_file) {
		return uniqueName(p_file);
	}

	public static final int rename(final LocalPath p_oldName, final LocalPath p_newName) {
		int result = RESULT_OK;

		// TODO::: Should check new name 

		File oldFile = p_oldName.getFile();
		File newFile = p_newName.getFile();

		if(false == oldFile.exists()) {
			return RESULT_NOT_FOUND;
		}

		try {
			// Any failure other than a SecurityException is only logged and returns RESULT_OK.
			result = oldFile.renameTo(newFile) ? RESULT_OK : RESULT_FAILED;
		}
		catch(SecurityException se) {
			DebugLog.log(se, LogLevel.ERROR);
			result = RESULT_SECURITY_ERROR;
		}
		catch(Throwable wt) {
			DebugLog.log(wt, LogLevel.ERROR);
		}
		return result;
	}

	/**
	 * Delete file.
	 * 
	 * @param p_pathToDelete
	 * @return File delete result code which can be one of the following:
	 * <li><code>RESULT_OK - If delete action was successful</code></li>
	 * <li><code>RESULT_DELETE_FAILED - If delete action was unsuccessful and file still exists</code></li>
	 * <li><code>RESULT_SECURITY_ERROR - If security prevented the enumeration operation </code></li>
	 * <li><code>RESULT_NOT_FOUND - If the path to be deleted cannot be found</code></li>
	 */
	public static final int delete(LocalPath p_pathToDelete) {
		return delete(p_pathToDelete, false);
	}

	/**
	 * Delete file.
	 * 
	 * @param p_pathToDelete
	 * @param p_deleteRecursively
	 * @return File delete result code which can be one of the following:
	 * <li><code>RESULT_OK - If delete action was successful</code></li>
	 * <li><code>RESULT_DELETE_FAILED - If delete action was unsuccessful and file still exists</code></li>
	 * <li><code>RESULT_SECURITY_ERROR - If security prevented the enumeration operation </code></li>
	 * <li><code>RESULT_NOT_FOUND - If the path to be deleted cannot be found</code></li>
	 */
	public static final int delete(LocalPath p_pathToDelete, boolean p_deleteRecursively) {
		int result = RESULT_FAILED;

		File toDelete = p_pathToDelete.getFile();
		if(p_deleteRecursively) {
			result = deleteRecursively(toDelete);
		}
		else {
			result = deleteFile(toDelete);
		}

		return result;
	}

	public static final int delete(File p_pathToDelete, boolean p_deleteRecursively) {
		int result = RESULT_FAILED;

		if(p_deleteRecursively) {
			result = deleteRecursively(p_pathToDelete);
		}
		else {
			result = deleteFile(p_pathToDelete);
		}

		return result;
	}

	private static final int deleteFile(File p_toDelete) {
		int result = RESULT_OK;

		if(false == p_toDelete.exists()) {
			return RESULT_NOT_FOUND;
		}

		if(false == LocalPath.isDeletable(p_toDelete)) {
			return RESULT_SECURITY_ERROR;
		}

		try {
			if(false == p_toDelete.delete()) {
				result = RESULT_DELETE_FAILED;
			}
		}
		catch(SecurityException se) {
			DebugLog.log(se, LogLevel.ERROR);
			result = RESULT_SECURITY_ERROR;
		}
		catch(Throwable wt) {
			DebugLog.log(wt, LogLevel.ERROR);
			result = RESULT_EXCEPTION;
		}

		return result;
	}

	private static final int deleteRecursively(File p_toDelete) {
		int result = RESULT_OK;

		if(true == p_toDelete.isDirectory()) {
			// LIST_FILES_ONLY is FileUtils.LST_ALL, so files and subdirectories are both listed.
			File[] fileList = listFiles(p_toDelete, LIST_FILES_ONLY);
			if(null != fileList) {
				for(int i = 0; i < fileList.length; i++) {
					int intRetVal = deleteRecursively(fileList[i]);
					// The first failing child code is kept and the directory itself is not deleted
					// after a failure.
					if(RESULT_OK != intRetVal && RESULT_OK == result) {
						result = intRetVal;
					}
				}
			}
		}

		if(RESULT_OK == result ) {
			result = deleteFile(p_toDelete);		
		}

		return result;
	}

	public static final int LIST_FILES_ONLY 	= 1;
	public static final int LIST_FOLDERS_ONLY 	= 2;

	/**
	 * Returns null when the path cannot be listed. A filter that throws is logged and the item is
	 * left out.
	 */
	public  static final Vector listFiltered(File p_toList, int p_filter, NamedFileFilter p_fileFilter) {
		File[] fileList = listFiles(p_toList, p_filter);
		if(null == fileList) {
			return null;
		}

		Vector retVal = new Vector(fileList.length);
		for(int i = 0; i < fileList.length; i++) {
			try {
				if((null == p_fileFilter || p_fileFilter.accept(fileList[i]))) {
					retVal.add(fileList[i]);
				}
			}
			catch(Throwable t) {
				DebugLog.log(t, LogLevel.WARNING); // listFiltered
			}
		}

		return retVal;
	}

	public static final File[] listFiles(File p_toList, int filter) {
		if(null == p_toList) {
			return null;
		}

		try {
			// TODO::: Is it needed exists
			if(false == LocalPath.isValid(p_toList) || false == p_toList.exists()) {
				DebugLog.log("Try to list invalid item: " + p_toList, LogLevel.WARNING, true);
				return null;
			}

			return FileUtils.listFiles(p_toList, filter);
		}
		catch(Throwable e) {
			DebugLog.log(e, LogLevel.ERROR); // unexpected
		}
		return null;
	}

	/**
	 * @param source - the source of the file to copy
	 * @param dest - the destination of the file to copy
	 * @throws IOException
	 */
	public static void copyFile(File source, File dest) throws IOException {
		FileChannel in = null;
		FileChannel out = null;

		try {
			boolean equal = source.equals(dest);
			if (true == equal) {
				throw new IOException("Source and destination cannot be the same");
			}
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();

			long size = in.size();
			// The whole source is mapped and written in a single call, and write may not transfer
			// every byte in one pass; the returned count is not checked.
			MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
			out.write(buf);
		}
		finally {
			if (null != in){
				in.close();
			}
			if (null != out){
				out.close(); 
			}
		}
	}

	/**
	 * 
	 * Create a temporary file on the disk. If the directory is not
	 * specified, we search for an available directory and put the temporary
	 * file there. If the prefix is not specified, the name has no prefix.
	 * The suffix is hard coded as  ".tmp".
	 * 
	 * @param prefix - The prefix of the name.
	 * @param directory - The directory to place the file to.
	 * @return the newly created temporary file.
	 * @throws IOException - if no writable directory is found or the file cannot be created.
	 */
	public static File createTempFile(String prefix, File directory) 
	throws IOException {
		String newPrefix = (prefix != null) ? prefix : "";
		String dir = null;

		if (null != directory) {
			if (directory.isDirectory())
			{
				dir = directory.getAbsolutePath();			
			}
			else
			{
				dir = (new File(directory.getAbsolutePath())).getParent();			
			}			
		}						

		// A missing or unwritable directory falls back to the fixed candidates in order, and
		// throws IOException only when none of them is writable.
		if (directory == null || //don't spare effort to find one that is not null
				( directory != null && !isWritableDir(dir) ))		
		{
			String pS = System.getProperty("path.separator");
			String fS = System.getProperty("file.separator");
			if ( isWritableDir( fS + "tmp" ) )
				dir = fS + "tmp" ;
			else if ( isWritableDir( fS + "var" + fS + "tmp" ) )
				dir = fS + "var" + fS + "tmp" ;
			else if ( isWritableDir( "c" + pS + fS + "temp" ) )
				dir = "c" + pS + fS + "temp";
			else if ( isWritableDir( "c" + pS + fS + "windows" + fS + "temp" ) )
				dir = "c" + pS + fS + "windows" + fS + "temp";
			else if ( isWritableDir( fS ) )
				dir = fS;
			else if ( isWritableDir( "." ) )
				dir = ".";
			else
			{
				throw new IOException("Could not find directory for temporary file");
			}
		}

		File result = null;
		Random r = new SecureRandom();
		do
		{            
            // The mask clears the sign bit, so the name number stays in 10000 to 99999.
            int randomNum = 10000 + ((r.nextInt() & Integer.MAX_VALUE) % 90000 );
            result = new File(dir, newPrefix + Integer.toString(randomNum) + ".tmp" );
        }
        // createNewFile claims the name and creates the empty file in one step.
        while ( !result.createNewFile() );

        return result;
	}

	/**
	 * @param dir the directory to check
	 * @return true if the file is a directory and is writable.
	 */
	private static boolean isWritableDir(String dir) {
		boolean result = false;        
		File dirFile = new File(dir);        
		if ( dirFile.isDirectory() && dirFile.canWrite() ) {
			result = true;
		}
		return result;
	}
}
