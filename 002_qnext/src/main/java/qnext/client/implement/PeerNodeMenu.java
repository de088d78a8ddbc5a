/*
 * Declares a menu service attached to peer nodes. It builds menu entries into a component and is
 * told as nodes are added, changed, updated and removed. It keeps per-node data and configuration
 * as strings keyed by peer node id and accepts dropped objects. It exposes a PeerNodeAPI, which
 * PeerNodeAPI.accessPeerNodeAPI finds by comparing getName without regard to case.
 */
package qnext.client.implement;

import com.zalrelix.skin.SkinRegistry;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

import qnext.client.pending.PendingEvent;
import qnext.client.user.NodeEvent;
import qnext.services.api.PeerMenuAPI;

/**
 * <p>This Interface defines the operations used to implement a server service.</p>
 */

public interface PeerNodeMenu extends ActionListener
{
	// types of parsing
	public static final int PARSE_PRIMARY = 0;
	public static final int PARSE_TERTIARY = 1;
	public static final int PARSE_NO = 2;

	/**
	 * parseType takes one of the PARSE_PRIMARY, PARSE_TERTIARY or PARSE_NO constants declared
	 * above.
	 */
	public void createNodeMenu(JComponent component, int parseType);
	public String getName();
	public void setAPI(PeerMenuAPI api);
	public void initialize();
	public void close();
	public void nodeUpdate(int peer_node_id, boolean addMenu);
	public void nodeChanged(int peer_node_id);
	public void nodeAdd(int peer_node_id);
	public void nodeRemove(int peer_node_id);
	public boolean eventActivated(int peer_node_id, NodeEvent event);
	public String getNodeData(int peer_node_id);
	public void setNodeData(int peer_node_id, String data);
	public int getDropStatus(Object object);
	public void dropData(int peer_node_id, Object object);
	public void actionPerformed(int peer_node_id, String comment);
	public boolean isDefault();
	public PeerNodeAPI getPeerNodeAPI();
	public void initializeSkinRegistry(SkinRegistry skin);
	public String getConfigurationData(int peer_node_id);
	public void setConfigurationData(int peer_node_id, String config_data);
	public boolean processPendingEvent(PendingEvent pendingEvent, long connectId);
	public Icon getTreeNodeImage(int peer_node_id, NodeEvent event);
	public String getPerformCommand(int peer_node_id, NodeEvent event);
	public String getEventName(int peer_node_id, NodeEvent event);
	/**
	 * writeNodeEvent returns an Object that readNodeEvent later takes back for a peer node id, so
	 * the two must agree on its form.
	 */
	public Object writeNodeEvent(int peer_node_id, NodeEvent event);
	public void readNodeEvent(int peer_node_id, Object data);

}
