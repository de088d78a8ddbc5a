/*
 * Browses a remote share and runs searches on it, keeping search hits apart from the shown
 * listing. Requests go out through the Converter. Browse commands (id 2) first start the request
 * timeout and are not sent while one is pending. Replies arrive in setIncomingData2, which either
 * replaces the listing from a list resource or adds single hits to searchResults. Hits are shown
 * every five items and whenever an Integer resource arrives. The SEARCH_ROOT path shows cached
 * hits instead of asking the remote side, and the root listing gains a virtual entry sized to the
 * hits' total.
 */
package qnext.external.services.file.common.gui.browser;

import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.callback.Converter;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KFSMessageFactory;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.file.common.data.search.SearchParams;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.path.KPath;

public class SearchBrowser extends BrowserBase {
  
    /**
     * Number of single hits gathered before the view is redrawn in the middle of a search.
     */
    private static final int BATCH_SIZE = 5;
	private final Vector searchResults;
	/**
	 * Virtual entry added to the root listing once a search path is stored. Its size follows
	 * totalLength.
	 */
	private VirtualResource searchResource = (VirtualResource)ResourceFactory.createRootResource();
	private final SearchParams searchState; 
	
	public SearchBrowser(Converter commandSender, RemoteExplorer parent) {
		this.parent = parent;
		this.sender = commandSender;		
		// getRootPath only returns a static path, so it works before the fields below are set. The
		// browser starts at ROOT.
		super.setCurrentPath(getRootPath());
		searchResults = new Vector();
		searchState = new SearchParams();
	}
	
	@Override
	protected void sendCommand2(int cmdId, Object cmdParam) {
		// A browse is sent only after the timeout starts with a BROWSE status and code 104. A
		// second browse while one is pending is logged and not sent. Other commands skip the
		// timeout and are dropped silently when there is no sender.
		if (2 == cmdId) {
			if (null != sender) {
				if (true == startTimeout(new KMessageStatus(KFSOperation.BROWSE, null,
						104))) {
					sender.convert(cmdId, cmdParam);
					if (DebugFlags.debugTimeout) {
						StringBuilder sb = new StringBuilder();
						sb.append("sendCommand() start timeout task, disable remote fileexplorer and send ");
						sb.append("BROWSE command");
						DebugLog.debug(DebugFlags.tempDir,sb.toString());
					}
				} else {
					DebugLog.log("Cannot start request timeout", DebugLog.Level.WARNING, true);	
				}
			} else {
				DebugLog.log("Sender is null!", DebugLog.Level.ERROR, true);
			}
		} else {			
			if (null != sender) {
				sender.convert(cmdId, cmdParam);				
			}
		}
	}
	
	@Override
	public void browse(KPath path, boolean recursive) {
		if (DebugFlags.debugBrowse) {
			StringBuilder sb = new StringBuilder();
			sb.append("-> Client Browse in ");
			sb.append(path);
			DebugLog.debug(DebugFlags.logPath, sb.toString());
		}
		// At the search root, a recursive browse reruns the last search and a plain one redisplays
		// the cached hits. Any other path must be a ShareVirtualPath.
		if (path.equalIgnoreSeparator(ShareVirtualPath.SEARCH_ROOT)) {
			if (true == recursive) {
				startSearch(searchState.getLastName(), searchState.getLastPath(), recursive);
			} else {
				showResults();
			}
		} else {
			sendCommand2(2, KFSMessageFactory.createBrowse(null,
					(ShareVirtualPath)path, recursive));
		}
	}
	
	public String getSearchText() {
		return searchState.getSearchName();
	}
	
	public ShareVirtualPath getSearchPath() {
		return searchState.getLastPath();
	}
	
	public Long getSearchSizeLimit() {
		return searchState.getMaxResults();
	}
	
	public boolean isSearching() {
		return searchState.isRecursive();
	}
	
	public void resumeSearch() {
		if (searchState.isRecursive()) {
			// When the stored recursive flag is set, the search restarts from the stored name and
			// path. Otherwise the query is wiped.
			startSearch(searchState.getSearchName(), searchState.getSearchPath(), false);
		} else {
			clearSearch();
		}
	}
	
	public void clearSearch() {
		searchState.setQuery(null, null, false, null);
	}
	
	public void prepareSearch(String text, ShareVirtualPath path, boolean recursive) {
		searchState.setQuery(text, path, recursive, null);
	}
	
	public synchronized void startSearch(String text, ShareVirtualPath path, boolean recursive) {
		if (DebugFlags.debugSearch) {
			StringBuilder sb = new StringBuilder();
			sb.append("-> Client Search with ");
			sb.append(text);
			DebugLog.debug(DebugFlags.debugPath, sb.toString());
		}
		
		// Old hits are cleared first. If the table is showing the search view, it is reloaded.
		resetResults();
		
		if (((ShareVirtualPath)getCurrentPath()).isSearchResults()) {
			parent.reloadItems();
		}
		
		// The query is stored with the request's packet UID before the request is sent, all under
		// the searchState lock. The stored recursive flag is false whatever recursive is.
		synchronized (searchState) {
			// Create search request
			KFSTransferData message = KFSMessageFactory.createSearch(null, path, text, recursive);
			searchState.setQuery(text, path, false, message.getPacketUID());
			
			// Send message
			
			sendCommand2(2, message);
			
			if (DebugFlags.debugSearch) {
				StringBuilder sb = new StringBuilder();
				sb.append("-> Client Search request: ");
				sb.append(message);
				DebugLog.debug(DebugFlags.debugPath, sb.toString());
			}
		}
	}
	
