/*
 * Parent relation that asks the alternate node set's DUID parent relation first, and falls back to
 * the cached set's own relation only when that lookup returns null.
 */
package qnext.external.services.common.data.test.nodeview;

import java.util.Collection;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeRelationCache;
import qnext.external.services.common.data.node.NodeSet;

public class CachedParentRelation extends NodeRelationCache
{
  private NodeSet parentRelation;


  public CachedParentRelation(KCachedNodeSet cachedNodeSet, NodeSet alternateNodeSet)
  {
    super(cachedNodeSet);
    parentRelation = alternateNodeSet;
  }


  public Collection getRelated(Duid key)
  {
    Collection c = null;

    // The alternate node set's relation takes precedence over the own one
    c = parentRelation.getDuidParentNodeRelation().getRelated(key);
    // An empty collection counts as an answer; only null falls through.
    if (null != c) return c;

    return super.getRelated(key);
  }
}
