package qnext.gui.contacts;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.services.peernode.PeerNodeDataFlavor;

/**
 * This class is used to handle drag and drop requests.
 */
public final class PeerTransferHandler extends TransferHandler {
	/**
	 * This class is used to maintain data for transfer operations.
	 */
	public static class PeerTransferData {
		/**
		 * The directory entry being moved.
		 */
		private qnext.client.user.ClientTreeNode contact;
		/**
		 * This method sets the contact that is being moved.
		 * 
		 * @param contact
		 *            The contact to associate with this drag transfer object.
		 */
		private void setContact(qnext.client.user.ClientTreeNode contact) {
			// Only the enclosing handler sets this, so a contact is fixed when the transferable is
			// created.
			this.contact = contact;
		}
		/**
		 * This method gets the contact that has been dragged.
		 * 
		 * @return qnext.client.user.ClientTreeNode The client information for
		 *         the handle is returned if a contact is being dragged;
		 *         otherwise, <code>null</code> is returned.
		 */
		public qnext.client.user.ClientTreeNode getNode() {
			return contact;
		}
	}
	/**
	 * This class is used to represent the object to be transfered.
	 */
	public class PeerTransferable implements Transferable {
		/**
		 * This transferable object supports transfer across the peer node
		 * data flavor as well as the internal peer transfer data flavor.
		 */
		private PeerTransferData transferData = null;
		private PeerNodeDataFlavor nodeFlavor = null;
		/**
		 * Two flavors are offered: one whose representation class is PeerTransferData for moves
		 * inside this tree, and the peer node flavor for other drop targets.
		 */
		private DataFlavor flavors[] = { new DataFlavor(
				PeerTransferHandler.PeerTransferData.class,
				"Qnext Contact"), PeerNodeDataFlavor.getDataFlavor() };
		public PeerTransferable() {
			transferData = new PeerTransferData();
			// The transferable reads selectedNode when it is built, so startDrag must set that
			// field before exportAsDrag asks for it; a node whose user object is not a
			// ClientTreeNode leaves both the contact and the node flavor null.
			if (selectedNode.getUserObject() instanceof qnext.client.user.ClientTreeNode) {
				qnext.client.user.ClientTreeNode node = (qnext.client.user.ClientTreeNode) selectedNode
						.getUserObject();
				transferData.setContact(node);
				nodeFlavor = new PeerNodeDataFlavor(contactTree
						.getServer(), node.getNodeId());
			}
		}
		/**
		 * This method is called to get the transferable data for this object.
		 */
		public Object getTransferData(DataFlavor flavor) {
			Object result = null;
			// Flavors are matched by representation class only, so any flavor built on
			// PeerTransferData or PeerNodeDataFlavor is answered, whatever its MIME type or name.
			if (flavor.getRepresentationClass() == PeerTransferData.class) {
				result = transferData;
			} else if (flavor.getRepresentationClass() == PeerNodeDataFlavor.class) {
				result = nodeFlavor;
			}
			// An unsupported flavor yields null here rather than an UnsupportedFlavorException.
			return result;
		}
		/**
		 * This method is called to obtain the flavors supported by this
		 * object.
		 */
		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}
		/**
		 * This method is called to determine if a data flavor is supported
		 * by this object.
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// This test must stay in step with getTransferData, which dispatches on the same two
			// representation classes.
			return flavor.getRepresentationClass() == PeerTransferData.class
					|| flavor.getRepresentationClass() == PeerNodeDataFlavor.class;
		}
	}
	/**
	 * This is a reference to the tree associated with the data.
	 */
	private ContactTree contactTree = null;
	/**
	 * This holds node that the drag operation was started from.
	 */
	private DefaultMutableTreeNode selectedNode = null;
	/**
	 * This constructor is used to associate this transfer handler with a
	 * tree.
	 * 
	 * @param tree
	 *            The tree that uses this transfer handler.
	 */
	public PeerTransferHandler(ContactTree tree) {
		super();
		contactTree = tree;
	}
	/**
	 * This method is called to start a drag operation.
	 * 
	 * @param node
	 *            The node that was selected for the drag operation.
	 * @param c
	 *            The component that started the operation.
	 * @param evt
	 *            The event describing the user gesture that started the
	 *            operation.
	 * @param actions
	 *            The requested drag action, passed on to
	 *            <code>exportAsDrag</code>.
	 */
	public void startDrag(DefaultMutableTreeNode node, JComponent c,
			InputEvent evt, int actions) {
		// The node is kept in a field because createTransferable receives only the component; it
		// is not cleared after the drag, so a later export reuses the last node.
		selectedNode = node;
		exportAsDrag(c, evt, actions);
	}
	/**
	 * This method is used to get the selected node.
	 * 
	 * @return A reference to the selected node.
	 */
	protected DefaultMutableTreeNode getSelectedNode() {
		return selectedNode;
	}
	/**
	 * This method is called to create a object that is to be transfered
	 * using drag and drop (it does not actually perform the drag operation).
	 * 
	 * @param c
	 *            The compoent that is initiating the drag operation.
	 * @return Transferable The transferable for the node the drag was
	 *         started from.
	 */
	protected Transferable createTransferable(JComponent c) {
		// Built fresh for each export so it captures whichever node startDrag recorded last.
		return new PeerTransferable();
	}
	/**
	 * This method is called to obtain the source actions.
	 */
	public int getSourceActions(JComponent c) {
		// Both copy and move are offered; the drop target decides which one applies.
		return COPY_OR_MOVE;
	}
}
