/*
 * Edits contact tree cells inside a batch on ContactTreeModel: each request for an editor
 * component begins a batch for the edited value, and the editor, registered as its own listener,
 * ends the batch with true on cancel and false on stop. The editing component is handed to a node
 * renderer chosen by the node's user object type, and that renderer's result is returned. The tree
 * must be an InstanceTree whose model is a ContactTreeModel, or the casts fail.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceTree;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;

import qnext.client.user.NodeEntry;
import qnext.client.user.PeerList;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.SubscriberNode;

public final class ContactTreeCellEditor extends DefaultTreeCellEditor implements CellEditorListener {
	/**
	 * Kept for its contactRenderer, which every node renderer built during an edit shares.
	 */
	private ContactTreeCellRenderer ctcr;

	public ContactTreeCellEditor(JTree tree, ContactTreeCellRenderer renderer) {
		super(tree,renderer);
		ctcr = renderer;
		this.addCellEditorListener(this);
	}

	public void editingCanceled(ChangeEvent ev) {
		((ContactTreeModel)tree.getModel()).endBatch(true);
	}

	public void editingStopped(ChangeEvent ev) {
		((ContactTreeModel)tree.getModel()).endBatch(false);
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,       
                                              boolean selected, boolean expanded,
                                              boolean leaf, int row) {
		// The finally block begins the batch even on an early return or an exception, so every
		// editor request opens one.
		try {
			Component comp =
				super.getTreeCellEditorComponent(tree,value,selected,expanded,leaf,row);
			if ( ! (value instanceof DefaultMutableTreeNode) ) {
				return comp;
			}
			// Editor colours follow the tree's background and selection colours.
			if ( editingComponent instanceof JTextField ) {
				editingComponent.setBackground(((InstanceTree)tree).getBackground());
				((JTextField)editingComponent).setSelectionColor(((InstanceTree)tree).getSelectionBackground());
			}
			Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
			// The first matching type wins; a SubscriberNode always gets expanded false, and an
			// unmatched user object keeps the default editor component.
			if ( userObject instanceof PeerNodeClient ) {
        comp = new ContactNodeRenderer(ctcr.contactRenderer).setEditor((DefaultMutableTreeNode)value, selected, expanded, editingComponent);        
			} else if ( userObject instanceof NodeEntry ) {
        comp = new ExternalNodeRenderer(ctcr.contactRenderer).getRendererComponent(value,selected,editingComponent);
			} else if ( userObject instanceof SubscriberNode ) {
        comp = new ContactNodeRenderer(ctcr.contactRenderer).setEditor((DefaultMutableTreeNode)value, selected, false, editingComponent);
			} else if ( userObject instanceof PeerList.Peer ) {
				comp = new BannedNodeRenderer(ctcr.contactRenderer).configureEditor(value,selected,editingComponent);
			} else if ( userObject instanceof ClientTreeNode ) {
				comp = new GroupRenderer(ctcr.contactRenderer).getGroupRendererComponent(value, selected, expanded, editingComponent);
      }
			// Runs after the renderer has set the foreground, so selected text keeps the same
			// colour as unselected text.
			if ( editingComponent instanceof JTextField ) {
				((JTextField)editingComponent).setSelectedTextColor(editingComponent.getForeground());
			}
 			return comp;
		} finally { 
			((ContactTreeModel)tree.getModel()).beginBatch(value); 
		}
	}

	/**
	 * Selects all the text of the current editor, and does nothing when the editor is not a text
	 * field.
	 */
	public void selectEditorText() {
		Component c = editingComponent;
		if ( c instanceof JTextField ) {
			((JTextField)c).selectAll();
		}
	}

}
