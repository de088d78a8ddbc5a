package qnext.gui.contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * This class extends <code>MouseAdapter</code> to handle mouse events for
 * a line entry in a contact tree view.
 */
public class ContactTreeMouseHandler extends MouseAdapter {
	/**
	 * This holds a reference to the contact tree.
	 */
	private ContactTree contactTree = null;
	/**
	 * This flag indicates whether or not the last mouse press was handled
	 * by the renderer.
	 */
	private boolean pressed = false;
	/**
	 * This constructor is used to create a mouse handler for a contact
	 * tree.
	 * 
	 * @param contactTree
	 *            A reference to the contact tree.
	 */
	public ContactTreeMouseHandler(ContactTree contactTree) {
		super();
		this.contactTree = contactTree;
	}
	/**
	 * This method is a utility that can be used to determine if the mouse
	 * is interacting with the view.
	 * 
	 * @param treePath
	 *            The tree path of the row under the mouse.
	 * @param e
	 *            The mouse event.
	 * @param pressed
	 *            <code>true</code> indicates that the mouse was pressed;
	 *            <code>false</code> indicates that the mouse was released.
	 * @return boolean <code>true</code> is returned if the mouse is
	 *         interacting with the view; otherwise, <code>false</code> is
	 *         returned.
	 */
	private boolean forwardToRenderer(TreePath treePath, MouseEvent e,
			boolean pressed) {
		boolean ret = false;
		ContactTreeCellRenderer cellRenderer = (ContactTreeCellRenderer) contactTree
				.getCellRenderer();
		// The cell renderer must be a ContactTreeCellRenderer, or this cast throws a
		// ClassCastException.
		ret = cellRenderer.contactRenderer.handleClick(treePath, e,
				pressed);
		return ret;
	}
	/**
	 * This method is called to handle mouse presses.
	 * 
	 * @param e
	 *            The mouse event describing the action.
	 */
	public void mousePressed(MouseEvent e) {
		// The flag is reset first so a press that returns early cannot leave a stale value for the
		// next release.
		pressed = false;
		if (e.isConsumed()) {
			return;
		}
		// Editing is turned off on each press; only the rename action turns it back on.
		contactTree.setEditable(false);
		// Map the mouse position to a path in the tree...
		TreePath selectedPath = contactTree.getPathForLocation(e.getX(),
				e.getY());
		if (selectedPath != null
				&& forwardToRenderer(selectedPath, e, true)) {
			// The release that follows a press the renderer took is consumed as well, so the tree
			// never sees half of that click.
			pressed = true;
			e.consume();
		}
	}
	/**
	 * This method is called to handle mouse releases.
	 * 
	 * @param e
	 *            The mouse event describing the action.
	 */
	public void mouseReleased(MouseEvent e) {
		if (pressed) {
			e.consume();
		}
		if (e.isConsumed()) {
			return;
		}
		// A row of -1 means the release fell outside every row, so the renderer is not asked.
		if (contactTree.getRowForLocation(e.getX(), e.getY()) != -1) {
			TreePath selectedPath;
			selectedPath = contactTree.getPathForLocation(e.getX(), e
					.getY());
			if (forwardToRenderer(selectedPath, e, false)) {
				e.consume();
			}
		}
	}
}
