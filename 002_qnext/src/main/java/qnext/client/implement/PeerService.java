/*
 * Declares a service instance. It is initialized with a unique identifier and a service
 * identification and given a ServiceAPI. Data reaches it through parseData, and it is told as peer
 * node threads are added to or removed from a broadcast node.
 */
package qnext.client.implement;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

/**
 * <p>This Interface is one that defines how a service is handled.</p>
 */

public interface PeerService
{
  public DefaultMutableTreeNode getNode();
  public String toString();

  public String getName();
  public String getIdentification();
  public String getVersion();
  /**
   * Besides its own identification and version, a service names the client and configuration
   * components that go with it, each as its own identification and version pair.
   */
  public String getClientIdentification();
  public String getClientVersion();
  public String getConfigurationIdentification();
  public String getConfigurationVersion();
  public Icon getConfigurationIcon();
  public Icon getWizardIcon();
  public Icon getContactIcon();

  public boolean initializeService(String uniqueIdentifier, String serviceIdentification);
  public void closeService();
  public void deleteService();
  public void setAPI(ServiceAPI serviceAPI);

  public boolean parseData(BroadcastNode owner, Object data);

  public void threadAdded(BroadcastNode owner, int peer_node_id);
  public void threadRemoved(BroadcastNode owner, int peer_node_id);

  public String getContentSearchData();
  public Hashtable getProperties();
}
