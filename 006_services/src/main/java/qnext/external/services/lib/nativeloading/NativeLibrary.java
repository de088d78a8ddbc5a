package qnext.external.services.lib.nativeloading;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

/**
* Parent loader for a Native module
*/
public class NativeLibrary
{
	public NativeLibrary( final String path, final String libName )
	{
		this.path = path;
		this.libName = libName;
	}
	
	/**
	* Try to load module method
	**/
	final public synchronized boolean load()
	{
		try
		{
			if ( true == loaded )
			{
				DebugLog.log( "Native module is already loaded: " + this, DebugLog.LogLevel.INFO, false );
				return true;
			}

			// Any pending replacement file is moved into place before System.load, because a
			// library cannot be replaced once it is loaded.
			NativeLibraryLoader.getInstance().applyPending(path, libName, NativeLibraryLoader.PENDING_SUFFIX);
			NativeLibraryLoader.getInstance().load(path, libName);
			
			// A nonzero result from initNative counts as a failed load, even though System.load
			// has already succeeded.
			if ( 0 != initNative() )
			{
				throw new Exception( "Cannot init static in Native code" );
			}
			
			loaded = true;
		}
		catch ( Throwable t )
		{	
			loaded = false;
			DebugLog.log( t, LogLevel.ERROR );
		}
		
		if ( false == loaded )
		{
			DebugLog.log( "Cannot Load Native Library: " + this, DebugLog.LogLevel.WARNING, false );
		}
		
		return loaded;		
	}
	
	/**
	* Checks if loaded
	**/
	final public synchronized boolean isLoaded()
	{
		return loaded;
	}
	
	/**
	* Marks the native module as not loaded
	**/
	final public synchronized void unload()
	{
		// Only the flag is cleared; the native code itself stays loaded in the JVM.
		if ( true == loaded )
		{
			loaded = false;
		}		
	}
	
	public String toString() 
	{
		return "Path: " + path 
			+ "; Name: " + libName
			+ "; Full: " + NativeLibraryLoader.getInstance().resolvePath(path, libName)
			;
	}
	
	//
	// Init method for Native library
	//
	protected int initNative()
	{
		// Virtual method; override this in your native implementations		
		return 0;
	}
	
	
	private boolean loaded = false;
	private String path = null;
	private String libName = null;
}
