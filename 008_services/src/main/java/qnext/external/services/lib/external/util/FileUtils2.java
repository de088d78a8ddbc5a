package qnext.external.services.lib.external.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.CRC32;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.text.util.StringUtils;

import qnext.external.services.debuglog.DebugLog;

import sun.awt.shell.ShellFolder;

/** The <code>FileUtils2</code> class provides miscellaneous functionality
	related to file operations
*/
public class FileUtils2 {

	/** true If the current platform is Windows */
	private static final transient boolean IS_WINDOWS =
		DesktopUtils.isWindowsPlatform ();

	/** The File System View provides access to the system file system */
	private static final transient FileSystemView fileSystemView =
		FileSystemView.getFileSystemView ();

	/** The list of invalid file chars, plus the special NULL char
		for identifying invalid file names */
	private static final char [] INVALID_FILE_CHARS = {
		'/', '\\', ':', '*', '?', '"', '<', '>', '|', '\u0000'
	};

	/** All possible shortcut extensions */
	private static final String [] SHORTCUT_EXTENSIONS = {
		".lnk", ".pif", ".url"
	};

	/** Paths up to this length are not regarded as shortcuts */
	private static final int MIN_PATH_LENGTH = 4;

	/** Contains the Jar Build version */
	public static final String JAR_VERSION = "Jar-Version";

	///////////////// Public Methods ///////////////////

	/** Returns file extension (excluding the dot) or null */
	public static String getExtension (File file)
	{
		return getExtension (null != file ? file.getName () : null);
	}

	/** Returns file extension (excluding the dot) or null */
	public static String getExtension (String fileName)
	{
		String extension = null;

		if (null != fileName && 0 != fileName.length ()) {
			int i = fileName.lastIndexOf ('.');
			if (i > 0 && i < fileName.length () - 1) {
				extension = fileName.substring (i + 1).toLowerCase ();
			}
		}

		return extension;
	}

	/** Converts the path separators of the supplied string to the
		specified separator */
	public static final String normalizePath (final String src, final char separator)
	{
		String dest = src;

		// convert
		if (separator != DesktopUtils.fileSeparator) {
			dest = dest.replace (DesktopUtils.fileSeparator, separator);
		}

		if (separator != DesktopUtils.unixSeparator) {
			dest = dest.replace (DesktopUtils.unixSeparator, separator);
		}

		return StringUtils.collapseChar (dest, separator);
	}

	/**
	   Appends a file separator or unix separator
	   if the file name does not end in a separator
	 */
	public static String appendSeparatorIfMissing(String fileName, char separator) {
		int len = fileName.length ();
		if (len <= 0) {
			return String.valueOf (DesktopUtils.unixSeparator);
		}

		if (fileName.charAt (len - 1) != separator) {
			fileName = fileName + separator;
		}
		return fileName;
	}

	/** Returns all invalid file chars */
	public static String getInvalidChars ()
	{
		return new String (INVALID_FILE_CHARS);
	}

	/** Returns true if the file name contains only valid chars */
	public static boolean isValidFileName (String fileName)
	{
		// note that name may not be empty
		// the null char is handled as invalid char
		boolean ok = (null != fileName && fileName.length () >= 1);

		if (ok) {
			// check if name contains invalid chars
			ok = containsNoInvalidChars (fileName);
		}

		return ok;
	}

	/** Returns true if the file name contains no invalid chars */
	public static boolean containsNoInvalidChars (String fileName)
	{
		if (fileName.startsWith (" ") || fileName.endsWith (" ")) {
			return false;
		}

		// check for any invalid chars
		for (int i = 0; i < INVALID_FILE_CHARS.length; ++i) {
			if (-1 != fileName.indexOf (INVALID_FILE_CHARS [i])) {
				return false;
			}
		}
		return true;
	}

