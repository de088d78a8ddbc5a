/*
 * Reacts to data-graph callbacks by keeping per-Duid ChildState records and, through its owning
 * SubscriptionHub, sending add/remove notifications and update copy requests. onRemove drives
 * updateNodeState, which compares current subscription activity with the last recorded flag;
 * onGroups clears in-flight requests; onItems evicts nodes and resubscribes them; onResponse
 * reacts to newer versions. setGraph must run before any callback, since every method uses graph.
 * The static registeredTuids set decides which node types are notified about, and it is shared by
 * every instance.
 */
package qnext.external.services.common.data.client;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.cache.CacheAccessor;
import qnext.external.services.common.cache.CacheBridge;
import qnext.external.services.common.cache.LocalCacheManager;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.SubscriptionRegistry;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.VersionedDuid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.exception.ItemException;
import qnext.external.services.common.data.interf.ArrayListener;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.interf.ItemRemovedListener;
import qnext.external.services.common.data.interf.ResponseHandler;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.holder.Message;

public class NotificatorManager implements ArrayListener, ItemRemovedListener, ResponseHandler {
	
	/**
	 * Outgoing side: notifications and update copies are sent through this hub.
	 */
	private SubscriptionHub owner;
	private static final boolean DEBUG = false;
	private NodeCache graph;
	/**
	 * Duid to ChildState; compound read-modify-write sequences run under synchronized(graph) in
	 * onItems and onRemove.
	 */
	private Map pendingTasks = new Hashtable();
	
	/**
	 * When false, subscribeChildren queues no nodes, so its cache-removal and resubscription loops
	 * do nothing.
	 */
	private boolean notifyChildren = true;
	
	
	
	/**
	 * Attached to the resubscriptions made in subscribeChildren, whose cancel messages are
	 * ignored.
	 */
	private CancelListener noopListener = new CancelListener() {
		public void onCancel(Message message) {}
	};

	
	
	NotificatorManager(SubscriptionHub	owner)	{
		this.owner = owner;
	}

	
	
	private SubscriptionHub getOwner() {
		return owner;
	}
	
	public void setGraph(final NodeCache g ) {
		graph = g;
	}


	public void setNotifyChildren(boolean notifyChildren) {
		this.notifyChildren = notifyChildren;
	}
	

	
	
