/*
 * Wraps a native library and OS shell commands so the rest of the program can reach window
 * handles, the system tray, auto-start, file dialogs, context menu callbacks and effective user ID
 * changes. The constructor loads a per-OS library from a directory under the working directory,
 * first swapping in a pending replacement, and records success in nativeLoaded. Almost every
 * public wrapper checks that flag and returns false, 0 or null instead of calling native code when
 * it is unset. A top-level instance also becomes the static singleton and starts a polling thread
 * that forwards context menu selections to registered ActionListeners on the AWT thread and new
 * user input to one EventCallback. EUID state is captured once per VM so that increasePrivs and
 * restorePrivs can raise to root and return to the original ID.
 */
package com.zalrelix.dependent;

import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.QnextPermission;
import com.zalrelix.utility.Toolbox;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**
 * Anything that needs to use devil's spawn magic should be located here.  
 * Only one top-level object of this class is allowed per VM.
 */
public final class NativeLink 
{
    // Return codes for the detectJMF method.
    public static final int JMF_DETECT_SUCCESS = 0;
    /**
     * detectJMF in this class returns only JMF_DETECT_SUCCESS or JMF_DETECT_FAILED.
     */
    public static final int JMF_DETECT_FAILED = 1;
    public static final int JMF_DETECT_NO_JMF = 2;

    /*
     * The SYSTRAY_xxx constants are used when calling the native 
     * code to initialize or update the system tray icon.
    */
    public static final int SYSTRAY_INIT = 0;
    /**
     * Passed as the nCmd argument of nlInitializeSystemTray; SystemTrayFlasher sends
     * SYSTRAY_UPDATE for every blink and for the final icon reset in endFlash.
     */
    public static final int SYSTRAY_CLOSE = 1;
    public static final int SYSTRAY_UPDATE = 2;
    public static final int SYSTRAY_MINIMIZE = 3;
    public static final int SYSTRAY_RESTORE = 4;
    public static final int SYSTRAY_HIDE = 5;

    // "Special" Action IDs which may be returned by the native code when 
    // right clicking on various context menus.
    public static final int ID_CONTEXT_STACK = 40009;
    /**
     * ContextMenuHandler acts on ID_CONTEXT_STACK itself by calling dumpStacks rather than
     * dispatching it; every other non-zero ID goes to the listener registered under the window
     * handle that the native code reports.
     */
    public static final int ID_LL_EVENT = 40099;

    /**
     * Set to true only after System.load succeeds in the constructor. Native wrappers test it
     * first, so on an OS without a library, or after a failed load, they return their failure
     * value instead of throwing UnsatisfiedLinkError.
     */
    private boolean nativeLoaded = false;

    /** Where to look for native libraries */
    private static final String WIN32_NATIVE_DIR = "native/win32";
    /**
     * Both directories are relative, so the library is resolved against the process working
     * directory, not against the class path.
     */
    private static final String MAC_NATIVE_DIR = "native/mac";

	/** Name of the main native library file */
    private static final String NATIVE_LIBRARY_NAME = "native";

    // Responsible for maintaining the system "flashing" icon.
    private SystemTrayFlasher trayFlasher = null;
   
    // The ThreadGroup in which this Qnext is running.
    private ThreadGroup threadGroup;
   
    /** Singleton object of this class. */
    private static NativeLink instance = null;

    // Handler for callbacks from context menus.
    private ContextMenuHandler contextMenuHandler = null;
    
    /** Maps context handle IDs to the callback listener for that ID */
    private Hashtable contextCallbacks = new Hashtable();

    /** Handle of the first main window that was set. */
    private static int mainWindowHandle = 0;

    /**
     * Last non-zero input time seen by ContextMenuHandler. It starts at 0, so the first non-zero
     * time the handler reads counts as new input and fires the callback.
     */
    private long lastInputTime = 0;
    /**
     * Polled by ContextMenuHandler every 200 ms; while it is null, nlGetLastInputTime is never
     * called.
     */
    private EventCallback callback = null;


    // Native methods
    /** Finds a window given its title. */
    private native int     nlFindNativeWindowHandle(String title);
    
    /** Fills in the maximize bounds of the desktop */
    private native boolean nlMaximizeRect(Rectangle prect);
    
    /** Passes the main window handle down to the native library.*/
    private native void    nlSetMainWindow(int nWindow);
    
    /** Modify the control menu */
    private native boolean nlSetControlMenu(int nHandle, boolean rebuild, boolean movable);
    
    /** Alters the Z-order of the window */
    private native boolean nlSetAlwaysOnTop(int nHandle, boolean ontop);

    /** Sets up a window for receiving non-activation events like WM_SYSCOMMAND */
    private native boolean nlRegisterWindow(int nHandle);
  
    /** Turns off window intercepting */
    private native boolean nlUnregisterWindow(int nHandle);

    /** Set the shape of the window. */
    private native void    nlSetWindowRegion(int nHandle, int[] plRunCount, int[] plRuns);

    /** Causes the window to flash on the taskbar */
    private native void    nlFlashWindow(int nHandle, boolean on);

    /** Creates, initializes, updates or deletes the main system tray icon. */
    private native void    nlInitializeSystemTray(int nHandle, int nCmd, int nIconID, String sTip);
   
    /** Returns the system time of the last user input. */
    private native long    nlGetLastInputTime();
    
    /** Causes a Win32 application to dump its stack frame.*/
    private native void    nlDumpStacks();
    
    /** Retrieves the ID of the menu item that was selected in an OS context menu. */
    private native int     nlGetContextID();
    
    /** Retrieves the HWND related to a context menu event. */
    private native int     nlGetContextWindow();
    
    /* Determine if the application is set to auto start.*/
    private native boolean nlGetAutoStart();

    /* Set the auto start state for the application.*/
    private native boolean nlSetAutoStart(String sPath, boolean onOff);

    // The following Get*Filename methods are set up for Win32.

    /** Gets save file name using the Win32 modal native dialog. */
    private native String nlGetSaveFileName(int win32Handle, String title, String directory,
                                                 String filename, String filter, int filterIndex);
    
