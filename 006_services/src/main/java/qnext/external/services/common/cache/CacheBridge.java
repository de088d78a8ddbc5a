/*
 * Keeps cached tree nodes in step with a cache accessor. syncNode loads a node's cached copy,
 * keyed by its duid. If that copy is a container, syncNode walks its children through syncChildren
 * and then removes the node's own asset. syncChildren recurses through syncNode for children of
 * container type and removes the cached asset of every other child. loadNode builds an empty node
 * of the item's type and fills it from the cache. It reads from a bucket file when a linkage key
 * is given and the accessor is a LocalCacheManager; otherwise it uses plain readAsset.
 */
package qnext.external.services.common.cache;

import java.io.IOException;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.RelationRecord;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.storage.buffer.BufferException;

/**
 * <code>CacheBridge</code> serves as cache helper for tree nodes.
 *
 */
public class CacheBridge {

    protected CacheAccessor accessor;
    /**
     * Built once by constructing a throwaway container; syncChildren tests each child's tuid
     * against this class.
     */
    private static final Class nodeClass;

    static {
        nodeClass =
                new NodeContainer(new RelationRecord(null, null, null, null)).getClass();
    }

    public CacheBridge(CacheAccessor ca) {
        this.accessor = ca;
    }

    /**
     * Does nothing unless the accessor is a LocalCacheManager. It calls moveAsset with the given
     * key as source and the node's duid as destination, then removes the duid's own asset. Errors
     * from either call are logged and not rethrown.
     */
    public final void removeNodeAsset(TreeItem node, CacheKey cacheKey) {

        if (accessor instanceof LocalCacheManager) {

            LocalCacheManager cacheManager = (LocalCacheManager) accessor;
            try {
                cacheManager.moveAsset(cacheKey, node.getDuid());
                cacheManager.removeAsset(node.getDuid());
            } catch (IOException ioe) {
                DebugLog.logError(ioe);
            } catch (BufferException re) {
                DebugLog.logError(re);
            }
        }
    } // end of removeNodeAsset()

    public final void syncNode(TreeItem node) {
        Duid nodeDuid = node.getDuid();

        // Children are handled before the parent's asset is removed, because their keys are only
        // known from the cached parent.
        if (true == accessor.exists(nodeDuid)) {
            TreeNode2 cacheNode = loadNode(node, null);
            if (null != cacheNode && cacheNode instanceof NodeContainer) {
                NodeContainer container = (NodeContainer) cacheNode;
                syncChildren(container);
            }
            // Runs even when loading failed or the cached node was not a container, so the parent
            // entry is always dropped once it exists.
            accessor.removeAsset(nodeDuid);
        }
    } // end of syncNode

    public final TreeNode2 loadNode(TreeItem node, CacheKey linkageItem) {
        Duid duid = node.getDuid();

        // A fresh node of the item's type carrying only its duid; the cache read fills in the
        // rest.
        TreeNode2 retValue =
                NodeFactory.createNodeAs(node.getTuid(),
                new RelationRecord(duid,
                NodeSide.NOT_NODE, null, null));

        try {
            if (null != linkageItem && accessor instanceof LocalCacheManager) {
                LocalCacheManager cache = (LocalCacheManager) accessor;
                cache.readAssetInto(linkageItem, retValue);

            } else {
                accessor.readAsset(retValue);
            }
        } catch (Exception e) {
            // Read errors are only logged, and the node is returned whether or not the read
            // succeeded.
            DebugLog.logException(e, DebugLog.Level.medium);
        }
        return retValue;
    } // end of loadNode

    public void syncChildren(NodeContainer under) {
        Tuid tuid;
        NodeContainer.ChildList childList = under.getChildList();
        TreeItem childItem;
        int childCount = childList.getCount();

        //---Recurse into children
        for (int i = 0; i < childCount; i++) {
            childItem = childList.getEntry(i);
            tuid = childItem.getTuid();
            // Container children recurse through syncNode. Every other child only has its own
            // asset removed.
            if (true == NodeFactory.isTuidOfType(nodeClass, tuid)) {
                syncNode(childItem);
            } else {
                removeAsset(childItem.getDuid());
            }
        } // end of for( i )
    } // end of syncChildren()

    public void removeAsset(CacheKey duid) {
        // Checks existence first, so removal is only attempted for keys the accessor reports as
        // present.
        if (true == accessor.exists(duid)) {
            accessor.removeAsset(duid);
        }
    }
} // end of class CacheBridge
