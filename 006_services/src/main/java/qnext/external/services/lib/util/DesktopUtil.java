/*
 * Detects the host operating system and Java version once, in the static initializer, and uses
 * them to build platform file names and folder paths and to hand URLs and files to the desktop.
 * openLocation, openUrlString, openUrl and explore all end in launchUrl. On Windows and Linux
 * launchUrl runs a command through Runtime.exec; on Mac it calls an openURL method found by
 * reflection. All state is static, so the initializer's order matters: detectOs must run before
 * initMacFileManager, which reads osType.
 */
package qnext.external.services.lib.util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

public class DesktopUtil
{
	final public static String HTTP = "http";
	final public static String HTTPS = "https";
	final public static String FILE = "file";
	final public static String FTP = "ftp";
	final public static String MAILTO = "mailto";
	
	final public static int OS_UNKNOWN = 0;

	final public static int OS_WINDOWS = 1;

	final public static int OS_LINUX = 2;
	
	final public static int OS_MAC = 3;
	
	final public static int OS_UNIX = 4;

	private final static String WINDOWS_98 = "windows 98";
	private final static String WINDOWS_ME = "windows me";
	
	private static int osType = OS_UNKNOWN;
	private static String osName;
	
	/**
	 * Placeholder until parseJavaVersion replaces it with one slot per dot- or
	 * underscore-separated part of java.version.
	 */
	private static int[] javaVersion = { 1, 0, 0, 0 };

	public static String LINE_SEPARATOR = "\n"; // assume a Unix Java VM
	public static String PATH_SEPARATOR = "/";	  // and a Unix file system
	
	public static char SLASH_CHAR = '/';
	public static char FILE_SEPARATOR_CHAR = SLASH_CHAR;

	static {
		// getRootDirectory and explore read fileSystemView; if it cannot be obtained it stays null
		// and only the exception is logged.
		try
		{
			fileSystemView = FileSystemView.getFileSystemView();
		}
		catch (Exception ex)
		{
			DebugLog.log(ex, LogLevel.INFO);
		}
		
		detectOs();
		parseJavaVersion();
		try
		{
			LINE_SEPARATOR = getProperty("line.separator", "\n");
			PATH_SEPARATOR = getProperty("path.separator", ".");
		}
		catch ( Exception ex2 )
		{
			DebugLog.log(ex2, LogLevel.WARNING);
		}		
		FILE_SEPARATOR_CHAR = File.separatorChar;
		
		initMacFileManager();
	}
	
	private static void parseJavaVersion()
	{
		String s;
		try
		{
			s = System.getProperty("java.version");			
		}
		catch ( Exception ex )
		{
			DebugLog.log(ex, LogLevel.WARNING);
			return;
		}
		
		// Example: 1.5.0_12 splits into 1, 5, 0 and 12 and gives {1, 5, 0, 12}. 1.5_12-beta splits
		// into 1, 5 and 12-beta, and the digit scan below turns the last part into 12, giving {1,
		// 5, 12}. A non-numeric middle part stays 0.
		final StringTokenizer tok = new StringTokenizer( s, "._" );
		final int nTokens = tok.countTokens();
		javaVersion = new int[nTokens];
		
		for ( int index = 0; index < nTokens - 1; ++index )
		{
			s = tok.nextToken();			
			try
			{
				javaVersion[index] = Integer.parseInt(s);
			}
			catch ( NumberFormatException nfe )
			{
				// do nothing
			}
		}
		
		// version may appear like 1.5_12-beta
		// or even 1.5-rc2
		final String lastString = tok.nextToken();	
		int idx = 0;
		for ( ; idx < lastString.length(); ++idx )
		{
			if ( !Character.isDigit(lastString.charAt(idx)) )
			{
				break;
			}
		}
		
		// For 1.5-rc2 the parts are 1 and 5-rc2, and the scan keeps 5; a last part that starts
		// with a non-digit leaves its slot at 0.
		if ( 0 < idx )
		{
			javaVersion[ nTokens - 1 ] = Integer.parseInt( lastString.substring( 0, idx ) );
		}
	}
	