	/**
		Returns the supplied file name in which all path separators are replaced
		by the supplied separator character and ensured that each ends with separator.
		@param fileName the name of the file to convert
		@param separator the path separator
	 */
	public static final String toSafeFileName (final String fileName, char separator)
	{
		return appendSeparatorIfMissing (normalizePath (fileName, separator), separator);
	}

	/** Returns True if the given file is a parent of the given child. This is a
		more efficient way to check ancestry for immediate children. Same as
		<tt>child.getParent ().equals (parent)</tt> which is however more time consuming
		@param parent the parent to find for in the child's hierarchy
		@param child the child to find the parent for in its hierarchy
		@see #isAncestor(File, File)
		@throws NullPointerException if any of the arguments is null
	 */
	public static final boolean isParentFile (File parent, File child)
	{
		if (null == parent) {
			throw new NullPointerException ();
		}
		if (null == child) {
			throw new NullPointerException ();
		}

		return fileSystemView.isParent (parent, child);
	}

	/** Returns True if the supplied file is an ancestor of the given one
		@param file1 the file to find ancestor
		@param file2 the file to find for ancestor
	 */
	public static final boolean isAncestor (File file1, File file2)
	{
		if (null == file1) {
			throw new NullPointerException ();
		}
		if (null == file2) {
			throw new NullPointerException ();
		}

		boolean ancestor = false;

		for (File file = file2; null != file; ) {
			if (true == (ancestor = fileSystemView.isParent (file1, file))) {
				break;
			}

			file = fileSystemView.getParentDirectory (file);
		}

		return ancestor;
	}

	/** Replaces the file extension of the given name or appends one if missing */
	public static String replaceExtension (String fileName, String extension)
	{
		int lastDotIdx = fileName.lastIndexOf ('.');

		String _extension = !extension.startsWith (".") ?
			("." + extension) : extension;

		String newFileName;

		if (lastDotIdx >= 0 && lastDotIdx < fileName.length () - 1) {
			// replace file extension
			newFileName = fileName.substring (0, lastDotIdx) + _extension;
		} else {
			newFileName = fileName + _extension;
		}

		return newFileName;
	}

	/** Returns the Manifest of the supplied JAR  */
	public static Manifest readManifest (File file)
	{
		Manifest manifest = null;

		try (JarFile jar = new JarFile (file)) {
			manifest = jar.getManifest ();
		} catch (IOException x) {
		}

		return manifest;
	}

	/** Returns the version of a supplied JAR  */
	public static String getJarVersion (final String fileName)
	{
		final Manifest manifest = readManifest (new File (fileName));

		String ver = null;
		if (null != manifest) {
			ver = manifest.getMainAttributes ().getValue (JAR_VERSION);
		}
		return ver;
	}

	/** Returns the execution/build version format specified by the supplied
		<tt>fmt</tt> as in Java Version Format
		@param fileName the full path to the JAR
		@param fmt the format - contains  an array of "#"s with number of
		digits per item, separated by dots
		@see DecimalFormat#applyPattern(java.lang.String)
	 */
	public static String formatJarVersion (final String fileName, final String [] fmt)
	{
		final String ver = getJarVersion (fileName);
		if (null == ver) {
			return null;
		}

		// the format
		return formatVersion (ver, fmt);
	}

