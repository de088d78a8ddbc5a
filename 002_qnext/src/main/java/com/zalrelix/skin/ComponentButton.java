/*
 * Holds the skin settings for a button: a base image and an optional default-button image, each
 * split into frames, per-state frame indices, edge clipping, pushed offsets and a transition.
 * Images come from raw bytes through Skin.findImage. Protected setters fill the fields, public
 * getters expose them, and output prints everything to standard output.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

public class ComponentButton extends ComponentTemplate {

	private ImageIcon baseImage = null; // Topmost ImageIcon.
	private ImageIcon defaultImage = null; // Default button ImageIcon.
	private int baseImageCount = 0; // Number of frames in topmost base ImageIcon.
	private int defaultImageCount = 0; // Number of frames in default ImageIcon.
	private boolean edgeClipEnabled = false; // Is clipping for base ImageIcon
													// enabled.
	private boolean defaultEnabled = false; // Is default ImageIcon enabled.
	private int edgeClip[] = { 0, 0, 0, 0 }; // ltrb
	private int imageIndices[] = { 0, 0, 0, 0, 0 }; // normal, rollover,
													// pushed, disabled,
													// default
	private int defaultImageIndices[] = { 0, 0, 0, 0, 0 }; // normal,
															// rollover,
															// pushed,
															// disabled,
															// default
	private int offsets[] = { 1, 1 }; // x,y offset when pushed

	private Transition transition = null;

	public ComponentButton() {
		super();
	}

	/**
	 * Frame height is icon height divided by frame count, so a 100-pixel-high image with 5 frames
	 * gives 20. With an image set, a count of 0 makes this integer division throw
	 * ArithmeticException.
	 */
	public void output() {
		super.output();

		System.out.println("\tImage: " + baseImage);
		if (baseImage != null) {
			System.out.println("\tImage width: " + baseImage.getIconWidth());
			System.out.println("\tImage height: " + baseImage.getIconHeight());
			System.out.println("\tFrame height: " + (baseImage.getIconHeight() / baseImageCount));
		}
		System.out.println("\tImage Frames: " + baseImageCount);

		if (edgeClipEnabled) {
			System.out.println("\tImage Clip:\n\t\tL-" + edgeClip[0] + "\n\t\t" + "T-" + edgeClip[1] + "\n\t\t" + "R-" + edgeClip[2] + "\n\t\t" + "B-" + edgeClip[3]);
		}

		// Prints slot 4 (default) before slot 3 (disabled).
		System.out.println("\tImage Indices:\n\t\tNormal-" + imageIndices[0] + "\n\t\t" + "Rollover-" + imageIndices[1] + "\n\t\t" + "Pushed-" + imageIndices[2] + "\n\t\t" + "Default-" + imageIndices[4] + "\n\t\t" + "Disabled-" + imageIndices[3]);

		System.out.println("\tDefault Image: " + defaultImage);
		if (defaultImage != null) {
			System.out.println("\tDefault Image width: " + defaultImage.getIconWidth());
			System.out.println("\tDefault Image height: " + defaultImage.getIconHeight());
			System.out.println("\tDefault Frame height: " + (defaultImage.getIconHeight() / defaultImageCount));
		}
		System.out.println("\tDefault Image Frames: " + defaultImageCount);

		System.out.println("\tDefault Image Indices:\n\t\tNormal-" + defaultImageIndices[0] + "\n\t\t" + "Rollover-" + defaultImageIndices[1] + "\n\t\t" + "Pushed-" + defaultImageIndices[2] + "\n\t\t" + "Default-" + defaultImageIndices[4] + "\n\t\t" + "Disabled-" + defaultImageIndices[3]);

		System.out.println("\tSelection offsets: " + offsets[0] + "," + offsets[1]);

		System.out.println("");
	}

	public Transition getTransition() {
		return (transition);
	}

	protected void setTransition(Transition transition) {
		this.transition = transition;
	}

	/*
	 * Images
	 */
	public int getImageIndex(int index) {
		// Valid slots are 0 to 4, and any other slot reads as -1 rather than throwing.
		if (index < 0 || index >= imageIndices.length) {
			return (-1);
		}

		return (imageIndices[index]);
	}

	protected void setImageIndex(int index, int value) {
		// Writes outside slots 0 to 4 are dropped.
		if (index < 0 || index >= imageIndices.length) {
			return;
		}

		imageIndices[index] = value;
	}

	public ImageIcon getBaseImage() {
		return (baseImage);
	}

	protected void setBaseImage(byte[] data) {
		// A null array leaves any earlier image in place.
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
	 * Border
	 */
	public int[] getEdgeClip() {
		// Returns the live array, so a caller's changes alter this button's clip values.
		return (edgeClip);
	}

	protected void setEdgeClipValue(int index, int value) {
		// Any write turns clipping on, even a write of 0; the index is unchecked, so values
		// outside 0 to 3 throw ArrayIndexOutOfBoundsException.
		edgeClipEnabled = true;
		edgeClip[index] = value;
	}

	protected boolean isEdgeClipEnabled() {
		return (edgeClipEnabled);
	}

	/*
	 * Default button image
	 */

	public ImageIcon getDefaultImage() {
		return (defaultImage);
	}

	protected void setDefaultImage(byte[] data) {
		if (data != null) {
			// A null array keeps the previous default image.
			defaultImage = Skin.findImage(data);
		}
	}

	/*
	 * Properties
	 */

	public boolean getDefaultEnabled() {
		return (defaultEnabled);
	}

	protected void setDefaultEnabled(boolean flag) {
		this.defaultEnabled = flag;
	}

	public int getDefaultImageCount() {
		return (defaultImageCount);
	}

	protected void setDefaultImageCount(int value) {
		this.defaultImageCount = value;

	}

	/*
	 * Default Images
	 */

	public int getDefaultImageIndex(int index) {
		// Follows the same slot rule as the base indices: reads outside 0 to 4 give -1, and writes
		// there are dropped.
		if (index < 0 || index >= defaultImageIndices.length) {
			return (-1);
		}

		return (defaultImageIndices[index]);
	}

	protected void setDefaultImageIndex(int index, int value) {
		if (index < 0 || index >= defaultImageIndices.length) {
			return;
		}

		defaultImageIndices[index] = value;
	}

	/*
	 * Selection offsets.
	 */
	public int getOffset(int index) {
		// Slot 0 is the x offset and slot 1 the y offset; other slots read as -1, and writes to
		// them are dropped.
		if (index < 0 || index >= offsets.length) {
			return (-1);
		}

		return (offsets[index]);
	}

	protected void setOffset(int index, int value) {
		if (index < 0 || index >= offsets.length) {
			return;
		}

		offsets[index] = value;
	}

}
