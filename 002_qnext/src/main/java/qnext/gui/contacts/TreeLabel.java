package qnext.gui.contacts;

/**
 * This class is used to represent the label for a tree view.
 */
public final class TreeLabel {
	/**
	 * This field contains a textual representation of the value for this
	 * tree item.
	 */
	private String label = null;
	/**
	 * This field is set to indicate whether or not the item is being
	 * selected.
	 */
	private boolean selected = false;
	/**
	 * This method is used to construct a tree label object.
	 * 
	 * @param label
	 *            The textual representation for this label object.
	 * @param selected
	 *            <code>true</code> indicates that this node is selected;
	 *            <code>false</code> indicates the node is not selected.
	 */
	public TreeLabel(String label, boolean selected) {
		// A null label makes toString return null as well.
		this.label = label;
		this.selected = selected;
	}
	/**
	 * This method is call to convert this object to a string object. The
	 * value returned will be the label for the tree node.
	 * 
	 * @return String The string representation of this object.
	 */
	public String toString() {
		return label;
	}
	/**
	 * This method is used to update the label of this tree node.
	 * 
	 * @param label
	 *            The new label for this tree node.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * This method is used to return the selection flag of this tree object.
	 * 
	 * @return boolean The flag given when this label was constructed.
	 */
	public boolean isSelected() {
		// The flag is fixed at construction; only the label can change afterwards.
		return selected;
	}
}
