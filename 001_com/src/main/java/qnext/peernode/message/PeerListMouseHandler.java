package qnext.peernode.message;

import com.zalrelix.skin.InstanceList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import qnext.services.peernode.PeerNodeWrapper;

/**
 * The mouse handler for chat panel contact list. Allows selection of
 * user within the chat panel and brings up peer node popup menu.
 */
public class PeerListMouseHandler extends MouseAdapter
{
	/** Peer node under mouse at mouse button press event. */
	private PeerNodeWrapper pressedPeer = null;

	/** Contact list to handle. */
	private InstanceList list = null;

	/** Associated chat panel. */
	private InstantMessagePanel chat;

	/**
	 * Constructs a new mouse handler for the specified chat panel list.
	 *
	 * @param chat associated chat panel
	 * @param list contact list to handle
	 */
	protected PeerListMouseHandler(InstantMessagePanel chat, InstanceList list)
	{
		super();

		// set instance members
		this.chat = chat;
		this.list = list;
	}

	/**
	 * Shows the peer node popup menu when the event is a popup trigger
	 * and a peer was pressed.
	 *
	 * @param e mouse event to process
	 */
	private void showPopupIfTrigger(MouseEvent e)
	{
		// The popup needs both a trigger event and a peer captured on press. The trigger may come
		// on press or on release depending on the platform.
		if (e.isPopupTrigger() && (this.pressedPeer != null))
		{
			// trigger peer node menu
			chat.getPeerMenuAPI().performContactPopup(
				null, this.pressedPeer.getUID(), e);
		}
	}

	/**
	 * Stores the peer under the mouse, selects it on right mouse button
	 * and checks for a popup trigger.
	 *
	 * @param e mouse event to process
	 */
	public void mousePressed(MouseEvent e)
	{
		// locate item in list
		int index = this.list.locationToIndex(e.getPoint());

		Object obj = null;

		// locationToIndex returns -1 for an empty list, so the model is not read.
		if (index >= 0)
		{
			// get item instance
			obj = this.list.getModel().getElementAt(index);
		}

		// Anything other than a peer clears pressedPeer, so no popup or chat follows.
		if (obj instanceof PeerNodeWrapper)
		{
			// store pressed peer
			this.pressedPeer = (PeerNodeWrapper) obj;

			// check for right mouse click
			if (SwingUtilities.isRightMouseButton(e))
			{
				// apply selection for right mouse button
				this.list.setSelectedIndex(index);
			}
		}
		else
		{
			// reset pressed peer
			this.pressedPeer = null;
		}

		// check for popup trigger
		this.showPopupIfTrigger(e);
	}

	/**
	 * Opens a chat with the pressed peer on left mouse button release
	 * over the same peer and checks for a popup trigger.
	 *
	 * @param e mouse event to process
	 */
	public void mouseReleased(MouseEvent e)
	{
		// check for left mouse button
		if (SwingUtilities.isLeftMouseButton(e))
		{
			// check for pressed peer
			int index = this.list.locationToIndex(e.getPoint());

			if (index >= 0)
			{
				// get node instance at location
				Object obj = this.list.getModel().getElementAt(index);

				if (obj instanceof PeerNodeWrapper)
				{
					// The chat opens only when press and release land on the same peer object.
					if (obj == this.pressedPeer)
					{
						// open new chat
						this.chat.openChat(this.pressedPeer);
					}
				}
			}
		}

		// check for popup trigger
		this.showPopupIfTrigger(e);

		// reset pressed peer
		this.pressedPeer = null;
	}

}
