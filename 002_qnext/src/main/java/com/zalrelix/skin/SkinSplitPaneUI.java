/*
 * Gives a skinned split pane a divider drawn from skin images, with two skin buttons as its
 * one-touch expand buttons. createDefaultDivider builds a SkinSplitPaneDivider. That divider
 * installs a SkinDividerLayout to place the two buttons and takes its thickness from the skin
 * image and the buttons. When painted, the divider draws its background, then the vertical or
 * horizontal skin image stretched or tiled, then the buttons while the splitter is enabled, and
 * finally any other children. The splitter's component template and frame component, cast in the
 * constructor, supply the images, tiling flags and orientation.
 */
package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SkinSplitPaneUI extends BasicSplitPaneUI
{
	private InstanceSplitter splitter = null;
	private ComponentSplitter splitterTemplate = null;
	private FrameSplitter frameSplitter = null;
	public InstanceButton first = null;
	public InstanceButton second = null;

/**
 * The constructor
 */
	public SkinSplitPaneUI(InstanceSplitter splitter, InstanceButton first, InstanceButton second)
	{
		this.splitter = splitter;
		this.first = first;
		this.second = second;
		// The casts require a ComponentSplitter template and a FrameSplitter frame component;
		// anything else throws ClassCastException here.
		this.splitterTemplate = (ComponentSplitter)splitter.getComponentTemplate();
		this.frameSplitter = (FrameSplitter)splitter.getFrameComponent();
	}

/**
 * Create the divider component
 */
	public BasicSplitPaneDivider createDefaultDivider()
	{
		// Passing the two buttons here is what makes them the divider's one-touch buttons.
		return new SkinSplitPaneDivider(this, this.first, this.second);
	}

/**
 * Layout for arranging the divider buttons
 */
	public class SkinDividerLayout implements LayoutManager
	{
		/**
		 * When the splitter's orientation equals this value the buttons are laid side by side
		 * across the divider, otherwise stacked down it.
		 */
		private static final int HORIZONTAL = 0;
		InstanceButton firstButton = null;
		InstanceButton secondButton = null;

/**
 * Constructor
 */
		public SkinDividerLayout(InstanceButton first, InstanceButton second)
		{
			this.firstButton = first;
			this.secondButton = second;
		}

/**
 * Layout the parent
 */
		public void layoutContainer(Container parent)
		{
			// Nothing is laid out unless both buttons exist.
			if ((this.firstButton == null) || (this.secondButton == null))
				return;

			Dimension buttonSize1 = this.firstButton.getPreferredSize();
			Dimension buttonSize2 = this.secondButton.getPreferredSize();
	    	Dimension containerSize = parent.getSize();

	    	if (SkinSplitPaneUI.this.splitter.getOrientation() == HORIZONTAL)
	    	{
	    		// With the vertical tile set the pair is centred: the first button ends at the
	    		// midpoint and the second starts there, e.g. width 100 with 8-wide buttons gives x
	    		// 42 and 50. Otherwise both sit at the start, the second right after the first,
	    		// and each spans the full height.
	    		if (SkinSplitPaneUI.this.splitterTemplate.isVerticalTileSet() == true)
	    		{
					this.firstButton.setBounds(containerSize.width / 2 - buttonSize1.width, 0, buttonSize1.width, containerSize.height);
					this.secondButton.setBounds(containerSize.width / 2, 0, buttonSize2.width, containerSize.height);
	    		}
	    		else
	    		{
					this.firstButton.setBounds(0, 0, buttonSize1.width, containerSize.height);
					this.secondButton.setBounds(0 + buttonSize1.width, 0, buttonSize2.width, containerSize.height);
	    		}
	    	}
	    	else
	    	{
	    		// The same placement along the height for the other orientation, each button
	    		// spanning the full width.
	    		if (SkinSplitPaneUI.this.splitterTemplate.isVerticalTileSet() == true)
	    		{
					this.firstButton.setBounds(0, containerSize.height / 2 - buttonSize1.height, containerSize.width, buttonSize1.height);
					this.secondButton.setBounds(0, containerSize.height / 2, containerSize.width, buttonSize2.height);
	    		}
	    		else
	    		{
					this.firstButton.setBounds(0, 0, containerSize.width, buttonSize1.height);
					this.secondButton.setBounds(0, 0 + buttonSize1.height, containerSize.width, buttonSize2.height);
	    		}
	    	}
		}

/**
 * Return minimum size
 */
		public Dimension minimumLayoutSize(Container parent)
		{
			// Always zero, so this layout adds no size demand of its own.
			return new Dimension(0, 0);
		}

/**
 * Return preferred size
 */
		public Dimension preferredLayoutSize(Container parent)
		{
			return new Dimension(0, 0);
		}

/**
 * Unused
 */
		public void removeLayoutComponent(Component c)
		{
		}

/**
 * Unused
 */
		public void addLayoutComponent(String name, Component c)
		{
		}
	}

/**
 * Skinned split pane divider
 */
	class SkinSplitPaneDivider extends BasicSplitPaneDivider
	{
		private int dividerSize = 0;
		InstanceButton leftButton = null;
		InstanceButton rightButton = null;

/**
 * Constructor
 */
		public SkinSplitPaneDivider(BasicSplitPaneUI splitter, InstanceButton first, InstanceButton second)
		{
			super(splitter);

			this.leftButton = first;
			this.rightButton = second;
			this.setLayout(new SkinDividerLayout(first, second));
			// Fields are only set after the super constructor returns, so the one-touch buttons
			// are requested here, once leftButton and rightButton hold the skin buttons.
			this.oneTouchExpandableChanged();
		}

/**
 * Return the left one touch button
 */
		public JButton createLeftOneTouchButton()
		{
			if (this.leftButton != null)
			{
				// The default cursor means hovering the button does not show the divider's cursor.
				this.leftButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return this.leftButton;
			}

			// Null means that side has no one-touch button.
			return null;
		}

/**
 * Return the right or bottom one touch button
 */
		public JButton createRightOneTouchButton()
		{
			if (this.rightButton != null)
			{
				this.rightButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return this.rightButton;
			}

			return null;
		}

/**
 * Set the divider size
 */
		public void setDividerSize(int value)
		{
			super.setDividerSize(value);
		}

/**
 * Get the divider size
 */
		public int getDividerSize()
		{
			// Thickness is the largest of the skin image's width and the buttons' preferred widths
			// for a vertical splitter, heights otherwise; e.g. an image 6 wide and buttons 8 and
			// 10 wide give 10. If every value is zero or missing, the base divider size is used.
			if (SkinSplitPaneUI.this.frameSplitter.getVertical() == true)
			{
				int result = 0;

				if (SkinSplitPaneUI.this.splitterTemplate.getVerticalImage() != null)
					result = SkinSplitPaneUI.this.splitterTemplate.getVerticalImage().getIconWidth();

				if (this.leftButton != null)
					result = Math.max(result, this.leftButton.getPreferredSize().width);

				if (this.rightButton != null)
					result = Math.max(result, this.rightButton.getPreferredSize().width);

				if (result > 0)
					return result;
			}
			else
			{
				int result = 0;

				if (SkinSplitPaneUI.this.splitterTemplate.getHorizontalImage() != null)
					result = SkinSplitPaneUI.this.splitterTemplate.getHorizontalImage().getIconHeight();

				if (this.leftButton != null)
					result = Math.max(result, this.leftButton.getPreferredSize().height);

				if (this.rightButton != null)
					result = Math.max(result, this.rightButton.getPreferredSize().height);

				if (result > 0)
					return result;
			}

			return super.getDividerSize();
		}

/**
 * Paint the component
 */
		public void paint(Graphics g)
		{
			// Without a template nothing is drawn, not even the background or the children.
			if (SkinSplitPaneUI.this.splitterTemplate == null)
				return;

			Rectangle bounds = this.getBounds();

			// Moves the rectangle to the origin, since painting uses the divider's own
			// coordinates.
			bounds.translate(-bounds.x, -bounds.y);

			if (this.isOpaque() == true)
			{
		      g.setColor(this.getBackground());
		      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
			}

			if ((SkinSplitPaneUI.this.frameSplitter.getVertical() == true) && (SkinSplitPaneUI.this.splitterTemplate.getVerticalImage() != null))
			{
				int iw = SkinSplitPaneUI.this.splitterTemplate.getVerticalImage().getIconWidth();
				int ih = SkinSplitPaneUI.this.splitterTemplate.getVerticalImage().getIconHeight();

				// Untiled, the image is scaled to fill the divider; tiled, copies one image height
				// tall step down the divider, each stretched to the full width.
				if (SkinSplitPaneUI.this.splitterTemplate.getVerticalTile() == false)
				{
					g.drawImage(SkinSplitPaneUI.this.splitterTemplate.getVerticalImage().getImage(),
							bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height,
							0, 0, iw, ih, null);
				}
				else
				{
					for (int i = bounds.y; i < (bounds.y + bounds.height); i += ih)
						g.drawImage(SkinSplitPaneUI.this.splitterTemplate.getVerticalImage().getImage(),
								bounds.x, i, bounds.x + bounds.width, i + ih,
								0, 0, iw, ih, null);
				}
			}
			else if ((SkinSplitPaneUI.this.frameSplitter.getVertical() == false) && (SkinSplitPaneUI.this.splitterTemplate.getHorizontalImage() != null))
			{
				int iw = SkinSplitPaneUI.this.splitterTemplate.getHorizontalImage().getIconWidth();
				int ih = SkinSplitPaneUI.this.splitterTemplate.getHorizontalImage().getIconHeight();

				if (SkinSplitPaneUI.this.splitterTemplate.getHorizontalTile() == false)
				{
					g.drawImage(SkinSplitPaneUI.this.splitterTemplate.getHorizontalImage().getImage(),
							bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height,
							0, 0, iw, ih, null);
				}
				else
				{
					// Horizontal tiling steps across by the image width, and each copy keeps the
					// image's own height instead of stretching to the divider's.
					for (int i = bounds.x; i < (bounds.x + bounds.width); i += iw)
						g.drawImage(SkinSplitPaneUI.this.splitterTemplate.getHorizontalImage().getImage(),
								i, bounds.y, i + iw, bounds.y + ih,
								0, 0, iw, ih, null);
				}
			}

			// The buttons are painted directly and only while the splitter is enabled; the loop
			// below skips them so they are not drawn twice.
			if (SkinSplitPaneUI.this.splitter.isEnabled() == true)
			{
				if (this.leftButton != null)
				{
					Rectangle r = this.leftButton.getBounds();

					g.translate(r.x, r.y);
					this.leftButton.paintComponent(g);
					g.translate(-r.x, -r.y);
				}

				if (this.rightButton != null)
				{
					Rectangle r = this.rightButton.getBounds();

					g.translate(r.x, r.y);
					this.rightButton.paintComponent(g);
					g.translate(-r.x, -r.y);
				}
			}

			Component[] components = this.getComponents();

			for (int i = 0; i < components.length; i++)
			{
				Component c = components[i];

				if ((c.equals(this.leftButton) == false) && (c.equals(this.rightButton) == false))
				{
					Rectangle r = c.getBounds();

					g.translate(r.x, r.y);

					// Each other child paints into its own Graphics copy, disposed afterwards, so
					// changes it makes to the context do not carry over to g.
					Graphics gc = g.create();

					c.paint(gc);
					gc.dispose();
					g.translate(-r.x, -r.y);
				}
			}

		}
	}
}
