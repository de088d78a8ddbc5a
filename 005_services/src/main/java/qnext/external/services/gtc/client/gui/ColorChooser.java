/*
 * Keeps the last seen input colours so the chooser can open on the current text colour. isActive
 * records each colour reported for the input position. show runs a modal JColorChooser dialog and,
 * on OK, hands the colour to the chat controls, and dispose closes any open dialog.
 */
package qnext.external.services.gtc.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The colour button's chooser: it pops up a colour choice, starting from the colour of the text
 * being typed, and passes the chosen colour on to the chat controls as the text colour.
 */
final class ColorChooser {
	private final ChatControls controls;
	private final ChatUi ui;
	/** The colour button, over which the choice opens; may be null. */
	private final JComponent button;
	/** Text colours of the input: foreground and background. */
	private Color foreground = null;
	private Color background = null;
	private JDialog dialog = null;

	ColorChooser(ChatControls controls, ChatUi ui, JComponent button) {
		this.controls = controls;
		this.ui = ui;
		this.button = button;
	}

	/**
	 * Shows the (modal) choice; OK applies the colour to the text being typed, Cancel changes
	 * nothing.
	 */
	void show(JPanel parent) {
		// With no colour recorded yet, the chooser starts at black.
		final JColorChooser chooser = new JColorChooser(null != foreground ? foreground : Color.BLACK);
		final Component anchor = null != button ? (Component) button : parent;
		final String title = ui.getString(ChatUi.DIALOGS_TITLE_KEY, null);
		dialog = JColorChooser.createDialog(anchor, title, true, chooser, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				foreground = chooser.getColor();
				controls.setColor(false, foreground);
			}
		}, null);
		// Modal, so this call returns only after OK or Cancel closes the dialog.
		dialog.setVisible(true);
		dispose();
	}

	/**
	 * Records the colour of the text at the input position (the background colour when background
	 * is true); true when it differs from the one recorded before.
	 */
	boolean isActive(boolean background, Color color) {
		final Color previous = background ? this.background : this.foreground;
		if (background) {
			this.background = color;
		} else {
			this.foreground = color;
		}
		// E.g. null then red gives true, red then red gives false, red then null gives true, and
		// null then null gives false.
		return (null == previous) ? (null != color) : false == previous.equals(color);
	}

	/**
	 * Closes the choice if it is open.
	 */
	void dispose() {
		if (null != dialog) {
			dialog.dispose();
			// Cleared so that a second dispose call does nothing.
			dialog = null;
		}
	}
}
