/*
 * Builds a resource list rooted at the search root, either from a vector of persistent files or
 * from another resource list, and keeps only entries of the expected type. Persistent files become
 * new entries through the factory, while existing path file resources are added as they are.
 */
package qnext.external.services.file.common.data.resource;

import java.util.Vector;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.io.PersistentFile;

public class PathResourceList extends ShareVirtualPath {

	private KFSListResource resources;

	public PathResourceList(Vector persistent) {
		resources = new KFSListResource(ShareVirtualPath.SEARCH_ROOT, persistent.size());
		for (int r = 0; r < persistent.size(); r++) {
			Object obj = persistent.elementAt(r);
			// Skips null and non-PersistentFile elements, so the list may hold fewer entries than
			// its initial capacity.
			if (obj != null && obj instanceof PersistentFile) {
				PersistentFile pf = (PersistentFile)obj;
				resources.put(ResourceFactory.createEntry(
					new ShareVirtualPath(pf.getVirtualPath()),
					pf.cloneType(),
					pf.length(),
					pf.lastModified()));
			}
		}
	}

	public PathResourceList(KFSListResource list) {
		resources = new KFSListResource(ShareVirtualPath.SEARCH_ROOT, list.size());
		for (int r = 0; r < list.size(); r++) {
			KFSResource resource = list.get(r);
			// Entries of any other resource type are left out of the new list.
			if (resource != null && resource instanceof PathFileResource) {
				PathFileResource file = (PathFileResource)resource;
				resources.put(file);
			}
		}
	}

	public KFSListResource getResources() {
		return resources;
	}
}
