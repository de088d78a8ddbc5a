package com.zalrelix.common.dialog.util;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/** This class implements the combobox model with the limited number of items. */
public class LimitedItemNumberModel extends AbstractListModel implements MutableComboBoxModel {
  /**
   * Circular buffer: the newest item sits at start, and offset i lives at (start + i) % length.
   * selectedIndex is an absolute slot index, not an offset.
   */
  private final Object[] items;
  private int start;
  private int count;
  private int selectedIndex = -1;

  public LimitedItemNumberModel(int limit) {
    items = new Object[limit];
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.ListModel#getSize()
   */
  public int getSize() {
    return count;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.ListModel#getElementAt(int)
   */
  public Object getElementAt(int i) {
    if (i >= 0 && i < count) {
      return items[(start + i) % items.length];
    } else {
      return null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.MutableComboBoxModel#addElement(java.lang.Object)
   */
  public void addElement(Object item) {
    // When full, the oldest item (the last offset) is evicted before the new item is placed in
    // front.
    if (count == items.length) {
      removeElementAt(count - 1);
    }

    start--;
    if (start < 0) {
      start = items.length - 1;
    }

    items[start] = item;
    count++;
    // New items always appear at offset 0.
    fireIntervalAdded(this, 0, 0);
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.MutableComboBoxModel#removeElement(java.lang.Object)
   */
  public void removeElement(Object obj) {
    int index = indexOfItem(obj);
    if (index != -1) {
      removeElementAt(offsetOf(index));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.MutableComboBoxModel#insertElementAt(java.lang.Object, int)
   */
  public void insertElementAt(Object obj, int index) {
    throw new UnsupportedOperationException("iserteElementAt not implemented");
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.MutableComboBoxModel#removeElementAt(int)
   */
  public void removeElementAt(int offset) {
    if (offset < 0 || offset >= count) {
      return;
    }

    int itemIndex = (start + offset) % items.length;
    int rIndex = reverseIndex(itemIndex);

    // Removing the selected item clears the selection and fires a change event before the shift.
    if (itemIndex == selectedIndex) {
      setSelectedItem(null);
    }

    if (selectedIndex != -1) {
      // Slots between start and the removed slot shift toward it. The selection moves down one
      // slot only when it lies after the removed slot in circular order; -1 wraps to the last
      // slot.
      if (start <= itemIndex) {
        if (selectedIndex < start || selectedIndex > itemIndex) {
          selectedIndex--;
        }
      } else {
        if (selectedIndex > itemIndex && selectedIndex < start) {
          selectedIndex--;
        }
      }

      if (selectedIndex < 0) {
        selectedIndex = items.length - 1;
      }
    }

    // Shift the following items one slot back
    int next = (itemIndex + 1) % items.length;

    // rIndex counts the items after the removed one; each moves back one slot, and the freed last
    // slot is nulled.
    for (int i = 0; i < rIndex; i++) {
      items[itemIndex] = items[next];
      itemIndex = next;
      next = (next + 1) % items.length;
    }

    items[itemIndex] = null;
    count--;
    fireIntervalRemoved(this, offset, offset);
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
   */
  public void setSelectedItem(Object item) {
    int newIndex = (item == null) ? -1 : indexOfItem(item);
    if (newIndex != selectedIndex) {
      selectedIndex = newIndex;
      // The fired index is derived from the absolute slot, not a list offset, and is -1-based when
      // the selection clears.
      int offset = (start + selectedIndex) % items.length;
      fireContentsChanged(this, offset, offset);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.ComboBoxModel#getSelectedItem()
   */
  public Object getSelectedItem() {
    // The array is read directly because selectedIndex is absolute.
    return (selectedIndex == -1) ? null : items[selectedIndex];
  }

  /** Returns index of the specified item in array of items. */
  private int indexOfItem(Object item) {
    if (count > 0) {
      int curIndex = start;
      for (int i = 0; i < count; i++) {
        if (items[curIndex] == null) {
          if (item == null) {
            return curIndex;
          }
        } else {
          if (items[curIndex].equals(item)) {
            return curIndex;
          }
        }

        curIndex = (curIndex + 1) % items.length;
      }
    }

    return -1;
  }

  /** Returns offset for the specified absolute index. */
  private int offsetOf(int index) {
    int offs = index - start;
    if (offs < 0) {
      offs += items.length;
    }

    return offs;
  }

  /**
   * Returns the reverse index of the specified absolute index. In other words returns distance from
   * the <code>itemIndex</code> to the last element.
   */
  private int reverseIndex(int itemIndex) {
    // For 5 items with the item at offset 1, the result is 5 - 1 - 1 = 3 items after it.
    return count - offsetOf(itemIndex) - 1;
  }
}
