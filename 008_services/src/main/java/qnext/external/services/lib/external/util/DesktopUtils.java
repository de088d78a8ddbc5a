package qnext.external.services.lib.external.util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;

public class DesktopUtils
{
	/** http keyword id constant */
	public static final String HTTP			= "http";
	/** https keyword id constant */
	public static final String HTTPS		= "https";
	/** file keyword id constant */
	public static final String FILE			= "file";
	/** ftp keyword id constant */
	public static final String FTP			= "ftp";
	/** mailto keyword id constant */
	public static final String MAILTO		= "mailto";

	/** platform id constant */
	public static final int OS_OTHER		= 0;
	/** platform id constant */
	public static final int OS_WINDOWS		= 1;
	/** platform id constant */
	public static final int OS_LINUX		= 2;
	/** platform id constant */
	public static final int OS_MAC			= 3;
	/** platform id constant */
	public static final int OS_UNIX			= 4;

	/** OS name constant */
	private static final String WINDOWS_98 = "windows 98";
	/** OS name constant */
	private static final String WINDOWS_ME = "windows me";

	/** the default root name */
	private static final String SLASH = "/";
	/** the Windows default location name */
	private static final String MY_COMPUTER_NAME = "My Computer";
	/** the Linux/UNIX default location name */
	private static final String USR_DIR_NAME = "usr";
	/** the Mac OS default location name */
	private static final String USERS_DIR_NAME = "Users";

	/** the os platform type */
	private static int osType = OS_OTHER;

	/** the os platform name */
	private static String osName;

	/** the current java version */
	private static int [] javaVersion = {1, 0, 0, 0};

	/** the system line separator */
	public static String lineSeparator = "\n";

	/** the system path separator */
	public static String pathSeparator = SLASH;

	/** the UNIX fies separator */
	public static char unixSeparator = '/';

	/** the system files separator */
	public static char fileSeparator = '/';

	/** Mac Os file manager */
	private static Method openUrlMethod = null;

	/** the File System View provides access to the system file system */
	private static FileSystemView fileSystemView;

	//////////////// Init Block ////////////////////
	static
	{
		try {
			fileSystemView = FileSystemView.getFileSystemView ();
		} catch (Exception x) {
			DebugLog.log (x, DebugLog.LogLevel.ERROR);
		}

		// Runs before detectJavaVersion and initFileManager; initFileManager only acts once osType
		// is set, so on a Mac it would do nothing if this ran later.
		detectOs ();
		detectJavaVersion ();

		try {
			lineSeparator = getSystemProperty ("line.separator", "\n");
			pathSeparator = getSystemProperty ("path.separator", ".");
		} catch (Exception x) {
			DebugLog.log (x, DebugLog.LogLevel.WARNING);
		}

		fileSeparator = File.separatorChar;

		initFileManager ();
	}

	/** Initializes the JVM version */
	private static void detectJavaVersion ()
	{
		String versionStr;
		try {
			versionStr = System.getProperty ("java.version");
		} catch (Exception x) {
			DebugLog.log (x, DebugLog.LogLevel.WARNING);
			return;
		}

		// Both '.' and '_' split the version, so "1.6.0_20" gives four parts and a plain "17"
		// gives one. Parts that fail to parse stay zero.
		StringTokenizer st = new StringTokenizer (versionStr, "._");
		int count = st.countTokens ();

		// The array takes its length from the token count, so callers must not assume four
		// entries.
		javaVersion = new int [count];

		// Every part but the last must be fully numeric. The last is handled below because it may
		// carry a suffix such as "-ea".
		for (int i = 0; i < count - 1; ++i) {
			String token = st.nextToken ();

			try {
				javaVersion [i] = Integer.parseInt (token);
			} catch (NumberFormatException x) {}
		}

		// get the last token (may contain non-digital data)
		String token = st.nextToken ();
		int i = 0;
		// Only the leading digits of the last part are kept; "20-ea" gives 20, and a part with no
		// leading digit stays zero.
		while (i < token.length () && Character.isDigit (token.charAt (i))) {
			++i;
		}
		if (i > 0) {
			String number = token.substring (0, i);
			javaVersion [count - 1] = Integer.parseInt (number);
		}
	}

