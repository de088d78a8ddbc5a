/*
 * Carries out create, delete and rename on share virtual paths and returns a status reason, with 0
 * meaning success. Each operation first asks the PermissionManager. The virtual path is then
 * turned into a LocalPath through the PathConverter, and the work is done with FileOperations.
 * Negative library codes are translated by mapErrorCode; the other reasons returned are fixed
 * codes such as 2, 3, 6, 7 and 9, or whatever reason the manager supplies.
 */
package qnext.external.services.file.common.operation;

import java.io.File;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.lib.file.FileOperations;

public class FsPermissionChecker
{
	public static final boolean debugLogging = false;
	
	private PathConverter pathResolver;
	private PermissionManager perms;
		
	public FsPermissionChecker( PathConverter pm, PermissionManager perms )
	{
		this.pathResolver = pm;
		this.perms = perms;
	}
		
	/**
	 * addPermissions is passed as createPath's fourth argument. Any nonzero library result
	 * collapses to reason 3, and a missing local path gives 6.
	 */
	public int create( ShareVirtualPath vp, boolean addPermissions )
	{
		KMessageStatus reason = perms.checkOperation( KOperationBase.CREATE, vp, null );
		if( false != reason.isSucceed() )
		{
			// Convert to system path
			LocalPath path = pathResolver.toLibraryPath( vp );
			if( path != null )
			{
				int error = FileOperations.createPath( path, true, false, addPermissions, null );
				if( error == 0 )
				{
					return 0;
				}
				else
				{
					if( true == DebugFlags.debugWarnings )
					{
						DebugLog.log( "Cannot create system path: " + path, DebugLog.LogLevel.WARNING, false );
					}
						
					return 3;
				}
			}
			else
			{
				if( true == DebugFlags.debugWarnings )
				{
					DebugLog.log( "Invalid virtual path" + path, DebugLog.LogLevel.ERROR, true );
				}
				
				return 6;
			}
		}
		else
		{
			if( true == DebugFlags.debugWarnings && ( 0 == reason.getReason() || null == reason.getPath() )  )
			{
				DebugLog.log( "IReason or path is not set for create!", DebugLog.LogLevel.WARNING, false );
			}
			// The manager's reason is returned as-is. A reason of 0 would read as success to
			// callers, hence the warning.
			return reason.getReason();
		}
	}

	/**
	 * Recursive: a folder's children are deleted first. A missing item gives 9, and missing
	 * permission bit 16 gives 7.
	 */
	public int delete( ShareVirtualPath vp )
	{
		KMessageStatus reason = perms.checkOperation( KOperationBase.DELETE, vp, null );
		if( false == reason.isSucceed() )
		{
			if( true == DebugFlags.tracePermissions )
			{
				DebugLog.trace( DebugFlags.debugPath, "No Delete permissions for:" + vp );
			}
			return reason.getReason();
		}
				
		// Convert to system path
		LocalPath path = pathResolver.toLibraryPath( vp );
		if( path == null )
		{
			if( true == DebugFlags.debugWarnings )
			{
				DebugLog.log( "Cannot find system path of: " + vp, DebugLog.LogLevel.WARNING, false );
			}
			return 9;
		}

		int error = 0;
		if( false == path.exists() )
		{
			error = 9;
		}
		else if( false == path.hasPermission( 16 ) )
		{
			error = 7;
		}
		else
		{
			File file = path.getFile();
			if( true == file.isDirectory() )
			{
				// Delete the folder's children first
				File[] files = FileOperations.listFiles( file, 1 );
				if( files != null )
				{
					for( int i = 0; i < files.length; i++ )
					{
						File itemFile = files[i];
						KPath item = new ShareVirtualPath( vp, itemFile.getName() );
						int error2 = delete( (ShareVirtualPath)item );
						if( error2 != 0 )
						{
							// Once a child yields 7, later child errors cannot replace it, while
							// other codes are overwritten. For example, children failing with 9,
							// then 7, then 3 leave error at 7.
							if( error != 7 )
							{
								error = error2;
							}
						}
					}
				}
			}
			// The folder itself is deleted only when every child succeeded.
			if( error == 0 )
			{
				error = mapErrorCode( FileOperations.delete( path ) );
			}
		}
		
		if( error != 0 )
		{
			if( true == DebugFlags.debugWarnings )
			{	
				DebugLog.log( "Cannot delete FS item: " + path, DebugLog.LogLevel.WARNING, false );
			}
		}
		
		return error;
	}
	
	/**
	 * With checkPermissions false, the manager check and the existence and bit 8 checks are all
	 * skipped. Null paths or different parents return 2.
	 */
	public int rename( ShareVirtualPath vp, ShareVirtualPath np, boolean checkPermissions )
	{
		if( vp == null || np == null )
		{
			if( true == DebugFlags.debugWarnings )
			{
				DebugLog.log( "Move invalid path", DebugLog.LogLevel.WARNING, true );
			}

			return 2;
		}
		
		if( false == vp.getParent().equalIgnoreSeparator( np.getParent() ) )
		{
			if( true == DebugFlags.debugWarnings )
			{
				DebugLog.log( "", DebugLog.LogLevel.ERROR, true );
			}

			return 2;
		}

		KMessageStatus reason = null;
		if( true == checkPermissions )
		{
			reason = perms.checkOperation( KOperationBase.RENAME, vp, null );		
		}
		
		// reason is set only when checkPermissions is true, and the short-circuit keeps it from
		// being read otherwise.
		if( true == checkPermissions && false == reason.isSucceed() )
		{
			if( true == DebugFlags.debugWarnings && ( 0 == reason.getReason() || null == reason.getPath() )  )
			{
				DebugLog.log( "IReason or path is not set for rename!", DebugLog.LogLevel.WARNING, false );
			}

			return reason.getReason();
		}

		// Convert to system path
		LocalPath parent = pathResolver.toLibraryPath( vp );
		LocalPath newLibraryPath = pathResolver.toLibraryPath( np );

		// A null parent skips these checks and reaches the reason 6 branch below.
		if( true == checkPermissions && null != parent )
		{
			if( false == parent.exists() )
			{
				return 9;
			}
			else if( false == parent.hasPermission( 8 ) )
			{
				return 7;
			}
		}

		if( null == parent || null == newLibraryPath )
		{
			if( true == DebugFlags.debugWarnings )
			{
				DebugLog.log( "Invalid virtual path(s)" + parent + newLibraryPath, DebugLog.LogLevel.ERROR, true );
			}
			
			return 6;
		}
		else
		{
			int error = FileOperations.rename( parent, newLibraryPath );
			error = mapErrorCode( error );
			return error;
		}
	}

	// Maps file library error codes to status reasons
	private final static int mapErrorCode( int error )
	{
		// Codes not listed, -3 and 0 among them, map to 0. For example, -2 becomes 7 and -6
		// becomes 9.
		int error2 = 0;
		if( error == -2 )
		{
			error2 = 7;
		}
		else if( error == -1 || error == -5 )
		{
			error2 = 3;
		}
		else if( error == -4 )
		{
			error2 = 15;
		}
		else if( error == -6 )
		{
			error2 = 9;
		}

		return error2;
	}
	
}