	/**
		Returns the execution/build version format specified by the supplied
		<tt>fmt</tt> as in Java Version Format
		@param ver the version string
		@param fmt the format - contains  an array of "#"s with number of
		digits per item, separated by dots
		@see DecimalFormat#applyPattern(java.lang.String)
	 */
	private static String formatVersion (final String ver, final String [] fmt)
	{
		// the output
		final StringBuffer res = new StringBuffer ();
		// the array of digits in text form
		final char [] digits = ver.toCharArray ();
		// the length of the digits string (in Chars)
		final int dgtLen = digits.length;
		// the length of the format options
		final int fmtLen = fmt.length;
		// the current position in the version string
		int depart = 0;
		// the decimal format to use
		final DecimalFormat df = new DecimalFormat ();
		// the current numeric value to format
		Long longVal;

		// iterate throuth the format - ignore out of range cases
		for (int i = 0; i < fmtLen; i++) {
			// the format
			String curFmt = fmt [i];

			// parse the version string as Long vales
			if (depart < dgtLen) {
				// the current number as text
				StringBuffer num = new StringBuffer ();
				for (; depart < dgtLen; depart++) {
					// the current sign
					char c = digits [depart];
					if ('0' > c || '9' < c) {
						// this is either separator or smth unpredictable -
						// either way it will bw "removed" from the numeric
						// string
						depart++;
						break;
					} else {
						num.append (c);
					}
				}

				// so this is the current number
				String numStr = num.toString ();

				// the current value
				longVal = numStr.length () > 0 ? new Long (numStr) : new Long (0);
			} else {
				longVal = new Long (0);
			}

			// apply the current format
			df.applyPattern (curFmt);

			// and retrieve the formatted string
			res.append (df.format (longVal));

			// separate the items
			if (i < fmtLen - 1) {
				res.append ('.');
			}
		}

		return res.toString ();
	}


	/**
	 * Reads the version entry of the supplied manifest file
	 *
	 * @param fileName -- name of the resource
	 * @return String with the version data
	 */
	public static String readJarVersion(String fileName) {
		File f = new File(fileName);
		Manifest Mf=null;
		try {
			Mf = new Manifest(new FileInputStream(f));
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		}
		String msg = null;
		if (null != Mf) {
			msg = Mf.getMainAttributes().getValue(JAR_VERSION);
		}
		return msg;
	}

	/**
	 * Reads and formats the version entry of the supplied manifest file
	 *
	 * @param file_name name of the resource
	 * @param fmt the format - contains  an array of "#"s with number of
	 * digits per item, separated by dots
	 * @return String with the version data
	 */
	public static String formatManifestVersion(String file_name, String [] fmt) {
		final String ver = readJarVersion (file_name);
		if (null == ver) {
			return null;
		}

		// the format
		return formatVersion (ver, fmt);
	}

	/** Returns true if the specified item could be browsed i.e
		it is a Tree folder or Tree Drive - not a shortcut */
	public static final boolean isBrowsable (File file)
	{
		boolean cantBrowse = false;
		try {
			if (true == DesktopUtils.isWindows () && isShortcut (file)) {
				cantBrowse = false;
			} else {
				cantBrowse = fileSystemView.isTraversable (file);
			}
		} catch (SecurityException x) {
			DebugLog.log (x.getMessage (), DebugLog.LogLevel.INFO, false);
		} catch (Exception x) {
			DebugLog.log (x, DebugLog.LogLevel.INFO);
		}

		return cantBrowse;
	}

	/** Returns true if the supplied file represents an OS-shortcut */
	public static final boolean isShortcut (File file)
	{
		if (DesktopUtils.isWindows ()) {
			final String filePath = file.getPath ();
			if (filePath.length () <= MIN_PATH_LENGTH) {
				return false;
			}

			return (-1 != StringUtils.indexOfAny (filePath, SHORTCUT_EXTENSIONS, IS_WINDOWS));
		}

		try {
			if (false == file.exists ()) {
				return false;
			}
			return ShellFolder.getShellFolder (file).isLink ();
		} catch (SecurityException x) {
			DebugLog.log (x.getMessage (), DebugLog.LogLevel.INFO, false);
		} catch (Exception x) {
			DebugLog.log (x, DebugLog.LogLevel.INFO);
		}
		return false;
	}

	/** Reads and returns the entire content of the specified
		text file as single <code>String</code> object */
	public static final String readFileToString (File file, boolean keepEol) throws IOException
	{
		final StringBuffer sb = readFileContent (file, keepEol);
		return sb.toString ();
	}

