/*
 * Takes the table's component, key, mouse and selection events in one listener for the file
 * transfer dialog. Only selection changes, resizes, double clicks and the Enter key act; every
 * other callback is empty.
 */
package qnext.external.services.common.gui.filetransferdialog.listeners;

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

import qnext.external.services.common.gui.filetransferdialog.FileTransferDialogBase;

/**
 * Follows the file transfer table: a selection change updates the buttons, a double click or
 * Enter runs the dialog's transfer button.
 */
public class TableListener extends ComponentAdapter implements KeyListener, MouseListener,
		MouseMotionListener, MouseWheelListener, ListSelectionListener {

	private final FileTransferDialogBase dialog;

	public TableListener(FileTransferDialogBase dialog) {
		this.dialog = dialog;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips the in-between events of a drag selection, so the dialog updates once, when the
		// selection settles.
		if (false == e.getValueIsAdjusting()) {
			dialog.onSelectionChanged();
		}
	}

	public void componentResized(ComponentEvent e) {
		// Revalidates on resize, so the table is laid out again for its new size.
		dialog.getTable().revalidate();
	}

	public void mouseClicked(MouseEvent e) {
		// Only a count of exactly two acts; a third click in the same burst has count 3 and is
		// ignored.
		if (2 == e.getClickCount()) {
			runTransfer();
		}
	}

	public void keyPressed(KeyEvent e) {
		if (KeyEvent.VK_ENTER == e.getKeyCode()) {
			runTransfer();
		}
	}

	private void runTransfer() {
		AbstractButton button = dialog.getTransferButton();
		// A null or disabled button does nothing; otherwise doClick fires its action as a real
		// press would.
		if (null != button && button.isEnabled()) {
			button.doClick();
		}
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