	/**
	 * @param duids To become available on graph.
	 */
	public void subscribeChildren(final Duid[] duids ) {
		// A set, so a node related to several of the given Duids is evicted and resubscribed only
		// once.
		final Set	childSet = new HashSet();
		final int	length = duids.length;
		for ( int i = 0; i < length; i ++ )	{
			final Duid duid = duids[ i ];
			
			// remove dangling phantomReferences.
			graph.removePhantomRef(duid);
			
			// remove node from node cache.
			graph.removeNode( duid );
			// inform this parent node if it exists in the graph.
			
			try {
				// Each related Duid is looked up as a node; related Duids with no node in the
				// graph are skipped.
				final Collection related = graph.getDuidParentNodeRelation().getRelated( duid );
				// A Duid without relations has none to inform.
				if ( null == related ) {
					continue;
				}
				for ( final Iterator it = related.iterator(); it.hasNext(); ) {
					final Duid cDuid = (Duid) it.next();
					final NodeContainer childNode = (NodeContainer) graph.duidToNode( cDuid );
					if( null != childNode ) {
						// Nodes that are not receiver-only are queued for eviction and
						// resubscription; receiver-only ones instead get error code 256 on the
						// Duid's own node, or on a node created via findNode.
						if ( false == childNode.isReceiverOnly() ) 	{
							if (this.notifyChildren  == true) {
								childSet.add( childNode );	
							}
						} else {
							final NodeContainer parentNode = (NodeContainer) graph.duidToNode( duid );
							if( null != parentNode && true == parentNode.isInitialized()) {
								parentNode.setErrorCode( 256 );
								parentNode.getDataTree().inform( parentNode );
							} else {
								// The Duid has no initialized node in the graph, so one is
								// obtained from the related node, registered in the graph and
								// marked initialized with the error code.
								TreeNode2 newNode =	childNode.findNode( duid );
								if( null == newNode ) {
									DebugLog.log("createChild returns null @ ReceiveNotificatorManager for " +  duid,
											DebugLog.LogLevel.WARN, DEBUG );
								} else {
									graph.addNode2( newNode );
									newNode.setErrorCode( 256 );
									newNode.setInitialized( true );
								}
							}
						}
					}
				}
			} catch (ItemException e) {
			} catch (DataException e) {
				// ItemException is dropped silently while DataException is logged; either stops
				// work on the current Duid only, since the try sits inside the loop.
				DebugLog.log(e, DebugLog.LogLevel.ERROR);
			}
		}
		// With no cache, nodes are only removed from the graph and then resubscribed.
		final CacheAccessor ca = graph.getCache();

		CacheBridge cm = null;
		if (null != ca) {
			cm = new CacheBridge(ca);
		}
		// All removals finish before any resubscription starts, across the whole batch.
		for ( final Iterator it = childSet.iterator(); it.hasNext(); ) {
			final TreeNode2 node = (TreeNode2) it.next();
			graph.removeNode( node.getDuid(), false );
			graph.removePhantomRef(node.getDuid());
			if (null != cm) {
				// A LocalCacheManager has the node's asset removed under its configured default
				// key; any other cache gets the node synced instead.
				if (ca instanceof LocalCacheManager) {
					cm.removeNodeAsset(node, ((LocalCacheManager.LocalCacheConfig) ((LocalCacheManager) ca).getConfigurator()).defaultKey());
				} else {
					cm.syncNode(node);
				}
			}
		}
		for ( final Iterator it = childSet.iterator(); it.hasNext(); ) {
			final TreeNode2 node = (TreeNode2) it.next();
			// Dropping the old ChildState makes the next updateNodeState for this Duid start from
			// a fresh record.
			pendingTasks.remove( node.getDuid() );
			graph.updateSubscription( new Subscription( node.getDuid(), noopListener, true ) );
		}
	}


	
	/**
	 * For each node with a pending state, marks it initialized and brings the retry count back
	 * down so a later updateNodeState may request a copy again; nodes without a state are ignored.
	 * Only the map lookup is done under the graph lock.
	 */
	public void onGroups(TreeNode2[] nodes) {


		for (int i = 0			;
				 i < nodes.length		;
				 i++	) {
			TreeNode2 node=nodes[i];
			Duid    duid = node.getDuid();
			ChildState childState = null;
			synchronized( graph ) {
				childState = (ChildState) pendingTasks.get( duid );
			}
			if( null != childState ) {
				node.setInitialized( true );
				if( null != childState ) {
					childState.decrementRetryCount();
				}
				graph.collectFreeNodes();
			}
		}
	}




	/**
	 * The whole batch runs under the graph lock, so pending states are cleared and nodes
	 * resubscribed without interleaving with onRemove.
	 */
	public void onItems( Duid[]	childs ) {
		synchronized( graph ) {
			for ( int i = 0; i < childs.length; i++ ) {
				Duid duid = childs[ i ];
				pendingTasks.remove( duid );
			}
			subscribeChildren( childs );
		}
	}


