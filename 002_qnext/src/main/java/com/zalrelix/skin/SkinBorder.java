/*
 * Paints a Swing border from a frame border image by drawing its four corners at natural size and
 * stretching a single row or column of pixels along each edge. The constructor derives insets from
 * the frame border's edge clip, addMargin can grow them, and paintBorder uses those insets to fill
 * the band with the component's background when it is opaque. The static helpers repeat the same
 * painting for callers that hold a SkinBorder but paint with their own component, using insets
 * recomputed from the edge clip alone.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;

/**
 * SkinBorder is a border painted from a skin frame border image.
 */
public class SkinBorder implements javax.swing.border.Border {
//VARIABLES
    private FrameBorder frameBorder = null;
    /**
     * Reported by getBorderInsets and used for the background fill; starts at zero so a border
     * without an image takes no space.
     */
    private Insets insets = new Insets(0,0,0,0);
    /**
     * Running total of all margins passed to addMargin, kept apart from the edge-clip insets.
     */
    private Insets marginInsets = new Insets(0,0,0,0);
//CONSTRUCTOR
	/**
     * Create a SkinBorder from a frame border.
	 */
    public SkinBorder(FrameBorder frameBorder) {
	    // A null frame border or one without an image leaves frameBorder null, so paintBorder
	    // draws nothing and the insets stay zero.
	    if ((frameBorder != null) && (frameBorder.getImage() != null)) {
	        this.frameBorder = frameBorder;
		    int[] edgeClip = frameBorder.getEdgeClip();
		    // The edge clip is read as left, top, right, bottom and reordered into the Insets
		    // order of top, left, bottom, right; for example {4, 6, 4, 8} gives top 6, left 4,
		    // bottom 8, right 4.
		    insets = new Insets(edgeClip[1], edgeClip[0], edgeClip[3], edgeClip[2]);
		}
    }
//ACCESSORS
    /**
     * Return true if the border is opaque.
	 */
    public boolean isBorderOpaque() {
        return true;
    }
//PUBLIC METHODS
    /**
     * Return the border insets.
	 */
    public Insets getBorderInsets(Component comp) {
        // Returns the Insets object held by this border, so a caller that changes it changes this
        // border's insets.
        return insets;
    }
    /**
     * Add a border margin.
	 */
    public void addMargin(Insets insets) {
        // Each call adds to the current values rather than replacing them, so adding the same
        // margin twice doubles it.
        this.insets.top += insets.top;
        this.insets.left += insets.left;
        this.insets.bottom += insets.bottom;
        this.insets.right += insets.right;
        marginInsets.top += insets.top;
        marginInsets.left += insets.left;
        marginInsets.bottom += insets.bottom;
        marginInsets.right += insets.right;
    }
    /**
     * Draw the border.
	 */
    public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
        // This handles the drawing of a frame border image on a given component
        if (frameBorder == null) return;
        ImageIcon image = frameBorder.getImage();
        boolean opaque = comp.isOpaque();
        Color background = comp.getBackground();
        // For a scroll pane the fill follows the viewport's view, so the border band matches the
        // content inside rather than the scroll pane itself.
        if (comp instanceof InstanceScrollPane) {
            opaque = ((InstanceScrollPane)comp).getViewport().getView().isOpaque();
            background = ((InstanceScrollPane)comp).getViewport().getView().getBackground();
		}
		// The fill covers the full insets, margins included, before the image is drawn over the
		// outer part.
		if (opaque) {
		    g.setColor(background);
		    g.fillRect(x, y, width, insets.top);
		    g.fillRect(x, y, insets.left, height);
		    g.fillRect(x, y + height - insets.bottom, width, insets.bottom);
		    g.fillRect(x + width - insets.right, y, insets.right, height);
		}
        int iconWidth = image.getIconWidth();
        int iconHeight = image.getIconHeight();
        // The draw clip holds the left, top, right and bottom sizes of the image's corners, in the
        // same order as the edge clip.
        int[] drawClip = frameBorder.getDrawClip();
        try {
            // The first four calls copy the corners unscaled; the next four stretch the single
            // pixel column or row just inside each corner across the gap. With a width of 100 and
            // left and right clips of 8, the top edge stretches source column 8 over destination
            // x+8 to x+92.
            g.drawImage(image.getImage(), x + 0, y + 0, x + drawClip[0], y + drawClip[1], 0, 0, drawClip[0], drawClip[1], null);
            g.drawImage(image.getImage(), x + width - drawClip[2], y + 0, x + width, y + drawClip[1], iconWidth - drawClip[2], 0, iconWidth, drawClip[1], null);
            g.drawImage(image.getImage(), x + 0, y + height - drawClip[3], x + drawClip[0], y + height, 0, iconHeight - drawClip[3], drawClip[0], iconHeight, null);
            g.drawImage(image.getImage(), x + width - drawClip[2], y + height - drawClip[3], x + width, y + height, iconWidth - drawClip[2], iconHeight - drawClip[3], iconWidth, iconHeight, null);
            g.drawImage(image.getImage(), x + drawClip[0], y + 0, x + width - drawClip[2], y + drawClip[1], drawClip[0], 0, drawClip[0] + 1, drawClip[1], null);
            g.drawImage(image.getImage(), x + drawClip[0], y + height - drawClip[3], x + width - drawClip[2], y + height, drawClip[0], iconHeight - drawClip[3], drawClip[0] + 1, iconHeight, null);
            g.drawImage(image.getImage(), x + 0, y + drawClip[1], x + drawClip[0], y + height - drawClip[3], 0, drawClip[1], drawClip[0], drawClip[1] + 1, null);
            g.drawImage(image.getImage(), x + width - drawClip[2], y + drawClip[1], x + width, y + height - drawClip[3], iconWidth - drawClip[2], drawClip[1], iconWidth, drawClip[1] + 1, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
// STATIC METHODS
	/**
	 * Returns the insets of a frame border.
	 */
	public static Insets getFrameBorderInsets(SkinBorder border) {
	    // Recomputed from the edge clip on each call, so margins added through addMargin are not
	    // included.
	    if ((border.frameBorder != null) && (border.frameBorder.getImage() != null)){
	        int[] edgeClip = border.frameBorder.getEdgeClip();
		    return new Insets(edgeClip[1], edgeClip[0], edgeClip[3], edgeClip[2]);
		}
		return new Insets(0,0,0,0);
	}
	/**
     * Paint a scalable image border
     *
     * @param parent The parent component
     * @param g The graphics context to paint with
     * @param border The border to paint
     * @param x The x location to start
     * @param y The y location to start
     * @param width The width of the border
     * @param height The height of the border
	 */
    public static void paintFrameBorder(Component parent, Graphics g, SkinBorder border, int x, int y, int width, int height) {
        // This handles the drawing of a frame border image on a given component
        if (border.frameBorder == null) return;
        FrameBorder frameBorder = border.frameBorder;
        // These insets exclude margins, so the opaque fill here can be narrower than the one
        // paintBorder makes for the same border.
        Insets insets = getFrameBorderInsets(border);
        ImageIcon image = frameBorder.getImage();
        boolean opaque = parent.isOpaque();
        Color background = parent.getBackground();
        if (parent instanceof InstanceScrollPane) {
            opaque = ((InstanceScrollPane)parent).getViewport().getView().isOpaque();
            background = ((InstanceScrollPane)parent).getViewport().getView().getBackground();
		}
		if (opaque) {
		    g.setColor(background);
		    g.fillRect(x, y, width, insets.top);
		    g.fillRect(x, y, insets.left, height);
		    g.fillRect(x, y + height - insets.bottom, width, insets.bottom);
		    g.fillRect(x + width - insets.right, y, insets.right, height);
		}
        int iconWidth = image.getIconWidth();
        int iconHeight = image.getIconHeight();
        int[] drawClip = frameBorder.getDrawClip();
        try {
            // Same corner and edge drawing as paintBorder, with the frame border taken from the
            // given SkinBorder.
            g.drawImage(image.getImage(), x + 0, y + 0, x + drawClip[0], y + drawClip[1], 0, 0, drawClip[0], drawClip[1], null);
            g.drawImage(image.getImage(), x + width - drawClip[2], y + 0, x + width, y + drawClip[1], iconWidth - drawClip[2], 0, iconWidth, drawClip[1], null);
            g.drawImage(image.getImage(), x + 0, y + height - drawClip[3], x + drawClip[0], y + height, 0, iconHeight - drawClip[3], drawClip[0], iconHeight, null);
            g.drawImage(image.getImage(), x + width - drawClip[2], y + height - drawClip[3], x + width, y + height, iconWidth - drawClip[2], iconHeight - drawClip[3], iconWidth, iconHeight, null);
            g.drawImage(image.getImage(), x + drawClip[0], y + 0, x + width - drawClip[2], y + drawClip[1], drawClip[0], 0, drawClip[0] + 1, drawClip[1], null);
            g.drawImage(image.getImage(), x + drawClip[0], y + height - drawClip[3], x + width - drawClip[2], y + height, drawClip[0], iconHeight - drawClip[3], drawClip[0] + 1, iconHeight, null);
            g.drawImage(image.getImage(), x + 0, y + drawClip[1], x + drawClip[0], y + height - drawClip[3], 0, drawClip[1], drawClip[0], drawClip[1] + 1, null);
            g.drawImage(image.getImage(), x + width - drawClip[2], y + drawClip[1], x + width, y + height - drawClip[3], iconWidth - drawClip[2], drawClip[1], iconWidth, drawClip[1] + 1, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
}
