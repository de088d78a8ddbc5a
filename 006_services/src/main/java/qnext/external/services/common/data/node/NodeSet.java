package qnext.external.services.common.data.node;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.cache.CacheAccessor;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.SubscriptionRegistry;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.reference.SoftEntry;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.client.NodeCache;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.interf.ItemRemovedListener;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

/**
 * Node set keeps record of existing nodes. For every added node a phantom
 * reference is created. When a node has been garbage collected,
 * ItemRemovedListener.onRemove(TreeItem) is called.
 * <p>
 * Example. NodeSet should tell his subscriber when receiver node has changed
 * the state from alive (any strong reference points to a receiver node) to
 * free (there is no any reference to some receiver node).
 * 
 * @see qnext.external.services.common.cache.CacheAccessor
 * @see qnext.external.services.common.data.send.SendNodeFactory
 * @see qnext.external.services.common.data.node.TreeNode2
 */
public class NodeSet implements Destroyable {
	public static final String LOGGER_NAME = "qnext.external.services.common.data.treemodel";	
	
	private static Logger logger = Logger.getLogger(LOGGER_NAME);
	
	static {
		final Level level	= Level.parse(ServiceConstants.LOGGING_LEVEL);
		logger.setLevel(level);
	}
	
	/**
	 * Signals whether the count of node garbage collections should be output.
	 * @see qnext.external.services.develop.logging.Logger2
	 */
	public static final boolean traceNodeGc		= DebugLog.getFlag("TraceNodeGC", false);
	
	/**
	 * ALIVE and DESTROYED are the only states; once DESTROYED a set never returns to ALIVE.
	 */
	private static final int ALIVE				= 0;
	private static final int DESTROYED			= 1;
	
	/**
	 * Sending tree has the side {@link qnext.external.services.common.data.node.NodeSide#SENDER}.
	 * Receiving tree: {@link qnext.external.services.common.data.node.NodeSide#RECEIVER}.
	 */
	private final NodeSide side;
	
	/**
	 * Maps duids to their subscription lists.
	 */
	private Map subscriptionLists;
	
	/**
	 * Get and set records on this.
	 */
	CacheAccessor cache;

	/**
	 * Maps phantom references to the keys of their nodes.
	 * @see java.lang.ref.PhantomReference
	 */
	private Map phantomKeys;	
	
	/**
	 * Maps duids to the phantom references of their nodes.
	 * @see java.lang.ref.PhantomReference
	 */
	private Map duidToPhantomRef;
	
	/**
	 * Phantom reference queue.
	 * @see java.lang.ref.ReferenceQueue
	 * @see java.lang.ref.PhantomReference
	 */
	private ReferenceQueue refQueue;
	
	/**
	 * Maps duids to children and its parent.
	 * @see qnext.external.services.common.data.node.NodeRelationCache
	 */
	protected NodeRelationCache duidParentRelation;

	/**
	 * This level of service needs to know if nodes have been garbage collected.
	 * @see qnext.external.services.common.data.interf.ItemRemovedListener
	 */
	protected transient ItemRemovedListener listener;
	private int gcCount;
	private int state							= 0;		
	
	private KeyEventPostProcessor keyProcessor;

	// static
	private static TreeSet rootTuids;
	// static
	private static TreeSet searchTuids;

	public NodeSet() {
		super();
		// The side is fixed by the runtime subclass, so a plain NodeSet is always UDEFINED.
		side					= NodeSet.sideOf(this);
	}//constructor
	
	public NodeSet(CacheAccessor newCache) {
		this();
		cache	= newCache;
	}//constructor
	
	/**
	 * Must run before any other method, since every map and the reference queue are null until
	 * here.
	 */
	public void init() {
		createDuidParentNodeRelation();
		subscriptionLists	= new HashMap();
		phantomKeys			= new HashMap();
		duidToPhantomRef	= new HashMap();
		refQueue			= new ReferenceQueue();
	}//init
	
