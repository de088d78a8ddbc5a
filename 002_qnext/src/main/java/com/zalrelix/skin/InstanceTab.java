/*
 * Builds a skinned tabbed pane that paints its own tabs from a strip image in the tab template.
 * Without a base image the layout gives every tab a zero rectangle and paintComponent only fills
 * the area inside the insets. With an image, mouse listeners track the tab under the pointer.
 * paintComponent draws the content border, then for each tab picks a strip row by state and draws
 * it as left edge, right edge and stretched middle, followed by the centered title, a focus box
 * and a hover underline. The inner UI class supplies the layout, the tab-area shift and a minimum
 * tab height of one strip row.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class InstanceTab extends JTabbedPane implements InstanceQuery {

 private ComponentTab tabTemplate = null;
 private FrameTab component = null;
 private Insets insets = null;
 private Skin skin = null;
 private Dimension preferredOverride = null;
 private Area regionArea = null;

 private ComponentBounds bounds = new ComponentBounds ();

 /**
  * hovering is true between mouse enter and exit; hoverIndex is the tab under the pointer, or -1
  * for none.
  */
 private boolean hovering = false;
 private int hoverIndex = -1;
 /**
  * Lets the anonymous listener pass the pane itself to tabForCoordinate.
  */
 private InstanceTab self = this;

 // Border around the tab content
 private SkinBorder border = null;
 /**
  * Only decides whether paintComponent fills the background; isOpaque still reports false.
  */
 private boolean opaque = true;

 public InstanceTab (SkinFrame frame, ComponentTab temp,
	FrameTab comp, Insets ins) {

	this (null, frame, temp, comp, ins);
 }

 public InstanceTab (Skin pSkin, ComponentTab temp,
	FrameTab comp, Insets ins) {

	this (pSkin, null, temp, comp, ins);
 }

 public InstanceTab (Skin pSkin, SkinFrame frame,
	ComponentTab temp, FrameTab comp,
	Insets ins) {

	super ();

	tabTemplate = temp;
	component = comp;
	insets = ins;

	// Get the skin
	if (frame != null)
	 pSkin = frame.getSkin ();

	skin = pSkin;

	QNBasicTabbedPaneUI ui = new QNBasicTabbedPaneUI ();
	ui.installUI (this);
	// The template's shift becomes the left tab inset, which getTabAreaInsets adds to the tab
	// area.
	ui.setTabInsets (new Insets (0, temp.getShift (), 0, 0));
	setUI (ui);

	InstanceToolBox.applyAttributes (comp, temp, this);

	temp.getAttributes ().getMargins ();
	setInstanceBounds (frame);

	// Set a custom border
	border = new SkinBorder (pSkin.findBorder (temp.getBorder ()));
 setTabPlacement (component.getPlacement ());

	// Hover tracking is only wired up when tabs are drawn from an image.
	if (hasNoBaseImage () == false) {

	 // Add tab tracking mouse motion listener
	 addMouseMotionListener (new MouseMotionAdapter () {

		public void mouseMoved (MouseEvent e) {

		 if (hovering) {

			// tabForCoordinate gives -1 off the tabs, so moving onto the content area clears the
			// hover.
			int tabIndex = getUI ().tabForCoordinate (self,
			 e.getX (), e.getY ());

			// Repaints only when the hovered tab changes, not on every move.
			if (tabIndex != hoverIndex) {

			 hoverIndex = tabIndex;
			 repaintTabs ();
			}
		 }
		}
	 });

	 // Cancel out tab on mouse exit
	 addMouseListener (new MouseAdapter () {

		public void mouseEntered (MouseEvent e) {

		 hovering = true;
		}

		public void mouseExited (MouseEvent e) {

		 hovering = false;

		 // Repaints only if a tab was hovered.
		 if (hoverIndex >= 0) {

			hoverIndex = -1;
			repaintTabs ();
		 }
		}
	 });
	}

	if (frame != null)
	 new SkinAdapter (frame, this, comp);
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

	// Clears the hover without repainting; setEnabled's own repaint shows the change.
	hoverIndex = -1;
 }

 public void setEnabled (boolean enable) {

	super.setEnabled (enable);
	resetState ();
 }

 public void close () {
 }

 // InstanceQuery Methods
 public void setInstanceBounds (SkinFrame frame) {

	InstanceToolBox.applyBounds (frame, this);
 }

 public Dimension getPreferredSize () {

	if (skin == null)
	 return (super.getPreferredSize ());

	return (InstanceToolBox.computePreferredSize (skin, this, preferredOverride));
 }

 public void setPreferredSize (Dimension dim) {

	this.preferredOverride = dim;
 }

 public void setExpressionBounds (Rectangle bnds) {
 }

 public Dimension getPreferredSize (Graphics g) {

	if (preferredOverride != null)
	 return (preferredOverride);

	return (super.getPreferredSize ());
 }

 public JComponent getBaseComponent () {

	return (this);
 }

 public ComponentTemplate getComponentTemplate () {

	return (tabTemplate);
 }

 public FrameComponent getFrameComponent () {

	return (component);
 }

 /**
  * Reporting false makes Swing paint whatever lies behind the pane first, whatever opaque holds.
  */
 public boolean isOpaque () {

	return (false);
 }

 public void setOpaque (boolean op) {

	opaque = op;
 }

 /**
  * Repaints the union of all tab rectangles: tabs at (0,0,60,20) and (60,0,80,20) give a dirty
  * area of (0,0,140,20).
  */
 private void repaintTabs () {

	if (hasNoBaseImage () == false) {

	 int tabCount = getTabCount ();
	 // With no tabs, getTabBounds(this, 0) would have no tab to measure.
	 if (tabCount == 0) {

		return;
	 }
	 TabbedPaneUI tpUI = getUI ();
	 Rectangle dirty = tpUI.getTabBounds (this, 0);

	 for (int ii = 1; ii < tabCount; ii++) {

		dirty.add (tpUI.getTabBounds (this, ii));
	 }

	 repaint (dirty);
	}
 }

 private boolean hasNoBaseImage () {

	return (tabTemplate.getBaseImage () == null);
 }

 protected void paintComponent (Graphics g) {

	Skin.validateThread ();

	// Turn on antialiasing hint
	if (component.getAntialias (tabTemplate)) {

	 Graphics2D g2d = (Graphics2D)g;
	 g2d.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING,
		RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	// Chain to the skin content pane (if exists)
	SkinFrame sf = SkinWindow.getSkinFrame (this);
	// The content pane paints its background behind this pane first, so gaps left by the strip
	// image show it.
	if (sf != null) {

	 sf.getSkinContentPane ().paintChildBackground (this, g);
	}

	// Get the bounds
	Rectangle bnds = getBounds ();

	// Handle no base image
	if (hasNoBaseImage ()) {

	 g.setColor (getBackground ());

	 if (opaque)
		g.fillRect (insets.left, insets.top,
		 bnds.width - (insets.left + insets.right),
		 bnds.height - (insets.top + insets.bottom));

	 return;
	}

	// Check whether hover applies
	boolean enabled = InstanceToolBox.isActive (this);

	int hovered = hoverIndex;
	if (enabled == false) {

	 hovered = -1;
	}

	// Get the base image
	ImageIcon iicon = tabTemplate.getBaseImage ();

	// Loop through and render all the tabs
	TabbedPaneUI tpUI = getUI ();

	// Tab bounds
	Rectangle[] yy = null;

	yy = new Rectangle [getTabCount ()];
	int baseline = 0;

	// Find the edge of the tab area
	if (getTabPlacement () == JTabbedPane.BOTTOM) {

	 baseline = bnds.height;
	}

	for (int ii = 0; ii < yy.length; ii++) {

	 yy [ii] = tpUI.getTabBounds (this, ii);

	 // Bottom placement
	 if (getTabPlacement () == JTabbedPane.BOTTOM) {

		baseline = Math.min (baseline, yy [ii].y);
	 }
	 else {

		baseline = Math.max (baseline, yy [ii].y +
		 yy [ii].height);
	 }
	}

	g.setColor (getBackground ());

	// The fill and border overlap the tab row by the border width, so the border edge meets the
	// tabs.
	if (getTabPlacement () == JTabbedPane.BOTTOM) {

	 // Get the border width
	 Insets iins = border.getBorderInsets (this);
	 int bw = iins.bottom;

	 if (opaque)
		g.fillRect (0, 0, bnds.width - 1, baseline + bw);

	 border.paintBorder (this,
		g, 0, 0, bnds.width - 1, baseline + bw);
	}
	else {

	 // Get the border width
	 Insets iins = border.getBorderInsets (this);
	 int bw = iins.top;

	 if (opaque)
		g.fillRect (0, baseline - bw, bnds.width - 1,
		 bnds.height - baseline + bw);

	 border.paintBorder (this,
		g, 0, baseline - bw, bnds.width - 1,
		bnds.height - baseline + bw);
	}

	// Tab image
	int imgWidth = iicon.getIconWidth ();

	// Height of one row of the strip; the row count must not be zero.
	int imgHeight = iicon.getIconHeight () /
	 tabTemplate.getBaseImageCount ();

	// Edge clip widths
	int[] clip = tabTemplate.getEdgeClip ();

	for (int ii = 0; ii < yy.length; ii++) {

	 // Row 0 is normal, 1 hovered, 3 disabled and 2 selected, each later test overriding the
	 // earlier ones, so a selected tab uses row 2 even when hovered or disabled.
	 int offset = 0;

	 // Image row for the tab state
	 if (ii == hovered)
		offset ++;

	 if (!isEnabled ())
		offset = 3;

	 if (ii == getSelectedIndex ())
		offset = 2;

	 // Bottom tabs read from the second half of the strip: with 8 rows, a selected bottom tab uses
	 // row 2 + 4 = 6.
	 int vDeviant = 0;
	 if (getTabPlacement () == BOTTOM)
		vDeviant = tabTemplate.getBaseImageCount () / 2;

	 // Source row in the image strip
	 int tabYLoc = offset + vDeviant;

	 int srcY = imgHeight * tabYLoc;

	 // Left edge
	 g.drawImage (iicon.getImage (), yy [ii].x, yy [ii].y +
		yy [ii].height - imgHeight + tabTemplate.getTabOffset (1),
		yy [ii].x + clip [0],
		yy [ii].y + yy [ii].height + tabTemplate.getTabOffset (1),
		0, srcY, clip [0], srcY + imgHeight, null);

	 // Right edge
	 g.drawImage (iicon.getImage (), yy [ii].x + yy [ii].width - clip [2],
		yy [ii].y + yy [ii].height - imgHeight + tabTemplate.getTabOffset (1),
		yy [ii].x + yy [ii].width,
		yy [ii].y + yy [ii].height + tabTemplate.getTabOffset (1),
		imgWidth - clip [2], srcY, imgWidth,
		srcY + imgHeight, null);

	 // Middle part, stretched
	 g.drawImage (iicon.getImage (), yy [ii].x + clip [0],
		yy [ii].y + yy [ii].height - imgHeight + tabTemplate.getTabOffset (1),
		yy [ii].x + yy [ii].width - clip [2],
		yy [ii].y + yy [ii].height + tabTemplate.getTabOffset (1),
		clip [0], srcY, imgWidth - clip [2],
		srcY + imgHeight, null);

	 // Compute text metrics
	 FontMetrics fm = getFontMetrics (getFont ());
	 Rectangle2D txtBounds = fm.getStringBounds (getTitleAt (ii), g);

	 // Centers the text: a tab 80 wide with text 40 wide gives xStart 20; a tab 24 high with text
	 // 14 high gives yStart 19, the baseline then raised by the font's max descent.
	 int xStart = (int)((yy [ii].width - txtBounds.getWidth ()) / 2.00);
	 int yStart = (int)((yy [ii].height + txtBounds.getHeight ()) / 2.00);

	 // Adjust for bottom tabs
	 if (getTabPlacement () == BOTTOM)
		yStart --;

	 // Text offset
	 if (ii == getSelectedIndex ()) {

		xStart += tabTemplate.getOffset (0);
		yStart += tabTemplate.getOffset (1);
	 }

	 // The text
	 if (isEnabled ())
		g.setColor (getForegroundAt (ii));
	else
		g.setColor (tabTemplate.getAttributes ().getDisabledColor ());

	 g.drawString (getTitleAt (ii), yy [ii].x + xStart + 2,
	 yy [ii].y + yStart - fm.getMaxDescent () + 2);

	 // The focus box surrounds the text of the selected tab only while the pane has focus and is
	 // enabled.
	 if (hasFocus () && isEnabled () && (ii == getSelectedIndex ())) {

		Color hue = g.getColor ();
		g.setColor (skin.getFocusColor ());
		g.drawRect (yy [ii].x + xStart,
		 yy [ii].y + yStart - (int)txtBounds.getHeight () + 1,
		 (int)txtBounds.getWidth () + 3, (int)txtBounds.getHeight () - 1);
		g.setColor (hue);
	 }

	 // If hovering, add underline
	 if ((ii == hovered) && isEnabled () && (getTitleAt (ii).length () > 0)) {

		g.drawLine (yy [ii].x + xStart + 2, yy [ii].y + yStart,
		 yy [ii].x + xStart + (int)txtBounds.getWidth (),
		 yy [ii].y + yStart);
	 }
	}

	// Turn off antialiasing
	if (component.getAntialias (tabTemplate)) {

	 Graphics2D g2d = (Graphics2D)g;
	 g2d.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING,
		RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
 }

 /**
  * Metal tab UI whose layout, tab-area insets and tab height follow the skin's tab image.
  */
 class QNBasicTabbedPaneUI extends MetalTabbedPaneUI {

	public class EmptyTabbedPaneLayout extends TabbedPaneLayout {

	 protected void calculateTabRects (int tabPlacement,
		int tabCount) {

		// Zero-sized rectangles leave no tab area when the tabs have no image to draw.
		if (hasNoBaseImage ()) {

		 for (int ii = 0; ii < tabCount; ii ++) {

			rects [ii].x = 0;
			rects [ii].y = 0;

			rects [ii].width = 0;
			rects [ii].height = 0;
		 }
		}
		else {

		 super.calculateTabRects (tabPlacement, tabCount);

		 // Each tab is raised to at least one strip row high so its image fits.
		 if (tabTemplate.getBaseImage () != null) {

			int imgHeight = tabTemplate.getBaseImage ().getIconHeight () /
			 tabTemplate.getBaseImageCount ();

			for (int hh = 0; hh < tabCount; hh ++) {

			 rects [hh].height = Math.max (rects [hh].height,
				imgHeight);
			}
		 }
		}
	 }
	}

	private Insets tabInsets = new Insets (0, 0, 0, 0);

	/**
	 * Empty because InstanceTab draws the content border itself with its SkinBorder.
	 */
	protected void paintContentBorder (Graphics g,
                int tabPlacement, int selectedIndex)
        {
        }

	public void setTabInsets (Insets val) {

	 tabInsets = val;
	}

	protected LayoutManager createLayoutManager () {

	 return new QNBasicTabbedPaneUI.EmptyTabbedPaneLayout ();
	}

	public Insets getTabInsets () {

	 return (tabInsets);
	}

	public void setContentInsets (Insets val) {

	 contentBorderInsets = val;
	}

	/**
	 * Adds the insets from setTabInsets to Metal's: a shift of 10 moves the tab row 10 pixels
	 * right.
	 */
	protected Insets getTabAreaInsets (int tabPlacement) {

	 Insets buffer = super.getTabAreaInsets (tabPlacement);

	 buffer.left += tabInsets.left;
	 buffer.top += tabInsets.top;
	 buffer.right += tabInsets.right;
	 buffer.bottom += tabInsets.bottom;

	 return (buffer);
	}

	/**
	 * Keeps the tab row at least one strip row high, matching calculateTabRects.
	 */
	protected int calculateMaxTabHeight (int tabPlacement) {

	 int maxTabHeight = super.calculateMaxTabHeight (tabPlacement);

	 if (tabTemplate.getBaseImage () != null) {

		maxTabHeight = Math.max (maxTabHeight,
		 tabTemplate.getBaseImage ().getIconHeight () /
		 tabTemplate.getBaseImageCount ());
	 }

	 return (maxTabHeight);
	}
 }
}
