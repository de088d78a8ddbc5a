/*
 * Detects the host OS and Java version once, in the static initializer, and uses them to open URLs
 * and files with the platform's launcher: an external process on Windows and Linux, and a
 * reflected openURL call on Mac. The order in the initializer matters, because detectOs must set
 * osType before initFileManager reads it. Other helpers map library names to platform file names,
 * build root and default directories from the FileSystemView, and read system properties with a
 * fallback. openUrlString, openUrl and explore all lead to launchUrl, which catches every
 * Throwable, logs it and returns false instead of throwing.
 */
package qnext.external.services.lib.external.util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

/**
 * Utilities to support Desktop integration 
 */
public class DesktopUtils
{
	public final static String HTTP		= "http", 		//$NON-NLS-1$
					HTTPS	= "https", 	//$NON-NLS-1$
					FILE	= "file",	//$NON-NLS-1$
					FTP		= "ftp", 		//$NON-NLS-1$
					MAILTO	= "mailto";	//$NON-NLS-1$
	

	/**
	 * osType holds one of these codes and stays OS_UNKNOWN until detectOs classifies os.name.
	 */
	public static final int		OS_UNKNOWN = 0,
	  							OS_WINDOWS = 1,
   	  							OS_LINUX = 2,
   	  							OS_MAC = 3,
   	  							OS_UNIX = 4;
	private static final String	WINDOWS_98	= "windows 98",
					WINDOWS_ME	= "windows me" ;
					
					
	private static int osType = OS_UNKNOWN;
	private static String osName;
	
	/**
	 * Kept only if java.version cannot be read; parseJavaVersion otherwise replaces it with one
	 * entry per part of the version.
	 */
	private static int[] javaVersion = new int[] {1,0,0,0};
	
	/** Verbosed text line separator */
	public static String lineSeparator = "\n";
	/** Path items separator */
	public static String pathSeparator = "/";
	/** Default OS slash symbol */
	public static char defaultSeparatorChar = '/';
	/** Actual File System separator  */
	public static char fileSeparatorChar = '/';
	
	
	
	static {
		// Init File System View
		try {
			// If this throws, the exception is logged and fileSystemView stays null.
			fileSystemView = FileSystemView.getFileSystemView();
		} catch (Exception e) {
			DebugLog.logException(e, LogLevel.INFO);
		}
		
		// detectOs runs first because initFileManager does its lookup only when osType is OS_MAC.
		detectOs();
		parseJavaVersion();
		
		try {
			lineSeparator = getSystemProperty("line.separator", "\n");
			pathSeparator = getSystemProperty("path.separator", ".");
		} catch (Exception e) {
			DebugLog.logException(e, LogLevel.ERROR);			
		}
		// Taken from File, so it is '\\' on Windows and '/' on Linux and Mac.
		fileSeparatorChar = File.separatorChar;
		initFileManager();
	}
	
	
	private static void parseJavaVersion() {
		String version = null;
		try {
			version = System.getProperty("java.version");
		} catch (Exception e) {
			DebugLog.logException(e, LogLevel.ERROR);			
			return;
		}
		// Splits on '.' and '_': "1.6.0_31" gives tokens 1, 6, 0 and 31, and so the array
		// {1,6,0,31}.
		StringTokenizer tok = new StringTokenizer( version, "._" );
		final int n = tok.countTokens();
		javaVersion = new int[n];
		// Every token but the last is parsed whole, and one that is not a number leaves its slot
		// at 0.
		for( int i=0; i<n-1; i++ ) {
			String token = tok.nextToken();
			try {
				javaVersion[i] = Integer.parseInt( token );
			} catch (NumberFormatException e) {
				// ignored
			}
		}
		String token = tok.nextToken();
		int k = 0;
		// Last token may carry a suffix: only its leading digits are used
		while( k<token.length() && Character.isDigit( token.charAt(k))) {
			k++;
		}
		// "17-ea" is a single token, so n is 1, k reaches 2 and the result is {17}; a last token
		// with no leading digit leaves its slot at 0.
		if( k>0 ) {
			javaVersion[n-1] = Integer.parseInt( token.substring( 0, k )); 
		}
		
	}
	
