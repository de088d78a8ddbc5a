/*
 * Pairs a Duid with an array of NodeRef handles; the array reference is stored and returned as
 * passed, so callers share it.
 */
package qnext.external.services.common.data;

import qnext.external.services.common.data.client.NodeRef;

public class DuidRecord
{
    private NodeRef[] handles;
    private Duid duid;

    public DuidRecord(Duid uid, NodeRef[] treeHandles)
    {
        handles = treeHandles;
        duid = uid;
    }

    public NodeRef[] getHandles()
    {
        return handles;
    }

    public Duid getDuid()
    {
        return duid;
    }
}