	private static void initMacFileManager()
	{
		if (osType != OS_MAC)
		{
			// only needed on Mac
			return;
		}
		
		// init File Manager for Mac
		// open with openURL
		Class fManClass = null;
		try
		{
			fManClass = Class.forName("com.apple.eio.FileManager");
		}
		catch (ClassNotFoundException noFManEx)
		{
			// class not present
		}

		// This lookup runs even when the first one found a class, so whenever MRJFileUtils is
		// present it replaces com.apple.eio.FileManager.
		try
		{
			fManClass = Class.forName("com.apple.mrj.MRJFileUtils");
		}
		catch (ClassNotFoundException noMRJFManEx)
		{
			// class not present
		}
		
		if (null != fManClass)
		{
			final Class[] argClasses = { String.class };
			Method method = null;
			try
			{
				method = fManClass.getMethod("openURL", argClasses);
			}
			catch (NoSuchMethodException noSuchFManMethod)
			{
				// leave the method unset
			}
			openUrlMethod = method;
		}
		
		if (null == openUrlMethod)
		{
			System.err.println("Cannot init correctly File Manager");
		}
	}

	public static boolean isWindows()
	{
		return OS_WINDOWS == osType;
	}

	/**
	 * Windows 98 and Me are special cases.
	 **/
	public static boolean isWindows9x()
	{
		// Compares the whole os.name value, so only the names Windows 98 or Windows Me, in any
		// letter case, match.
		return
		(
			osName.equalsIgnoreCase( WINDOWS_98 ) 
			|| 
			osName.equalsIgnoreCase( WINDOWS_ME )
		);
	}

	public static boolean isMac()
	{
		return OS_MAC == osType;
	}
	
	public static boolean isShortcutModifierDown( final MouseEvent me )
	{
		return
			isMac () 
			? 
			me.isMetaDown() 
			: 
			me.isControlDown()
			;
	}
	
	/**
	 * Returns the shared array itself, so a caller that writes into it changes what later callers
	 * see.
	 */
	public static int[] getJavaVersion() { return javaVersion; }

	private static void detectOs()
	{
		osName = "Unknown"; // default value
		try
		{
			osName = System.getProperty("os.name");
		}
		catch (Exception e)
		{
			DebugLog.log(e, LogLevel.WARNING);
		}
		
		// Only the first three letters of the lowercased name decide: Linux gives lin and Mac OS X
		// gives mac. Anything other than win, lin, mac or uni is OS_UNKNOWN.
		String shortOsName = osName.toLowerCase();
		
		shortOsName = shortOsName.substring(0, 3);
		
		if (shortOsName.equalsIgnoreCase("win"))
		{
			osType = OS_WINDOWS;
		}
		else
		{
			if (shortOsName.equalsIgnoreCase("lin"))
			{
				osType = OS_LINUX;
			}
			else
			{
				if (shortOsName.equalsIgnoreCase("mac"))
				{
					osType = OS_MAC;
				}
				else
				{
					if (shortOsName.equalsIgnoreCase("uni"))
					{
						osType = OS_UNIX;
					}
					else
					{
						osType = OS_UNKNOWN;
					}
				}
			}
		}
	}
	
	/**
	 * Builds the name by hand for known systems: foo gives foo.dll, foo.so or libfoo.dylib. Only
	 * OS_UNKNOWN falls back to System.mapLibraryName. On Linux and Unix no lib prefix is added, so
	 * the result differs from NativeLibraryLoader.resolvePath there.
	 */
	public static final String getNativeLibraryName( final String baseName )
	{
		switch ( osType )
		{
			case OS_WINDOWS:
			{
				return baseName + ".dll";
			}

			case OS_LINUX:
			case OS_UNIX:
			{
				return baseName + ".so";
			}
			
			case OS_MAC:
			{
				return "lib" + baseName + ".dylib";
			}
			
			default:
			{
				return System.mapLibraryName(baseName);
			}
		}
	}

