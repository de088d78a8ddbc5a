/*
 * Holds one shared folder's mapping: a virtual share name, the local system directory behind it,
 * and the permission granted on it. It also holds two transient paths, a physical virtual path and
 * a parent system path, which callers set after creation. The File constructor derives the name
 * and system path from the directory itself. The static canBeValid checks let a caller test raw
 * name, path and flag values before building an instance. They check the name, then the path, then
 * the permissions, and stop at the first failure.
 */
package qnext.external.services.file.common.data.config;

import java.io.File;
import java.io.Serializable;

import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

public class KFSFolderVirtual 
implements Serializable
{
	private ShareVirtualPath pathVirtual;
	private LocalPath pathSystem;
	private KFSPermission permission;
	
	/**
	 * Transient, so both come back null after deserialization until their setters run again;
	 * toString prints them as they stand.
	 */
	private transient VirtualPath pathPhysical = null;
	private transient LocalPath pathParentSystem = null;

	/**
	 * Stores the three references as given, with no validation, so callers wanting checked values
	 * must run canBeValid first.
	 */
	KFSFolderVirtual(ShareVirtualPath virtualPath, LocalPath systemPath, KFSPermission permission)
	{
		this.pathVirtual = virtualPath;
		this.pathSystem = systemPath;
		this.permission = permission;
	}
	
	public KFSFolderVirtual(File root)
	{
		// Name and system path both come from the same directory, the system path in absolute
		// form; permission starts as what KFSPermission.createDownload returns.
		this(new ShareVirtualPath(toVirtualName(root)), new LocalPath(root.getAbsolutePath()), KFSPermission.createDownload());
	}

	private final static String toVirtualName(File file)
	{
		return ShareVirtualPath.makeSafeName(LocalPath.pathOf(file), -1);
	}
	
	/**
	 * @param permission the permission to set
	 */
	public void setPermission(KFSPermission permission)
	{
		this.permission = permission;
	}
	
	public void setPathVirtual(ShareVirtualPath pathVirtual)
	{
		this.pathVirtual = pathVirtual;
	}	

	public ShareVirtualPath getPathVirtual()
	{
		return pathVirtual;
	}

	public LocalPath getPathSystem()
	{
		return pathSystem;
	}
	
	public void setPathSystem(LocalPath pathSystem)
	{
		this.pathSystem = pathSystem;
	}

	public KFSPermission getPermission()
	{
		return permission;
	}
	
	public void setPathParentSystem(LocalPath pathParentSystem)
	{
		this.pathParentSystem = pathParentSystem;
	}

	public LocalPath getPathParentSystem()
	{
		return pathParentSystem;
	}

	/**
	 * @param pathPhysical the pathPhysical to set
	 */
	public void setPathPhysical(VirtualPath pathPhysical)
	{
		this.pathPhysical = pathPhysical;
	}

	/**
	 * @return the pathPhysical
	 */
	public VirtualPath getPathPhysical()
	{
		return pathPhysical;
	}
	
	@Override
	public String toString()
	{
		// With neither a debug path nor a log directory configured, this falls back to Object's
		// identity string, so field values only show up in debug setups.
		if ((null == DebugFlags.debugPath) && (null == DebugFlags.logDir)) return super.toString();

		return "virtual=" + pathVirtual + "; pathSystem=" + pathSystem + "; pathPhysical=" + pathPhysical + "; pathSystemParent=" + pathParentSystem
				+ "; permissions=" + permission;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// validation
	//////////////////////////////////////////////////////////////////////////
	
	public static final boolean canBeValidPathVirtual(String pathVirtual)
	{
		return ShareVirtualPath.isValidName(pathVirtual);
	}
	
	public static final boolean canBeValidPathSystem(String pathSystem)
	{
		LocalPath path = new LocalPath(pathSystem);
		// All three tests must hold, so a relative path fails on isAbsolute whatever its depth.
		return path.isValidDepth(1) && path.isAbsolute() && path.isCanonical();
	}
	
	public static final boolean canBeValidPermission(boolean list, boolean download, boolean upload, boolean overwrite)
	{
		return KFSPermission.canBeValid(list, download, upload, overwrite);
	}
	
	public static final boolean canBeValid(String pathVirtual, String pathSystem, boolean list, boolean download, boolean upload, boolean overwrite)
	{
		// Each stage runs only if the previous one passed, so the result is false as soon as the
		// name, path or permissions fail, and only that first failing stage is logged (with
		// debugChecks on).
		boolean result = canBeValidPathVirtual(pathVirtual);
		
		if (true == result)
		{
			result = canBeValidPathSystem(pathSystem);

			if (true == result)
			{
				result = canBeValidPermission(list, download, upload, overwrite);
				
				// The flags are appended straight after the path with letter prefixes, e.g. path
				// "/data" with list and download only logs "path=/dataLtrueDtrueUfalseOfalse".
				if ((false == result) && (true == DebugFlags.debugChecks))
					DebugLog.logMessage("Cannot add virtual folder (invalid permissions): name=" + pathVirtual + "; path="
						+ pathSystem + "L" + list + "D" + download + "U" + upload + "O" + overwrite, LogLevel.ERROR, true);
			}
			else if (true == DebugFlags.debugChecks)
			{
				DebugLog.logMessage("Cannot add virtual folder (invalid path): name=" + pathVirtual + "; path="
						+ pathSystem, LogLevel.ERROR, true);
			}
		}
		else if (true == DebugFlags.debugChecks)
		{
			DebugLog.logMessage("Cannot add virtual folder (invalid name): name=" + pathVirtual + "; path="
					+ pathSystem, LogLevel.ERROR, true);
		}
			
		return result;
	}
}