	/*reads the non-empty lines of the file using the provided charset*/
	public static final List readLines(File file, String charset, List ll){
		Scanner scr = null;
		if(null==ll){
			ll = new ArrayList();
		}
		try
		{	if(null != charset)
				scr = new Scanner(file,charset);
			else
				scr = new Scanner(file);
			while(scr.hasNextLine()){
				String data = scr.nextLine();
				if(null!=data && data.length()>0)
					ll.add(data);
			}
		}catch (FileNotFoundException ex)
		{
			DebugLog.log(ex, DebugLog.LogLevel.WARNING);
			return null;
		}finally{
			if(null!=scr){
				scr.close();
			}
		}
		return ll;
	}

	/** Reads and returns the entire content of the specified
		text file as <code>StringBuffer</code> object */
	public static final StringBuffer readFileContent (File file, boolean keepEol) throws IOException
	{
		final StringBuffer sb = new StringBuffer ((int) file.length ());

		RandomAccessFile raf = new RandomAccessFile (file, "r");
		// read entire file content
		String line = null;
		try {
			do {
				// returns null if no more lines
				line = raf.readLine ();
				if (null != line) {
					sb.append (line);

					if (true == keepEol) {
						sb.append (DesktopUtils.lineSeparator);
					}
				}
			} while (null != line);
		} finally {
			raf.close ();
		}
		return sb;
	}

