/*
 * Wraps one TransferMonitor and forwards file transfers, file registration, virtual-path mappings
 * and transfer lookups to it. initialize creates and connects the monitor, so every other instance
 * method depends on it having run first. Virtual paths are kept per command number, and each one
 * maps a share or alias name to a local path.
 */
package qnext.external.services.file.common.io;

import java.io.File;
import java.util.Enumeration;

import qnext.external.services.common.broadcast.transfer.TransferInfo;
import qnext.external.services.common.broadcast.transfer.TransferMonitor;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.services.api.CommonAPI;

public class FileCacheManager
{
	//----------------------------------------------------------------------------------------------------------------------

	public static final boolean DEBUG = false;
	public static final char SEPARATOR = '/';
	public static final String PROTOCOL_PREFIX = "fts:";

	//----------------------------------------------------------------------------------------------------------------------

	private TransferMonitor cache;

	//----------------------------------------------------------------------------------------------------------------------

	public boolean initialize( CommonAPI commonAPI)
	{
		int n = 0;
		cache = new TransferMonitor();
		// Returns whether connect succeeded; the new monitor is kept in cache even when it fails.
		return cache.connect( commonAPI);
	}

	public void addListener( TransferMonitor.TransferListener listener)
	{
		cache.setListener( listener);
	}

	public boolean transferItem( int protocol, KPath from, KPath to, int command)
	{
		return cache.sendFile( protocol, from, to, command);
	}
	
	public void removeItem( KPath item)
	{
		cache.registerFile( item);
	}

	public void unregisterPath( KPath item)
	{
		cache.unregisterFile( item);
	}

	public void addFolders( int command, Enumeration files)
	{
		while ( files.hasMoreElements())
		{
			// Each element must be a KFSFolderVirtual, or the cast throws; its share name is
			// mapped to its system path under command.
			KFSFolderVirtual folder = ( KFSFolderVirtual) files.nextElement();
			cache.addVirtualPath( command, folder.getPathVirtual().getShareName(), folder.getPathSystem());
		}
	}

	public void addFolderPaths( int command, Enumeration files)
	{
		while ( files.hasMoreElements())
		{
			// Removes, under command, the mapping for each folder's share name; elements must be
			// KFSFolderVirtual.
			KFSFolderVirtual folder = ( KFSFolderVirtual) files.nextElement();
			cache.removeVirtualPath( command, folder.getPathVirtual().getShareName());
		}
	}

	public void addEntry( int command, String path, LocalPath copyPath)
	{
		cache.addVirtualPath( command, path, copyPath);
	}

	public void addNamedEntry( int command , String alias)
	{
		cache.removeVirtualPath( command, alias);
	}

	public LocalPath getEntry( int command, KPath location)
	{
		return cache.getVirtualPath( command, location);
	}

	public boolean hasEntry( int command, KPath location)
	{
		return cache.hasVirtualPath( command, location);
	}

	public TransferInfo findEntry( int command, KPath location, boolean destination)
	{
		return cache.findEvent( command, location, destination);
	}

	public TransferInfo lookupEntry( int command, KPath location)
	{
		// The source side is searched first and the destination side only when there is no source
		// match, so an item found on both sides returns its source event.
		TransferInfo entry = cache.findEvent( command, location, false);
		if ( entry == null) entry = cache.findEvent( command, location, true);
		return entry;
	}

	public static void logDebug( String text)
  {
		// Static and independent of initialize; it writes only while DebugFlags.cacheDebug is on.
		if ( DebugFlags.cacheDebug) DebugLog.log( DebugFlags.cacheDir, text);
  }

	public void removeFile( KPath path)
  {
		// The KPath's full name is turned into a java.io.File because confirmView takes a File.
		File file = new File( path.getFullName());
		cache.confirmView( file);
	}

	public void flush()
	{
		cache.dumpRegisteredFiles2();
	}

	public void clear()
	{
		// Drops every file registration held by the monitor.
		cache.unregisterAll();
	}
}