	// MacOs features
	private static Method openUrlMethod;
	
	/**
	 * On Mac only, finds a file manager class by reflection and keeps its static openURL(String)
	 * method for launchUrl.
	 */
	private static void initFileManager() {
		if( osType == OS_MAC ) {
			Class fMgr = null;
			try {
			  fMgr = Class.forName("com.apple.eio.FileManager");
			} catch (ClassNotFoundException e) {
				// do nothing
			}
			// Both names are tried in turn and a success here replaces the earlier class, so
			// MRJFileUtils wins when both exist.
			try {
			  fMgr = Class.forName( "com.apple.mrj.MRJFileUtils" );
			} catch (ClassNotFoundException e) {
				// do nothing
			}
			if( null != fMgr ) {				
				Class[] argClasses = new Class[] {String.class};				
				try {
					openUrlMethod = fMgr.getMethod("openURL", argClasses );
				} catch (NoSuchMethodException e) {
					// ignored
				}
			}
			// openUrlMethod stays null when neither class or the method is found, and launchUrl
			// then logs instead of opening.
			if( null == openUrlMethod ) {
				System.err.println("Cannot init correctly File Manager");
			}
		}
	}
	
	public static boolean isWindows() {
		return ( OS_WINDOWS == osType );
	}

	public static boolean isWindows98OrMe() {
		// The whole of os.name is compared, ignoring case.
		return ( osName.equalsIgnoreCase(WINDOWS_98) || osName.equalsIgnoreCase(WINDOWS_ME));
	}
	
	public static boolean isMac() {
		return ( OS_MAC == osType );
	}
	
	public static boolean	isMenuModifierDown( MouseEvent e ) { 
		// Menu shortcuts use Meta, the Command key, on Mac and Control elsewhere.
		return ( isMac() ) ? e.isMetaDown() : e.isControlDown(); 
	}
	public static int[] getJavaVersion() {
		// The field itself is returned, so changes a caller makes to the array are seen by every
		// later caller.
		return javaVersion;
	}
	
	
	private static void detectOs() 
	{		
		osName = "Unknown";
		try {
			osName = System.getProperty("os.name");
		} catch (Exception e) {
			DebugLog.logException(e, DebugLog.LogLevel.ERROR );
		}
		// Only the first three letters, lower-cased, decide: "Windows 10" gives "win" and
		// OS_WINDOWS, "Mac OS X" gives "mac" and OS_MAC, and "SunOS" gives "sun" and OS_UNKNOWN.
		final String os = osName.toLowerCase().substring(0,3);

		if( os.equalsIgnoreCase("win" )) { // windows
			osType = OS_WINDOWS;
		} else if( os.equalsIgnoreCase("lin") ) { // linux
			osType = OS_LINUX;
		} else if( os.equalsIgnoreCase("mac") ) { // MacOs
			osType = OS_MAC;
		} else if( os.equalsIgnoreCase("uni") ) { // unix
			osType = OS_UNIX;
		} else {
			osType = OS_UNKNOWN;
		}
	}
	
	public static final String libraryFileName(String libraryName)
	{	switch( osType )
		{	
		case DesktopUtils.OS_WINDOWS: return libraryName + ".dll";
		case DesktopUtils.OS_LINUX:
		case DesktopUtils.OS_UNIX:	  return libraryName + ".so";
		case DesktopUtils.OS_MAC:	  return "lib"+ libraryName + ".dylib";
		default: 
			return System.mapLibraryName( libraryName );
		}
	}
	
