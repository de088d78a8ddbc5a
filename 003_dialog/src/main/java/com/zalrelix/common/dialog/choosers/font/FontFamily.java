package com.zalrelix.common.dialog.choosers.font;

import java.awt.Font;

import javax.swing.DefaultListModel;

/**
 * Describes a font family.
 */
class FontFamily {

	/**
	 * Holds every face added for this family, in the order addFace was called.
	 */
	private final DefaultListModel faces = new DefaultListModel();


	public FontFamily() {
	}


	public void addFace(Font object) {
		faces.addElement(object);
	}


	@Override
	public String toString() {
		// A family with no faces has no name to show, so it is displayed as an empty string.
		if (faces.isEmpty()) {
			return "";
		}

		// The family name comes from its first face.
		return ((Font) faces.getElementAt(0)).getFamily();
	}


	/**
	 * Returns all faces (styles & weights) of this font family.
	 */
	public DefaultListModel getFaces() {
		return faces;
	}

}
