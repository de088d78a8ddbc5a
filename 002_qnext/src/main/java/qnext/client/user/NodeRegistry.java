/*
 * Per-client table of NodeEntry objects keyed by id. Each addition or removal is also made as a
 * child change under the client's Swing tree node, and that node is repainted afterwards.
 */
package qnext.client.user;

import java.util.Hashtable;

import javax.swing.ImageIcon;

public class NodeRegistry
{
  private Hashtable nodes = new Hashtable();
  private PeerNodeClient client;

  public NodeRegistry(PeerNodeClient client)
  {
    this.client = client;
  }

  protected synchronized NodeEntry findNode(int id)
  {
    return (NodeEntry)this.nodes.get(new Integer(id));
  }

  protected boolean addNode(String name, String description, int id, ImageIcon icon)
  {
    // A duplicate id is refused and returns false, leaving the tree untouched.
    if (findNode(id) != null)
      return false;

    NodeEntry entry = new NodeEntry(this.client, name, description, id, icon);
    // Inserted at an index equal to the number of entries registered before it.
    this.client.getTreeModel().insertNodeInto(entry.getTreeNode(), this.client.getTreeNode(), this.nodes.size());
    synchronized (this)
    {
      this.nodes.put(new Integer(id), entry);
    }
    this.client.getTreeModel().nodeChanged(this.client.getTreeNode());
    return true;
  }

  protected boolean removeNode(int id)
  {
    NodeEntry entry = findNode(id);
    if (entry == null)
      return false;

    this.client.getTreeModel().removeNodeFromParent(entry.getTreeNode());
    synchronized (this)
    {
      this.nodes.remove(new Integer(id));
    }
    this.client.getTreeModel().nodeChanged(this.client.getTreeNode());
    return true;
  }
}
