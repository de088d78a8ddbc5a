/*
 * Describes a file resource located by a share virtual path and keeps its own copy of that path.
 * The resource name is the path's item name.
 */
package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

public class PathFileResource extends ResourceData {

	private ShareVirtualPath sharePath;

	PathFileResource(ShareVirtualPath path, KBitmaskInt flags, long size, long lastModified) {
		super(new KPath(path.getItemName()), flags, size, lastModified);
		// Stores a clone, not the caller's path object.
		sharePath = (ShareVirtualPath)path.clone();
	}

	public ShareVirtualPath getSharePath() {
		return sharePath;
	}

	@Override
	public Object clone() {
		// The constructor clones the path and the flags again, so the copy shares neither object
		// with this resource.
		return new PathFileResource(sharePath, getFlags(), getSize(), getLastModified());
	}
}