	private final static String	SLASH		= "/",			//$NON-NLS-1$
							MY_COMPUTER	= "My Computer",	//$NON-NLS-1$
							USR_DIR		= "usr",		//$NON-NLS-1$
							USERS_DIR	= "Users";		//$NON-NLS-1$
	private static FileSystemView fileSystemView;

	
	public final static String getDefaultUserDirectory()
	{
		// The result is the root name, a separator and an OS-specific folder; an unknown OS is
		// logged and gets the root alone.
		final String rootDir = getRootDirectory();
		switch( osType )
		{
		case OS_WINDOWS: return rootDir + File.separator + MY_COMPUTER;
		case OS_LINUX:
		case OS_UNIX:	 return rootDir + File.separator + USR_DIR;
		case OS_MAC:	 return rootDir + File.separator + USERS_DIR;
		}
		System.err.println("Unsupported OS: " + osName );
		return rootDir;
	}
	
	/**
	 * Returns Root directory
	 */
	public final static String getRootDirectory()
	{
		File[] rootFolders = fileSystemView.getRoots();
		// A single root gives its name, while null, zero or several roots fall back to "/".
		if( null != rootFolders && 1  == rootFolders.length ) {
			return rootFolders[0].getName();
		}
		return SLASH;
	}
	
	public final static String getSystemProperty( String name, String defaultValue )
	{
		try {
			// System.getProperty returns null for an unset property, so the default comes back
			// only when a SecurityException denies the read.
			return System.getProperty( name );
		} catch (SecurityException e) {
			DebugLog.logException(e, DebugLog.LogLevel.WARNING );
		}
		return defaultValue;
	}

	public final static int getOsType() { return osType; }
	
	private static boolean openFile(File file){
		boolean rv = false;
		try {
			// Only an existing file is launched, as a file: URL through launchUrl; a missing file,
			// a bad URL or a security error is logged and gives false.
			if( true == file.exists() ) {
				rv = launchUrl( file.toURI().toURL() );
			} else {
				DebugLog.logMessage( "Try to open not existing file: " + file, LogLevel.WARNING, true );
			}
		} catch (SecurityException e) {
			DebugLog.logException(e, DebugLog.LogLevel.WARNING );
		} catch (MalformedURLException e) {
			DebugLog.logException(e, DebugLog.LogLevel.WARNING );
		}
		return rv;
	}
	
	public final static boolean explore(File file)
	{	boolean rv = false;
		// Only items the FileSystemView reports as traversable are opened; anything else is logged
		// and gives false.
		if( true == fileSystemView.isTraversable( file ))
		{
			rv = openFile(file);
		} else {
			DebugLog.logMessage( "Cannot explore not-Traversable file system item: " + file, LogLevel.ERROR, true );
		}
		return rv;
	}	
	
