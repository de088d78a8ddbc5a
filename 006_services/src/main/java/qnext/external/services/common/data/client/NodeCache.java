/*
 * Extends NodeSet with a Duid-to-NodeContainer map, used to defer subscriptions for nodes that are
 * registered but not yet created. createNodeAs tries to load each new node from the cache and, for
 * receiver-only nodes, inserts its key into the target's child list. The map exists only after
 * init, and its accessors share the instance lock with updateSubscription.
 */
package qnext.external.services.common.data.client;

import java.util.HashMap;

import qnext.external.services.common.cache.CacheAccessor;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.SubscriptionRegistry;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.interf.ItemRemovedListener;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.holder.Message;

public class NodeCache extends NodeSet {
	public static final int CACHE_SIZE = 256;
	
  private HashMap nodeMap;

  public NodeCache(CacheAccessor cacher) {
    super(cacher);
  }

  @Override
  public void init() {
    super.init();
    // Created after super.init; putNode, removeNode, containsNode and updateSubscription all
    // require it.
    nodeMap = new HashMap();
  }

  public void setHandler(ItemRemovedListener listener) {
  	// Sets the inherited listener; ClientGraphBuilder passes the subscription hub's notificator
  	// here.
  	this.listener = listener;
  }
  
  /**
   * Does nothing on cancel; used only for the root subscription.
   */
  private CancelListener emptyListener = new CancelListener() {
  	public void onCancel(Message message) {
  		
  	}
  };
  
  @Override
  public RootNode createRootNode() throws DataException   {
    // The root Duid is subscribed, with the flag set to true, before the superclass creates the
    // root node.
    updateSubscription(new Subscription(RootNode.ROOT_DUID, emptyListener, true));
    return super.createRootNode();
  }
  
  @Override
  public TreeNode2 createNodeAs(TreeItem key, Duid target, NodeSide role) throws DataException	{
    TreeNode2 modified = super.createNodeAs(key, target, role);
    try {
			// If loading from cache succeeds, the node is added and marked initialized; a thrown
			// exception is only logged, and the node is still returned.
			if (true == modified.loadFromCache()) {
				addNode2(modified);
				modified.setInitialized(true);
			}
    } catch (Exception fault) {
      DebugLog.logException(fault);
    }
    
    // For RECEIVER_ONLY, the node found for target must be a NodeContainer, and the key is
    // inserted into its child list with index -1.
    if (role == NodeSide.RECEIVER_ONLY) {
      NodeContainer folder = (NodeContainer) duidToNode(target);
      folder.getChildList().insertChild(key, -1);
    }
    
    return modified;
  }

  @Override
  public void updateSubscription(Subscription subscription) {
    Duid targetDuid = subscription.getDuid();
    SubscriptionRegistry registry = null;
    synchronized (this) {
			// A Duid that is in nodeMap but has no node yet gets its subscription stored in its
			// own registry, created on first use. Every other subscription falls through to the
			// superclass outside the lock.
			if ((null == duidToNode(targetDuid)) &&
					(true == nodeMap.containsKey(targetDuid))) {
				registry = getSubscriptionList(targetDuid);
				if (null == registry) {
					registry = createSubscriptionList(targetDuid);
				}
				registry.updateSubscription(subscription);
				return;
			}
		}
    super.updateSubscription(subscription);
  }

  public synchronized void putNode(Duid target, NodeContainer node) {
  	nodeMap.put(target, node);
  }

  public synchronized NodeContainer removeNode(Duid target) {
    return (NodeContainer)nodeMap.remove(target);
  }


  public synchronized boolean containsNode(Duid duid) {
    return nodeMap.containsKey(duid);
  }
}
