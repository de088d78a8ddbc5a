/*
 * Lets ClientRegistry build a custom ServiceNode for each broadcast node it has not yet
 * registered.
 */
package qnext.external.services.common.client;

import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public interface ClientObjectFactory
{
  /**
   * AbstractClient passes itself as clientData through getOrCreateClient.
   */
  public ServiceNode newClientObject(CommonAPI params, BroadcastNode broadcastNode, Object clientData);
}
