package qnext.external.services.common.gui;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * Default implementation of the MutableComboBoxModel interface.  This
 * class provides a complete implementation of all the methods in the
 * MutableComboBoxModel interface.
 *
 * @see MutableComboBoxModel
 *
 * The <code>KMutableComboBoxModel</code> represent an ordered list
 * that holds removable, editable objects.
 *
 */
public class KMutableComboBoxModel extends AbstractListModel implements MutableComboBoxModel, Serializable {

	/** The items of this list. */
	protected AbstractList items;
	/** The currently selected item. */
	protected Object selectedItem;

	/**
	 * Create an empty list.
	 */
	public KMutableComboBoxModel() {
		super();
		items = new java.util.Vector();
	}

	/**
	 * Create a list from an array.
	 * @param arg the array.
	 */
	public KMutableComboBoxModel(Object[] arg) {
		// Unlike the other constructors this one has no explicit super call; the superclass no-arg
		// constructor still runs implicitly.
		items = new java.util.Vector(arg.length);
		for (int i = 0, c = arg.length; i < c; i++) {
			items.add(arg[i]);
		}    // Select the first element.
		if (getSize() > 0) {
			selectedItem = getElementAt(0);
		}
	}


	/**
	 * Create a list from a Vector.
	 * @param arg the vector.
	 */
	public KMutableComboBoxModel(Vector arg) {
		super();
		// The given vector is kept, not copied, so later changes to it made outside this model
		// reach the list without any event.
		this.items = arg;
		// Select the first element.
		if (getSize() > 0) {
			selectedItem = getElementAt(0);
		}
	}

	public void setItemAt(int index, Object arg) {
		// Set the selection if needed, before the items change.
		if (selectedItem != null && selectedItem.equals(items.get(index))) {
			selectedItem = arg;
		}
		items.set(index, arg);
		// Notify the listeners of the change.
		fireContentsChanged(this, 0, getSize() - 1);
	}

	/**
	 * Set the selected item.
	 * @param arg the selected item.
	 */
	public void setSelectedItem(Object arg) {
		// The selection may be any object, including one not in the list or null; no membership
		// check is made.
		selectedItem = arg;
		// With an empty list there is no valid range to report, since 0 to -1 would be an empty
		// interval.
		if (getSize() != 0) {
			fireContentsChanged(this, 0, getSize() - 1);
		}
	}

	/**
	 * Get the selected item.
	 * @return The selected item.
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Get the number of elements in this list.
	 * @return the number of elements.
	 */
	public int getSize() {
		return items.size();
	}

	/**
	 * Get the element at the specified index.
	 * @param index An integer index.
	 * @return the element at the specified index.
	 */
	public Object getElementAt(int index) {
		// Out-of-range indexes yield null instead of an exception, which removeElementAt relies on
		// when it looks at index + 1 or index - 1.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		} else {
			return null;
		}
	}


	/**
	 * Get the element's index.
	 * @param arg the element.
	 * @return the index of the element, or -1 if the element is not present.
	 */
	public int getIndexOf(Object arg) {
		return items.indexOf(arg);
	}

	/**
	 * Add a element to the list.
	 * @param arg the element.
	 */
	public void addElement(Object arg) {
		items.add(arg);
		// Inform listeners that a new item has been added to the end of the list.
		fireIntervalAdded(this, items.size() - 1, items.size() - 1);
		// If this is the first element added to this model, we should
		// select it as well.
		if (items.size() == 1 && selectedItem == null && arg != null) {
			setSelectedItem(arg);
		}
	}

	/**
	 * Add an element to the list.
	 * @param arg the object to be added.
	 * @param index where the object is to be added.
	 */
	public void insertElementAt(Object arg, int index) {
		items.add(index, arg);
		// Notify listeners
		fireIntervalAdded(this, index, index);
	}

	/**
	 * Remove an element at the specified index.
	 * @param index the index.
	 */
	public void removeElementAt(int index) {
		// This will change the list: fire selection change if we need to change the selection.
		if (getElementAt(index) == selectedItem) {
			if (index == 0) {
				// Removing the only element clears the selection; removing the first of several
				// selects the one that will move into slot 0.
				setSelectedItem(getSize() == 1 ? null : getElementAt(index + 1));
			} else {
				setSelectedItem(getElementAt(index - 1));
			}
		}
		items.remove(index);
		// Notify listeners that content changed.
		fireIntervalRemoved(this, index, index);
	}

	/**
	 * Remove an element.
	 * @param arg the element.
	 */
	public void removeElement(Object arg) {
		int index = items.indexOf(arg);
		if (index != -1) {
			removeElementAt(index);
		}
	}

	/** Remove all the elements from the list. */
	public void removeAllElements() {
		if (items.size() > 0) {
			// The bounds are captured before clear, because afterwards the size is 0 and the
			// removed range would be lost.
			int firstItem = 0, lastItem = items.size() - 1;
			items.clear();
			selectedItem = null;
			fireIntervalRemoved(this, firstItem, lastItem);
		}
	}


	/**
	 * Get the index of the current selection.
	 * @return the current index.
	 */
	public int getSelectedIndex() {
		Object sObject = getSelectedItem();
		int i, c;
		Object obj;

		for (i = 0, c = getSize(); i < c; i++) {
			obj = getElementAt(i);
			// Matching uses equals from each element, so null entries are skipped and a null
			// selection always gives -1.
			if (obj != null && obj.equals(sObject)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Test if the list is empty.
	 *
	 * @return true if the list contains no elements, false otherwise.
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}
}