	/** Initializes the OS file manager */
	private static void initFileManager ()
	{
		if (OS_MAC == osType) {
			Class cls = null;

			try {
				// The second lookup below runs regardless and replaces this class whenever it is
				// also found. If it is not found, cls keeps this result.
				cls = Class.forName ("com.apple.eio.FileManager");
			} catch (ClassNotFoundException x) {}

			try {
				cls = Class.forName ("com.apple.mrj.MRJFileUtils");
			} catch (ClassNotFoundException x) {}

			if (null != cls) {
				Class [] params = new Class [1];
				params [0] = String.class;
				try {
					// Looked up as a static openURL(String); openUrlNative invokes it with a null
					// target.
					openUrlMethod = cls.getMethod ("openURL", params);
				} catch (NoSuchMethodException x) {}
			}
			if (null == openUrlMethod) {
				System.err.println ("Cannot init correctly File Manager");
			}
		}
	}

	/** Returns true is the current platform is Windows */
	public static boolean isWindows ()
	{
		return (OS_WINDOWS == osType);
	}

	/** Returns true is the current platform is Windows of version 98 or ME */
	public static boolean isWindows9x ()
	{
		// Relies on osName having been set by detectOs in the static block.
		return (osName.equalsIgnoreCase (WINDOWS_98) ||
				osName.equalsIgnoreCase (WINDOWS_ME));
	}

	/** Returns true is the current platform is Mac OS */
	public static boolean isMac ()
	{
		return (OS_MAC == osType);
	}

	/** Returns true is the "command key" or "Ctrl down" is pressed */
	public static boolean isShortcutKeyDown (MouseEvent event)
	{
		// On the Mac the command key is reported as meta; other platforms use Ctrl as the shortcut
		// key.
		return (isMac () ? event.isMetaDown () : event.isControlDown ());
	}

	/** Returns an integer array of the java version number parts */
	public static int [] getJavaVersion ()
	{
		// Returns the internal array itself, so a caller that writes into it changes what later
		// callers see.
		return javaVersion;
	}

	/** Inits the OS Platform */
	private static void detectOs ()
	{
		osName = "Unknown";
		try {
			osName = System.getProperty ("os.name");
		} catch (Exception x) {
			DebugLog.log (x, DebugLog.LogLevel.WARNING);
		}

		// The first three lowercased letters choose the type, e.g. "Windows 10" gives "win" and
		// "Mac OS X" gives "mac". A name shorter than three characters throws here, during class
		// initialization.
		String id = osName.toLowerCase ().substring (0, 3);
		if (id.equalsIgnoreCase ("win")) {
			osType = OS_WINDOWS;
		} else if (id.equalsIgnoreCase ("lin")) {
			osType = OS_LINUX;
		} else if (id.equalsIgnoreCase ("mac")) {
			osType = OS_MAC;
		} else if (id.equalsIgnoreCase ("uni")) {
			osType = OS_UNIX;
		} else {
			osType = OS_OTHER;
		}
	}

	/** Returns the library name for the specified library
	 * from its base name */
	public static final String getLibraryFileName (String base)
	{
		String name;

		switch (osType) {
			case OS_WINDOWS:
				name = base + ".dll";
				break;

			case OS_MAC:
				name = ("lib" + base + ".dylib");
				break;

			case OS_LINUX:
			case OS_UNIX:
				name = (base + ".so");
				break;

			case OS_OTHER:
			default:
				// Falls back to the JVM's own naming for platforms not recognised by detectOs.
				name = System.mapLibraryName (base);
		}

		return name;
	}

	/** Returns the default root examine location depending
	 * on the current OS */
	public static final String getDefaultLocation ()
	{
		final String rootName = getRootName ();

		String rootPath;

		switch (osType) {
			case OS_WINDOWS:
				// Gives "<root>" + separator + "My Computer", with the root name taken from
				// getRootName.
				rootPath = rootName + File.separator + MY_COMPUTER_NAME;
				break;

			case OS_LINUX:
			case OS_UNIX:
				rootPath = rootName + File.separator + USR_DIR_NAME;
				break;

			case OS_MAC:
				rootPath = rootName + File.separator + USERS_DIR_NAME;
				break;

			case OS_OTHER:
			default:
				System.err.println ("Unsupported OS: " + osName);
				rootPath = rootName;
		}

		return rootPath;
	}

