/*
 * Callbacks for walking resources: one accepts a listing, the other resolves a requested virtual
 * path.
 */
package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.path.ShareVirtualPath;

/** Callbacks for visiting resources */
public interface ResourceVisitor {

	public boolean acceptList(KFSListResource set);

	public KFSResource resolveResource(ShareVirtualPath requestedFile);
}
