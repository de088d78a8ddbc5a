/*
 * Implements many listener interfaces in one object, but only selection, resizing, double clicks
 * and Enter do anything; the other methods are empty. A settled selection change refreshes the
 * dialog's buttons, and a resize revalidates the table. A double click or Enter presses the
 * dialog's action button when one exists and is enabled.
 */
package qnext.external.services.common.gui.transfer.listener;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.transfer.TransferTableDialog;

/**
 * Keeps a transfer dialog's buttons in step with its table's selection, and runs the dialog's
 * action button on a double click or Enter.
 */
public class TransferTableListener extends ComponentAdapter implements KeyListener, MouseListener,
		MouseMotionListener, MouseWheelListener, ListSelectionListener {

	private final TransferTableDialog dialog;

	public TransferTableListener(TransferTableDialog dialog) {
		this.dialog = dialog;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips the intermediate events of a selection that is still being dragged, so the buttons
		// update once, when it settles.
		if (!e.getValueIsAdjusting())
			dialog.updateButtonStates();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Revalidates the dialog's table whichever component this listener is attached to.
		dialog.getTable().revalidate();
	}

	public void mouseClicked(MouseEvent e) {
		// Fires only on a count of exactly 2, so a third click in the same burst does not run the
		// action again; any mouse button counts.
		if (2 == e.getClickCount())
			runAction();
	}

	public void keyPressed(KeyEvent e) {
		if (KeyEvent.VK_ENTER == e.getKeyCode())
			runAction();
	}

	/**
	 * doClick runs the button's own listeners as a real press would. A missing or disabled button
	 * makes this do nothing.
	 */
	private void runAction() {
		AbstractButton action = dialog.getActionButton();
		if (null != action && action.isEnabled())
			action.doClick();
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
	}
}
