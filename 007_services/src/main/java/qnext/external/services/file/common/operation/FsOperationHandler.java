/*
 * Carries out create, delete and rename requests given as a list of paths, and records the outcome
 * in a status message. LocalPath items are handled directly through FileOperations. Other paths
 * are wrapped in list operation messages and handed to the client's convert with id 5101.
 * Permission for ShareVirtualPath items is requested from the client with id 5001 and an
 * OperationRequest, and a KMessageStatus is expected back. Negative library error codes become
 * status reasons through mapErrorCode. Static helpers list a folder filtered by a permission mask
 * and copy a PersistentFile array.
 */
package qnext.external.services.file.common.operation;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSMessageFactory;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.lib.file.FileOperations;

public class FsOperationHandler
{
	public static final boolean debugLogging = false;

	private static final boolean verboseLogging = false;
	
	/**
	 * The client is used in two ways: convert with id 5001 answers permission queries, and convert
	 * with id 5101 forwards messages.
	 */
	private TransferCodes client;
	
	public FsOperationHandler( TransferCodes client )
	{
		this.client = client;
	}

	/**
	 * CREATE needs exactly one path, and RENAME needs exactly two, old then new. DELETE takes any
	 * non-empty list. Any other operation leaves sm untouched and is only traced.
	 */
	public void perform( KFSListPath listPaths, KOperationBase rmo, KFSStatusMessage sm )
	{		
		// Starts at -3, which mapErrorCode turns into 3, so a request with the wrong item count or
		// mismatched parents reports a failure.
		int error = -3;
		KPath path = null;
		if( rmo.equals( KOperationBase.CREATE ) )
		{
			if( listPaths.size() == 1 )
			{
				Enumeration all = listPaths.getAll();
				// The single element is the path to create.
				path = (KPath)all.nextElement();
				
				boolean hasPermission = checkPermission( rmo, path );
				
				if( true == hasPermission )
				{
					// For a non-local path, createItem forwards a message and returns 0, so
					// success is reported without waiting for the remote side.
					error = createItem( path, null );
					
				}
				else
				{
					// -2 maps to reason 7 in mapErrorCode.
					error = -2;
				}
				
				if( 0 == error )
				{
				    path = path;
				}
			}
			else
			{
				if( true == DebugFlags.debugWarnings )
				{
					DebugLog.log( "Create is support only for 1 item", DebugLog.LogLevel.WARNING, false );
				}
			}
			
			if( 0 != error )
			{
				// When the item count is wrong, path is still null, so the error is reported with
				// a null path and reason 3.
				sm.setPathAndError( path, mapErrorCode( error ) );
			}
			else
			{
				sm.setPathAndSucceed( path );
			}
		}
		else if( rmo.equals( KOperationBase.DELETE ) )
		{
			// deleteItems writes its own per-item results into sm, so there is no shared reporting
			// step here.
			deleteItems( listPaths, sm );
		}
		else if( rmo.equals( KOperationBase.RENAME ) )
		{
			if( listPaths.size() == 2 )
			{
				Enumeration all = listPaths.getAll();
				KPath parent = (KPath)all.nextElement();
				KPath newString = (KPath)all.nextElement();
				
				// The old path is the default, so every failure is reported against the source.
				path = parent;
				// A rename must stay within one parent. For example, a/b to a/c proceeds, but a/b
				// to d/c leaves error at -3 and reports reason 3.
				if( parent.getParent().equalIgnoreSeparator( newString.getParent()) )
				{
					// Permission is checked on the source path only.
					boolean hasPermission = checkPermission( rmo, parent );

					if( true == hasPermission )
					{
						error = move( parent, newString );
						if( 0 == error )
						{
							// On success the new path is reported.
							path = newString;
						}						
					}
					else
					{
						error = -2;
					}
				}				
			}
			else
			{
				if( true == DebugFlags.debugWarnings )
				{
					DebugLog.log( "Move is support only for 2 items", DebugLog.LogLevel.WARNING, false );
				}				
			}
			
			if( 0 != error )
			{
				sm.setPathAndError( path, mapErrorCode( error ) );
			}
			else
			{
				sm.setPathAndSucceed( path );
			}
		}
		
		if( true == DebugFlags.traceOperations )
		{
			DebugLog.trace( DebugFlags.logPath, "-> Client perform FSO: " + rmo + "; with listPaths=" + listPaths + "; result=" + sm.getMessageStatus() );
		}
		
	}

