package qnext.external.services.file.operation.api;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.MessageSender;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.operation.Operation;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.lib.api.IterateControl;

/**
 * Answers a search request and sends its results to the initiator.
 */
final class SearchResponder implements Operation, IterateControl
{
	private final FileStorageScanner owner;

	/**
	 * Packet which initiated search
	 */
	private final KFSStatusMessage packet;
	private final ShareVirtualPath searchPath;

	/**
	 * To report results to
	 */
	private final MessageSender connection;

	private final String searchId;

	/**
	 * Volatile because shutdown may be called from a different thread than the one sending
	 * results.
	 */
	private volatile boolean finished;

	/**
	 * Number of results sent to initiator
	 */
	private int resultCount = 0;

	public SearchResponder(
			FileStorageScanner owner, 
			KFSStatusMessage packet, 
			ShareVirtualPath searchPath,
			MessageSender connection,
			String searchId)
	{
		this.owner = owner;
		this.packet = packet;
		this.searchPath = searchPath;
		this.connection = connection;
		this.searchId = searchId;
		resultCount = 0;
	}
	
	public void execute(OperationContext ctx)
	{
		// Runs the whole search synchronously; results are streamed through sendResult before the
		// summary below is sent.
		owner.searchFiles(searchPath, packet.getPacketUID(), searchId, this);
		
		packet.setPathAndSucceed(searchPath);
		// The summary packet carries how many results were actually sent, counting none after
		// shutdown.
		packet.setResource(new Integer(resultCount));

		connection.send(packet);
	}

	// Marks the search as finished
	public void executeChained (OperationContext proxyCtx, OperationContext ctx)
	{
		// A chained call only stops further results; it sends nothing itself.
		shutdown();
	}
	
	/**
	 * Sends an empty result and reports that it is not ready.
	 */
	public boolean isReady()
	{
		// Every readiness poll emits an empty result packet to the initiator, and the answer is
		// always false.
		sendEmptyResult();
		return false;
	}
	
	/**
	 * Send a result to initiator unless the search is finished.
	 */
	void sendResult(KFSStatusMessage result)
	{
		// Results arriving after shutdown are dropped and not counted.
		if (false == isFinished())
		{
			if (DebugFlags.searchLogEnabled) DebugLog.log(DebugFlags.logPath, "-> Server Search result: " + result);
			connection.send(result);
			resultCount++;
		}
	}
	
	private void sendEmptyResult()
	{
		ShareVirtualPath path = new ShareVirtualPath();
		KFSStatusMessage result = new KFSStatusMessage (110, packet.getPacketUID(), KFSOperation.BROWSE, path, 105);
		result.getMessageStatus().setStatus(3);

		if (DebugFlags.searchLogEnabled) DebugLog.log(DebugFlags.logPath, "-> Server Search result: " + result);
		connection.send(result);
	}
	
	public boolean isFinished()
	{
		return finished;
	}
	
	public void shutdown()
	{
		finished = true;
	}
}
