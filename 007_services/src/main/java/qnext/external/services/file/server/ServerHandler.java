/*
 * Ties a service node to the shared ServerPool: it builds a NetTransmitter on the node's
 * broadcaster and hands it out through getExtra, wrapped in a ResourceHolder. When the store is
 * released, it first stops this node's operations in the pool, then releases the transmitter, then
 * the base store.
 */
package qnext.external.services.file.server;

import qnext.external.services.common.client.ServiceNode;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.transfer.NetTransmitter;
import qnext.external.services.file.operation.ServerPool;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class ServerHandler extends ServiceNode
{
	public class ResourceHolder
	{
		private NetTransmitter resource;

		public ResourceHolder( NetTransmitter resource)
		{
			this.resource = resource;
		}

		public FileTransferService getResource() 
		{
			return resource;
		} 				
	}

	private ServerPool pool;				
	private NetTransmitter dataSource;
	private ResourceHolder resourceHolder;
	
	public ServerHandler(CommonAPI serviceAPI, BroadcastNode nodeConf, ServerPool qnextServerPool)
	{
		super(serviceAPI, nodeConf);
		
		this.pool = qnextServerPool;
	        
		dataSource  = new NetTransmitter(getBroadcaster());
		resourceHolder = new ResourceHolder(dataSource ); 
	}

	@Override
	public Object getExtra()
	{
		return resourceHolder;
	}
	
	@Override
	public void releaseStore()
	{	
		// The pool matches this node id against each running task's client session thread id.
		pool.stopOperations(getNodeId());
	
		dataSource.release();
			
		super.releaseStore();
	}
}//end-class
