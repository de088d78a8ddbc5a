/*
 * Holds the skin settings for a combo box: selection colours, a framed base image with per-state
 * indices and an edge clip, its edit border and button names, inner and drop margins, and flags
 * for an opaque text area and a stretched button image. Setters are protected and getters public,
 * and output prints the values to standard output.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.ImageIcon;

public class ComponentComboBox extends ComponentTemplate {

	private Color selectForeground = Color.BLACK;
	private Color selectBackground = Color.WHITE;

	private ImageIcon baseImage = null; // Topmost ImageIcon.
	private int baseImageCount = 0; // Number of frames in topmost base
									// ImageIcon.
	private int imageIndices[] = { 0, 1, 2, 3 }; // normal, rollover, pushed,
													// and disabled
	private int edgeClip[] = { 0, 0, 0, 0 };

	/**
	 * Both names are kept as plain strings and are not resolved here.
	 */
	private String editBorder = null;
	private String button = null;

	/**
	 * Both margin objects are created once and have no setter, so they change only through the
	 * Insets the getters return.
	 */
	private Insets margins = new Insets(0,0,0,0); // Inner margin
	private Insets dropMargins = new Insets(0,0,0,0);

	private boolean textOpaque = false;
	private boolean buttonStretched = false; // Is button image stretched.

	public ComponentComboBox() {
		super();
	}

	public void output() {
		super.output();

		System.out.println("\tButton: " + button);
		System.out.println("\tInner Margins: " + margins);
		System.out.println("\tDrop Margins: " + dropMargins);

		System.out.println("\tImage: " + baseImage);
		if (baseImage != null) {
			System.out.println("\tImage width: " + baseImage.getIconWidth());
			System.out.println("\tImage height: " + baseImage.getIconHeight());
			// With an image set, a zero frame count makes this division throw ArithmeticException.
			System.out.println("\tFrame height: " + (baseImage.getIconHeight() / baseImageCount));
		}
		System.out.println("\tImage Frames: " + baseImageCount);
		System.out.println("\tImage Button Stretched: " + buttonStretched);

		System.out.println("\tImage Indices:\n\t\tNormal-" + imageIndices[0] + "\n\t\t" + "Rollover-" + imageIndices[1] + "\n\t\t" + "Pushed-" + imageIndices[2] + "\n\t\t" + "Disabled-" + imageIndices[3]);

		System.out.println("\tText Area Opaque: " + textOpaque);

		// Colours print as red.green.blue, so white shows as 255.255.255.
		System.out.println("\tSelection Foreground: " + selectForeground.getRed() + "." + selectForeground.getGreen() + "." + selectForeground.getBlue());
		System.out.println("\tSelection Background: " + selectBackground.getRed() + "." + selectBackground.getGreen() + "." + selectBackground.getBlue());
		System.out.println("");
	}

	/*
	 * Images
	 */
	public int getImageIndex(int index) {
		// Slots 0 to 3 are normal, rollover, pushed and disabled, starting at frames 0 to 3; reads
		// outside give -1, and writes outside are ignored.
		if (index < 0 || index >= imageIndices.length) {
			return (-1);
		}

		return (imageIndices[index]);
	}

	protected void setImageIndex(int index, int value) {
		if (index < 0 || index >= imageIndices.length) {
			return;
		}

		imageIndices[index] = value;
	}

	public ImageIcon getBaseImage() {
		return (baseImage);
	}

	protected void setBaseImage(byte[] data) {
		if (data != null) {
			baseImage = Skin.findImage(data);
		}
	}

	public int getBaseImageCount() {
		return (baseImageCount);
	}

	protected void setBaseImageCount(int value) {
		this.baseImageCount = value;
	}

	/*
	 * Properties
	 */

	public Color getSelectForeground() {
		return (selectForeground);
	}

	protected void setSelectForeground(Color color) {
		this.selectForeground = color;
	}

	public Color getSelectBackground() {
		return (selectBackground);
	}

	protected void setSelectBackground(Color color) {
		this.selectBackground = color;
	}

	public String getButton() {
		return (button);
	}

	protected void setButton(String tag) {
		this.button = tag;
	}

	public String getEditBorder() {
		return (editBorder);
	}

	protected void setEditBorder(String editBorder) {
		this.editBorder = editBorder;
	}

	public Insets getMargins() {
		return (margins);
	}

	public Insets getDropMargins() {
		return (dropMargins);
	}

	public boolean getTextOpaque() {
		return (textOpaque);
	}

	protected void setTextOpaque(boolean value) {
		this.textOpaque = value;
	}

	public boolean getButtonStretched() {
		return (buttonStretched);
	}

	protected void setButtonStretched(boolean flag) {
		this.buttonStretched = flag;
	}

/*
 * Border
 */
	public int[] getEdgeClip() {
		// Returns the live array; there is no enabled flag here, and setEdgeClip does not check
		// its index.
		return (edgeClip);
	}

	protected void setEdgeClip(int index, int value) {
		edgeClip[index] = value;
	}
}
