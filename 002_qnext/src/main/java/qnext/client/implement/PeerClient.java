/*
 * Declares the client side of a peer service. An implementation receives a ClientAPI and is
 * initialized against a broadcast node, a content pane and a service descriptor. Data then reaches
 * it through parseData, and zone activation and thread start, close and failure reach it as calls.
 */
package qnext.client.implement;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * <p>This Interface is one that defines how a client-side Service is handled.</p>
 */  

public interface PeerClient
{
  public DefaultMutableTreeNode getNode();

  public String toString();
  public String getName();
  public String getIdentification();
  public String getVersion();

  public Dimension getMinimumSize();

  public boolean requiresConnection();
  public boolean requiresComponent();
  public boolean isStreamable();

  public boolean initializeClient(BroadcastNode owner, JPanel contentPane, PeerServiceDescriptor xrc);
  public void closeClient();
  public boolean parseData(BroadcastNode owner, Object data);

  public void zoneActivate(boolean active);
  public void threadInitialized(BroadcastNode owner, Object context);
  public void threadClosing(Object context);
  public void threadFailed(Object context);

  public void setAPI(ClientAPI clientAPI);
  /**
   * Attach and detach both take another PeerClient, so one client is told about child clients of
   * its own type.
   */
  public void attachingPeerClient(PeerClient child);
  public void detachingPeerClient(PeerClient child);
  public void initializeSearchCriteria();
}