	protected void createDuidParentNodeRelation() {
		duidParentRelation = new NodeRelationCache(this);
	}//createDuidParentNodeRelation
	
	public NodeSide getSide() {
		return side;
	}//getSide
	
	public CacheAccessor getCache() {
		return cache;
	}//getCache
	
	/**
	 * Allowed only when the calling class name contains ".test."; any other caller gets
	 * IllegalStateException.
	 */
	public void setCache(CacheAccessor newCache) {
		final String callerName = DebugLog.getCallerClassName();
		
		if (false == callerName.contains(".test.")) {
			throw new IllegalStateException("Not a test routine?");
		}
		
		cache	= newCache;
	}//setCache
	
	public NodeRelationCache getDuidParentNodeRelation() {
		return duidParentRelation;
	}//getDuidParentNodeRelation
	
	/**
	 * Sets the listener for any deleted nodes.
	 * 
	 * @param newListener listener of node deletions
	 */
	public void setListener(ItemRemovedListener newListener) {
		listener	= newListener;
	}//setListener
	
	/**
	 * @return listener of node deletions
	 */
	public ItemRemovedListener getListener() {
		return listener;
	}//getListener
			
	/**
	 * Subscribes to or unsubscribes a node. If the node is not alive, its
	 * pending phantom entry is collected and an active subscription updates
	 * the parent relation. If the node is alive, the listener is notified and
	 * an active subscription is dispatched to its target.
	 * 
	 * @param subs subscription to be updated
	 * @see qnext.external.services.common.data.node.NodeSubscriptionList
	 */
	public void updateSubscription(Subscription subs) {
		final Duid duid	= subs.getDuid();
		// Captured before locking so the dispatch outside the lock uses the same activation value
		// that was logged.
		final boolean activation		= subs.isActive() ? true : false;		

		logger.entering("NodeSet", "updateSubscription", new Object[]{this, duid,
					Boolean.valueOf(activation)});

		TreeNode2 thisNode = null;
		CancelListener target = null;
		synchronized (this) {
			if (DESTROYED == state) {
				logger.exiting("NodeSet", "updateSubscription", new Object[]{this, duid, "DESTROYED"});
				return;
			}
			// The lookup also drains the reference queue, so a node collected just now is handled
			// before the subscription is recorded.
			thisNode = duidToNode(duid);
			if (null == thisNode){
				// The node is gone but may still hold a phantom entry; collecting it now removes
				// stale relations before the new subscription is stored.
				collectById(duid);
			}
			SubscriptionRegistry subscriptionList	= getSubscriptionList(duid);
			if (null == subscriptionList) {
				subscriptionList	= createSubscriptionList(duid);
			}
			subscriptionList.updateSubscription(subs);

			if (null == thisNode) {
				// Case 2.
				if (true == subs.isActive()) {
					// Only an active subscription to an absent node is passed to the parent
					// relation; inactive ones are just recorded.
					getDuidParentNodeRelation().processUpdate(subs);
				}
			} else {
				notifyListener(thisNode);
			}
		}
		
		// Dispatch runs outside the lock so the target's callback cannot deadlock against this
		// set.
		if (null != thisNode) {
			target = subs.getTarget();
			if (activation) {
				SubscriptionRegistry.dispatchTo(thisNode, target);
			}
		}
		logger.exiting("NodeSet", "updateSubscription", new Object[]{this, duid});
	}//updateSubscription

	/**
	 * Informs all listeners subscribed to the node that the node has changed.
	 * @param node node that has changed
	 */
	public void inform(TreeNode2 node) {
		if (null == node) {
			return;
		}
		final Duid duid	= node.getDuid();
		logger.entering("NodeSet", "inform", new Object[]{this, duid});
		// Throws NullPointerException if no subscription list exists for this duid.
		getSubscriptionList(duid).dispatchAll(node);
		logger.exiting("NodeSet", "inform", new Object[]{this, duid});
	}//inform