	public static final boolean writeStringWithCharset(final String str, final File f,
			boolean append, String charset)
	{
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter (new OutputStreamWriter (new FileOutputStream(f, append), charset));
			bw.write(str);
			return true;
		} catch (final Throwable t) {
			DebugLog.log ("", DebugLog.LogLevel.WARNING, true);
			return false;
		}
		finally
		{
			if(null!=bw)
				try
				{
					bw.close();
				}
				catch (IOException ex)
				{
					DebugLog.log(ex);
				}
		}
	}
	/**
	  Writes the specified string to the specified file, either overwriting its
	  content or appending it (i.e to the end of the existing file content)
	  @param str the string to write
	  @param f the file to write in (will be created if not exists)
	  @param append if true the string will be appended - otherwise overwritten
	*/
	public static final boolean writeString (final String str, final File f, boolean append)
	{
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter (new FileWriter (f, append));
			bw.write (str);
			return true;
		} catch (final Throwable t) {
			DebugLog.log ("", DebugLog.LogLevel.WARNING, true);
			return false;
		}
		finally {
			if (null != bw) {
				try {
					bw.close ();
				} catch (IOException x) {
					DebugLog.log (x);
				}
			}
		}
	}

	/**
	  Returns the file name derived from the supplied base and extended by the
	  specified identifier ensuring that the length of its full path does not
	  cross the given bounds and replacing all invalid characters.
	  @param fileName the base name of the file
	  @param fileId
	  <ul>
	  <li> a positive integer, which determines the identifier extension:
	  <code>fileName + fileId</code>
	  <li> -1 if no extension is needed i.e. no extension.
	  </ul>
	  @param maxFileSize the maximal size of the full path (ignoring if the
	  size is lower or equal to zero)
	  @param invalidCharsReplacer the character which invalid chars should
	  be replaced with. If '\0' is supplied, no replacement is done
	  @return a file name the result of which can be comparable with
	  <code>File.getPath()</code>
	*/
	public static final String buildFileName (String fileName,
										 int fileId,
										 int maxFileSize,
										 char invalidCharsReplacer)
	{
		if (maxFileSize > 0 && fileName.length () >= maxFileSize &&
			fileId > -1) {
			// if fileName won't pass the max size
			// borders, just regard the fileName
			// min part

			// size of fileName  + fileId:
			// remove redundancy (>=10^x) of fileId
			fileName = fileName.substring (0, maxFileSize -
				(fileId / 10 + 1));
		}

		// add to the end
		if (fileId > -1) {
			fileName += fileId;
		}

		// replace invalid chars
		if ('\0' != invalidCharsReplacer) {
			for (int i = 0; i < INVALID_FILE_CHARS.length; ++i) {
				fileName = fileName.replace (INVALID_FILE_CHARS [i], invalidCharsReplacer);
			}
		}

		return fileName;
	}

	/** Assembles and returns the file display path, with the
		system file separator as entries separator */
	public static final String getDisplayPath (File file)
	{
		if (null == file) {
			throw new IllegalArgumentException ("Invalid file");
		}

		final StringBuffer sb = new StringBuffer ();
		appendDisplayPath (file, sb);
		return sb.toString ();
	}

	/** Recursively appends display names of the parents of specified
		file and the file itself, to the specified strings' buffer */
	private static final void appendDisplayPath (File file, StringBuffer sb)
	{
		/* get file parent */
		File parent = fileSystemView.getParentDirectory (file);
		if (null == parent) {
			// try the normal way
			parent = file.getParentFile ();
		}

		if (null != parent) {
			appendDisplayPath (parent, sb);
		} else if (false == fileSystemView.isRoot (file)) {
			// display warning - parent == null only if its root
			DebugLog.log ("getParent() returns null for not root item: " +
						file.getPath (), DebugLog.LogLevel.INFO, true);
		}

		// append the display name followed by the file separator
		sb.append (fileSystemView.getSystemDisplayName (file)).append (DesktopUtils.fileSeparator);
	}

	/** Makes the supplied file Hidden */
	public static File hideFile (File inputFile)
	{
		if (null == inputFile || !inputFile.exists () || inputFile.isHidden ()) {
			return inputFile;
		}

		switch (DesktopUtils.getOsType ()) {
			case DesktopUtils.OS_LINUX:
			case DesktopUtils.OS_UNIX:
			case DesktopUtils.OS_MAC : {
				final File newFile = new File (inputFile.getParentFile (), '.' + inputFile.getName ());
				if (inputFile.renameTo (newFile)) {
					inputFile = newFile;
				}
				break;
			}

			case DesktopUtils.OS_WINDOWS : {
				try {
					// pass the path as a single argument so that spaces are kept
					Runtime.getRuntime ().exec (new String [] {"ATTRIB.EXE", "+H", inputFile.getPath ()});
				} catch (final IOException x) {
					DebugLog.log (x, DebugLog.LogLevel.INFO);
				}
				break;
			}
		}

		return inputFile;
	}

	/** Returns the CRC32 checksum of the supplied files up to the specified size */
	public static long computeChecksum (File fl, long sz) throws IOException
	{
		// read at most 4Mb
		sz = Math.min (sz, (4<<20));

		// the file to read
		final BufferedInputStream bis = new BufferedInputStream (new FileInputStream (fl));

		// the checksum
		final CRC32 cr = new CRC32 ();

		// reusable buffer
		final byte [] buf = new byte [(1<<20)];

		// iterate throuth the input
		for (int rd; sz > 0; sz -= rd) {
			// read up to the buffer size
			rd = bis.read (buf);
			if (rd < 0) {
				// end of file
				break;
			}

			// update the checksum
			cr.update (buf, 0, (int) Math.min (rd, sz));
		}

		// close the file
		bis.close ();

		// finally query the checksum
		return cr.getValue ();
	}

	public static boolean copyFile(File src, File dst) {
		try {
			copyStream(new FileInputStream(src), new FileOutputStream(dst));
			return true;
		} catch (final Throwable t) {
			DebugLog.log ("", DebugLog.LogLevel.WARNING, true);
			return false;
		}
	}

	public static void copyStream(InputStream in, OutputStream out)
	throws IOException {
		try {
			if (!(in instanceof BufferedInputStream)) {
				in = new BufferedInputStream(in);
			}

			byte buffer[] = new byte[128<<10];
			while (true) {
				int count = in.read(buffer);
				if (count == -1)
					break;
				out.write(buffer, 0, count);
			}
		} finally {
			try { in.close(); } catch (final IOException x) {
				DebugLog.log (x);
			}
			try { out.close(); } catch (final IOException x) {
				DebugLog.log (x);
			}
		}
	}
}