	/**
	 * Reachable means the Duid has an active subscription registry. Work is done only when this
	 * differs from the last recorded flag, so a repeat call with unchanged reachability returns at
	 * once. Example: an uninitialized node seen reachable with retry count 0 is attached under its
	 * parent, gets an update copy request, and ends with retry 1 and child 1; a later call still
	 * reachable returns early.
	 */
	private void updateNodeState( final TreeItem	item, final ChildState state	)	{
		final Duid duid = item.getDuid();
		final SubscriptionRegistry subscriptions = graph.getSubscriptionList( duid );
		final boolean isReachable = (null != subscriptions) ? subscriptions.isActive() : false;
		if( null != state.getFlag() && isReachable == state.getFlag().booleanValue() ) {
			return;
		} else {
			state.setFlag( new Boolean( isReachable ) );
		}
		// Going unreachable sends a remove notification only if an add is outstanding, then
		// forgets the Duid entirely.
		if( false == isReachable ) {
			if ( 0 < state.getChildCount() ) {
				state.decrementChildCount();
				getOwner().sendNotification( item.getData2(), false );
			}
			pendingTasks.remove( duid );
		} else { // isReachable == true.
			if( item instanceof TreeNode2 )	{
				TreeNode2 node = (TreeNode2)item;
				if ( true == node.isInitialized() ) {
					// --- update parent info.
					if( item instanceof NodeContainer && 0 == state.getChildCount() ) {
						// Unregistered node types get their own add notification here; registered
						// ones are announced only as parents through updateParentState.
						if( false == node.isReceiverOnly() ) {
							updateParentState( duid );
							if( false == isRegistered( node ) ) {
								getOwner().sendNotification( item.getData2(), true );
								state.incrementChildCount();
							}
						}
					}
				}
				// not loaded yet and not tried before.
				else if ( 0 == state.getRetryCount() ) {
					// if it is not the root, add it under its parent node.
					if ( RootNode.ROOT_DUID != duid ) {
						final NodeContainer parent = graph.getDuidParentNodeRelation().getNode( duid );
						graph.putNode( duid, parent );
						updateParentState( duid );
					}
					// search result nodes get no update copy.
					if ( false == item.getTuid().equals( SearchResultsNode.searchTuid ))
						getOwner().sendUpdateCopy( item );
					state.incrementRetryCount();
					state.incrementChildCount();
				}
			}
		}
	}
	
	
	/**
	 * Announces the parent once: the child count of 1 set afterwards blocks repeats until a
	 * removal brings it back to 0. Only registered, non-receiver-only parents are announced.
	 */
	private void updateParentState( Duid duid ) {
		final NodeContainer parentNode = graph.getDuidParentNodeRelation().getNode( duid );
		if ( parentNode != null ) {
			if ( true == isRegistered( parentNode ) ) 	{
				final ChildState cs = getOrCreateState( parentNode.getDuid() );
				if( 0 == cs.getChildCount() ) {
					if( false == parentNode.isReceiverOnly() ) {
						getOwner().sendNotification( parentNode.getData2(), true );
						cs.incrementChildCount();
					}
				} 
			} 
		}
	}
		

	
	/**
	 * Not synchronized itself; callers in this class reach it under the graph lock.
	 */
	protected ChildState getOrCreateState( final Duid duid ) {
		ChildState state = (ChildState) pendingTasks.get( duid );
		if( null == state ) {
			state = new ChildState();
			pendingTasks.put( duid, state );
		}
		return state;
	}
		


	

	public void onRemove( TreeItem item ) {
		synchronized ( graph ) {
			updateNodeState( item, getOrCreateState( item.getDuid() ) );
		}
	}

	
	
	/**
	 * Acts only for nodes present in the graph with at least one subscriber, and only when the
	 * incoming version compares strictly greater than the node's current version; equal or older
	 * versions are ignored.
	 */
	public void onResponse( final VersionedDuid vDuid ) {
		final Duid	duid = vDuid.getDuid();
		final TreeNode2 treeNode = graph.duidToNode( duid );
		final SubscriptionRegistry subscriptions = graph.getSubscriptionList( duid );
		if ( null == treeNode || null == subscriptions || true == subscriptions.isEmpty() ) 	{
			return;
		}
		final DataVersion currentVersion = treeNode.getVersion();
		if ( 0 < vDuid.getVersion().compareTo( currentVersion ) ) {
			// remove dangling phantomReferences.
			graph.removePhantomRef( duid );
			// remove subscriptions on unknown children, or children not needed.
			graph.removeSubscription( duid, false );
			if ( treeNode instanceof NodeContainer ) {
				final NodeContainer.ChildList v = ( (NodeContainer) treeNode ).getChildList();
				final int size = v.getCount();
				for ( int i = 0; i < size; i++ ) 	{
					final Duid cDuid = v.getDuid( i );
					final TreeNode2 cNode = graph.duidToNode( cDuid );
					// Because && binds tighter than ||, a child loses its subscription when it has
					// no node, or when it is neither receiver-only nor a search results node.
					if ( null == cNode || false == cNode.isReceiverOnly() && false == cNode instanceof SearchResultsNode ) {
						graph.removeSubscription( cDuid, false );
					}
				}
			}
			
			getOwner().sendUpdateCopy( treeNode );
		}
	}
	
	
	/**
	 * Contains every type ID which can be handled.
	 */
	private static final TreeSet	registeredTuids = new TreeSet();
	
	
	
	/**
	 * 
	 * @param tuid to be handled
	 */
	public static void registerType(final Tuid tuid ) {
		registeredTuids.add( tuid );
	}


	
	/**
	 * 
	 * @param tuid to not more be handled.
	 */
	public static void unregisterType(final Tuid tuid ) {
		registeredTuids.remove( tuid );
	}



	/**
	 * @return whether the type of the node is registered.
	 */
	public static boolean isRegistered( final TreeNode2 node ) {
		return registeredTuids.contains( node.getTuid() );
	}
	
	
	
	



}
