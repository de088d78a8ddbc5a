/*
 * Builds a skinned split pane from a splitter template. When both one-touch button templates for
 * its orientation resolve, it makes InstanceButtons for them and turns on one-touch expansion; a
 * SkinSplitPaneUI gets those buttons, or nulls. Continuous layout follows the frame's
 * dynamic-sizing flag. After each validate, the nearest enclosing SkinWindow is asked to resize
 * its components.
 */
package com.zalrelix.skin;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JToolTip;

public class InstanceSplitter extends JSplitPane implements InstanceQuery {

 private ComponentSplitter splitter = null;
 private FrameSplitter component = null;
 private Insets insets = null;
 private Skin skin = null;
 private ComponentButton firstButton = null;
 private ComponentButton secondButton = null;
 private Dimension preferredOverride = null;
 private Area regionArea = null;

 private ComponentBounds bounds = new ComponentBounds ();

 public InstanceSplitter (Skin pSkin, SkinFrame frame,
	ComponentSplitter temp, FrameSplitter comp,
	Insets ins) {

	super ();

	splitter = temp;
	component = comp;
	insets = ins;
	skin = pSkin;

	// Get the one-touch button templates
	if (comp.getVertical () == false) {

	 if ((temp.getDown () != null) &&
		(temp.getUp () != null)) {

		firstButton = (ComponentButton)pSkin.findTemplate
		 (temp.getUp ());

		secondButton = (ComponentButton)pSkin.findTemplate
		 (temp.getDown ());
	 }
	}
	else {

	 if ((temp.getLeft () != null) &&
		(temp.getRight () != null)) {

		firstButton = (ComponentButton)pSkin.findTemplate
		 (temp.getLeft ());

		secondButton = (ComponentButton)pSkin.findTemplate
		 (temp.getRight ());
	 }
	}

	InstanceButton fb = null;
	InstanceButton sb = null;

	// If either lookup returned null, no buttons are built, one-touch stays off and the UI
	// receives null for both.
	if ((firstButton != null) &&
		(secondButton != null))
	{
	 setOneTouchExpandable (true);

	 FrameButton fbut = new FrameButton ();
	 FrameButton sbut = new FrameButton ();

	 if (frame != null)
	 {
		fb = new InstanceButton (frame, firstButton, fbut,
			firstButton.getAttributes ().getMargins ());

		sb = new InstanceButton (frame, secondButton, sbut,
			secondButton.getAttributes ().getMargins ());
	 }
	 else
	 {
		fb = new InstanceButton (pSkin, firstButton, fbut,
			firstButton.getAttributes ().getMargins ());

		sb = new InstanceButton (pSkin, secondButton, sbut,
			secondButton.getAttributes ().getMargins ());
	 }
	}

	// Orientation
	if (comp.getVertical ())
	 setOrientation (HORIZONTAL_SPLIT);
	else
	 setOrientation (VERTICAL_SPLIT);

	// UI
	SkinSplitPaneUI ui = new SkinSplitPaneUI (this, fb, sb);
	setUI (ui);

	InstanceToolBox.applyAttributes (comp, temp, this);
	// Set after applyAttributes, so the frame's dynamic-sizing flag decides it.
	setContinuousLayout (comp.getDynamicSizing ());

	setInstanceBounds (frame);

	if (frame != null) {

	 new SkinAdapter (frame, this, comp);
	}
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

 // InstanceQuery Methods
 public void setInstanceBounds (SkinFrame frame) {

	InstanceToolBox.applyBounds (frame, this);
 }

 public Dimension getPreferredSize () {

	// skin is still null while the JSplitPane super-constructor runs, so Swing's own sizing is
	// used then.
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
  * Ignores both the Graphics argument and any override, returning Swing's own size.
  */
 public Dimension getPreferredSize (Graphics g) {

	return (super.getPreferredSize ());
 }

 public void validate () {

	// The search for a SkinWindow ancestor runs before layout; with none found, this is a plain
	// validate.
	Container cp = getParent ();
	while ((cp != null) &&
		(!(cp instanceof SkinWindow))) {

	 cp = cp.getParent ();
	}

	super.validate ();

	// Runs after super.validate, so the window sees this pane's finished layout.
	if (cp != null)
	 ((SkinWindow)cp).resizeComponents (this, false);
 }

 public void close () {
 }

 public JComponent getBaseComponent () {

	return (this);
 }

 public ComponentTemplate getComponentTemplate () {

	return (splitter);
 }

 public FrameComponent getFrameComponent () {

	return (component);
 }

 protected void paintComponent (Graphics g) {

	Skin.validateThread ();
	super.paintComponent (g);
 }
}
