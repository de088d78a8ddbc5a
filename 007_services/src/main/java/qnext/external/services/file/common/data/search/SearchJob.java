/*
 * Runs a search as both a traversal listener and an operation. Each visited resource that passes
 * the filter is checked for browse permission and sent to the client as its own result message
 * under the request's packet id. execute hands the job to the result callback with the base path,
 * then replies to the original request with the base path and the result count at that moment. The
 * stopped flag, set by shutdown or a chained execute, stops further results from being sent.
 */
package qnext.external.services.file.common.data.search;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.MessageSender;
import qnext.external.services.file.common.data.store.TraversalListener;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.operation.Operation;
import qnext.external.services.file.operation.OperationContext;

public class SearchJob implements TraversalListener, Operation {

	private SearchResultCallback listener;
	private KFSStatusMessage packetSender;
	private ShareVirtualPath basePath;
	private MessageSender connection;
	/**
	 * Volatile, so a shutdown from another thread is seen by the thread sending results.
	 */
	private volatile boolean stopped;
	private PermissionManager permissions;
	private FSSearchComparatorFactory resourceFilter;
	/**
	 * Counts only results actually sent; denied resources and resources seen after stopping are
	 * not counted.
	 */
	private int resultCount = 0;

	public SearchJob(
		SearchResultCallback listener,
		KFSStatusMessage packetUID,
		ShareVirtualPath basePath,
		MessageSender connection,
		PermissionManager permissions,
		FSSearchComparatorFactory resourceFilter) {
		this.listener = listener;
		this.packetSender = packetUID;
		this.basePath = basePath;
		this.connection = connection;
		this.permissions = permissions;
		this.resourceFilter = resourceFilter;
		resultCount = 0;
	}

	/**
	 * The reply carries resultCount as it stands once onResult returns.
	 */
	public void execute(OperationContext context) {
		listener.onResult(basePath, this);
		packetSender.setPathAndSucceed(basePath);
		packetSender.setResource(new Integer(resultCount));
		connection.send(packetSender);
	}

	public void executeChained(OperationContext context, OperationContext toContext) {
		shutdown();

	}

	/**
	 * Each call sends an end-of-results message and then reports not ready, so every call produces
	 * one more marker.
	 */
	public boolean isReady() {
		sendEndOfResults();
		return false;
	}

	public void onResource(ShareVirtualPath path, KFSResource resource) {
		// Resources the filter rejects are dropped without changing the count.
		if (resourceFilter.matches(resource)) {
			sendResult(path, resource);
		}
	}

	/**
	 * Descends into every directory; the filter decides only what is reported, not what is walked.
	 */
	public boolean shouldDescend(ShareVirtualPath path) {
		return true;
	}

	public int getStatus(ShareVirtualPath path) {
		return -1;
	}

	public void beginDirectory() {

	}

	public void endDirectory() {

	}

	/**
	* send search result to client
	* @param path			full path of search result
	* @param resource		resource of result
	*/
	public boolean sendResult(ShareVirtualPath path, KFSResource resource) {
		// Once stopped, nothing is sent or counted, but the method still returns true. It returns
		// false only when the browse permission check fails.
		if (false == isStopped()) {

			if (false == permissions.checkOperation(KFSOperation.BROWSE, path, null).isSucceed()) {
				if (DebugFlags.debugPermissions) {
					DebugLog.log(DebugFlags.logPath, "Search: no permission to add: " + path);
				}
				return false;
			}

			// Carries the request's packet id, tying each result to the search request.
			KFSStatusMessage resultJob = new KFSStatusMessage(110, packetSender.getPacketUID(), KFSOperation.BROWSE, path);
			resultJob.setResource(resource);
			resultJob.getMessageStatus().setStatus(2);
			if (DebugFlags.debugOutgoing) {
				DebugLog.log(DebugFlags.logPath, "-> Server Search result: " + resultJob);
			}
			connection.send(resultJob);
			resultCount++;
		}
		return true;
	}

	/**
	* send EOF of search result
	*/
	private void sendEndOfResults() {
		// The end marker uses an empty path instead of a result path, with status 3 in place of
		// the per-result status 2.
		ShareVirtualPath fakeRoot = new ShareVirtualPath();
		KFSStatusMessage resultJob = new KFSStatusMessage(110, packetSender.getPacketUID(), KFSOperation.BROWSE, fakeRoot, 105);
		resultJob.getMessageStatus().setStatus(3);
		if (DebugFlags.debugOutgoing) {
			DebugLog.log(DebugFlags.logPath, "-> Server Search result: " + resultJob);
		}
		connection.send(resultJob);
	}

	public boolean isFinished() {
		return stopped;
	}

	public void shutdown() {
		stopped = true;
	}

	public void onDone() {
		// do nothing
	}
}