	public static Process execCommand( String command, boolean waitForResponse )
	{
		Process process = null;
		try {			
			// With waitForResponse the call blocks until the process exits and logs a non-zero
			// exit code. Any exception, including an interrupt while waiting, is logged and gives
			// null, but a process that exited non-zero is still returned.
			process = Runtime.getRuntime().exec( command );
			if( waitForResponse ) {
				int exitValue = process.waitFor();
				if( 0 != exitValue ) {
					DebugLog.logMessage( "Process '"+ command + "' returns: " + exitValue, DebugLog.LogLevel.WARNING, false );
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e, DebugLog.LogLevel.ERROR );
			process = null;
		}
		return process;
	}

	private static Process execCommand( String[] command, boolean waitForResponse )
	{
		Process process = null;
		try {			
			// The array form passes each element as one argument, so a URL containing spaces stays
			// a single argument; the log names only the program.
			process = Runtime.getRuntime().exec( command );
			if( waitForResponse ) {
				int exitValue = process.waitFor();
				if( 0 != exitValue ) {
					DebugLog.logMessage( "Process '"+ command[0] + "' returns: " + exitValue, DebugLog.LogLevel.WARNING, false );
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e, DebugLog.LogLevel.ERROR );
			process = null;
		}
		return process;
	}

		
	public static boolean openUrl( URL url ) {
		final String protocol = url.getProtocol();
		// Only http, https and mailto go on to launchUrl; file and ftp URLs are rejected here.
		if( !( HTTP.equalsIgnoreCase(protocol) ||
			   HTTPS.equalsIgnoreCase(protocol) ||
			   MAILTO.equalsIgnoreCase(protocol)))
		{	
			DebugLog.logMessage( "Unknown/unsupported Protocol: " +protocol, LogLevel.ERROR, true );
			return false;
		}
		return launchUrl( url );
	}
	
	public static boolean openUrlString( final String urlString ) {
		try {
	  		final URL url = toUrl( urlString, HTTP );
	  		return openUrl( url );
	  	} catch (MalformedURLException e) {
			DebugLog.logException(e, DebugLog.LogLevel.ERROR );
			return false;
		}
	}
	
	
	private static boolean launchUrl( URL url ) {
		boolean rv = false;
		try {
			String[] launchCommand = null;
			switch ( osType ) {
				case OS_WINDOWS: 
				{
					// On Windows, file: URLs go to explorer and all others to rundll32's
					// FileProtocolHandler; the case has no break, so the Linux block runs the
					// chosen command.
					launchCommand = 
						( FILE.equalsIgnoreCase( url.getProtocol() ))
							? new String[] { "explorer", url.toString() }
							: new String[] { "rundll32", "url.dll,FileProtocolHandler", url.toString() };
				}
				//and fall thru!!!
				case OS_LINUX:
				{
					// kfmclient is used only when no command was chosen yet, which means only on
					// Linux.
					if( null == launchCommand ) {
						launchCommand = new String[] { "kfmclient", "exec", url.toString() };					
					}
					// true makes the call wait for the launcher to exit, but rv depends only on a
					// process being returned, not on its exit code.
					Process process = execCommand( launchCommand, true );
					if( null != process ) {
						rv = true;
					}
				}
				break;
			
			case OS_MAC:
				if( null != openUrlMethod ) {
					// openURL is static, hence the null target; rv is set only if invoke does not
					// throw.
					openUrlMethod.invoke(null, new Object[] { url.toString() });
					rv = true;
				} else {
					DebugLog.logMessage( "Current OS does not support File system management!", LogLevel.WARNING, true );
				}
				break;
				
			default: 
				// OS_UNIX and OS_UNKNOWN return here, skipping the failure log below.
				DebugLog.debug("Unsupported platform: " + osName );
				return false;
			}
		} catch (Throwable e) {			
			DebugLog.logException(e, LogLevel.ERROR );
		}
		if( !rv ) {
			DebugLog.logMessage( "Fail to open url: " + url, LogLevel.WARNING, true );
		}
		return rv;
	}

	
	public final static boolean isWindowsPlatform() {
		return osType == OS_WINDOWS;		
	}
	
	public static URL toUrl(String url, String defaultProtocol) throws MalformedURLException {
		URL rv = null;
		try {
			// The string is first tried as it stands; with a null default protocol, a parse error
			// is rethrown to the caller.
			rv = new URL( url );
		} catch (MalformedURLException e) {
			if( null == defaultProtocol )
				throw e;						
		}
		if( null == rv || null == rv.getProtocol() ) {
			if( null != defaultProtocol ) {
				if( true == MAILTO.equalsIgnoreCase(defaultProtocol) ) {
					rv = new URL( defaultProtocol + ":" + url );
				} else {
					rv = new URL( defaultProtocol + "://" + url );
				}
			}
		}
		if( null == rv.getProtocol() ) {
			throw new MalformedURLException("Cannot find protocol: " + rv  );
		}
		return rv;
	}

	
	public final static void open( String file, boolean isUrl ) 
	{
		int counter=0;
		boolean rv = false;
		if( isUrl ) {
			// Prints the boolean outcome to stderr and then sleeps a second whatever the result;
			// an interrupt during the sleep is swallowed.
			rv = DesktopUtils.openUrlString( file );
		} else {
			rv = 	DesktopUtils.explore( new File( file ));
		}
		System.err.println("Open: " + file + " -> " + rv );
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// ignored;
		}
	}	
	
}