	/** Returns the name of the local file system root */
	public static final String getRootName ()
	{
		String rootName = SLASH;

		final File [] roots = fileSystemView.getRoots ();
		// A real name is used only when exactly one root exists; no roots or several roots leave
		// "/".
		if (null != roots && 1 == roots.length) {
			rootName = roots [0].getName ();
		}
		return rootName;
	}

	/** Returns the system property value for the specified key */
	public static final String getSystemProperty (String key, String defVal)
	{
		String prop;
		try {
			prop = System.getProperty (key);
		} catch (SecurityException x) {
			DebugLog.log (x, DebugLog.LogLevel.INFO);
			// Only a SecurityException falls back to defVal. An unset key still returns null, and
			// that null reaches the caller.
			prop = defVal;
		}
		return prop;
	}

	/** Returns the current platform type */
	public static final int getOsType ()
	{
		return osType;
	}

	/**
	  Opens the specified file disregarding its extension using the default
	  application associated with this extension in the system settings
	  @param file the file to explre/launch
	  @return true if successful
	*/
	private static boolean openFile (File file)
	{
		boolean ok = false;
		try {
			// Only an existing file is turned into a file: URL; a missing file is logged and
			// reported as a failure.
			if (true == file.exists ()) {
				URL file_url = file.toURI ().toURL ();
				ok = openUrlNative (file_url);
			} else {
				DebugLog.log ("Try to open not existing file: " + file,
							DebugLog.LogLevel.INFO, true);
			}
		} catch (SecurityException x) {
			DebugLog.log (x, DebugLog.LogLevel.INFO);
		} catch (MalformedURLException x) {
			DebugLog.log (x, DebugLog.LogLevel.INFO);
		}
		return ok;
	}

	/**
	  Explores the specified file/folder/etc disregarding its extension using
	  the default application associated with this extension in the system settings
	  @param file the file to explre/launch
	  @return true if successful
	*/
	public static final boolean exploreFile (File file)
	{
		// open file/folder
		if (true == fileSystemView.isTraversable (file).booleanValue () || file.isFile ()) {
			return openFile (file);
		} else {
			DebugLog.log ("Cannot explore not-Traversable file system item: " + file,
						DebugLog.LogLevel.WARNING, true);
			return false;
		}
	}

	/** Runs the specified command at the native OS and returns the process,
	 * or null on failure */
	public static Process runCommand (final String cmd, boolean wait)
	{
		Process proc = null;

		try {
			proc = Runtime.getRuntime ().exec (cmd);
			// When wait is true this blocks until the process exits. A non-zero exit is only
			// logged, and the process is still returned.
			if (wait) {
				int status = proc.waitFor ();
				if (0 != status) {
					DebugLog.log ("Process '" + cmd + "' returns: " +
									status, DebugLog.LogLevel.INFO, false);
				}
			}
		} catch (Exception x) {
			DebugLog.log (x, DebugLog.LogLevel.WARNING);
			proc = null;
		}
		return proc;
	}

	/** Runs the specified command with its arguments at the native OS and
	 * returns the process, or null on failure */
	private static Process runCommandArgs (final String [] cmd, boolean wait)
	{
		Process proc = null;

		try {
			// The array form passes each element as one argument, so spaces inside a URL or path
			// do not split it.
			proc = Runtime.getRuntime ().exec (cmd);
			if (wait) {
				int status = proc.waitFor ();
				if (0 != status) {
					DebugLog.log ("Process '" + Arrays.asList (cmd) + "' returns: " +
									status, DebugLog.LogLevel.INFO, false);
				}
			}
		} catch (Exception x) {
			DebugLog.log (x, DebugLog.LogLevel.WARNING);
			proc = null;
		}
		return proc;
	}

	/**
	  Opens the specified URL (local files also supported)
	  @param url the url to Open
	  @return true if opens successful, otherwise false
	*/
	public static boolean openUrl (URL url)
	{
		String protocol = url.getProtocol ();

		// Only http, https and mailto get through here; file URLs reach openUrlNative by way of
		// openFile.
		if(false == HTTP.equalsIgnoreCase (protocol) &&
			false == HTTPS.equalsIgnoreCase (protocol) &&
			false == MAILTO.equalsIgnoreCase (protocol)) {
			DebugLog.log ("Unknown/unsupported Protocol: " +
						protocol,
						DebugLog.LogLevel.WARNING, true);
			return false;
		}

		return openUrlNative (url);
	}

