/*
 * Connects a NotificatorManager to the outside: on start it fetches the NodeCache service and
 * hands it to the notificator, the filter listener passes each incoming versioned Duid to
 * onResponse, add/remove notifications go to the byte sender and update copies go to the updater.
 * The sender and updater must be set before the notificator triggers a send.
 */
package qnext.external.services.common.data.client;

import qnext.external.services.common.data.AbstractDataItem;
import qnext.external.services.common.data.VersionedDuid;
import qnext.external.services.common.data.interf.ArrayListener;
import qnext.external.services.common.data.interf.ByteResponseListener;
import qnext.external.services.common.data.interf.FilterListener;
import qnext.external.services.common.data.interf.TreeItemListener;
import qnext.external.services.common.data.interf.StateCodes;
import qnext.external.services.common.data.messaging.ChildMessage;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;

/**
 * Sends add/remove notifications and update copies for the nodes tracked by its NotificatorManager.
 */
public class SubscriptionHub extends AbstractDataItem implements StateCodes {
	
	private NotificatorManager notificator = new NotificatorManager( this );

	/**
	 * The class is taken from a throwaway NodeCache built with null and serves as the service
	 * lookup key.
	 */
	private static final Class graphClass = new NodeCache( null ).getClass();

	private FilterListener listener = new FilterListener() { public void onFilter( ChildMessage msg ) 
	{
		final VersionedDuid vDuid = msg.getChildData();
		notificator.onResponse( vDuid );
	}};


	private ByteResponseListener sender;
	private TreeItemListener updater;
	
	
	public SubscriptionHub() { }

	public NotificatorManager getNotificator() { return notificator; }


	public FilterListener getListener() { return listener; }

	
	public ArrayListener getNotificatorInterface() { return getNotificator(); }
	

	public void setSender( ByteResponseListener sender ) { this.sender = sender ; }


	/**
	 * @param updater the updater to set
	 */
	public void setUpdater ( TreeItemListener updater) { this.updater = updater; }


	protected void sendNotification( final VersionedDuid vDuid, boolean add ) { 
		// 1 for an added node, 2 for a removed one.
		int type = add ? 1 : 2;
		sender.onByteResponse( (byte) type, vDuid );
	}
	
	

	/**
	 * The updater receives a new TreeItem built from the given item, not the item itself.
	 */
	protected void sendUpdateCopy( final TreeItem item ) {
		final TreeItem node = new TreeItem(item);
		updater.onItem( node );
	}

	
	
	@Override
	protected ExecutionContext createStateMachine() {
		return new StateMachine(this) {
			@Override
			public State getStartState() {
				// The graph exists only from start on; until then the notificator's callbacks have
				// no graph to work with.
				final NodeCache g = (NodeCache) SubscriptionHub.this.getServiceLocator().getService( graphClass );
				notificator.setGraph( g );
				return super.getStartState();
			}
		};
	}

}
