/*
 * Holds the skin settings for a check box: one framed base image found from raw bytes through
 * Skin.findImage, its frame count, and five frame indices for the on, rollover, off and disabled
 * states. output dumps them to standard output.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

public class ComponentCheckBox extends ComponentTemplate {

	private ImageIcon baseImage = null; // Base ImageIcon.
	private int baseImageCount = 0; // Number of frames in topmost base
									// ImageIcon.
	private int imageIndices[] = { 0, 0, 0, 0, 0 }; // state on, rollover,
													// state off, disabled on,
													// disabled off

	public ComponentCheckBox() {
		super();
	}

	public void output() {
		super.output();

		System.out.println("\tImage: " + baseImage);
		if (baseImage != null) {
			System.out.println("\tImage width: " + baseImage.getIconWidth());
			System.out.println("\tImage height: " + baseImage.getIconHeight());
			// With an image set, a zero frame count makes this integer division throw
			// ArithmeticException.
			System.out.println("\tFrame height: " + (baseImage.getIconHeight() / baseImageCount));
		}
		System.out.println("\tImage Frames: " + baseImageCount);

		System.out.println("\tImage Indices:\n" +
		    "\t\tState On-" + imageIndices[0] + "\n" +
			"\t\tState Off-" + imageIndices[2] + "\n" +
			"\t\tDisabled On-" + imageIndices[3] + "\n" +
			"\t\tDisabled Off-" + imageIndices[4] + "\n" +
			"\t\tRoll Over-" + imageIndices[1]);

		System.out.println("");
	}

	/*
	 * Images
	 */
	public int getImageIndex(int index) {
		// Slots 0 to 4 follow the order in the field comment; reads outside that range give -1,
		// and writes there are ignored.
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
			// A null array leaves any earlier image in place.
			baseImage = Skin.findImage(data);
		}
	}

	public int getBaseImageCount() {
		return (baseImageCount);
	}

	protected void setBaseImageCount(int value) {
		this.baseImageCount = value;
	}

}