	/**
	  Opens the specified URL (local files also supported)
	  @param url the url string to open
	  @return true if opens successful, otherwise false
	  @see #openUrl(URL)
	*/
	public static boolean openUrlString (String url)
	{
		boolean ok;
		try {
			URL urlObj = toUrl (url, HTTP);
			ok = openUrl (urlObj);
		} catch (MalformedURLException x) {
			DebugLog.log (x, DebugLog.LogLevel.WARNING);
			ok = false;
		}
		return ok;
	}

	/**
	  The actual implementation -  opens the specified URL (local files
	  also supported), depending on installed OS
	  @param url the url to Open
	  @return true if opens successful, otherwise false
	*/
	private static boolean openUrlNative (URL url)
	{
		try {
			// handle OS type
			switch (osType) {
				case OS_WINDOWS:
				case OS_LINUX:
				{
					String [] cmdLine;
					// construct the execution command and options
					if (osType == OS_WINDOWS) {
						if (FILE.equalsIgnoreCase (url.getProtocol ())) {
							// Windows opens local files through explorer and any other URL through
							// the url.dll handler.
							cmdLine = new String [] {"explorer", url.toString ()};
						} else {
							cmdLine = new String [] {"rundll32", "url.dll,FileProtocolHandler", url.toString ()};
						}
					} else {
						cmdLine = new String [] {"kfmclient", "exec", url.toString ()};
					}

					// Success means only that the process was started; its exit status does not
					// change the result.
					if (null != runCommandArgs (cmdLine, true)) {
						return true;
					}
					break;
				}

				case OS_MAC:
					if (null != openUrlMethod) {
						Object [] params = new Object [1];
						params [0] = url.toString ();
						// Any exception from the reflective call is caught below and the call
						// reports failure.
						openUrlMethod.invoke (null, params);
						return true;
					}

					DebugLog.log ("Current OS does not support File system management!",
								DebugLog.LogLevel.INFO, true);
					break;

				default:
					DebugLog.logPlatform ("Unsupported platform: " + osName);
					return false;
			}
		} catch (Throwable thr) {
			DebugLog.log (thr, DebugLog.LogLevel.WARNING);
		}

		DebugLog.log ("Fail to open url: " + url, DebugLog.LogLevel.INFO, true);
		return false;
	}

	/** Returns true is currently runtime platform is Windows */
	public static final boolean isWindowsPlatform ()
	{
		return (OS_WINDOWS == osType);
	}

	/** Returns the URL object for the specified filename */
	public static URL toUrl (final String url, final String defProt) throws MalformedURLException
	{
		URL res = null;
		try {
			// The string is parsed as a full URL first. Only when that fails and defProt is given
			// is the default protocol put in front.
			res = new URL (url);
		} catch (MalformedURLException x) {
			if (null == defProt) {
				throw x;
			}
		}

		if ((null == res || null == res.getProtocol ()) && null != defProt) {
			if (true == MAILTO.equalsIgnoreCase (defProt)) {
				// mailto takes "mailto:addr" without "//", unlike the other schemes.
				res =  new URL (defProt + ":" + url);
			} else {
				res = new URL (defProt + "://" + url);
			}
		}

		if (null == res.getProtocol ()) {
			throw new MalformedURLException ("Cannot find protocol: " + res);
		}

		return res;
	}

	/** Opens the specified local file/Url - internal test/example method
	 * @param path the name of the file/Url to open
	 * @param useUrl if true path is handled as URL, as FILE otherwise
	 */
	public static final void openPath (String path, boolean useUrl)
	{
		boolean ok;

		if (useUrl) {
			ok = openUrlString (path);
		} else {
			ok = exploreFile (new File (path));
		}

		System.err.println ("Open: " + path + " -> " + ok);
		try {
			// Pauses one second so the launched application has time to start before the caller
			// moves on.
			Thread.sleep (1000);
		} catch (InterruptedException x) {}
	}
}
