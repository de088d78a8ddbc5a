/*
 * Owns the list of zones and a separate Swing tree whose root is this manager, keeping list and
 * tree children in step on add, replace and remove. The tree model orders siblings through
 * compareNodes. New zone ids come from a counter starting at 100 that skips ids already in use.
 * collapseAll and refreshAll call unregister or register on every zone while holding the list's
 * lock.
 */
package qnext.client.user;

import com.zalrelix.skin.GenericTreeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.server.QNextServer;

public class ZoneManager
  implements GenericTreeModel.GenericTreeSort
{
  private List zones = Collections.synchronizedList(new ArrayList());
  private DefaultMutableTreeNode rootNode;
  private GenericTreeModel treeModel;
  private int nextId = 100;

  public ZoneManager()
  {
    this.rootNode = new DefaultMutableTreeNode(this);
    this.treeModel = new GenericTreeModel(this.rootNode, this);
  }

  /**
   * True when first sorts before second by a case-sensitive comparison of their labels.
   */
  public boolean compareNodes(DefaultMutableTreeNode first, DefaultMutableTreeNode second)
  {
    return first.toString().compareTo(second.toString()) < 0;
  }

  public GenericTreeModel getTreeModel()
  {
    return this.treeModel;
  }

  public DefaultMutableTreeNode getRootNode()
  {
    return this.rootNode;
  }

  public String toString()
  {
    return "Zone Manager";
  }

  public Object[] getZones()
  {
    return this.zones.toArray();
  }

  public Zone findZoneById(int id)
  {
    synchronized (this.zones)
    {
      for (int i = 0; i < this.zones.size(); i++)
      {
        Zone zone = (Zone)this.zones.get(i);
        if (zone.getUid() == id)
          return zone;
      }
    }

    return null;
  }

  public Zone findZoneByName(String name)
  {
    synchronized (this.zones)
    {
      for (int i = 0; i < this.zones.size(); i++)
      {
        Zone zone = (Zone)this.zones.get(i);
        if (zone.getName().compareToIgnoreCase(name) == 0)
          return zone;
      }
    }

    return null;
  }

  public void collapseAll(QNextServer server)
  {
    synchronized (this.zones)
    {
      for (int i = 0; i < this.zones.size(); i++)
      {
        Zone zone = (Zone)this.zones.get(i);
        zone.unregister(true);
      }
    }
  }

  public void refreshAll(QNextServer server)
  {
    synchronized (this.zones)
    {
      for (int i = 0; i < this.zones.size(); i++)
      {
        Zone zone = (Zone)this.zones.get(i);
        zone.register();
      }
    }
  }

  /**
   * Moves only the counter; allocateId still skips ids already in use.
   */
  public void setNextId(int nextId)
  {
    this.nextId = nextId;
  }

  public int getNextId()
  {
    return this.nextId;
  }

  // Skips ids already taken by existing zones.
  public int allocateId()
  {
    // Example: zones 100 and 101 exist and nextId is 100. The loop advances to 102, returns it and
    // leaves nextId at 103. Holding the zones lock keeps two allocateId calls from returning the
    // same id.
    synchronized (this.zones)
    {
      while (findZoneById(this.nextId) != null)
        this.nextId += 1;

      return this.nextId++;
    }
  }

  public int getZoneCount()
  {
    return this.zones.size();
  }

  public Zone getZone(int index)
  {
    return (Zone)this.zones.get(index);
  }

  /**
   * Puts newZone at oldZone's position in both the list and the tree. removeZone runs inside the
   * same lock, so other synchronized walks of the zones never see the gap between removal and
   * insertion.
   */
  public boolean replaceZone(Zone oldZone, Zone newZone)
  {
    synchronized (this.zones)
    {
      int i = this.zones.indexOf(oldZone);
      removeZone(oldZone);
      this.zones.add(i, newZone);
      getTreeModel().insertNodeInto(newZone.getTreeNode(), getRootNode(), i);
    }
    return true;
  }

  public boolean addZone(Zone zone)
  {
    this.zones.add(zone);
    getTreeModel().insertNodeInto(zone.getTreeNode(), getRootNode(), getZoneCount());
    return true;
  }

  public boolean removeZone(Zone zone)
  {
    getTreeModel().removeNodeFromParent(zone.getTreeNode());
    return this.zones.remove(zone);
  }
}
