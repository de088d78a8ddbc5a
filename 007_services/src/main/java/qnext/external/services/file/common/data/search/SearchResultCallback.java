/*
 * Takes a search's base path and the traversal listener, such as SearchJob, that reports its
 * resources.
 */
package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.store.TraversalListener;
import qnext.external.services.file.common.data.path.ShareVirtualPath;

public interface SearchResultCallback {
	public void onResult(ShareVirtualPath path, TraversalListener listener);

}