	/**
	 * Converts a <code>Duid</code> to the <code>TreeNode2</code> that represents it.
	 * @param duid duid to convert
	 * @return node bound to <code>duid</code>
	 */
	public TreeNode2 duidToNode(Duid duid) {
		TreeNode2 result				= null;
		synchronized (this) {
			NodeSubscriptionList nodeSubsList = (NodeSubscriptionList) subscriptionLists.get(duid);
			if (null != nodeSubsList) {
				result = nodeSubsList.getNode();
			}
			// Each lookup also processes collected nodes, so lookups pay for draining the
			// reference queue.
			collectFreeNodes();
		}//sync
		return result;
	}//duidToNode
	
	public SubscriptionRegistry getSubscriptionList(Duid duid) {
		SubscriptionRegistry result					= null;
		synchronized (this) {
			NodeSubscriptionList nodeSubsList = (NodeSubscriptionList) subscriptionLists.get(duid);
			if (null == nodeSubsList) {
				return null;
			}
			result = nodeSubsList.getSubscriptions();
		}
		return result;
	}//getSubscriptionList
	
	/**
	 * Creates a <code>NodeSubscriptionList</code> for a specified <code>Duid</code>
	 * in the subscription lists <code>Map</code>.
	 * 
	 * @param duid duid of <code>NodeSubscriptionList</code> to create
	 * @return subscriptions of the <code>NodeSubscriptionList</code> for <code>duid</code>
	 * @see qnext.external.services.common.data.node.NodeSet#subscriptionLists
	 */
	public SubscriptionRegistry createSubscriptionList(Duid duid) {
		SubscriptionRegistry result					= null;
		synchronized (this) {
			NodeSubscriptionList nodeSubsList = (NodeSubscriptionList) subscriptionLists.get(duid);
			if (null == nodeSubsList) {
				nodeSubsList	= new NodeSubscriptionList();
				subscriptionLists.put(duid, nodeSubsList);

			} else {
				// A second create for the same duid keeps the existing list and its subscriptions.
				DebugLog.logDebug("NodeSubscriptionList already exists for " + duid);
			}
			result = nodeSubsList.getSubscriptions();
		}
		return result;
	}//createSubscriptionList
	
	/**
	 * Sets whether the node of <code>duid</code> is held by a strong reference.
	 * @param duid duid of node
	 * @param flag whether reference is to be strong or soft
	 */
	public void setSubscribed(Duid duid, boolean flag) {
		synchronized (this) {
			NodeSubscriptionList nodeSubsList = (NodeSubscriptionList) subscriptionLists.get(duid);
			if (null == nodeSubsList) {
				return;
			}
			// A missing node is only logged when a strong reference is requested; the flag is
			// still applied to the entry.
			TreeNode2 n	= duidToNode(duid);
			if (null == n) {
				if (true == flag) {
					DebugLog.log("     NODE ALREADY GONE: " + duid, 
							DebugLog.LogLevel.WARNING, false);					
				}//if
			}//if
			// An entry whose node reference was cleared or never set is skipped.
			if (null != nodeSubsList.getRef()) {
				nodeSubsList.getRef().setStrongRef(flag);
			}//if
		}//sync
	}//setSubscribed
	
	/**
	 * Removes the phantom reference registered for a <code>Duid</code>.
	 * 
	 * @param duid duid of the phantom reference to remove
	 */
	public void removePhantomRef(Duid duid) {
		synchronized (this) {
			Reference ref = (Reference) duidToPhantomRef.remove(duid);
			if (null != ref) {
				phantomKeys.remove(ref);
			}
		}
	}//removePhantomRef
	
