/*
 * Loads native libraries from an explicit directory through one lazily created shared instance.
 * Before loading, it can swap in a replacement that waits beside the library under the library's
 * file name plus a suffix. NativeLibrary calls applyPending and then load with the same directory
 * and name, so a replacement staged earlier takes effect on the next load. Both calls locate the
 * file through resolvePath.
 */
package qnext.external.services.lib.nativeloading;

import java.io.File;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

/**
 * The single point when apply some Native library loading.
 */
public class NativeLibraryLoader
{
    private static final boolean verbose = false;

    /**
     * Result codes of applyPending. SUCCESS also covers the case where nothing was renamed (no
     * pending file, or the installed library was newer). UPDATED means the pending file took the
     * library's place. FAILED means the rename or a file check failed.
     */
    final public static int SUCCESS = 0;
    final public static int UPDATED = 1;
    final public static int FAILED = -1;
    
    final public static String PENDING_SUFFIX = ".pending";

    private static NativeLibraryLoader instance = null;

    private NativeLibraryLoader()
    {
    }

    static public final synchronized NativeLibraryLoader getInstance()
    {
        if (null == instance)
        {
            instance = new NativeLibraryLoader();
        }

        return instance;
    }

    /**
     * Load the library
     */
    public void load( final String path, final String name) 
            throws SecurityException, UnsatisfiedLinkError
    {
        // System.load needs an absolute file name, which resolvePath supplies; a library that
        // cannot be linked surfaces as UnsatisfiedLinkError.
        System.load( resolvePath( path, name ));
    }
	
	public int applyPending(final String path, final String libName, final String suffix)
	{
		final String native_full_path = resolvePath( path, libName );
        final String post_full_path = native_full_path + suffix;
        int result = SUCCESS;
        try
        {
            final File pending_file = new File(post_full_path);
            if (false == pending_file.exists())
            {
                return result; // do nothing if no pending file exists
			}
            final File native_file = new File(native_full_path);
            boolean move = true;
            if (native_file.exists())
            {
				File for_delete = null;
                // Only a strictly newer installed file wins; with equal timestamps the pending
                // file is moved over the library. The losing file is deleted first, and delete's
                // boolean result is not checked, so a library that could not be deleted leaves the
                // outcome to renameTo.
                if ( native_file.lastModified() > pending_file.lastModified() )
                {
					// the installed library is newer: drop the pending one
					for_delete = pending_file;
					move = false;
                }
                else
                {
                    // we'll overwrite existing file
					for_delete = native_file;
                }
                try
                {
					for_delete.delete();
                }
                catch (Exception deleteWarn)
                {
                    DebugLog.log(deleteWarn, LogLevel.ERROR);
                }
			}

			if (move)
            {
                try
                {
					result = pending_file.renameTo(native_file) ? UPDATED : FAILED;
                }
                catch (Exception warn)
                {
					result = FAILED;
	                DebugLog.log(warn, LogLevel.ERROR);
                }
            }
        }
        catch (Exception good)
        {
			result = FAILED;
	        DebugLog.log(good, LogLevel.WARNING);
        }
        
		if (FAILED == result)
		{
			DebugLog.log
		    (
				"Cannot Update Properly Native Library: " 
					+ native_full_path
					+ "; from path: " + path
					+ " and name: " + libName, 
				LogLevel.WARNING, 
				true
			);
		}
        
        return result;
	}

    protected String resolvePath(final String path, final String name)
    {
        // System.mapLibraryName adds the platform prefix and extension: directory /opt/app and
        // name foo give /opt/app/libfoo.so on Linux and foo.dll inside the directory on Windows. A
        // relative directory is made absolute against the working directory.
        final File fullFile = new File(path, System.mapLibraryName(name)); 
        return fullFile.getAbsolutePath();
    }
}