	/**
	 * Joins the root from getRootDirectory, the platform separator and My Computer, usr or Users;
	 * an unknown system gets the bare root and a message on standard error.
	 */
	public static final String getUserDirectory()
	{		
		final String root = getRootDirectory();
		
		switch ( osType )
		{
			case OS_WINDOWS:
			{
				return root + File.separator + MY_COMPUTER;
			}

			case OS_LINUX:
			case OS_UNIX:
			{
				return root + File.separator + USR_DIR;
			}
			
			case OS_MAC:
			{
				return root + File.separator + USERS_DIR;
			}
			
			default:
			{
				System.err.println( "Unsupported OS: " + osName );
				return root;
			}
		}		
	}

	// We assume here that any system has
	// at least one root, while it may or may not have
	// other folders in this root path
	// The name of the single root is returned if there is
	// exactly one, otherwise the "/" path is returned
	public static final String getRootDirectory()
	{
		final File [] roots = fileSystemView.getRoots();		
		return ( null == roots || 1 != roots.length ) ? 
			SLASH : roots[0].getName()
		;
	}

	/**
	 * The default is returned only when reading the property raises SecurityException; for a
	 * property that is not set, System.getProperty's null is returned as is.
	 */
	public static final String getProperty( final String propertyName, final String defaultValue )
	{
		try
		{
			return System.getProperty( propertyName );
		}
		catch ( SecurityException ex )
		{
			DebugLog.log( ex, LogLevel.ERROR );
			return defaultValue;
		}
	}

	public static final int getOsType() { return osType; }
	
	private static boolean openFileUrl(final File file)
	{
		try
		{
			// Only existing files are opened. The absolute file becomes a file: URL and goes
			// straight to launchUrl, bypassing openUrl's protocol check, which would refuse it.
			if ( true == file.exists() )
			{
				return launchUrl( file.getAbsoluteFile().toURI().toURL() );
			}
			
			DebugLog.log
			( 
				"Try to open not existing file: " + file,
				LogLevel.ERROR,
				true 
			);
		}
		catch (SecurityException e)
		{
			DebugLog.log(e, LogLevel.ERROR);
		}
		catch (MalformedURLException mue)
		{
			DebugLog.log(mue, LogLevel.ERROR);
		}
		return false;		
	}

	public static final boolean explore( final File file )
	{
		if ( true == fileSystemView.isTraversable(file) || file.isFile() )
		{
			return openFileUrl( file );
		}
		
		DebugLog.log
		(
			"Cannot explore not-Traversable file system item: " + file,
			LogLevel.WARNING,
			true
		);
		
		return false;
	}
	
	/**
	 * With wait set, the call blocks until the process exits; a nonzero exit code is only logged
	 * and the Process is still returned. Any exception, including an interrupt while waiting,
	 * yields null.
	 */
	public static Process execProcess( final String command, final boolean wait )
	{
		Process process = null;
		
		try
		{
			process = Runtime.getRuntime().exec(command);
			if ( wait )
			{
				final int result = process.waitFor();
				if ( 0 != result )
				{
					DebugLog.log( "Process '" + command + "' returns: " + result, LogLevel.ERROR, false );
				}
			}
		}
		catch ( Exception e )
		{
			DebugLog.log(e, LogLevel.WARNING);
			return null;
		}
		
		return process;
	}

	private static Process execProcess( final String[] cmdArray, final boolean wait )
	{
		Process process = null;
		
		try
		{
			process = Runtime.getRuntime().exec(cmdArray);
			if ( wait )
			{
				final int result = process.waitFor();
				if ( 0 != result )
				{
					final StringBuffer command = new StringBuffer();
					for ( int index = 0; index < cmdArray.length; ++index )
					{
						if ( 0 < index )
						{
							command.append(' ');
						}
						command.append(cmdArray[index]);
					}
					DebugLog.log( "Process '" + command + "' returns: " + result, LogLevel.ERROR, false );
				}
			}
		}
		catch ( Exception e )
		{
			DebugLog.log(e, LogLevel.WARNING);
			return null;
		}
		
		return process;
	}