	public void addNode2(TreeNode2 n) {
		final Duid localNodeDuid	= n.getDuid();
		
		synchronized (this) {
			// A freshly added node starts strongly held, so it cannot be collected until
			// setSubscribed(duid, false).
			SoftEntry ref = new SoftEntry(n);
			ref.setStrongRef(true);
			
			NodeSubscriptionList nodeSubsList = (NodeSubscriptionList) subscriptionLists.get(localNodeDuid);
			if (null != nodeSubsList) {
				//entry exists already
				nodeSubsList.setRef(ref);
			} else {
				//completely new node
				nodeSubsList	= new NodeSubscriptionList(ref);
				subscriptionLists.put(localNodeDuid, nodeSubsList);
			}
			
			final TreeItem removedKey = new TreeItem(n);
			// Any earlier phantom reference for this duid is dropped first, so its later enqueue
			// finds no key and cannot collect the new node.
			removePhantomRef(removedKey.getDuid());
			
			// Registered with refQueue so collectFreeNodes sees this node once it becomes
			// unreachable.
			PhantomReference phantomRef = new PhantomReference(n, refQueue);
			Object oldPhantomNodeTdp	= phantomKeys.put(phantomRef, removedKey);
			if (null != oldPhantomNodeTdp) {
				DebugLog.log("oldPhantomNodeTdp should be null.", DebugLog.LogLevel.SEVERE, false);
			}//if
			Object oldPhantomNodeRef	= duidToPhantomRef.put(removedKey.getDuid(), phantomRef);
			if (null != oldPhantomNodeRef) {
				DebugLog.log("oldPhantomNodeRef should be null.", DebugLog.LogLevel.SEVERE, false);
			}//if

			// Drains the queue while the lock is held, so collections are processed under the same
			// lock as additions.
			collectFreeNodes();
			
		}//sync
		
	}//addNode2
	
	/**
	 * Collects the nodes whose phantom references have been enqueued.
	 */
	public void collectFreeNodes() {
		synchronized (this) {
			if (DESTROYED == state) {
				return;
			}
			Reference ref	= null;
			do {
				ref	= refQueue.poll();
				
				if (null != ref) {
					final TreeItem tdp	= (TreeItem) phantomKeys.remove(ref);
					
					// Happens when removePhantomRef replaced this reference before it was
					// enqueued, for example after the duid was added again.
					if (null == tdp) {
						DebugLog.log("Duid is possibly created again: " + tdp, DebugLog.LogLevel.WARNING, false);
						
					} else {
						gcCount++;
						final Duid duid	= tdp.getDuid();
						duidToPhantomRef.remove(duid);
						collectNode(tdp);				
					}				
				}//if
			} while (null != ref);
			
		}//sync
	}//collectFreeNodes
	
	/**
	 * Caller must hold the lock; this reads the maps without synchronising.
	 */
	private void collectById(Duid duid) {
		// get by id and remove duid
		final Object ref	= duidToPhantomRef.remove(duid);
		if (null == ref) {
			return;
		}
		final TreeItem tdp	= (TreeItem) phantomKeys.remove(ref);
		// phantomKeys and duidToPhantomRef are kept in step, so tdp is expected to be non-null
		// whenever ref was found.
		collectNode(tdp);
		
	}//collectById
	
	private void collectNode(TreeItem tdp) {
		final Duid duid			= tdp.getDuid();
		final Tuid tuid			= tdp.getTuid(); 
		
		if (true == traceNodeGc) {
			// With tracing on, a count is printed every 200 collections, for example at 200, 400
			// and 600.
			if ((0 == gcCount % 200)) {
				DebugLog.logInfo(side + "       GC nodes: " + gcCount);
			}//if
		}
		
		// takeDuids is called for every node, so its child relations are taken even when the node
		// is not a root.
		Collection children	= getDuidParentNodeRelation().takeDuids(duid);
		if ((true == isRootTuid(tuid)) && (null != children)) {
			// For a root node, drop the relations and subscriptions of its children.
			getDuidParentNodeRelation().removeAll(children);
			
			for (final Iterator iter2 = children.iterator(); true == iter2.hasNext();) {
				final Duid childDuid = (Duid) iter2.next();
				removeSubscription(childDuid, true);
			}
		}

		// The node's own entry is removed after its children's, and listeners hear of it only
		// after both.
		removeSubscription(duid, true);
		
		// Listeners get a key with version zero, since the collected node's real version can no
		// longer be read.
		notifyListener(new TreeItem(tuid, duid, DataVersion.getZero()));	
	}//collectNode
	
