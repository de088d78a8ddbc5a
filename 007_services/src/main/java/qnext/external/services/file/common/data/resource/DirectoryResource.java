/*
 * Represents the search root as a directory resource that can carry a list of folders built from a
 * vector of persistent files.
 */
package qnext.external.services.file.common.data.resource;

import java.util.Vector;

import qnext.external.services.file.common.data.path.ShareVirtualPath;

public class DirectoryResource extends ResourceData {

	private PathResourceList folderList;

	/**
	 * Leaves the folder list null, so getFolderList returns null here.
	 */
	DirectoryResource() {
		super(ShareVirtualPath.SEARCH_ROOT.getItemName());
		folderList = null;
	}

	DirectoryResource(Vector persistent) {
		super(ShareVirtualPath.SEARCH_ROOT.getItemName());
		folderList = new PathResourceList(persistent);
	}

	public PathResourceList getFolderList() {
		return folderList;
	}
}
