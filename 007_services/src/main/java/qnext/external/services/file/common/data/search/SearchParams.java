/*
 * Holds the current search query and remembers the last non-null name and path. A later query with
 * a null name or path still leaves the previous values readable through getLastName and
 * getLastPath.
 */
package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.path.ShareVirtualPath;

public class SearchParams {

	private String searchName = null;
	private ShareVirtualPath searchPath;
	private String lastName;
	private ShareVirtualPath lastPath;
	private boolean recursive = false;
	private Long maxResults = null;

	public SearchParams() {
		lastName = null;
	}

	public void setQuery(String searchName, ShareVirtualPath searchPath, boolean recursive, Long maxResults) {
		this.searchName = searchName;
		this.searchPath = searchPath;
		this.recursive = recursive;
		this.maxResults = maxResults;

		// Null values clear the current query but never overwrite the remembered ones. For
		// example, setQuery("a", p, ...) followed by setQuery(null, null, ...) leaves getLastName
		// as "a" and getSearchName as null.
		if (null != searchName) {
			lastName = searchName;
		}
		if (null != searchPath) {
			lastPath = searchPath;
		}
	}

	public String getSearchName() {
		return searchName;
	}

	public ShareVirtualPath getSearchPath() {
		return searchPath;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public Long getMaxResults() {
		return maxResults;
	}

	public String getLastName() {
		return lastName;
	}

	public ShareVirtualPath getLastPath() {
		return lastPath;
	}
}