	protected TreeNode2 createNodeAs(TreeItem nodeKey, Duid parentDuid, NodeSide whichSide) throws DataException {
		Tuid tuid								= nodeKey.getTuid();
		Duid duid								= nodeKey.getDuid();
		
		RelationRecord relationRecord			= new RelationRecord(duid, whichSide, parentDuid, this);
		
		TreeNode2 n								= NodeFactory.createNodeAs(tuid, relationRecord);
		
		n.setVersion(nodeKey.getVersion());
		// Version is set before onAttached so attachment sees the node's final version.
		n.onAttached();
		
		return n;
	}//createNodeAs
	
	public RootNode createRootNode() throws DataException {
		return createNode(DataVersion.getZero());
	}//createRootNode
	
	public RootNode createNode(DataVersion version) throws DataException {
		RootNode rootNode				= (RootNode) createNodeAs(new TreeItem(RootNode.rootTuid, RootNode.ROOT_DUID, version),
				Duid.ZERO, side);
		
		// Only the receiver side tracks the root for garbage collection.
		if (NodeSide.RECEIVER == side) {
			addNode2(rootNode);	
		}//if
		
		notifyListener(rootNode);
				
		return rootNode;
	}//createNode
	
	/**
	 * Called both for removals and, from createNode and updateSubscription, for live nodes, so
	 * listeners get onRemove for both.
	 */
	public void notifyListener(TreeItem removedKey) {
		if (null != listener) {		
			listener.onRemove(removedKey);
		}//if
	}//notifyListener
	
	/**
	 * Removes the subscription list entry of the node specified by the Duid,
	 * or only clears its node reference.
	 * This method does not check the node should be removed or not.
	 * 
	 * @param duid
	 *            node duid
	 * @param removeEntry
	 *            if <code>true</code> than the map entry is removed, else only its node is cleared
	 * @see qnext.external.services.common.data.node.NodeSubscriptionList
	 */
	public void removeSubscription(Duid duid, boolean removeEntry) {
		NodeSubscriptionList nodeSubsList	= null;
		synchronized (this) {
			if (true == removeEntry) {
				subscriptionLists.remove(duid);
			} else {
				nodeSubsList				= (NodeSubscriptionList) subscriptionLists.get(duid);
				if (null != nodeSubsList) {
					nodeSubsList.clearNode();
				}
			}
		}
	}//removeSubscription
	
	/**
	 * Removes a node from this trees node set. If <code>duid</code> refers to
	 * <code>NodeContainer</code> than all its children will be removed also
	 * 
	 * @param duid
	 *            Duid of node to remove from this nodeSet
	 * @param removeEntry
	 *            if <code>true</code> the entry is totally removed
	 * @see qnext.external.services.common.data.node.NodeSet#removeSubscription(Duid,
	 *      boolean)
	 */
	public void removeNode(Duid duid, boolean removeEntry) {
		synchronized (this) {
			removeNodeRecursive(duid, false, removeEntry);
		}//sync		
	}//removeNode

	/**
	 * Children are always removed with their entries and relations; only the top node follows the
	 * caller's removeEntry and keeps its relation.
	 */
	private void removeNodeRecursive(Duid duid, boolean removeRelation, boolean removeEntry) {
		synchronized (this) {
			// A node that is no longer reachable has no child list here, so only its own entry is
			// removed.
			TreeNode2 node	= duidToNode(duid);
			if (node instanceof NodeContainer) {
				final NodeContainer.ChildList children	= ((NodeContainer) node).getChildList();
				final int childCount		= children.getCount();
				for (int i = 0; i < childCount; i++) {
					removeNodeRecursive(children.getDuid(i), true, true);								
				}//for
			}//if		
			
			removeSubscription(duid, removeEntry);
			if (true == removeRelation) {
				getDuidParentNodeRelation().removeDuid(duid);
			}//if
		}//synch
		
		
	}//removeNodeRecursive

