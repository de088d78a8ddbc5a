/*
 * Toggles a contact from the peer list when the space key is pressed. keyPressed reads the list's
 * selected index, fetches that element from the list model and passes it to the controller's
 * toggleContact, but only when the element is a PeerNodeWrapper.
 */
package qnext.peernode.message;

import com.zalrelix.skin.InstanceList;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import qnext.services.peernode.PeerNodeWrapper;

// Handles the space key for the peerList
public class PeerListKeyHandler extends KeyAdapter {
	//***********************************************************************************
	//Member Variables:
	//***********************************************************************************
	private InstanceList list = null;
	private InstantMessagePanel controller = null;

	//***********************************************************************************
	//Constructor(s):
	//***********************************************************************************
	protected PeerListKeyHandler(InstantMessagePanel controller, InstanceList list) {
		this.controller = controller;
		this.list = list;
	}

	//***********************************************************************************
	//Override Methods:
	//***********************************************************************************
	public void keyPressed(KeyEvent e) {
		if (e.getKeyChar() == ' ') {
			int index = list.getSelectedIndex();
			// getSelectedIndex gives -1 when nothing is selected, so no toggle happens then.
			if (index >= 0) {
				Object value = list.getModel().getElementAt(index);
				// Rows holding any other type of object are left alone.
				if (value instanceof PeerNodeWrapper) controller.toggleContact(value);
			}
		}
	}
}
