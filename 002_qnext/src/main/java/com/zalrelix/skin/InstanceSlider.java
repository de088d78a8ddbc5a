/*
 * Builds a skinned Swing slider from a slider template and its frame description. The constructor
 * picks the vertical or horizontal settings, wraps the thumb template in an InstanceButton and the
 * track image in an InstanceImage, and hands both to a SkinSliderUI that measures and paints them.
 * A base preferred size is worked out from one row of the thumb's image strip and the track image.
 * Hit testing can be narrowed to a region shape, and preferred size comes from an override or from
 * InstanceToolBox.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

public class InstanceSlider extends JSlider implements InstanceQuery {

 private ComponentTemplate template = null;
 private FrameSlider component = null;
 private Insets insets = new Insets (0, 0, 0, 0);
 private ComponentButton thumb = null;
 /**
  * Set by setPreferredSize in place of the Swing property; when non-null,
  * getPreferredSize(Graphics) returns it as is and it is passed on to computePreferredSize.
  */
 private Dimension preferredOverride = null;
 private Skin skin = null;

 /**
  * When set, contains tests this shape instead of the component rectangle.
  */
 private Area regionArea = null;

 private ComponentBounds bounds = new ComponentBounds ();

 /**
  * Base size from the thumb and track images, filled in by the constructor and adjusted by
  * InstanceToolBox.adjustPreferredSize.
  */
 private Dimension prefSize = new Dimension (0, 0);

 public InstanceSlider (Skin pSkin, SkinFrame frame,
	ComponentTemplate temp, FrameSlider comp)
	throws SkinException {

	super ();
	template = temp;
	component = comp;
	skin = pSkin;

	// The template must be a ComponentSlider or this cast throws ClassCastException.
	ComponentSlider slide = (ComponentSlider)template;

	// Get the thumb template
	if (comp.getVertical ()) {

	 setOrientation (SwingConstants.VERTICAL);
	 thumb = (ComponentButton)pSkin.findTemplate
		(slide.getVerticalThumb ());
	}
	else {
	 setOrientation (SwingConstants.HORIZONTAL);
	 thumb = (ComponentButton)pSkin.findTemplate
		(slide.getHorizontalThumb ());
	}

	// Casting null succeeds, so a thumb lookup that came back null is caught here, before any part
	// is built.
	if (thumb == null) {

	 throw new SkinException ("Unknown slider thumb template ID");
	}

	temp.getAttributes ().getMargins ();
	FrameButton fbut = new FrameButton ();

	FrameImage fimg = new FrameImage ();
	InstanceButton ins = null;

	// Thumb
	if (frame != null)
	 ins = new InstanceButton (frame, thumb, fbut,
		thumb.getAttributes ().getMargins ());
	else
	 ins = new InstanceButton (pSkin, thumb, fbut,
		thumb.getAttributes ().getMargins ());

	// No frame lays the thumb out: it takes its own size, which SkinSliderUI measures and paints
	ins.setSize (ins.getPreferredSize ());

	// Track image and edge clip
	InstanceImage img = null;
	ImageIcon icon = null;
	int[] edges = null;

	if (comp.getVertical ()) {

	 fimg.setDelay (slide.getVerticalDelay ());
	 fimg.setFrames (slide.getVerticalFrames ());
	 fimg.setImage (slide.getVerticalImage ());

	 // Each entry is passed to setEdgeClip under its own index, so the template's array length
	 // sets how many edges are clipped.
	 edges = slide.getVerticalEdgeClip ();
	 for (int vv = 0; vv < edges.length; vv ++)
		fimg.setEdgeClip (vv, edges [vv]);

	 icon = slide.getVerticalImage ();
	}
	else {

	 fimg.setDelay (slide.getHorizontalDelay ());
	 fimg.setFrames (slide.getHorizontalFrames ());
	 fimg.setImage (slide.getHorizontalImage ());

	 edges = slide.getHorizontalEdgeClip ();
	 for (int hh = 0; hh < edges.length; hh ++)
		fimg.setEdgeClip (hh, edges [hh]);

	 icon = slide.getHorizontalImage ();
	}

	// Image
	if (icon != null) {

	 if (frame != null)
		img = new InstanceImage (frame, temp, fimg, insets);
	 else
		img = new InstanceImage (pSkin, temp, fimg, insets);
	}

	// Vertical: width is the wider of thumb and track, height is one thumb row. A 12x60 thumb
	// strip with a base image count of 4 gives a height of 15. Horizontal swaps the axes.
	if (comp.getVertical ()) {

	 // Preferred size from the thumb and track images
	 prefSize.width = thumb.getBaseImage ().getIconWidth ();

	 if (slide.getVerticalImage () != null)
		prefSize.width = Math.max (prefSize.width, slide.getVerticalImage ().getIconWidth ());

	 // Integer division by the strip's row count, which must not be zero.
	 prefSize.height = thumb.getBaseImage ().getIconHeight () /
		thumb.getBaseImageCount ();
	}
	else {

	 prefSize.height = thumb.getBaseImage ().getIconHeight () /
		thumb.getBaseImageCount ();

	 if (slide.getHorizontalImage () != null)
		prefSize.height = Math.max (prefSize.height, slide.getHorizontalImage ().getIconHeight ());

	 prefSize.width = thumb.getBaseImage ().getIconWidth ();
	}

	// Disable focus
	ins.setFocusable (false);

	// UI
	SkinSliderUI ui = new SkinSliderUI (this);
	ui.setParts (frame, ins, img);
	// The parts are handed to the UI before it is installed, so it has them when setUI installs
	// it.
	this.setUI (ui);

	InstanceToolBox.applyAttributes (comp, temp, this);

	setInstanceBounds (frame);

	// The SkinAdapter is created only when there is a frame.
	if (frame != null) {

	 new SkinAdapter (frame, this, comp);
	}

	// Change the minimum and restore it
	setMinimum (getMinimum () + 1);
	setMinimum (getMinimum () - 1);
 }

 public ComponentBounds getComponentBounds () {

	return (bounds);
 }

 public JToolTip createToolTip () {

	// Get the displayed tool tip
	JToolTip tip = InstanceToolBox.createToolTip (this);
	return (InstanceToolBox.setToolTip (skin, tip));
 }

 public void setRegionArea (Area area) {

	regionArea = area;
 }

 /**
  * Region coordinates are the component's own, the same as x and y.
  */
 public boolean contains (int x, int y) {

	if (regionArea == null)
	 return (super.contains (x, y));
	else
	 return (regionArea.contains (x, y));
 }

 public boolean contains (Point pnt) {

	return (contains (pnt.x, pnt.y));
 }

 public void resetState () {
 }

 public void close () {
 }

 public JComponent getBaseComponent () {

	return (this);
 }

 public ComponentTemplate getComponentTemplate () {

	return (template);
 }

 public FrameComponent getFrameComponent () {

	return (component);
 }

 // InstanceQuery Methods
 public void setInstanceBounds (SkinFrame frame) {

	InstanceToolBox.applyBounds (frame, this);
 }

 public Dimension getPreferredSize () {

	// skin is still null while the JSlider super-constructor runs, so Swing's own sizing is used
	// then.
	if (skin == null)
	 return (super.getPreferredSize ());

	return (InstanceToolBox.computePreferredSize (skin, this, preferredOverride));
 }

 public void setPreferredSize (Dimension dim) {

	preferredOverride = dim;
 }

 public void setExpressionBounds (Rectangle bnds) {
 }

 /**
  * The Graphics argument is not used.
  */
 public Dimension getPreferredSize (Graphics g) {

	if (preferredOverride != null)
	 return (preferredOverride);

	return (InstanceToolBox.adjustPreferredSize (this, prefSize));
 }

 protected void paintComponent (Graphics g) {

	Skin.validateThread ();
	super.paintComponent (g);
 }
}