	public TreeNode2 getRoot() {
		return duidToNode(RootNode.ROOT_DUID);
	}//getRoot
	
	/**
	 * Clears all the entries in the <code>subscriptionList</code> map.
	 * This map is used for subscribing and unsubscribing to nodes.
	 * 
	 * @see qnext.external.services.common.data.node.NodeSubscriptionList
	 */
	public void clearSubscriptionLists() {
		synchronized (this) {
			subscriptionLists.clear();
		}
	}//clearSubscriptionLists
			
	/**
	 * Cache size.
	 * 
	 * @return size of <code>subscriptionLists</code> <code>Map</code>
	 * @see qnext.external.services.common.data.node.NodeSet#subscriptionLists
	 */
	public int getNodeCount() {
		synchronized (this) {
			return subscriptionLists.size();
		}
	}//getNodeCount
	
	public void destroy() {
		// The first check is unsynchronised; the synchronised re-check makes sure only one caller
		// moves the state to DESTROYED.
		if (state == ALIVE) {
			synchronized (this) {
				if (state == ALIVE) {
					state	= DESTROYED;	
				}
			}// sync
		} else if (state == DESTROYED) {return;}

		// Cleanup runs outside the lock; methods that check state return early once it is
		// DESTROYED.
		MemoryUtil.release(duidParentRelation);
		duidParentRelation		= null;
		
		MemoryUtil.release(subscriptionLists);
		subscriptionLists			= null;
		
		phantomKeys.clear();
		phantomKeys		= null;
		
		duidToPhantomRef.clear();
		duidToPhantomRef		= null;				
	}//destroy
		
	public static NodeSide sideOf(NodeSet ns) {
		final NodeSide result;
		
		// A subclass that is neither a SendNodeFactory nor a NodeCache gets UDEFINED.
		if (ns instanceof SendNodeFactory) {
			result	= NodeSide.SENDER;
		} else if (ns instanceof NodeCache) {
			result	= NodeSide.RECEIVER;
			
		} else {
			result	= NodeSide.UDEFINED;			
		}//if
		
		return result;
	}//sideOf
	
	private class FreeNodesKeyListener implements KeyEventPostProcessor {
		public boolean postProcessKeyEvent(KeyEvent e) {
			// Ctrl+Alt+C forces a drain of collected nodes; the event is never consumed, since the
			// method returns false.
			if ( (e.getID() == KeyEvent.KEY_PRESSED)
					 &&
					 (e.isAltDown() && e.isControlDown())
					) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_C: {
						DebugLog.logInfo("Collect free nodes.");
						NodeSet.this.collectFreeNodes();
					} break;
					default: {}
				}//switch
			}//if
			
