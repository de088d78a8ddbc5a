/*
 * Describes a file or folder shown in the file views, built either from a local java.io.File or
 * from a share path plus the size, time and file and folder flags sent over the network. The path
 * field holds a LocalPath for the first kind and a ShareVirtualPath for the second. The local-only
 * accessors check for LocalPath and return null or false otherwise. Flags and both icons are fixed
 * at construction, while size, time and path have setters.
 */
package qnext.external.services.file.common.io;

import com.zalrelix.common.dialog.overwrite.IOverwriteItem;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import javax.swing.Icon;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.browser.FileIcons;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

public class PersistentFile implements Serializable, IOverwriteItem
{
	//----------------------------------------------------------------------------------------------------------------------

  protected String name;
  /**
   * Bitmask of file and folder flags, read through ResourceData.hasFileFlag and hasDirectoryFlag.
   */
  protected KBitmaskInt type = new KBitmaskInt();
  protected long length;
  protected long modifiedTime;
	private KPath path;
	
	private Icon smallIcon;
	private Icon largeIcon;

	//----------------------------------------------------------------------------------------------------------------------
	
	// system access
	
	public PersistentFile( File file)
  {

    this.name = LocalPath.getFileName( file);
    // Size and time are read only for a valid path that is neither network nor removable;
    // otherwise both stay 0.
    if ( LocalPath.isValid( file))
		{
			boolean isNetwork = LocalPath.isNetwork( file);
			boolean isRemovable = LocalPath.isRemovable( file);
			if ( false == isNetwork && false == isRemovable)
			{
				this.modifiedTime = file.lastModified();
		    this.length = file.length();
			}
		}

    // A path that does not exist gets createFlags(true, false), which in the folder-then-file
    // order the network constructor uses flags it as a folder rather than a file.
    if ( !file.exists()) type = ResourceData.createFlags( true, false);
    else type = ResourceData.fileFlags( file);
    
		this.path = new LocalPath( file);
    
    // Both icon sizes are looked up once here, and the getIcon methods only return the stored
    // ones.
    this.smallIcon = FileIcons.getIcon( file, false);
    this.largeIcon = FileIcons.getIcon( file, true);
  }

	//----------------------------------------------------------------------------------------------------------------------
	
	// network access
	
  public PersistentFile
	(
		ShareVirtualPath virtualPath,
		boolean isFile,
		boolean isFolder,
		long length,
		long time
	)
  {
    this.type = ResourceData.createFlags( isFolder, isFile);
    this.length = length;
    this.modifiedTime = time;
    this.name = virtualPath.getItemName();
		this.path = virtualPath;

    this.smallIcon = FileIcons.selectIcon( isFolder, isFile, false);
    this.largeIcon = FileIcons.selectIcon( isFolder, isFile, true);
  }

  public PersistentFile
	(
		ShareVirtualPath folderPath, 
		ResourceData resourceData
	)
  {
    // The child path is built from the folder path and the resource's full name, and the
    // resource's flags, size and time pass on to the network constructor.
    this
		(
			new ShareVirtualPath( folderPath, resourceData.getPath().getFullName()),
			resourceData.isFile(),
			resourceData.isDirectory(),
			resourceData.getSize(),
			resourceData.getLastModified()
		);
  }

	//----------------------------------------------------------------------------------------------------------------------
	
	public ResourceData getResourceData() 
  {
		// Only the item name goes into the entry, without the folder part of the path, along with
		// the flags, size and time.
		return ResourceFactory.createEntry
		(
			new KPath( path.getItemName()), 
			type, 
			length, 
			modifiedTime
		);
  }

	//----------------------------------------------------------------------------------------------------------------------

	public boolean isDirectory() 
  {
		return ResourceData.hasDirectoryFlag( type);
  }

	public boolean isFile() 
  {
		return ResourceData.hasFileFlag( type);
  }
  
	public KBitmaskInt cloneType()
	{
		return new KBitmaskInt( type);
	}
	
	public long length() 
  {
    return length;
  }

	public long lastModified() 
  {
    return modifiedTime;
  }

	public String getAbsolutePath()
  {
		// A network entry has no absolute path and yields null.
		if ( null == path || false == path instanceof LocalPath) return null;
		return ( ( LocalPath) path).getAbsolutePathString();
	}

	public void setAbsolutePath( LocalPath path)
  {
		// A null argument is ignored, so the current path stays.
		if ( null != path) this.path = path;
	}
	
	public File getFile()
  {
		// Unlike getAbsolutePath, a non-local path is also logged as an error before null is
		// returned.
		if ( null == path || false == path instanceof LocalPath)
		{
			DebugLog.log( "Absolute path is not set!", DebugLog.Level.ERROR, true);
			return null;
		}
    return ( ( LocalPath) path).toFile();
	}

	public void setLength( long length)
	{
		this.length = length;
	}

	public ShareVirtualPath getVirtualPath()
  {
		// The cast expects a share path and throws ClassCastException on a local entry.
		return ( ShareVirtualPath) path;
	}

	public void setVirtualPath( ShareVirtualPath shareVirtualPath)
  {
		path = shareVirtualPath;
	}

	public KPath getFullName()
  {
		return path;
	}

  public String getName()
  {
    return name;
  }
  
  public String getAttributes()
  {
		// The size text and the date are joined by a newline, with the date built from
		// modifiedTime in milliseconds.
		return Toolbox.bytesToDisplay( length(), " B", " KB", " MB") + '\n' + new Date( lastModified());
	}

	public Icon getIcon()
  {
		return largeIcon;
	}

	@Override
	public String toString()
	{
		// Verbose output lists name, type, length and time; otherwise it shows the full path, or
		// "null" when none is set.
		if ( DebugFlags.verbose)
		{
			StringBuffer buf = new StringBuffer();
			buf.append( "; name="). append( name);
			buf.append( "; type="). append( type);
			buf.append( "; length="). append( length);
			buf.append( "; date="). append( modifiedTime);
			return buf.toString();
		}
		
		// not debug mode
		return String.valueOf( getFullName());
	}
	
	public LocalPath getPathSystem()
	{
		if ( null == path || false == path instanceof LocalPath)
		{
			DebugLog.log( "Absolute path is not set!", DebugLog.Level.ERROR, true);
			return null;
		}
		return ( LocalPath) path;
	}
	
	public boolean isFileSystem()
	{
		// Non-local entries count as file-system entries, while local ones ask their LocalPath.
		if ( null == path || false == path instanceof LocalPath) return true;
		return (( LocalPath) path).isFileSystemInstance();
	}

	public boolean isDrive()
	{
		if ( null == path || false == path instanceof LocalPath) return false;
		return (( LocalPath) path).isRoot();
	}

	public boolean isLocal()
	{
		if ( null == path || false == path instanceof LocalPath) return false;
		return true;
	}

	public void setLastModified( long time)
	{
		modifiedTime = time;
	}

	public Icon getIcon(boolean large)
	{
		return large ? largeIcon : smallIcon;
	}

	public final boolean isDirectoryOrDrive()
	{
		// A drive root counts even when its flags lack the folder bit, because isDrive asks the
		// LocalPath rather than the flags.
		return isDirectory() || isDrive();
	}
}
