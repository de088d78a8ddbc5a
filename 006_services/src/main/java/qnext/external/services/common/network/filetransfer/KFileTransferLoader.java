/*
 * Loads KFileTransfer by name and calls its init and confirmView through reflection, so callers
 * can hold instances as plain Object. load runs its lookup once per class lifetime. Every public
 * method calls load first, then returns null or does nothing when the class could not be loaded.
 * Any failure, including exceptions thrown inside the invoked methods, is logged through DebugLog
 * rather than passed on.
 */
package qnext.external.services.common.network.filetransfer;

import java.io.File;
import java.lang.reflect.Method;

import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.CommonAPI;

public class KFileTransferLoader
{
	private static Class fileTransferClass = null;
	private static Method initMethod;
	private static Method confirmViewMethod;
	
	private static boolean loaded = false;
	
	public static synchronized void load()
	{
		if (true == loaded)
		{
			return;
		}
		
		// Set before the lookup, so a failed lookup leaves the fields null and is never retried.
		loaded = true;
		
		try
		{
			fileTransferClass = Class.forName("qnext.external.services.common.network.filetransfer.KFileTransfer");
			
			if (null == fileTransferClass)
			{
				DebugLog.log("PSS: fileTransferClass is not initialized in the viewer!!!", DebugLog.LogLevel.ERROR, false);
				return;	
			}
			initMethod = fileTransferClass.getMethod("init", new Class[]
				{
					CommonAPI.class
				});
			confirmViewMethod = fileTransferClass.getMethod("confirmView", new Class[]
				{
					File.class
				});				
		}
		catch (Throwable t)
		{
			DebugLog.log(t.toString(), DebugLog.LogLevel.ERROR, false);
		}
	}
	
	public static Class getFileTransferClass()
	{
		load();
		
		if (null == fileTransferClass)
		{
			return null;
		}

		return fileTransferClass;
	}
	
	public static Object newInstance()
	{
		load();
		
		if (null == fileTransferClass)
		{
			return null;
		}
		
		Object o = null;
		try
		{
			// Needs a public no-argument constructor.
			o = fileTransferClass.newInstance();
		}
		catch (Throwable t)
		{
			DebugLog.log(t.toString(), DebugLog.LogLevel.ERROR, false);
		}
		
		return o;
	}
	
	public static void init(Object fileTransfer, CommonAPI api)
	{
		load();
		
		if (null == fileTransferClass)
		{
			return;	
		}
		
		try
		{
			// init's boolean result is dropped; an exception from the call is only logged.
			initMethod.invoke(fileTransfer, new Object[] { api });
		}
		catch (Throwable t)
		{
			DebugLog.log(t.toString(), DebugLog.LogLevel.ERROR, false);
		}
	}
	
	public static void confirmView(Object fileTransfer, File file)
	{
		load();
		
		if (null == fileTransferClass)
		{
			return;
		}
		
		try
		{
			confirmViewMethod.invoke(fileTransfer, new Object[] { file });
		}
		catch (Throwable t)
		{
			DebugLog.log(t.toString(), DebugLog.LogLevel.ERROR, false);
		}		
	}
}
