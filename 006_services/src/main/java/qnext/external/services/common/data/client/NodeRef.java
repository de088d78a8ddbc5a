/*
 * Holds a property bag, a tree item, an index and a count, set in the constructor and only read
 * afterwards.
 */
package qnext.external.services.common.data.client;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.node.TreeItem;

public class NodeRef {
  private PropertyBag owner;
  private TreeItem key;
  private int index;
  private int count;
  public static final int NO_INDEX = -1;
  
  public NodeRef(PropertyBag owner, TreeItem ownerId, int index, int count) {
    this.owner = owner;
    this.key = ownerId;
    this.index = index;
    this.count = count;
  }
  
	/**
	 * Returns the TreeItem given as ownerId, while getKey returns the PropertyBag given as owner.
	 */
	public TreeItem getOwner() {
		return key;
	}
	
	public PropertyBag getKey() {
		return owner;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getCount() {
		return count;
	}
}
