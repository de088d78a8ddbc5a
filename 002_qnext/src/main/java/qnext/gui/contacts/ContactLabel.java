package qnext.gui.contacts;

import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * Label whose painting is not changed from JLabel.
 */
public class ContactLabel
	extends JLabel
{
	///////////////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Renders the label.
	 *
	 *	@param g		Graphics handle.
	 */
	public void paintComponent(Graphics g) {
		// Only delegates to JLabel painting.
		super.paintComponent(g);
	}
}
