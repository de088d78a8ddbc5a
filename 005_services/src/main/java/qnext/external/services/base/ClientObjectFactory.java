/*
 * Builds the ThreadHandler that UserManager stores for a new remote thread.
 */
package qnext.external.services.base;

import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public interface ClientObjectFactory {
    public ThreadHandler newClientObject(CommonAPI api, BroadcastNode bNode, Object data);
}
