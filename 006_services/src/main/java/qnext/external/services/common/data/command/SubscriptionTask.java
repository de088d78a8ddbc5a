package qnext.external.services.common.data.command;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.interf.TreeItemListener;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.ServiceLocator;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;

/**
 * Task encapsulating behavior of a subscriber.
 */
public class SubscriptionTask extends LifecycleComponent
{
	/**
	 * Item listener to forward subscription events to.
	 */
	private TreeItemListener connection;
	
	/**
	 * Access to node operations.
	 */
	private SendNodeFactory service;
	
	/**
	 * Local tree node with whom we have a subscription relationship.
	 */
	private SearchResultsNode node;

	/**
	 * Class type of service required.
	 */
	private static final Class NODE_CLASS = new NodeSet().getClass();
	
	/**
	 * Set the item listener to forward subscription events to.
	 */
	public void setConnection(TreeItemListener connection)
	{
		this.connection = connection;
	}
	
	/**
	 * Set this subscriber to listen to the provided object.
	 */
	public void subscribe(TreeItem subscribed, StringDataCommand command)
	{
		//remove existing subscription if there is one
		if(null != node)
		{
			// The previous subscription is dropped before a new node replaces it, so at most one
			// remains held.
			service.removeSubscription(node.getDuid(), false);
		}

		//now create and set subscription to the provided object
		try
		{
			// The created node is cast to SearchResultsNode; a different node type makes this cast
			// throw.
			node = (SearchResultsNode) service.createNodeAs(subscribed, Duid.ZERO, NodeSide.SENDER);
			
			//notify the connection of the subscribed item
			connection.onItem(subscribed);
		}
		catch(DataException ex)
		{
			// On failure the old subscription is already gone, node is unchanged, and the
			// connection is not notified.
			ex.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.processing.LifecycleComponent#createStateMachine()
	 */
	@Override
	protected ExecutionContext createStateMachine()
	{
		// TaskBinder looks up the node service when the state machine initialises, so subscribe
		// needs that to have run first.
		return new TaskBinder(this);
	}

	/* (non-Javadoc)
 	* @see qnext.external.services.lib.processing.LifecycleComponent#destroy()
 	*/
	private int destroyState = 0;
	@Override
	public void destroy() {
		if (destroyState == 0) {
			synchronized (this) {
				if (destroyState == 0) {
					destroyState = 1;
				}
			}
		} else if (destroyState == 1) {
			return;
		}
		super.destroy();
		// Cleared after super.destroy, so any later subscribe call has no service.
		service = null;
	}

	/**
	 * State machine implementation that does binding to the needed services.
	 */
	protected class TaskBinder extends StateMachine
	{
		public TaskBinder(BaseComponent component)
		{
			super(component);
		}

		/* (non-Javadoc)
		 * @see qnext.external.services.lib.processing.StateMachine#getInitState()
		 */
		@Override
		public State getInitState()
		{
			//get service locator as needed
			ServiceLocator locator = SubscriptionTask.this.getServiceLocator();
		
			//retrieve node service
			service = (SendNodeFactory) locator.getService(NODE_CLASS);
		
			// The service is fetched before the initial state is handed back, so it is set as soon
			// as the machine starts.
			return super.getInitState();
		}
	}
}
