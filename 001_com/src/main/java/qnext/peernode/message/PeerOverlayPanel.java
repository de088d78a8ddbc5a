/*
 * Lays a transparent panel over an avatar image so it can show a skinned peer tooltip, open peer
 * properties on a left double-click and show the contact popup on the platform's popup trigger.
 * The constructor picks the thread id once: the client's own thread id when droppable, otherwise
 * the peer's UID. Every later tooltip, properties and popup call passes that id to the peer menu
 * API. Only droppable panels get an AvatarDropTarget.
 */
package qnext.peernode.message;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceToolBox;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

@SuppressWarnings("serial")
public final class PeerOverlayPanel extends JPanel implements MouseListener {

	//***********************************************************************************
	//Member Variables:
	//***********************************************************************************
	private int threadId;
	private InstantMessagePanel controller;
	private boolean droppable = false;
	
	//***********************************************************************************
	//Constructors:
	//***********************************************************************************
	public PeerOverlayPanel(InstantMessagePanel controller, InstanceImage overlap, boolean droppable) {

		this.controller = controller;
		this.droppable = droppable;

		// The id is chosen once here, so later changes to the peer UID or the client thread id do
		// not reach this panel.
		threadId = droppable ? controller.getPeerMenuAPI().getClientThreadID() : controller.getPeerUID();

		overlap.setLayout(new BorderLayout());
		overlap.add(this, BorderLayout.CENTER);
		setOpaque(false);

		//---- register the tooltip for the overlap
		ToolTipManager.sharedInstance().registerComponent(this);

		//---- add a mouse listener to the overlap
		this.addMouseListener(this);

		//---- add drop target to overlap
		if (droppable)
			this.setDropTarget(new AvatarDropTarget(controller, this));

	}

	//***********************************************************************************
	// Override Methods:
	//***********************************************************************************
	public JToolTip createToolTip() {
		return InstanceToolBox.setToolTip(controller.getWindow().getSkin(), InstanceToolBox.createToolTip(this));
	}

	/**
	 * Ignored, so the text always comes from the live lookup in getToolTipText.
	 */
	public void setToolTipText(String text) {}

	public String getToolTipText() {
		return controller.getPeerMenuAPI().getPeerToolTip(threadId);
	}

	public void mouseExited(MouseEvent me) {}
	public void mouseEntered(MouseEvent me) {}

	/**
	 * The popup trigger is checked on both press and release because platforms differ in which of
	 * the two events carries it.
	 */
	public void mousePressed(MouseEvent e) {
		showPopupIfTrigger(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopupIfTrigger(e);
	}

	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (e.getClickCount() == 2) controller.getPeerMenuAPI().showPeerProperties(threadId);
		}
	}

	//***********************************************************************************
	//Other Methods:
	//***********************************************************************************
	private void showPopupIfTrigger(MouseEvent e) {
		// A null first argument is passed along with the stored thread id and the mouse event.
		if (e.isPopupTrigger()) controller.getPeerMenuAPI().performContactPopup(null, threadId, e);
	}

}
