/*
 * Pairs a resource list, built from another list, with the share path it belongs to. The path is
 * kept as given, not cloned.
 */
package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.path.ShareVirtualPath;

public class PathListResource extends KFSListResource {

	private ShareVirtualPath path;

	public PathListResource(KFSListResource list, ShareVirtualPath path) {
		super(list);
		this.path = path;
	}

	public ShareVirtualPath getListPath() {
		return path;
	}
}