			return false;
		}//listener
		
	}//inner class
		
	public void installKeyProcessor() {
		keyProcessor	= new FreeNodesKeyListener();
		KeyboardFocusManager manager	= KeyboardFocusManager.getCurrentKeyboardFocusManager();
		manager.addKeyEventPostProcessor(keyProcessor);
	}//installKeyProcessor
	
	public void uninstallKeyProcessor() {
		KeyboardFocusManager manager	= KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// If installKeyProcessor was never called, a null processor is passed to removal.
		manager.removeKeyEventPostProcessor(keyProcessor);
	}//uninstallKeyProcessor
	
	/**
	 * Simple method to register root <code>Tuid</code>s.
	 * @param newTuid new Tuid to register
	 */
	public synchronized static void registerRootTuid(Tuid newTuid) {
		// The set is created lazily on first registration; the remove and contains methods assume
		// it already exists.
		if (null == rootTuids) {
			rootTuids	= new TreeSet();
		}//if		
		if (null == newTuid) {
			DebugLog.log("Tuid is null", DebugLog.LogLevel.FATAL, true);
		} else {
			rootTuids.add(newTuid);			
		}//if
	}//registerRootTuid	
	
	/**
	 * Removes a <code>Tuid</code> from the <code>rootTuids</code> registry.
	 *	 
	 * @param newTuid Tuid to unregister
	 */
	public synchronized static void unregisterRootTuid(Tuid newTuid) {
		// Throws NullPointerException if no root tuid was ever registered.
		rootTuids.remove(newTuid);
	}//unregisterRootTuid

	public synchronized static boolean isRootTuid(Tuid tuidToCheckFor) {
		return rootTuids.contains(tuidToCheckFor);
	}//isRootTuid

	/**
	 * Registers a <code>Tuid</code> as a search results tuid.
	 * @param newTuid Tuid to register
	 */
	public synchronized static void registerSearchTuid(Tuid newTuid) {
		if (null == searchTuids) {
			searchTuids	= new TreeSet();
		}//if		
		if (null == newTuid) {
			DebugLog.log("Tuid is null", DebugLog.LogLevel.FATAL, true);
		} else {
			searchTuids.add(newTuid);			
		}//if
	}//registerSearchTuid	

	/**
	 * Unregisters a <code>Tuid</code> from the search tuids.
	 * @param newTuid Tuid to unregister
	 */
	public synchronized static void unregisterSearchTuid(Tuid newTuid) {
		searchTuids.remove(newTuid);
	}//unregisterSearchTuid	

	/**
	 * Determines if a <code>Tuid</code> resides within the <code>searchTuid</code> registry.
	 * @param tuidToCheckFor Tuid to look up
	 * @return <code>true</code> if the Tuid is registered as a search tuid
	 */
	public synchronized static boolean isSearchTuid(Tuid tuidToCheckFor) {
		// Throws NullPointerException if no search tuid was ever registered.
		return searchTuids.contains(tuidToCheckFor);
	}//isSearchTuid
	
	/**
	 * Each {@link qnext.external.services.common.data.node.TreeNode2} has
	 * its own subscription list. A subscription list keeps the
	 * {@link qnext.external.services.common.data.Subscription}s of a node.
	 */
	protected static class NodeSubscriptionList {
		private SoftEntry reference;
		private SubscriptionRegistry subscriptions;
		
		{
			subscriptions						= new SubscriptionRegistry();
		}
		
		public NodeSubscriptionList() {
		}//constructor
		/**
		 * A subscription belongs to some already created node.
		 * 
		 * @param newReference
		 *            weak/soft reference to node
		 */
		public NodeSubscriptionList(SoftEntry newReference) {
			this();
			reference						= newReference;
		}//constructor
		
		/**
		 * @return node referenced by <code>reference</code>
		 */
		public TreeNode2 getNode() {
			if (null == reference) {
				return null;
			}
			return (TreeNode2) reference.get();
		}//getNode
		
		/**
		 * @see qnext.external.services.common.data.node.TreeNode2
		 */
		public void clearNode() {
			reference						= null;
		}//clearNode
		

		/**
		 * @return soft entry of the node
		 */
		public SoftEntry getRef() {
			return reference;
		}//getRef				

		/**
		 * Sets the reference in the subscription list. We support only one
		 * reference.
		 * 
		 * @param list
		 *            new reference
		 */
		public void setRef(SoftEntry list) {
			// Only one live node per entry is allowed; replacing one is refused unless the current
			// node is the search results node.
			if (null != reference) {
				final TreeNode2 oldNode	= (TreeNode2) reference.get();
				if (null != oldNode) {
					if (false == oldNode.getTuid().equals(SearchResultsNode.searchTuid)) {
						DebugLog.log("There is a node set already.", DebugLog.LogLevel.FATAL, true);					
						return;
					}//equals
				}
			}
			reference						= list;
		}//setRef
		
		/**
		 * @see qnext.external.services.common.data.Subscription
		 */
		public SubscriptionRegistry getSubscriptions() {
			return subscriptions;
		}//getSubscriptions
	}//NodeSubscriptionList

}//class
