/*
 * Record of one entry shown under a PeerNodeClient (name, description, id, icon, owning client);
 * after construction only the integer state can change.
 */
package qnext.client.user;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class NodeEntry
{
  private DefaultMutableTreeNode treeNode;
  private String name;
  private String description;
  private int id;
  private PeerNodeClient client;
  private int state;
  private ImageIcon icon;

  public NodeEntry(PeerNodeClient client, String name, String description, int id, ImageIcon icon)
  {
    // The wrapper holds this entry as its user object, so the tree label is toString, which is the
    // name; the defaults below are overwritten by the arguments.
    this.treeNode = new DefaultMutableTreeNode(this);
    this.name = "";
    this.description = "";
    this.id = 0;
    this.state = 0;
    this.icon = null;

    this.client = client;
    this.name = name;
    this.description = description;
    this.id = id;
    this.icon = icon;
  }

  public String toString()
  {
    return this.name;
  }

  public int getState()
  {
    return this.state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public ImageIcon getIcon()
  {
    return this.icon;
  }

  public DefaultMutableTreeNode getTreeNode()
  {
    return this.treeNode;
  }

  public String getName()
  {
    return this.name;
  }

  public String getDescription()
  {
    return this.description;
  }

  public int getId()
  {
    return this.id;
  }

  public PeerNodeClient getClient()
  {
    return this.client;
  }
}