	@Override
	public void setIncomingData2(Object payload, int cmdType) {
		// payload must be a KFSStatusMessage. Type 78 marks a search reply.
		KFSStatusMessage response = (KFSStatusMessage)payload;
		KMessageStatus status = null;
		Object res = response.getResource();
		ShareVirtualPath newPath;
		KFSListResource cmp;
		boolean isSearchResult = (cmdType == 78);
		KPath rec;
		if (res instanceof KFSListResource) {
			cmp = (KFSListResource)res;					
			newPath = cmp.getPathVirtual();
			
			// With checkSearchLists on, a list that arrives as a search reply replaces all hits
			// and is shown at once. Otherwise any list is handled as an ordinary directory
			// listing.
			if (true == DebugFlags.checkSearchLists) {
				if (true == isSearchResult) {
					DebugLog.log("Invalid data from search result!", DebugLog.Level.WARNING, false);							
					searchResults.clear();
					for (int i = 0; i < cmp.size(); i++) {
						PersistentFile file = new PersistentFile(newPath,(ResourceData)cmp.get(i));
						searchResults.add(file);
					}
					showResults();
				} else {
					updateResults(newPath, cmp);
				}
			} else {
				updateResults(newPath, cmp);
			}
			
		} else if (res instanceof ResourceData) {
			status = response.getMessageStatus();
			rec = (null != status) ? status.getPath() : null;
			// A status path that is a ShareVirtualPath also marks the item as a hit, whatever
			// cmdType is.
			if (rec instanceof ShareVirtualPath) {
				isSearchResult = true;
			}
			if (isSearchResult) {
				// The hit is placed under the parent of the status path.
				newPath = new ShareVirtualPath(rec.getParentName());							
				PersistentFile newEntry = new PersistentFile(newPath,(ResourceData)res);
				searchResults.add(newEntry);
				// E.g. hits 5, 10 and 15 redraw the view. Hits after the last multiple of five
				// wait for the Integer resource or another showResults.
				if (searchResults.size() % BATCH_SIZE == 0) {
					showResults();
				}
			} else {
				DebugLog.log("Invalid search result item for: " + rec, DebugLog.Level.WARNING, false);
			}
		} else if (res instanceof Integer) {
			showResults();
		} else {
			DebugLog.log("Invalid browse data: " + res, DebugLog.Level.WARNING, false);
		}
		// Only a browse reply (type 2) stops the timeout and refreshes the table. Other types
		// leave the timer running.
		if (2 == cmdType) {
			enableFileExplorer();
			if (DebugFlags.debugTimeout) {
				StringBuilder sb = new StringBuilder();
				sb.append("setIncomingData() timeout is not expired, enableFileExplorer");
				DebugLog.debug(DebugFlags.tempDir,sb.toString());
			}
		} else {
			if (DebugFlags.debugTimeout) {
				StringBuilder sb = new StringBuilder();
				sb.append("setIncomingData() time is expired");
				DebugLog.debug(DebugFlags.tempDir,sb.toString());
			}
		}
	}
	
	private void showResults() {
		// Switches to the search root, copies every hit into items, then reloads and refreshes the
		// table.
		super.setCurrentPath(ShareVirtualPath.SEARCH_ROOT);
		items.clear();
		items.addAll(searchResults);
		parent.reloadItems();
		parent.getFileTable().onRefresh();
		parent.fireRefresh();
		if (DebugFlags.debugBrowse) {
			StringBuilder sb = new StringBuilder();
			sb.append("<- Client Gui Browse in ");
			sb.append(getCurrentPath());
			DebugLog.debug(DebugFlags.logPath, sb.toString());
			if (DebugFlags.dumpContents) {
				DebugLog.print(DebugLog.dump("  New contents: ", items, 0));
			}
		}
	}
	
	/**
	 * Sum of the hits' lengths; e.g. hits of 100, 200 and 300 give 600.
	 */
	private long totalLength() {
		long total = 0;
		for (int i = 0; i < searchResults.size(); i++) {
			total += ((PersistentFile)searchResults.elementAt(i)).length();
		}
		return total;
	}
	
	private void updateResults(ShareVirtualPath newPath, KFSListResource cmp) {
		// Only a root listing gets the virtual search entry, and only once a search path is
		// stored. Its size is set after it is put into the list.
		if (true == newPath.isRoot()) {
			if (null != searchState.getLastPath()) {
				cmp.put(searchResource);
				searchResource.setSize(totalLength());
			}
		}						
		super.setCurrentPath(newPath);
		convertResources(cmp.getPathVirtual(), cmp.getList(), items);
		parent.getFileTable().onRefresh();
		parent.reloadItems();
		if (DebugFlags.debugBrowse) {
			StringBuilder sb = new StringBuilder();
			sb.append("<- Client Gui Browse in ");
			sb.append(getCurrentPath());
			DebugLog.debug(DebugFlags.logPath, sb.toString());
			if (DebugFlags.dumpContents) {
				DebugLog.print(DebugLog.dump("  New contents: ", items, 0));
			}
		}
	}
	
	@Override
	public void refresh() {
		// At the search root this reruns the last search. Anywhere else it browses the current
		// path again, recursively.
		browse(getCurrentPath(), true);
	}
	
	public String getFullPathName() {
		return getCurrentPath().getFullName();
	}
	
	@Override
	public void dispose() {
		// Hits are disposed before the base class disposes items and the timer.
		CollectionUtil.dispose(searchResults);
		super.dispose();
	}		
	
	public void resetResults() {
		// Also sets the virtual entry's size back to zero.
		searchResults.removeAllElements();
		searchResource.setSize(0L);
	}
	
	public Vector getResults() {
		return searchResults;
	}
	
	@Override
	public KPath getRootPath() {
		return ShareVirtualPath.ROOT;
	}
}