	public static boolean openUrl(final URL url)
	{
		final String protocol = url.getProtocol();
		
		// Only http, https and mailto pass; file locations reach the desktop through explore
		// instead.
		if 
		( 
			false == HTTP.equalsIgnoreCase( protocol )
			&&
			false == HTTPS.equalsIgnoreCase( protocol )
			&&
			false == MAILTO.equalsIgnoreCase( protocol )
		)
		{
			// generate warn
			DebugLog.log
			( 
				"Unknown/unsupported Protocol: " + protocol,
				LogLevel.WARNING,
				true
			);
			
			return false; 
		}

		return launchUrl( url );
	}
	
	public static boolean openUrlString( final String urlString )
	{
		try
		{
			// http is used when the string has no protocol
			return openUrl( toUrl( urlString, HTTP ) );
			
		}
		catch (MalformedURLException e)
		{
			DebugLog.log( e, LogLevel.WARNING );
			return false;
		}		 
	}

	private static boolean launchUrl( final URL url )
	{
		try
		{
			// On Windows and Linux, success means the command started and was waited for; its exit
			// code does not change the result. OS_UNIX and OS_UNKNOWN take the default branch and
			// return false without the final failure log.
			switch( osType )
			{
				case OS_WINDOWS:
				case OS_LINUX:
				{					
					String[] cmd;
					if ( osType == OS_WINDOWS )
					{	
						// file: URLs go to explorer and any other protocol to FileProtocolHandler
						// through rundll32; on Linux, kfmclient exec handles both.
						if ( FILE.equalsIgnoreCase(url.getProtocol()) )
						{
							cmd = new String[] { "explorer", url.toString() };
						}
						else
						{
							cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url.toString() };
						}
					}
					else
					{
						cmd = new String[] { "kfmclient", "exec", url.toString() };
					}
					
					final Process p = execProcess( cmd, true );

					if ( null != p )
					{
						return true;
					}
				}
				break;
				
				case OS_MAC:
				{
					if ( null != openUrlMethod )
					{
						final Object [] argument = {url.toString()};
						
						// Invoked with a null target, so only a static openURL works; any
						// reflection error is caught below and ends in the failure log.
						openUrlMethod.invoke(null, argument);
						return true;
					}					
					else
					{
						DebugLog.log( "Current OS does not support File system management!", LogLevel.ERROR, true );
					}
				}
				break;
				
				default:
					DebugLog.warn( "Unsupported platform: " + osName );
					return false;				
			}
		}
		catch (Throwable ex)
		{
			DebugLog.log(ex, LogLevel.WARNING);
		}

		DebugLog.log( "Fail to open url: " + url, LogLevel.ERROR, true );
		return false;
	}

	final public static boolean isWindowsPlatform() { return ( OS_WINDOWS == osType ); }

	final public static URL toUrl(final String location, final String defaultProtocol)
	throws MalformedURLException
	{
		URL url = null;
		try
		{
			url = new URL(location);			
		}
		catch (MalformedURLException mue)
		{
			if (null == defaultProtocol)
			{
				throw mue;
			}
		}

		if ((null == url || null == url.getProtocol()) && null != defaultProtocol)
		{
			// check if no protocol but we have something like mailto:...
			if ( true == MAILTO.equalsIgnoreCase(defaultProtocol) )
			{
				url = new URL(defaultProtocol + ":" + location);
			}
			else
			{
				url = new URL(defaultProtocol + "://" + location);
			}
		}
		
		if ( null == url.getProtocol() )
		{
			throw new MalformedURLException( "Cannot find protocol: " + url );
		}

		return url;
	}

	/**
	 * The result goes to standard error, and then the calling thread sleeps one second; an
	 * interrupt ends the sleep early and is ignored.
	 */
	final public static void openLocation(final String location, final boolean isUrl)
	{
		boolean res = false;
		if (isUrl)
		{
			res = openUrlString(location);			
		}
		else
		{
			res = explore( new File(location) );			
		}
		
		System.err.println( "Open: " + location + " -> " + res );
		
		try
		{
			Thread.sleep(1000);
		}
		catch ( InterruptedException ie )
		{
			// ignored
		}
	}
	
	private static Method openUrlMethod;	
	private static FileSystemView fileSystemView;

	private final static String SLASH = "/";
	private final static String MY_COMPUTER = "My Computer";
	private final static String USR_DIR = "usr";		// no, not a typo !
	private final static String USERS_DIR = "Users";
}
