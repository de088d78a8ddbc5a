/*
 * Node set layered over an alternate set: duidToNode and the parent relation both consult the
 * alternate set first, and only then this set's own data.
 */
package qnext.external.services.common.data.test.nodeview;

import java.util.HashMap;
import java.util.Map;

import qnext.external.services.common.cache.CacheAccessor;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.TreeNode2;

public class KCachedNodeSet extends NodeSet
{
  private NodeSet parent;
  private Map cache2 = new HashMap();


  public KCachedNodeSet(CacheAccessor ca, NodeSet alternateNodeSet)
  {
    super(ca);
    parent = alternateNodeSet;
  }


  protected void createDuidParentNodeRelation()
  {
    duidParentRelation = new CachedParentRelation(this, parent);
  }


  public TreeNode2 duidToNode(Duid duid)
  {
    TreeNode2 tn = parent.duidToNode(duid);
    if (null != tn) return tn;
    return (TreeNode2) cache2.get(duid);
  }


  public void addNode(TreeNode2 newNode)
  {
    // Nodes go only into the local map keyed by DUID, replacing any entry with an equal key; a
    // node the alternate set also knows stays hidden behind it.
    cache2.put(newNode.getDuid(), newNode);
  }
}
