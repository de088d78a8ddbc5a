/*
 * Models one node of the contact tree. Each instance wraps itself in a Swing
 * DefaultMutableTreeNode, and every child add or remove is repeated in the shared GenericTreeModel
 * so the view stays in step. Bit flags control behaviour; for example, only folder nodes accept or
 * report children. Per-id data such as name, description, id and enabled state lives in a
 * DescriptorBase. While a node has a parent it shares one descriptor per id through the model's
 * node store; once detached it keeps a private copy. Presence threads decide online state, and a
 * one-minute Swing timer drives the online highlight.
 */
package qnext.client.user;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.GenericTreeModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.server.QNextServer;

public class ClientTreeNode
  implements Comparable
{
  /**
   * Bit masks for the flags field. The is... tests below use the same values in hex; for example,
   * FLAG_LOCKED 128 is 0x80.
   */
  public static final int FLAG_HIDDEN = 1;
  public static final int FLAG_FOLDER = 2;
  public static final int FLAG_EDITABLE = 4;
  public static final int FLAG_SELECTABLE = 8;
  public static final int FLAG_EXPANDABLE = 16;
  public static final int FLAG_DRAGGABLE = 32;
  public static final int FLAG_DROPPABLE = 64;
  public static final int FLAG_LOCKED = 128;
  protected static final String ONLINE_HILITE_SOUND = "Online Hilite";
  /**
   * Swing wrapper whose user object is this node, so the tree labels it through toString. This is
   * the object the tree model inserts, removes and repaints.
   */
  private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);
  private ClientTreeNode parent = null;
  private int flags = 0;
  protected NetworkTreeModel client;
  /**
   * Children in insertion order. They change only under this node's monitor, in addChild and
   * removeChild, and always together with the Swing tree.
   */
  protected List children = Collections.synchronizedList(new ArrayList());
  private boolean expanded = false;

  public NodeEventQueue childList = new NodeEventQueue(this);

  public NodeIdList nodeOptions = new NodeIdList(this);

  /**
   * isOnline is true while this list reports an active thread.
   */
  public PeerThreadList presence = new PeerThreadList(this);
  private long lastUpdate = 0L;
  private long lastActivity = System.currentTimeMillis();
  /**
   * Non-null only during the one-minute highlight window started by startHighlight; shouldBlink
   * uses its presence as the blink signal.
   */
  private Timer blinkTimer = null;

  private DescriptorBase data;

  /**
   * Used instead of the descriptor's name for group nodes. All groups share id -103, so once
   * attached they would share a single descriptor in the node store.
   */
  private String groupName = "";

  private long createdAt = System.currentTimeMillis();

  private boolean marked = false;

  /**
   * client must be assigned before setName, because setName repaints through getTreeModel(). For a
   * group, the name is copied into groupName because getName ignores the descriptor for groups.
   */
  public ClientTreeNode(NetworkTreeModel model, String name, int id, int flags)
  {
    this.data = createData(name, id);
    this.flags = flags;
    this.client = model;
    if (isGroupNode())
    {
      setName(name);
    }
  }

  public String toString()
  {
    return getName();
  }

  public long getCreatedAt()
  {
    return this.createdAt;
  }

  public ClientTreeNode getRootContainer()
  {
    return null;
  }

  public String getKey()
  {
    return null;
  }

  protected DescriptorBase createData(String name, int id)
  {
    return new DescriptorBase(name, id);
  }

  protected DescriptorBase getData()
  {
    return this.data;
  }

  public long getLastUpdate()
  {
    return this.lastUpdate;
  }

  public void setLastUpdate(long lastUpdate)
  {
    this.lastUpdate = lastUpdate;
  }

  /**
   * Orders by display name via toString, so group nodes sort by groupName; the other object is
   * compared through its own toString.
   */
  public int compareTo(Object other)
  {
    return toString().compareTo(other.toString());
  }

  protected QNextServer getServerContext()
  {
    return this.client.getServer();
  }

  /**
   * Inverted test: true when the FLAG_HIDDEN bit is clear. With flags 2 (folder only) a node is
   * visible, unlocked and a folder, but not editable.
   */
  public boolean isVisible()
  {
    return (this.flags & 0x1) == 0;
  }

  public boolean isUnlocked()
  {
    return (this.flags & 0x80) == 0;
  }

  public boolean isDroppable()
  {
    return (this.flags & 0x40) != 0;
  }

  public boolean isFolder()
  {
    return (this.flags & 0x2) != 0;
  }

  public boolean isEditable()
  {
    return (this.flags & 0x4) != 0;
  }

  public boolean isSelectable()
  {
    return (this.flags & 0x8) != 0;
  }

  public boolean isExpandable()
  {
    return (this.flags & 0x10) != 0;
  }

  public boolean isOnline()
  {
    return this.presence.hasActiveThread();
  }

  public boolean isMarked()
  {
    return this.marked;
  }

  public void setMarked(boolean marked)
  {
    this.marked = marked;
  }

  /**
   * A node counts as its own descendant. Otherwise this walks the parent chain up to the root, so
   * cost grows with depth.
   */
  public boolean isDescendantOf(ClientTreeNode node)
  {
    if (this == node)
      return true;

    for (ClientTreeNode ancestor = getParent(); ancestor != null; ancestor = ancestor.getParent())
    {
      if (ancestor == node)
        return true;
    }

    return false;
  }

  // Group nodes share the id -103 and are told apart by name.
  public boolean isGroupNode()
  {
    return getNodeId() == -103;
  }

  public int getFlags()
  {
    return this.flags;
  }

  public void setFlags(int flags)
  {
    this.flags = flags;
  }

  public boolean isExpanded()
  {
    return this.expanded;
  }

  public void setExpanded(boolean expanded)
  {
    this.expanded = expanded;
  }

  public boolean isClientNode()
  {
    return false;
  }

  public boolean isSpecial()
  {
    return false;
  }

  public boolean isLeaf()
  {
    return false;
  }

  public boolean isKnown()
  {
    return getData().isEnabled();
  }

  public void setKnown(boolean known)
  {
    getData().setEnabled(known);
  }

  public long getLastActivity()
  {
    return this.lastActivity;
  }

  protected void setLastActivity(long lastActivity)
  {
    this.lastActivity = lastActivity;
  }

  /**
   * Blinks only inside the highlight window and while online; the final answer comes from the
   * selected session's hilite setting.
   */
  public boolean shouldBlink()
  {
    if ((this.blinkTimer != null) && (isOnline()))
    {
      return getServerContext().getUserAccounts().getSelectedSession().getHilite();
    }
    return false;
  }

  /**
   * A call while a window is active returns at once, so the sound plays and the window starts at
   * most once per window.
   */
  protected void startHighlight(long time)
  {
    if (this.blinkTimer != null)
      return;

    // Fires after 60000 ms (one minute). Stopping and clearing the timer ends the blink window,
    // and nodeChanged repaints so the highlight disappears.
    AbstractAction stopAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent event)
      {
        ClientTreeNode.this.blinkTimer.stop();
        ClientTreeNode.this.blinkTimer = null;
        ClientTreeNode.this.getTreeModel().nodeChanged(ClientTreeNode.this.treeNode);
      }
    };
    int i = 60000;

    this.blinkTimer = new Timer(i, stopAction);
    this.blinkTimer.start();
    SoundEffects.play("Online Hilite");

    getTreeModel().nodeChanged(this.treeNode);
  }

  /**
   * Returns 0 when there is no server, for non-client nodes, or when no address is known even
   * after a refresh; the cast is reached only when isClientNode is true. An online node without an
   * address first refreshes from the server; otherwise the server's updateClient result is
   * returned.
   */
  public int sendUpdate()
  {
    QNextServer server = getServerContext();
    if ((server == null) || (!isClientNode()))
      return 0;

    PeerNodeClient peerClient = (PeerNodeClient)this;

    if ((peerClient.presence.hasActiveThread()) && (!peerClient.hasAddress()))
    {
      peerClient.updateFromServer(server);
    }

    if (!peerClient.hasAddress())
      return 0;

    return server.updateClient(peerClient);
  }

  public String getName()
  {
    if (isGroupNode())
      return this.groupName;

    return getData().getName();
  }

  public void setDescription(String description)
  {
    getData().setDescription(description);
  }

  public String getDescription()
  {
    return getData().getDescription();
  }

  /**
   * Writes to groupName for groups and to the descriptor otherwise; while attached, the descriptor
   * is shared with every node of the same id. The node is repainted either way.
   */
  public void setName(String name)
  {
    if (isGroupNode())
      this.groupName = name;
    else
      getData().setName(name);
    getTreeModel().nodeChanged(this.treeNode);
  }

  public ClientTreeNode getParent()
  {
    return this.parent;
  }

  // Attached nodes share one descriptor per id from the node store; detached nodes keep a private copy.
  private void setParent(ClientTreeNode newParent)
  {
    // A repeated parent does nothing. Moving between two non-null parents changes only the
    // pointer, because the descriptor is already shared.
    if (this.parent == newParent)
      return;
    if (newParent == null)
    {
      // Detaching takes a private copy first, then releases the shared descriptor and drops it
      // from the store once its count reaches zero.
      DescriptorBase descriptor = this.data.copy();
      this.data.release();
      if (this.data.getRefCount() == 0)
        this.client.getNodeStore().remove(getNodeId());
      this.data = descriptor;
    }
    else if (this.parent == null)
    {
      // Attaching from the detached state: the first node with this id publishes its own
      // descriptor. Later nodes overwrite the shared descriptor with their own fields and switch
      // to it. Either way, acquire takes a reference.
      DescriptorBase descriptor = this.client.getNodeStore().get(getNodeId());
      if (descriptor == null)
      {
        descriptor = this.data;

        this.client.getNodeStore().put(getNodeId(), descriptor);
      }
      else
      {
        this.data.copyTo(descriptor);
      }
      this.data = descriptor;
      this.data.acquire();
    }
    this.parent = newParent;
  }

  public int getNodeId()
  {
    return getData().getId();
  }

  /**
   * Unregisters the old id. If the store has no descriptor for the new id, the new id is stamped
   * on the current descriptor, which is then stored. Otherwise the node adopts the stored
   * descriptor in place of its own.
   */
  public void setNodeId(int id)
  {
    this.client.getNodeStore().remove(getNodeId());
    DescriptorBase descriptor = this.client.getNodeStore().get(id);
    if (descriptor == null)
    {
      getData().setId(id);
      this.client.getNodeStore().put(id, getData());
    }
    else
    {
      this.data = descriptor;
    }
  }

  /**
   * Assigns an id only while it is still 0, so later calls leave an established id alone.
   */
  public void initNodeId(int id)
  {
    if (getNodeId() == 0)
      setNodeId(id);
  }

  public DefaultMutableTreeNode getTreeNode()
  {
    return this.treeNode;
  }

  public GenericTreeModel getTreeModel()
  {
    return this.client.getTreeModel();
  }

  /**
   * Case-insensitive match among group children only; the first match in insertion order wins.
   */
  public synchronized ClientTreeNode findGroupByName(String name)
  {
    for (int i = 0; i < this.children.size(); i++)
    {
      ClientTreeNode child = (ClientTreeNode)this.children.get(i);
      if ((child.isGroupNode()) && (name.equalsIgnoreCase(child.getName())))
        return child;

    }

    return null;
  }

  public synchronized ClientTreeNode findChildByName(String label)
  {
    for (int i = 0; i < this.children.size(); i++)
    {
      ClientTreeNode child = (ClientTreeNode)this.children.get(i);
      // The id test runs first, so the TemporaryNode cast happens only on children with a
      // temporary id; labels match case-sensitively.
      if ((TemporaryNode.isTemporaryId(child.getNodeId())) && (label.equals(((TemporaryNode)child).getLabel())))
        return child;

    }

    return null;
  }

  public synchronized ClientTreeNode findChildById(int id)
  {
    for (int i = 0; i < this.children.size(); i++)
    {
      ClientTreeNode child = (ClientTreeNode)this.children.get(i);
      if (child.getNodeId() == id)
        return child;

    }

    return null;
  }

  /**
   * Id -103 marks a group, and groups can only be told apart by name; all other ids are matched
   * directly.
   */
  public synchronized ClientTreeNode findChild(int id, String name)
  {
    if (id == -103)
      return findGroupByName(name);

    return findChildById(id);
  }

  /**
   * Non-folders report 0, which also ends the recursive while loop in removeChild.
   */
  public synchronized int getChildCount()
  {
    if (!isFolder())
      return 0;

    return this.children.size();
  }

  public synchronized ClientTreeNode getChild(int index)
  {
    if (!isFolder())
      return null;

    return (ClientTreeNode)this.children.get(index);
  }

  public synchronized Object[] getChildren()
  {
    if (this.children == null)
      return new Object[0];

    return this.children.toArray();
  }

  /**
   * Fails on a non-folder parent or a duplicate: a group with the same name ignoring case, or a
   * node with the same id. setParent runs before insertion so the child already uses the shared
   * descriptor. The Swing node is appended at the current child count, which is its list position
   * after the final add.
   */
  protected synchronized boolean addChild(ClientTreeNode child)
  {
    if (!isFolder())
      return false;

    if (child.isGroupNode())
    {
      if (findGroupByName(child.getName()) != null)
      {
        System.out.println("Blocked attempt to add duplicate group node: " + child + " to " + this);
        return false;
      }

    }
    else if (findChildById(child.getNodeId()) != null)
    {
      System.out.println("Blocked attempt to add duplicate node: " + child + "(" + child.getNodeId() + ")" + " to " + this);

      return false;
    }

    child.setParent(this);
    getTreeModel().insertNodeInto(child.getTreeNode(), getTreeNode(), this.children.size());

    // Copy pending events from an existing node with the same id.
    ClientTreeNode existing = this.client.findNodeByType(child.getNodeId());
    if (existing != null)
    {
      for (int i = 0; i < existing.childList.size(); i++)
        child.childList.addEvent(existing.childList.getEvent(i));
    }

    this.client.addNode(child);

    return this.children.add(child);
  }

  /**
   * Removes depth first: each grandchild goes through the child's own removeChild before the child
   * leaves the Swing tree. The child's queued events and flasher are then stopped, and
   * setParent(null) gives it a private descriptor copy. The method always returns true.
   */
  protected synchronized boolean removeChild(ClientTreeNode child, boolean refreshPresence)
  {
    while (child.getChildCount() > 0)
    {
      child.removeChild(child.getChild(0), refreshPresence);
    }

    getTreeModel().removeNodeFromParent(child.treeNode);

    child.childList.clearEvents();
    child.childList.stopFlasher();

    child.setParent(null);

    this.client.removeNode(child);
    this.children.remove(child);

    if (refreshPresence)
    {
      child.presence.refreshNodes(false, false);
    }

    this.client.refreshGroup(child.getNodeId());
    return true;
  }

  protected Object[] getMenuItems()
  {
    return this.presence.toArray();
  }
}
