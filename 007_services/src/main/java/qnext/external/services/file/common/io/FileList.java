/*
 * Presents a Vector of PersistentFile entries as one folder-like PersistentFile, rooted at a copy
 * of the search root, with length and time 0. Its resource data lists the entries rather than
 * describing the folder, and it can narrow them to plain files.
 */
package qnext.external.services.file.common.io;

import java.util.Vector;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.ResourceFactory;

public class FileList extends PersistentFile
{
	private Vector files;
	
	public FileList( Vector files)
	{
		// The clone gives each list its own root path object instead of sharing the SEARCH_ROOT
		// constant.
		super( ( ShareVirtualPath) ShareVirtualPath.SEARCH_ROOT.clone(), false, true, 0, 0);
		// The Vector is kept by reference, so later changes to it show up in the listing and the
		// counts.
		this.files = files;
	}

	@Override
	public ResourceData getResourceData() 
  {
    return ResourceFactory.createListing( files);
  }
  
	public ResourceData getFileListResourceData()
  {
    return ResourceFactory.createDirectoryListing( files);
	}
	
	/**
		@method getFilesOnly
		Returns a <Vector> of only those <PersistentFile> entries that are files.
	 */
	public Vector getFilesOnly()
	{
		Vector filesOnly = new Vector( files.size());
		for ( int i = 0; i < files.size(); i++)
		{
			PersistentFile file = ( PersistentFile) files.elementAt( i);
			if ( file.isFile()) filesOnly.add( file);
		}
		return filesOnly;
	}

	public int getFileCount()
	{
		// Counts folders too; getFilesOnly().size() counts files only.
		return files.size();
	}
}
