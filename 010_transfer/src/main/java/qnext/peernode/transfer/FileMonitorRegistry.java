/*
 * Static map from file paths to FileTransferMonitor objects. Keys have backslashes turned into
 * forward slashes, so C:\a\b and C:/a/b name the same entry. Each method except the debug
 * accessors checks the registerFile QnextPermission through the installed security manager. A
 * failed check throws out of the method, because the check sits outside the try blocks. A null
 * monitor is stored as the string "null", and getMonitor turns that back into null.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.QnextPermission;

import java.util.Hashtable;

/**
 * 
 * This class provides a mapping service of files
 * to FileTransferMonitor implementations.
 * 
 * */
public final class FileMonitorRegistry
{	private static Hashtable monitors=new Hashtable();
	private static boolean debug=false;

	//----------------------------
	protected static void registerFile(String path, FileTransferAPI.FileTransferMonitor monitor)
	{	path=path.replace('\\','/');
		// Requires an installed security manager. With none, getSecurityManager returns null and
		// this call throws.
		System.getSecurityManager().checkPermission(new QnextPermission("registerFile"));
		try
		{	if (debug) System.out.println("Registering file: "+path+" monitor = "+monitor);
			// Registering the same path again replaces the previous monitor. The debug message
			// only reports it.
			if (monitors.containsKey(path) && debug)
			{	System.out.println("File: "+path+" has already been registered - overriding previous");
			}
			Object value=monitor;
			// Hashtable rejects null values, so a placeholder marks a path that is registered
			// without a monitor.
			if (value == null) value="null";
			monitors.put(path,value);
		}
		catch(Exception ex)
		{	ex.printStackTrace();
	}	}
	
	//----------------------------
	protected static void setDebug(boolean value)
	{	debug=value;
	}
	//----------------------------
	protected static boolean isDebug()
	{	return debug;
	}
	//----------------------------
	protected static void unregisterFile(String path)
	{	System.getSecurityManager().checkPermission(new QnextPermission("registerFile"));
		try
		{	path=path.replace('\\','/');
			if (monitors.containsKey(path))
			{	if (debug) System.out.println("Unregistering file: "+path);
				monitors.remove(path);
		}	}
		catch(Exception ex)
		{	ex.printStackTrace();
	}	}
	//----------------------------
	protected static boolean isRegistered(String path)
	{	System.getSecurityManager().checkPermission(new QnextPermission("registerFile"));
		try
		{
			path=path.replace('\\','/');
			return monitors.containsKey(path);
		}
		catch(Exception ex)
		{	ex.printStackTrace();
			return false;
	}	}
	//----------------------------
	protected static FileTransferAPI.FileTransferMonitor getMonitor(String path)
	{	System.getSecurityManager().checkPermission(new QnextPermission("registerFile"));
		path=path.replace('\\','/');
		Object obj=monitors.get(path);
		// A path registered with no monitor and a path never registered both give null. Use
		// isRegistered to tell them apart.
		return (obj instanceof FileTransferAPI.FileTransferMonitor) ? (FileTransferAPI.FileTransferMonitor)obj : null;
	}
}
