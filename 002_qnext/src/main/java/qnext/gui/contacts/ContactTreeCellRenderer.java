package qnext.gui.contacts;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree renderer that asks the contact painter first and falls back to the default renderer when it
 * returns null or is absent.
 */
public final class ContactTreeCellRenderer
	extends DefaultTreeCellRenderer
{
	///////////////////////////////////////////////////////////////////////////
	// protected methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Refreshes the contact rendering.
	 */
	protected void refreshContacts() {
		// Throws if no painter was created, that is, if the tree had no frame component.
		contactRenderer.activate();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the tree cell renderer component.
	 *
	 *	@param tree		The tree.
	 *	@param value	The node value.
	 *	@param selected	Whether the node is selected or not.
	 *	@param expanded	Whether the node is expanded or not.
	 *	@param leaf		Whether this is a leaf.
	 *	@param row		Row count.
	 *	@param hasFocus	Whether the tree has focus.
	 *
	 *	@return The component.
	 */
	public Component getTreeCellRendererComponent(JTree tree, 
												  Object value, 
												  boolean selected,
												  boolean expanded,
												  boolean leaf, 
												  int row,
												  boolean hasFocus)
	{
		//
		// Clear the tool tip
		//
		setToolTipText(null);

		// Any null from the painter means the node is drawn the default way.
		Component component = null;
		
		if(contactRenderer != null)
			component = contactRenderer.
				getRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		if(component == null)
			component = super.getTreeCellRendererComponent(
				tree, value, selected, expanded, leaf, row, hasFocus);

		return component;
	}

	///////////////////////////////////////////////////////////////////////////
	// protected variables
	///////////////////////////////////////////////////////////////////////////

	/** Contact renderer. */
	protected ContactTreePainter contactRenderer = null;

	///////////////////////////////////////////////////////////////////////////
	// protected constructors
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Default contructor
	 *
	 *	@param contactTree		Associated contact tree.
	 */
	protected ContactTreeCellRenderer(ContactTree contactTree) {
		// No painter is made without a frame component, so every node then gets default rendering.
		if(contactTree.getFrameComponent() != null) {
			contactRenderer = new ContactTreePainter(contactTree);
		}
	}
}