    /** Gets load file name using the Win32 modal native dialog. */
    private native String nlGetOpenFileName(int win32Handle, String title, String directory,
                                                 String filename, String filter, int filterIndex,
                                                 boolean autoExtension, boolean multiSelect);
    
    /** Browse for directory using the Win32 modal native dialog. */
    private native String nlBrowseForFolder(int win32Handle, String title, String directory);

    /* Retrieve EUID */
    private native int    nlGetEuid( );

    /* Set EUID */
    private native int    nlSetEuid( int uid );


    /**
     * Creates a new NativeLink object and loads the native library for the 
     * current OS, if there is one.
    */
    public NativeLink( ThreadGroup threadGroup, boolean isTopLevel ) throws Exception
    {
		// Check that the caller is allowed to make this object.  A SecurityException
		// will be thrown if it is not.
        SecurityManager sm = System.getSecurityManager();
        // With no SecurityManager installed, any caller may construct this object.
        if ( sm != null )
        {
            sm.checkPermission( new QnextPermission( "NativeLink constructor" ) );
        }

        // Only top-level constructions are limited to one. Non-top-level instances may be made
        // freely; they neither replace instance nor start a context menu thread, but they still
        // load the library and run initEuid.
        if ( instance != null && isTopLevel )
        {
            throw new Exception( "NativeLink already allocated. Only one NativeLink allowed per VM" );
        }

        this.threadGroup = threadGroup;
        if ( isTopLevel )
        {
            // instance is set before the library is loaded, so even if loading fails, a second
            // top-level construction is refused. dispatchContextEvent uses it as the ActionEvent
            // source.
            instance = this;
            
            // Startup the handler for context menu callbacks (Windows and Mac).
            int nOS = Toolbox.getOS();
            // The handler is started for OS codes 1 and 4 before the library is loaded below. Its
            // loop waits 200 ms before its first poll.
            if ( nOS == 1 || nOS == 4 )
            {
                contextMenuHandler = new ContextMenuHandler();
                contextMenuHandler.start();
            }
        }
		
		//
		// Load the native library named by getNativeLibraryFile()
		//
		File nativeFile = getNativeLibraryFile();
		//
		if ( nativeFile != null )
		{
		
			// A file named <library>.pending replaces the current library
			// before it is loaded.

            File pendingFile = new File( nativeFile.getPath() + ".pending" );
            // Delete then rename replaces the library before the VM maps it. Failures are
            // swallowed and loading goes on with whatever file is then at nativeFile; a missing
            // file ends in the UnsatisfiedLinkError catch below, leaving nativeLoaded false.
            if ( pendingFile.exists() ) 
            {
                try {
                  nativeFile.delete();
                } catch (Exception e) {
                }
                try {
                  pendingFile.renameTo( nativeFile );
                } catch (Exception e) {
                }
            }
			
			// Now load the (new or existing) native library
			try 
			{
				// System.load requires an absolute path, hence getAbsolutePath. nativeLoaded is
				// set only if this call returns normally; a load failure is an Error, not an
				// Exception, so it needs the second catch.
				System.load( nativeFile.getAbsolutePath() );
				nativeLoaded = true;
			} 
			catch ( Exception e ) 
			{
				e.printStackTrace();
			}
			catch ( UnsatisfiedLinkError e )
			{
				e.printStackTrace();
			}
		}
		
		// Initialize the initial EUID state
		initEuid();
    }
	

	/**
	 * Get the appropriate native library filename.  The file path will be relative to the launch 
	 * directory.
	 * Output is the native file (which may not yet exist).
	 */	
	private File getNativeLibraryFile()
	{
		// OS code 1 selects the win32 directory and code 4 the mac directory. Any other code
		// returns null, and the constructor then skips loading. On Windows,
		// mapLibraryName("native") gives "native.dll", so the result is native/win32/native.dll.
		String		nativeSubDir;
        switch (Toolbox.getOS())
        {
	        case 1:
	            nativeSubDir = WIN32_NATIVE_DIR;
	            break;
	        case 4:
	            nativeSubDir = MAC_NATIVE_DIR;
	            break;
	        default:
	            return null;		// unsupported OS
	    }
		//
		// Determine "official" library name
		String		fileName = System.mapLibraryName( NATIVE_LIBRARY_NAME );
		File		nativeFile = new File( nativeSubDir, fileName );
		//
		return nativeFile;
	}
	

    /** Returns true if starting Qnext at the system startup time is supported by the OS.  */
    public static boolean isAutoStartSupported()
    {
        // Matches the OS codes for which getNativeLibraryFile returns a library, the same codes
        // used to start ContextMenuHandler.
        int nOS = Toolbox.getOS();
        return ( nOS == 1 || nOS == 4 );
    }

    /** Returns true if a system tray application is supported by the OS. */
    public static boolean isSystemTraySupported( )
    {
        // Only OS code 1, the code mapped to the win32 library, has a tray; initializeSystemTray
        // and the flash methods return at once otherwise.
        return ( Toolbox.getOS() == 1 );
    }

    /** Returns true if a native file chooser is supported by the OS. */
    public static boolean isNativeFileChooserSupported()
    {
        // Because this returns false, getSaveFileName, getOpenFileName and browseForFolder go to
        // their JFileChooser branch whether or not the library is loaded.
        return false;
    }


	/** Returns true if the host operating system is supported for dynamic resize. */
	public static boolean isDynamicResizeSupported()
	{
		return true;
	}

	
    /** Return the 32-bit Win32 HWND for a given title. */
    public int getWindowHandle( String title )
    {
        // 0 is the failure value; the Throwable catch also turns a missing native symbol into 0.
        try
        {
	        if ( nativeLoaded == false )
	            return 0;
	            
            return nlFindNativeWindowHandle( title );
        }
        catch ( Throwable e )
        {
            return 0;
        }
    }


    /** Get the maximize rectangle, filled into the rectangle and returned as true return. */
    public boolean getMaximizeRect( Rectangle prect )
    {
        // The native call fills prect in place; on false, prect holds no result from this call.
        try
        {
	        if ( nativeLoaded == false )
	            return false;
	            
            return nlMaximizeRect( prect );
        }
        catch ( Throwable e )
        {
            return false;
        }
    }
   

