/*
 * Holds the skin settings for a container: a base image found from raw bytes through
 * Skin.findImage and an optional left, top, right and bottom edge clip, which output prints.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

public class ComponentContainer extends ComponentTemplate {

	private ImageIcon baseImage = null;	// Topmost ImageIcon.
	private boolean edgeClipEnabled = false;		//Is clipping for base ImageIcon enabled.
	private int edgeClip[] = {0, 0, 0, 0};	//ltrb

	public ComponentContainer()	{
		super();
	}


	
	public void output() {
		super.output();

		System.out.println("\tImage: " + baseImage);
		if (baseImage != null) {
			System.out.println("\tImage width: " + baseImage.getIconWidth());
			System.out.println("\tImage height: " + baseImage.getIconHeight());
		}

		if (edgeClipEnabled) {
			System.out.println("\tImage Clip:\n\t\tL-" + edgeClip[0] + "\n\t\t" + "T-" + edgeClip[1] + "\n\t\t" + "R-" + edgeClip[2] + "\n\t\t" + "B-" + edgeClip[3]);
		}

		System.out.println("");
	}

	/*
	 * Images
	 */
	public ImageIcon getBaseImage()	{
		return(baseImage);
	}

	protected void setBaseImage(byte[] data) {
		if (data != null) {
			// A null array leaves any earlier image in place.
			baseImage = Skin.findImage(data);
		}
	}	

	/*
	 * Border
	 */
	public int[] getEdgeClip()	{
		return(edgeClip);
	}

	/**
	 * Any write turns clipping on; indices outside 0 to 3 throw ArrayIndexOutOfBoundsException.
	 */
	protected void setEdgeClipValue(int index, int value) {
		edgeClipEnabled = true;
		edgeClip[index] = value;
	}

	protected boolean isEdgeClipEnabled() {
		return(edgeClipEnabled);
	}
}