	// Maps file library error codes to status reasons
	private final static int mapErrorCode( int error )
	{
		// Codes not listed, 0 among them, map to 0. For example, -4 from an invalid name in move
		// becomes 15, and -6 becomes 9.
		int error2 = 0;

		if( error == -2 )
		{
			error2 = 7;
		}
		else if( error == -1 || error == -3 || error == -5 )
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

	/**
	 * The second argument is passed unchanged as the last argument of FileOperations.createPath,
	 * and perform passes null. Non-local items always yield 0.
	 */
	private int createItem( KPath item, KPath path )
	{
		int error = 0;
		
		if( true == item instanceof LocalPath )
		{
			error = FileOperations.createPath( (LocalPath)item, true, false, false, path );
		}
		else
		{
			// A one-item CREATE list message is sent through the client, and its result is not
			// awaited.
			KFSTransferData em = KFSMessageFactory.newListOperationMessage( null, new KFSListPath( item ), KFSOperation.CREATE, false );
			send( em );
		}
		
		return error;
	}

	/**
	 * The branch is chosen by the type of the first element only, so the whole list follows that
	 * element's kind. An empty list only logs a warning and leaves sm unchanged.
	 */
	private void deleteItems( KFSListPath listPaths, KFSStatusMessage sm )
	{
		if( listPaths.size() <= 0 )
		{
			DebugLog.log( "Delete list is empty", DebugLog.LogLevel.WARNING, false );
			return;
		}

		Object item = listPaths.getAll().nextElement();
		if( item instanceof LocalPath )
		{
			deleteEach( listPaths, sm );
		}
		else
		{
			forwardDelete( listPaths, sm );
		}
}

	/**
	 * Each LocalPath needs permission bit 16 before deletion. Non-local entries are skipped and
	 * never counted as deleted, which makes deletedCount fall short of the list size.
	 */
	private void deleteEach( KFSListPath listPaths, KFSStatusMessage sm )
	{
		Enumeration all = listPaths.getAll();
		int deletedCount = 0;
		int error = 0;
		KPath lastPath = null;
		
		while( all.hasMoreElements() )
		{
			KPath mo = (KPath)all.nextElement();
			if( mo instanceof LocalPath )
			{
				LocalPath item = (LocalPath)mo;
				int itemError;
				if( false == item.hasPermission( 16 ) )
				{
					itemError = -2;
				}
				else
				{
					itemError = FileOperations.delete( item, true );
					if( itemError == 0 )
					{
						deletedCount++;
						// Each success is written to sm as it happens, before any failure summary.
						sm.setPathAndSucceed( item );
					}
				}
				
				if( itemError != 0 )
				{
					// Only the last failure's code and parent survive, because earlier failures
					// are overwritten.
					error = itemError;
					lastPath = (LocalPath)item.getParent();
				}
			}
		}
		
		// If anything failed and exactly one item succeeded, reason 3 is reported.
		if( deletedCount < listPaths.size() )
		{
			int errorCode = 3;
			if( 1 == deletedCount )
			{
				sm.setError( errorCode );
			}
			else
			{
				// For example, with three items, none deleted, and a last failure of -2, reason 7
				// is reported with that item's parent folder.
				sm.setPathAndError( lastPath, mapErrorCode( error ) );
			}
		}
	}
	
	/**
	 * The whole list goes in one DELETE message, and sm is not updated for forwarded deletes.
	 */
	private void forwardDelete( KFSListPath listPaths, KFSStatusMessage sm )
	{
		KFSTransferData em = KFSMessageFactory.newListOperationMessage( null, listPaths, KFSOperation.DELETE, false );
		send( em );		
	}

	/**
	 * Returns raw library codes. The result is -4 when either item name fails
	 * FileUtils2.isValidFileName, and 0 after forwarding a non-local rename.
	 */
	private int move( KPath parent, KPath newString )
	{
		if( FileUtils2.isValidFileName( parent.getItemName() ) == false || FileUtils2.isValidFileName( newString.getItemName() ) == false )
		{
			if( true == DebugFlags.debugWarnings )
			{
				DebugLog.log( "Path name contains invalid characters:" + parent + " & " + newString, DebugLog.LogLevel.WARNING, false );
			}

			return -4;
		}
		
		boolean parentFile = parent instanceof LocalPath;
		boolean newFile = newString instanceof LocalPath;
		// A type mismatch is only logged. The branch below is then chosen by the source path's
		// type.
		if( parentFile != newFile )
		{
			if( true == DebugFlags.debugWarnings )
			{
				DebugLog.log( "Move operation with different type of paths:" + parent + " & " + newString, DebugLog.LogLevel.WARNING, false );
			}
		}
		
		int error = 0;
		if( true == parentFile )
		{
			error = FileOperations.rename( (LocalPath)parent, (LocalPath)newString );
		}
		else
		{
			// The two-item list keeps the old-then-new order that perform expects on input.
			KFSListPath listPaths = new KFSListPath( 2 );
			listPaths.add( parent );
			listPaths.add( newString );
			KFSTransferData em = KFSMessageFactory.newListOperationMessage( null, listPaths, KFSOperation.RENAME, false );
			send( em );
		}

		return error;
}

	/**
	 * ShareVirtualPath is tested first and is decided by the client. Any other LocalPath passes
	 * without a check, and every other path type is logged and refused.
	 */
	private boolean checkPermission( KOperationBase operation, KPath path )
	{
		boolean hasPermission = true;
		if( path instanceof ShareVirtualPath )
		{
			// The client must return a KMessageStatus for id 5001, or this cast throws.
			KMessageStatus reason = (KMessageStatus)client.convert( 5001, 
					new OperationRequest( operation, path ) );
			hasPermission = reason.isSucceed();
		}
		else if( false == path instanceof LocalPath )
		{
			DebugLog.log( "Incorrect instance of path!" + path, DebugLog.LogLevel.ERROR, true );
			hasPermission = false;
		}

		return hasPermission;
	}
		
	private void send( KFSTransferData m )
	{
		// The return value of convert is ignored for forwarded messages.
		client.convert( 5101, m );
}
	
	/**
	 * Returns null when FileOperations.listFiles returns null. Otherwise it returns a Vector of
	 * PersistentFile whose path system has permissionMask. A SecurityException skips the item
	 * silently, and other exceptions are logged before the item is skipped.
	 */
	public static final Vector listFiles( LocalPath path, int permissionMask )
	{
		File[] files = FileOperations.listFiles( path.getFile(), 1 );

		Vector list = null;
		if( files != null )
		{	
			list = new Vector();
			
			for( int i = 0; i < files.length; i++ )
			{
				PersistentFile file = null;
				try
				{
					file = new PersistentFile( files[i] );

					if( true == file.getPathSystem().hasPermission( permissionMask ) )
					{
						list.add( file );
					}
				}
				catch( SecurityException e )
				{
				}
				catch( Exception e )
				{
					DebugLog.logException( e, DebugLog.LogLevel.WARNING );
				}
			}
		}
		
		return list;
	}

	/**
	 * Builds a new array with the same elements in the same order by going through a Vector. A
	 * null items array throws NullPointerException at items.length.
	 */
	public static PersistentFile[] copyArray( PersistentFile[] items )
    {
        Vector list = new Vector();
        
        for( int i = 0; i < items.length; i++ )
        {
            list.add( items[i] );
        }
        
        PersistentFile files[] = new PersistentFile[list.size()];
        int index = 0;
        for( int i = 0; i < list.size(); i++ )
        {
            files[index++] = (PersistentFile)list.elementAt( i );
        }
        
        list.clear();
        return files;
    }
}