	/** True if the native library is loaded, else false. */
    public boolean isLoaded()
    { 
        return nativeLoaded; 
    }

    
    /** Returns true if Qnext is set to autostart on system startup. */
    public boolean getAutoStart()
    {
        // Returns false on unsupported OS codes, when the library is not loaded, and when the
        // native call throws, so false does not tell "off" apart from "unknown".
        if ( NativeLink.isAutoStartSupported() )
        {
            try
            {
		        if ( nativeLoaded == false )
		            return false;
		            
                return nlGetAutoStart();
            }
            catch ( Throwable e )
            {
                return false;
            }
        }
        return false;
    }



    /** Enables or disables Qnext autostart mode (autostart on bootup) */
    public boolean setAutoStart( String basePath, boolean start )
    {
        if ( NativeLink.isAutoStartSupported() )
        {
            try
            {
		        if ( nativeLoaded == false )
		            return false;
		            
                String path;
                // On code 1 the path gets ".exe", Windows separators and surrounding quotes; for
                // example basePath "C:/Apps/q" becomes "\"C:\\Apps\\q.exe\"" with real quote
                // characters. On code 4 only ".app" is appended and separators are left as given.
                if ( Toolbox.getOS() == 1 )
                {   
                    path = basePath + ".exe";
                    path = path.replace( '/', File.separatorChar );
                    // Double quotes will prevent any spaces in the path name
                    // from messing it up.
                    path = "\"" + path + "\"";
                }
                else if ( Toolbox.getOS() == 4 )
                {
                    path = basePath + ".app";
                }
                else
                {
                    path = basePath;
                }

                return nlSetAutoStart( path, start );
            }
            catch ( Throwable e )
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }


    /* Launches the Qnext application found at the given path. */
    public boolean restart( String path )
    {
        // Code 4 opens qnext.app relative to the working directory and ignores path; code 2 runs
        // ./qnext; code 1 appends "qnext.exe" directly to path, so path must end with a separator.
        // True means only that the launch call returned; the process is not waited on.
        String []cmd;

        try
        {
            switch ( Toolbox.getOS() )
            {
            case 4:
                MacLauncher.openUrl( new File("qnext.app").toURL() );
                break;
            
            case 2:
                cmd = new String[1];
                cmd[0]  = "./qnext";
                Runtime.getRuntime().exec( cmd );
                break;
		    
            case 1:
                Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL \"" + path + "qnext.exe\"");
                break;
		    
            default:
                return false;
            }
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }


    /** Dumps the stack frame for a Win32 Qnext application. */
    public void dumpStacks()
    {
        try
        {
	        // Silent no-op when the library is not loaded or the native call throws.
	        if ( nativeLoaded )
                nlDumpStacks( );
        }
        catch ( Throwable e )
        {
        }
    }


    /** Executes the parameter in a command shell and returns the results. */
    public String execute( String command )
    {
        // Output lines are concatenated without separators: a process printing "a" and "b" yields
        // "ab". A process that prints nothing gives "", while an unsupported OS code or any
        // exception gives null. Reading stops at end of stdout; the exit code is never checked and
        // stderr is never read.
        String output = "";
        try
        {
            switch ( Toolbox.getOS() )
            {
            case 4:
            case 2:
                String cmd[] = new String[2];
                cmd[0]  = "/bin/sh";
                cmd[1]  = command;
                Process process = Runtime.getRuntime().exec( cmd );
                String line= "";
                BufferedReader in = new BufferedReader( new InputStreamReader( process.getInputStream() ) ); 
                while ( (line = in.readLine()) != null ) 
                    output += line;
                break;
                    
            case 1:
                process = Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL " + command );
                line= "";
                 in = new BufferedReader( new InputStreamReader( process.getInputStream() ) ); 
                while ( (line = in.readLine()) != null ) 
                    output += line;
                break;
                    
            default:
                return null;
            }
            return output;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }




    /** Runs the "detect" script to check the JMF installation on Linux and Macintosh.  Other
        systems always get back JMF_DETECT_FAILED. */
    public int detectJMF()
    {
        // Runs the script "detect" from the working directory and copies its stdout to System.out.
        // Success means only that the script started and its output was read to the end; its exit
        // code and contents are ignored.
        try
        {
            switch ( Toolbox.getOS() )
            {
            case 4:
            case 2:
                String cmd[] = new String[2];
                cmd[0]  = "/bin/sh";
                cmd[1]  = "detect";
                Process process = Runtime.getRuntime().exec( cmd );
                String line= "";
                BufferedReader in = new BufferedReader( new InputStreamReader( process.getInputStream() ) ); 
                while ( (line = in.readLine()) != null ) 
                    System.out.println( line );
                break;
                    
            default:
                return JMF_DETECT_FAILED;
            }
            return JMF_DETECT_SUCCESS;
        }
        catch( Throwable th )
        {
            th.printStackTrace();
            return JMF_DETECT_FAILED;
        }
    }


    /** Causes the OS to open an explore window on the given path. */
    public boolean exploreDirectory( String path )
    {
        // Codes 2 and 4 hand the path to scripts/explore under the working directory; code 1
        // starts explorer via rundll32. True means the command was launched, not that a window
        // opened.
        try
        {
            switch ( Toolbox.getOS() )
            {
            case 4:
            case 2:
                String cmd[] = new String[3];
                cmd[0] = "/bin/sh";
                cmd[1] = "scripts/explore";
                cmd[2] = path;
                Runtime.getRuntime().exec( cmd );
                break;
                    
            case 1:
                // The '/' chars must be turned into '\' or the ShellExec doesn't work
                path = path.replace( '/', '\\' );
                Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL explorer \"" + path + "\"");
                break;
                    
            default:
                return false;
            }
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }



    /** Calls the OS to try to get the registered application for this resource to launch it. */
    public boolean activateResource( String resource )
    { 
        // The resource is quoted for code 1 so a path with spaces stays one argument; for codes 2
        // and 4 it is passed as one argv entry to scripts/resource.
        try
        {
            switch ( Toolbox.getOS() )
            {
            case 4:
            case 2:
                String cmd[] = new String[3];
                cmd[0] = "/bin/sh";
                cmd[1] = "scripts/resource";
                cmd[2] = resource;
                Runtime.getRuntime().exec( cmd );
                break;
                    
            case 1:
                Runtime.getRuntime().exec( "rundll32 SHELL32.DLL,ShellExec_RunDLL \"" + resource + "\"");
                break;
                    
            default:
                return false;
            }
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }




    /** 
     * Takes a string to attempt to launch a browser for - if it is a URL, opens a browser and
     * causes it to go to that location.  Else, it'll use the standard application resolution to
     * try to determine which filestream handler is registered and do that for a local file.
     */
    public boolean activateBrowser( String browserPath )
    {
        String cmd[] = new String[3];
        try
        {
            switch ( Toolbox.getOS() )
            {
            case 4:
                MacLauncher.openHttp( browserPath );
                break;
                    
            case 2:
                cmd[0] = "/bin/sh";
                cmd[1] = "scripts/browse";
                cmd[2] = browserPath;
                Runtime.getRuntime().exec( cmd );
                break;
                
            case 1:
                if ( !browserPath.toLowerCase().startsWith( "http" ) )
                {
                    Runtime.getRuntime().exec("explorer \"" + browserPath + "\"");
                    break;
                }
                Runtime.getRuntime().exec( "rundll32 url.dll,FileProtocolHandler " + browserPath );
                break;
                    
            default:
                return false;
            }
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }


    /** 
     * Modifies the control menu of the window.
    */
    public boolean setControlMenu( int nHandle, boolean isMoveable, boolean isResizeable )
    {
        try
        {
	        // A zero handle is treated as "no window" and never reaches native code; the same
	        // guard appears in every handle-taking wrapper below.
	        if ( nativeLoaded == false || nHandle == 0 )
	            return false;
	            
            return nlSetControlMenu( nHandle, isMoveable, isResizeable );
        }
        catch ( Throwable e )
        {
            return false;
        }
    }
    
    
    /** Change the Z-order of the window. We will set it at the top or the bottom. */
    public boolean setAlwaysOnTop( int nHandle, boolean onTop )
    { 
        try
        {
	        if ( nativeLoaded == false || nHandle == 0 )
	            return false;
	            
            return nlSetAlwaysOnTop( nHandle, onTop );
        }
        catch ( Throwable e )
        {
            return false;
        }
    }
    
    
    /**
     * Passes the handle of the main window down to the native library.
     */
    public void setMainWindow( int nHandle )
    {
        try
        {
            // mainWindowHandle is static and keeps the first non-zero handle across all instances,
            // while every later non-zero handle is still passed down to the native library.
            if ( nativeLoaded && nHandle != 0 ){
                // Save the handle of the first main window, then pass it down to the native library.
				if ( mainWindowHandle == 0 )
                	mainWindowHandle = nHandle;

                nlSetMainWindow( nHandle );
        	}
        }
        catch ( Throwable e )
        {
        }
    }

   
    /*
     * Sets up a window for receiving non-activation events like WM_SYSCOMMAND
     */
    public boolean registerWindow( int nHandle )
    { 
        try
        {
	        // Pairs with unregisterWindow, which is called with the same handle to stop
	        // interception.
	        if ( nativeLoaded == false || nHandle == 0 )
	            return false;
	            
            return nlRegisterWindow( nHandle );
        }
        catch ( Throwable e )
        {
            return false;
        }
    }
    
    
    /** Turns off window intercepting */
    public boolean unregisterWindow( int nHandle )
    { 
        try
        {
	        if ( nativeLoaded == false || nHandle == 0 )
	            return false;
	            
            return nlUnregisterWindow( nHandle );
        }
        catch ( Throwable e )
        {
            return false;
        }
    }
    
    
    /** Set the shape of the window. */
    public void setWindowRegion( int nHandle, int[][] ppoints )
    { 
        // Each ppoints[l] is one polygon as a flat x,y list, so its run count is length/2 points,
        // while nRuns counts ints. Example: {{0,0,10,0,10,10},{20,20,30,20}} gives prunCount {3,2}
        // and a 10-int plRun. A single polygon reuses ppoints[0] without flattening.
        if ( nativeLoaded == false || nHandle == 0 )
            return;
	            
        if ( ppoints.length == 0 )
            return;
        
        int []prunCount = new int[ppoints.length];
        int []plRun = null;
        int nRuns = 0;
        int l = 0;
        for (; l < ppoints.length; l++ )
        {
            prunCount[l] = ppoints[l].length/2;
            nRuns += ppoints[l].length;
        }
        plRun = ppoints[0];
        
        if ( ppoints.length != 1 )
        {
            plRun = new int[nRuns];
            l = 0;
            for ( int m = 0; m < ppoints.length; m++ )
                for ( int n = 0; n < ppoints[m].length; )
                    plRun[l++] = ppoints[m][n++];
        }

        try
        {
            nlSetWindowRegion( nHandle, prunCount, plRun );
        }
        catch ( Throwable e )
        {
        }
    }



    /** Set up the flash for the taskbar. */
    public void flashWindow( int nHandle, boolean on )
    { 
        // Fails silently when the library is missing, the handle is zero or the native call
        // throws.
        if ( nativeLoaded == false || nHandle == 0 )
            return;
	            
        try
        {
            nlFlashWindow( nHandle, on );
        }
        catch ( Throwable e )
        {
        }
    }


    /** Sets the file type filters for one of the Java file chooser dialogs. */
    private void setFileFilters( JFileChooser chooser, String filters[], int defaultToUse )
    {        
		// filters holds description/wildcard pairs, so {"Text","*.txt","Logs","*.log"} makes two
		// filters; an odd trailing entry is dropped by the /2. The default index is clamped into
		// range: 5 with two filters selects index 1, and -1 selects index 0.
		chooser.setAcceptAllFileFilterUsed( false );
		//
    	ExtensionFileFilter[] recentFilters = new ExtensionFileFilter[filters.length/2];
		for ( int l = 0; l < recentFilters.length; l++ ){
			// pairs map to desc/wildcard
	    	recentFilters[l] = new ExtensionFileFilter( filters[2 * l], filters[2 * l + 1] );
	    	chooser.addChoosableFileFilter( recentFilters[l] );
		}

		// default to selection request by caller
		chooser.setFileFilter( recentFilters[Math.max( Math.min( recentFilters.length - 1, defaultToUse ), 0)] );
    }
    
    
    /** Sets the initial location for one of the Java file choosers. */
    private void setInitialLocation( JFileChooser chooser, String directory, String filename )
    {
        // Null or empty values leave the chooser's own default directory or selection unchanged.
        if ( directory != null && directory.length() > 0 )
            chooser.setCurrentDirectory( new java.io.File( directory ) );
        if ( filename != null && filename.length() > 0 )
            chooser.setSelectedFile( new File( filename ) );
    }
    

    // Shows a save dialog, native if supported, else a Java file chooser.
    public String getSaveFileName( int win32Handle, JFrame parent,
				String title, String directory, String filename,
                                String filters[], int defaultIndex )
    {
        // Native branch: every filter is followed by a tab and the list ends with two more, so
        // {"Text","*.txt"} becomes "Text\t*.txt\t\t\t". Null directory and filename become "", and
        // the directory uses backslashes. An empty result from the native dialog means cancel and
        // gives null.
        if ( nativeLoaded && isNativeFileChooserSupported() )
        {
            String preferredFilters = "";
            for ( int i = 0; i < filters.length; i++ )
                preferredFilters += filters[i] + "\t";
            preferredFilters += "\t\t";
            if ( directory == null )
                directory = "";
            if ( filename == null )
                filename = "";

            // We always want Windows platform style here...
            directory = directory.replace( '/', '\\' );

            try
            {
                String selected = nlGetSaveFileName( win32Handle, title, directory, filename,
                                                     preferredFilters, defaultIndex );
                if ( selected.length() < 1 )
                    return null;

                // We gotta switch this back to Java style path separators because we
                // want the rest of Java to work with it.  The user will never see
                // this version.
	            return selected.replace('\\','/');
            }
            catch( Throwable e )
            {
                return null;
            }
        }
        else
        {
			// The Java chooser returns the absolute path with '/' separators, or null when the
			// dialog is cancelled or closed.
			JFileChooser fileChooser = new JFileChooser();
			setFileFilters( fileChooser, filters, defaultIndex );
	        fileChooser.setDialogTitle( title );
	        setInitialLocation( fileChooser, directory, filename );

	        if ( fileChooser.showSaveDialog( parent ) == JFileChooser.APPROVE_OPTION )
	        {
	            String name = fileChooser.getSelectedFile().getAbsolutePath();
	            return name.replace( '\\', '/' );
	        }
        }
        return null;
    }


    // Shows an open dialog, native if supported, else a Java file chooser.
    public String[] getOpenFileName( int win32Handle, JFrame parent,
										String title, String directory, String filename,
										String filters[], int defaultIndex,
										boolean selectDirectories,
										boolean allowMultipleSelect )
    {
        if ( nativeLoaded && isNativeFileChooserSupported() )
        {
            String preferredFilters = "";
            for ( int i = 0; i < filters.length; i++ )
                preferredFilters += filters[i] + "\t";
            preferredFilters += "\t\t";
            if ( directory == null )
                directory = "";
            if ( filename == null )
                filename = "";

            // We always want Windows platform style here...
            directory = directory.replace( '/', '\\' );

            try
            {
                String selected = nlGetOpenFileName( win32Handle, title, directory, filename,
                                                     preferredFilters, defaultIndex,
													 selectDirectories, allowMultipleSelect );
                if ( selected.length() < 1 )
                    return null;

                // The native result is tab-separated. One token is a full path. With more tokens
                // the first is the directory: "C:\\d", "a.txt", "b.txt" gives
                // {"C:/d/a.txt","C:/d/b.txt"}. Any Throwable falls through to the final return
                // null.
                StringTokenizer filenameTokenizer = new StringTokenizer( selected, "\t" );
                if ( filenameTokenizer.countTokens() == 1 )
                {
                    // A single file was selected.  We still return it in an array though
                    // to simplify the calling class.
                    String files[] = new String[1];
                    files[0] = filenameTokenizer.nextToken().replace('\\','/');
                    return files;
                }
                else
                {
                    // The first token is the directory, the rest are file names in it.
                    String files[] = new String[filenameTokenizer.countTokens()-1];
                    if ( files.length < 1 )
                        return null;
                    String prepend = filenameTokenizer.nextToken().replace('\\','/');
                    if ( !prepend.endsWith("/") )
                        prepend += "/";
                    for ( int i = 0; i < files.length; i++ )
							files[i] = prepend + filenameTokenizer.nextToken().replace('\\','/');
						return files;
					}
				}
            catch( Throwable e )
            {
            }
		}
        else
        {
			JFileChooser fileChooser = new JFileChooser();
			setFileFilters( fileChooser, filters, defaultIndex );
			if ( allowMultipleSelect ){
                fileChooser.setMultiSelectionEnabled( true );
			}
            fileChooser.setDialogTitle( title );
            setInitialLocation( fileChooser, directory, filename );

            if ( fileChooser.showOpenDialog( parent ) == JFileChooser.APPROVE_OPTION )
            {
					// Without multi-select the single chosen file is wrapped in a one-element
					// array, so callers always receive an array or null.
					File []files = allowMultipleSelect
							? fileChooser.getSelectedFiles()
							: new File[] { fileChooser.getSelectedFile() };
					String fileNames[] = new String[files.length];
					for ( int i = 0; i < fileNames.length; i++ )
						fileNames[i] = files[i].getAbsolutePath().replace( '\\', '/' );

					return fileNames;
            }
        }
        return null;
    }


    // Lets the user pick a directory, natively if supported, else with a Java file chooser.
    public String browseForFolder( int win32Handle, JFrame parent, String title, String directory )
    {
        // The directory is normalised once here, before either branch, so the Java chooser also
        // receives the backslash form.
        if ( directory == null )
            directory = "";
        directory = directory.replace( '/', '\\' );

        if ( nativeLoaded && isNativeFileChooserSupported() )
        {
            try
            {
                String selected = nlBrowseForFolder( win32Handle, title, directory );
                if ( selected.length() < 1 )
                    return null;
                // We gotta switch this back to Java style path separators because we
                // want the rest of Java to work with it.  The user will never see
                // this version.
                return selected.replace('\\','/');
            }
            catch( Throwable e )
            {
                return null;
            }
        }
        else
        {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
            fileChooser.setDialogTitle( title );
            setInitialLocation( fileChooser, directory, null );

            if ( fileChooser.showOpenDialog( parent ) == JFileChooser.APPROVE_OPTION )
            {
                String name = fileChooser.getSelectedFile().getAbsolutePath();
                return name.replace( '\\', '/' );
            }
        }
        return null;
    }


    /** 
     * Registers an event handler callback to be executed when a context menu item of the
     * given handle is clicked.
     */
    public void addContextCallback( ActionListener action, int id )
    {
		// Later registrations under the same id replace earlier ones. The tray registers under its
		// window handle, and ContextMenuHandler looks listeners up by the window handle the native
		// code reports.
		contextCallbacks.put(new Integer(id), action);
    }


    /** Disassociates a callback to an ID. */
    public void removeContextCallback( int id )
    {
        contextCallbacks.remove( new Integer(id) );
    }


    // Call this method on a Win32 platform to set up the system tray icon.  If a
    // listener is given, it receives the tray's context menu events and the
    // tray icon flasher is started.
    public void initializeSystemTray( int win32Handle, int command, int iconType, 
										ActionListener action, String tip )
    { 
        // A flasher is created only when action is non-null, so until then the start, end and
        // update flash methods do nothing. Each such call assigns a new SystemTrayFlasher to
        // trayFlasher.
        if ( isSystemTraySupported() == false )
            return;

        if ( nativeLoaded )
        {
            if ( win32Handle == 0 )
                return;
                
            try
            {
				nlInitializeSystemTray( win32Handle, command, iconType, tip );

				if ( action != null ){
					addContextCallback( action, win32Handle );

					trayFlasher = new SystemTrayFlasher( win32Handle );
					trayFlasher.start();
				}
            }
            catch ( Throwable e )
            {
            }
        }
    }


    /** First method to call to start a system tray flash. */
    public void startSystemTrayFlash( int iconBase, String tip )
    {
        // Does nothing unless the tray is supported and a flasher exists.
        if ( isSystemTraySupported() && trayFlasher != null )
            trayFlasher.startFlash( iconBase, tip );
    }


    /** Second method to call to end a system tray flash. */
    public void endSystemTrayFlash( String tip )
    {
        // Also pushes the base icon and tip at once through the flasher's endFlash.
        if ( isSystemTraySupported() && trayFlasher != null )
            trayFlasher.endFlash( tip );
    }


    // This must be called to change the flash icon at the next blink.
    public void updateSystemTrayFlash( int iconBase, String tip )
    {
        if ( isSystemTraySupported() && trayFlasher != null )
        {
           // These fields are written directly, so the new icon base and tip show at the flasher's
           // next wake-up, within FLASH_INTERVAL_MS, and flashPhase continues unchanged.
           trayFlasher.flashIconId = iconBase;
            trayFlasher.flashText = tip;
        }
    }


    /** Responsible for maintaining the system tray event icon. */
    private class SystemTrayFlasher extends Thread
    {
        // Number of milliseconds to wait between flash events.
        private final static int FLASH_INTERVAL_MS = 750;

        /**
         * Window handle the tray was created with; every update goes to this handle.
         */
        private int trayId;
        private boolean flashing = false;
        /**
         * Cycles 1,2,1,2 while flashing; startFlash resets it to 0 so the first blink shows phase
         * 1.
         */
        private int flashPhase = 0;
        private int flashIconId = 0;
        private String flashText = "";


        public SystemTrayFlasher( int id )
        {
            // Runs in the shared thread group as a daemon, so it never keeps the VM alive.
            super( threadGroup, "Qnext System Tray Event Flash" );
            trayId = id;
            setDaemon( true );
        }


        /** First method to call to start a system tray flash. */
        public synchronized void startFlash( int iconBase, String tip )
        {
            // notifyAll wakes run from its untimed wait so blinking starts at once.
            flashIconId = iconBase;
            flashText = tip;
            flashing = true;
            flashPhase = 0;
            notifyAll();
        }


        /** Second method to call to end a system tray flash. */
        public synchronized void endFlash( String tip )
        {
            // Sets the icon to base 0 and pushes it immediately instead of waiting for the next
            // blink.
            flashIconId = 0;
            flashText = tip;
            flashing = false;
            nlInitializeSystemTray( trayId, SYSTRAY_UPDATE, flashIconId, tip );
            notifyAll();
        }


        /**
         * The method holds the flasher's monitor, but wait releases it, which lets startFlash and
         * endFlash get in. While not flashing, wait(0) blocks until notified; while flashing it
         * wakes every 750 ms.
         */
        public synchronized void run()
        {
            for ( ; ; )
            {
                try
                {
                    wait( flashing ? FLASH_INTERVAL_MS : 0 );
                }
                catch ( InterruptedException e ){}

                if ( flashing )
                {
                    // Alternate between the two icons of the current icon base.
                    flashPhase++;
                    if ( flashPhase > 2 )
                       flashPhase = 1;
                    // Each icon base owns two consecutive IDs: base 3 gives 6 and 7 in turn.
                    int iconID = flashIconId * 2 + (flashPhase-1);
                    nlInitializeSystemTray( trayId, SYSTRAY_UPDATE, iconID, flashText );
                }
            }
        }
    }

  
    /**
     * Interface to implement in order to get callbacks when the system
     * reports new user input.
     */
    public interface EventCallback
    {
        public void triggerEvent();
    }

    /**
     * Later calls are ignored while a callback is set, so only the first listener receives input
     * events.
     */
    public void setCallback( EventCallback callback )
    {
        // Only the first callback set is kept.
        if ( this.callback == null )
            this.callback = callback;
    }



    /**
     * Class to check the user's context menu events and pass them on
     * to the listener registered for the handle of the triggering event.
     */
    private class ContextMenuHandler extends Thread
    {
        int pendingId = 0;
        
        /** This will fire off a callback via the awt event thread. */
        private void dispatchContextEvent( final int win32Handle, final int id )
        {
            // The listener is looked up on the AWT thread when the Runnable runs, so one removed
            // after polling is not called. The native menu ID becomes the ActionEvent id, with
            // command "NLCM" and the singleton as source.
            Toolbox.invokeLater( new Runnable()
            {
                public void run()
                {
                    ActionListener listener = (ActionListener)contextCallbacks.get( new Integer(win32Handle) );
                    ActionEvent action = new ActionEvent( instance, id, "NLCM" );
                    if ( listener != null )
                        listener.actionPerformed( action );
                }
            });
        }
        
        
        public ContextMenuHandler()
        {
            // A daemon thread in the shared thread group, so it never keeps the VM alive.
            super( threadGroup, "Qnext Native Context Menu Handler" );
            setDaemon( true );
        }
        
        /**
         * Polls every 200 ms. Context window and ID are read only on OS code 1; on code 4 id stays
         * 0 and only the input-time check runs.
         */
        public synchronized void run()
        {
            for ( ; ; )
            {
                try
                {
                    wait( 200 );
                }
                catch ( InterruptedException ex )
                {
                }
                
                int id=0, win32Handle=0;
                if ( Toolbox.getOS() == 1 )
                {
                    win32Handle = nlGetContextWindow();
                    id = nlGetContextID();
                }
                
                // Check to see whether the user touched the system since the last check.
                if ( callback != null )
                {
                    long time = nlGetLastInputTime();
                    // A zero time means the native side had nothing to report; only a change from
                    // the stored value fires triggerEvent, once for each change seen.
                    if ( time != 0 && lastInputTime != time )
                    {
                        lastInputTime = time;
                        callback.triggerEvent();
                    }
                }
                
                // ID 0 means no menu item was chosen since the last poll.
                if ( id != 0 )
                {
                    switch ( id )
                    {
                    case NativeLink.ID_CONTEXT_STACK:
                        dumpStacks();
                        break;
                        
                    default:
                        dispatchContextEvent( win32Handle, id );
                        break;
                    }
                }
            }
        }
    }


    /** File filter built from a description and a ';' separated list of wildcards. */
    private class ExtensionFileFilter extends FileFilter
    {
        private String description;
        private String[] extensions;

        /**
         * "*.txt;*.log" is split on ';' and each token is reduced with FileTools.getExtension; a
         * stored "*" later accepts every file.
         */
        public ExtensionFileFilter( String description, String wildcards )
        {
            this.description = description;
            StringTokenizer tokenizer = new StringTokenizer( wildcards, ";" );
            int count = tokenizer.countTokens();
            extensions = new String[count];
            for ( int i = 0; i < count; i++ )
                extensions[i] = FileTools.getExtension( tokenizer.nextToken() );
        }

        public boolean accept( File file )
        {
            // Directories always pass so the user can navigate into them.
            if ( file.isDirectory() )
                return true;

            String extension = FileTools.getExtension( file );
            for ( int i = 0; i < extensions.length; i++ )
            {
                if ( extensions[i].equals( "*" ) )
                    return true;
                // Comparison ignores case; a file whose extension is null matches only a "*"
                // entry.
                if ( extension != null && extensions[i].equalsIgnoreCase( extension ) )
                    return true;
            }
            return false;
        }

        public String getDescription()
        {
            return description;
        }
    }
    
    
    // Status codes for the EUID handling.
    public static final int EUID_SUCCESS = 1;
    /**
     * Success codes are 1 and up and errors are negative, which is what isEuidSuccess relies on;
     * EUID_NONE, 0, counts as failure.
     */
    public static final int EUID_SUCCESS_ALREADY_PERFORMED = EUID_SUCCESS+1;
    public static final int EUID_SUCCESS_USER_IS_ROOT = EUID_SUCCESS+2;
    public static final int EUID_ERR_NOT_SUPPORTED = -1;
    public static final int EUID_ERR_FAILED_NATIVE = -2;
    public static final int EUID_ERR_NOT_LOADED    = -3;
    public static final int EUID_ERR_UNKNOWN       = -4;
    public static final int EUID_ERR_SET_INVALID   = -5;
    // Misc definitions...
    private static final int EUID_NONE              =0;
    /**
     * The EUID read at first construction, kept as the ID to restore; -1 until initEuid reads it.
     */
    private static int euid = -1;
    /**
     * Status of that initial read; increaseEuid and restoreEuid return it unchanged while it is a
     * failure.
     */
    private static int euidStatus = EUID_ERR_UNKNOWN;
    private static boolean euidInitialized = false;
  
  
    /**
     * Called from the constructor.  Determines the initial EUID state once per VM;
     * EUIDs are only supported on the Macintosh.
    */
    private void initEuid( ) {

        // The class object is used as the lock for the EUID state.
        synchronized ( NativeLink.class ) {

            // skip if task has already been performed
            if ( true == euidInitialized ) return;

            // ATOMIC zone
            euidInitialized = true;

            // euidInitialized is set before the work, so a failed read is not retried by later
            // constructions. Only non-Mac codes get EUID_ERR_NOT_SUPPORTED, which makes later EUID
            // requests fail.
            if ( false == isMacOs() ) {
                // default parameters for other platforms is to 
                // declare euid as not supported.
                euidStatus = EUID_ERR_NOT_SUPPORTED;
            }
            else {
    	        try {
    	  
    	            // is this root
    	            euid = nlGetEuid( );
    	  
    	            // Starting as root gives EUID_SUCCESS_USER_IS_ROOT, which later turns both
    	            // raise and restore into no-ops that report success.
    	            if ( true == isRootUid( euid ) ) {
                        euidStatus = EUID_SUCCESS_USER_IS_ROOT;
    	            }
    	            else {
 			            euidStatus = EUID_SUCCESS;
		            }
	            }
                catch ( UnsatisfiedLinkError e ) {
	                // native library has an error. Impact is unknown
             	    e.printStackTrace( );
      	 		    // A missing native symbol gives EUID_ERR_NOT_LOADED; any other Throwable gives
      	 		    // EUID_ERR_UNKNOWN, and both make every later EUID request fail.
      	 		    euidStatus = EUID_ERR_NOT_LOADED;
                }
        	    catch ( Throwable e ) {
              	    e.printStackTrace( );
		            euidStatus = EUID_ERR_UNKNOWN;
	            }
  	        }
        }
    }


    /**
     * Checks that the caller has permission to change the EUID.
    */
    private void ensurePermission( ) throws SecurityException {

        // If this fails, an exception is thrown.
        SecurityManager sm = System.getSecurityManager();
        // A denied check throws SecurityException, which leaves increasePrivs or restorePrivs
        // before any EUID change.
        sm.checkPermission( new QnextPermission( "NativeLink ensurePermission" ) );
    }


    /**
     * Raises the EUID to root if supported, otherwise returns the
     * error status.
    */
    private int increaseEuid( ) throws SecurityException {

        // Were we successfull in pre call
        if ( false == isEuidSuccess( euidStatus ) ) return euidStatus;
  
        // obvious test
        if ( true == isRootUid( euid ) ) return EUID_SUCCESS_USER_IS_ROOT;
  
        // try to raise
        int retStat = EUID_ERR_UNKNOWN;
        {

            // check if the euid is already root
            if ( true == isEuidSuccess( 
                          checkEuid( 0, false ) ) ) 
                return EUID_SUCCESS_ALREADY_PERFORMED;

            // try to increase euid
            retStat = setEuid( 0 );
            // The set is confirmed by re-reading the EUID, and any failure sets the original back.
            // Example with original 501: checkEuid(0) reads 501, giving SET_INVALID; setEuid(0)
            // gets 0 from native, giving SUCCESS; checkEuid(0, true) reads 0 and returns SUCCESS.
            if ( true == isEuidSuccess( retStat ) ) {
          
                // criterial passed, ensure that change actually happened.
                retStat = checkEuid( 0, true );
            }

            // if the ret stat is not correct, the set operation should be
            // undone.
            if ( false == isEuidSuccess( retStat ) )
                setEuid( euid );
        }

        // EUID_SUCCESS when raised here, EUID_SUCCESS_ALREADY_PERFORMED when already root,
        // otherwise the failing status after the rollback attempt.
        return retStat;
    }


    /**
     * Restores the original uid if the original is not root
     * and the current one differs from it.
    */
    private int restoreEuid( ) throws SecurityException {

        // Were we successfull in pre call
        if ( false == isEuidSuccess( euidStatus ) ) return euidStatus;

        // obvious test
        if ( true == isRootUid( euid ) ) return EUID_SUCCESS_USER_IS_ROOT;
  
        // No difference, nothing to restore
        if ( true == isEuidSuccess( checkEuid( euid, false ) ) ) 
            return EUID_SUCCESS_ALREADY_PERFORMED;
  
        // Set the original euid back and check that it took.
        setEuid( euid );
        // The result of the set is ignored; only the re-read decides, and a mismatch is printed
        // because reportError is true.
        return checkEuid( euid, true );
    }


    /** Raises the EUID to root; true on success. */
    public final boolean increasePrivs( ) throws SecurityException {
        // The permission check comes first; SUCCESS, ALREADY_PERFORMED and USER_IS_ROOT all map to
        // true.
        ensurePermission( );
        return isEuidSuccess( increaseEuid( ) );
    }


    /** Restores the original EUID; true on success. */
    public final boolean restorePrivs( ) throws SecurityException {
        ensurePermission( );
        return isEuidSuccess( restoreEuid( ) ); 
    }


    /**
     * EUID handling is only done on the Macintosh.
    */
    private static final boolean isMacOs( ) {
        // Only OS code 4 gets EUID handling; initEuid marks every other code as unsupported.
        return ( Toolbox.getOS( ) == 4 );
    }


    public static final boolean isEuidSuccess( final int euidCondition ) {
        // Example: 3 (USER_IS_ROOT) gives true; 0 (EUID_NONE) and -5 (SET_INVALID) give false.
        return ( euidCondition >= EUID_SUCCESS );
    }


    /**
     * Set euid to param
    */
    private int setEuid( final int targetEuid ) {
  
        // issue request
        try {

            // A native return of 0 means success and any other value EUID_ERR_FAILED_NATIVE; a
            // thrown error, such as a missing native symbol, gives EUID_ERR_UNKNOWN.
            int retValue = nlSetEuid( targetEuid ) ;
            return ( retValue == 0 ) 
                   ? EUID_SUCCESS 
                   : EUID_ERR_FAILED_NATIVE;
        }
        catch ( Throwable e ) {
            e.printStackTrace( );
            return EUID_ERR_UNKNOWN;
        }
    }


    /**
     * Check current state of euid.
    */
    private int checkEuid( final int targetEuid, boolean reportError ) {

        // Every path overwrites EUID_NONE. A mismatch is printed only when reportError is set,
        // which raise and restore do on their final confirming read but not on the first check.
        int retStat = EUID_NONE;

        try {

            final int checkEuid = nlGetEuid( ) ;

            // validate that user is correct.
            if ( checkEuid == targetEuid ) {
                retStat = EUID_SUCCESS;
            }
            else {

                // the state is NOT good
                retStat = EUID_ERR_SET_INVALID;
                if ( reportError ) {
                    System.err.println( "UID is not set properly: "+checkEuid+"/"+targetEuid );
                }
            }
        }
        catch ( UnsatisfiedLinkError e ) {
            // native library has an error. Impact is unknown
            e.printStackTrace( );
            retStat = EUID_ERR_NOT_LOADED;
        }
        catch ( Throwable e ) {
            e.printStackTrace( );
            retStat = EUID_ERR_UNKNOWN;
        }

        return retStat;
    }

    /**
     * Shared by initEuid, increaseEuid and restoreEuid to detect an original EUID of 0.
     */
    private static final boolean isRootUid( final int uid ) {

        // root level always uses 0 UID
        return ( 0 == uid ) ; 
    }
}
