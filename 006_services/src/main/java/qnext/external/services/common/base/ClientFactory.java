/*
 * Declares how ClientManager builds the KBaseClient for a newly seen remote peer.
 */
package qnext.external.services.common.base;

import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public interface ClientFactory {
    public KBaseClient newClientObject(CommonAPI api,BroadcastNode node,Object configuration);
}
