/*
 * Paints one service box inside a GridPanel: the zone background image, then a layered frame with
 * corner ticks and a title strip holding the box name. The parent GridPanel supplies the insets,
 * the font and the padding switch. The ServiceConfiguration handle supplies the location whose two
 * values decide whether the ticks appear.
 */
package qnext.client.layout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

public final class ServiceBoxPanel extends JPanel {

    private static final Color idleColor = new Color(182, 179, 193);

    private static final Color activeColor = new Color(121, 125, 177);

	private String label = "";
	private boolean selected = false;
	private ServiceConfiguration handle = null;
	private boolean useDefaultPaint = false;

	/**
	 * setHitAreas stores copies in both slots and needs at least two non-null entries. getHitAreas
	 * hands out this array itself, so changes made by callers change the box.
	 */
	Rectangle hitAreas[] = new Rectangle[2];

	public ServiceBoxPanel() {
		super();
	}

	public ServiceConfiguration getHandle() {
		return (handle);
	}

	public void setHandle(ServiceConfiguration setHandle) {
		handle = setHandle;
	}

	/**
	 * Ignores every border passed in; paintBorder draws the frame itself.
	 */
	public void setBorder(Border border) {
	}

	public void setUseDefaultPaint(boolean setUseDefaultPaint) {
		useDefaultPaint = setUseDefaultPaint;
	}

	public Rectangle[] getHitAreas() {
		return (hitAreas);
	}

	public void setHitAreas(Rectangle set[]) {
		hitAreas[0] = new Rectangle(set[0]);
		hitAreas[1] = new Rectangle(set[1]);
	}

	/**
	 * Requires the parent to be a GridPanel. These insets place the background image and the title
	 * strip.
	 */
	public Insets getInsets() {
		return (((GridPanel)getParent()).getPaddingInsets());
	}

	public String getName() {
		return (label);
	}

	public void setName(String set) {
		label = set;
	}

	public boolean isSelected() {
		return (selected);
	}

	public void setSelected(boolean set) {
		selected = set;
	}

	/**
	 * In custom mode this draws only the zone frame's background image at the inset corner. It
	 * skips the image when the parent, the tab or the image is missing.
	 */
	protected void paintComponent(Graphics g) {
		if (useDefaultPaint) {
			super.paintComponent(g);
		} 
		else {
			GridPanel parent = (GridPanel)getParent();
			if (parent != null) {
				ZoneLayoutTab tab = parent.getTab();
				if (tab != null) {
					ImageIcon image = tab.getServer().getZoneFrame().backgroundImage;
					if (image != null) {
						Insets insets = getInsets();
						image.paintIcon(this, g, insets.left, insets.top);
					}
				}
			}
		}
	}

	/**
	 * With a handle, a non-zero location x sets isHidden and a non-zero y sets isAvail. Without a
	 * handle both stay false.
	 */
	protected void paintBorder(Graphics g) {
		Rectangle bounds, clipRect;
		Point location;
		Color background;
        boolean isHidden = false;
        boolean isAvail = false;

		if (handle != null) {
			location = handle.getLocation();
			isHidden = (location.x != 0);
			isAvail = (location.y != 0);
		}

		super.paintBorder(g);
		GridPanel grid = (GridPanel)getParent();
		// Nothing beyond the standard border is drawn unless the parent has padding enabled.
		if (!grid.isPaddingEnabled()) {
			return;
        }

		g.setFont(grid.getFont());

		Insets insets = getInsets();
		bounds = getBounds();

		// Zeroed so drawing is relative to the box's own corner rather than its place in the
		// parent.
		bounds.x = 0;
		bounds.y = 0;

		clipRect = new Rectangle(bounds);
		clipRect.grow(-4, -4);
		g.setColor(Color.black);

		// Draws four nested one-pixel rectangles: black at offsets 0 and 3, and the state color at
		// 1 and 2. A 100 by 60 box gets the outer one at 0,0 size 99 by 59 and the inner black one
		// at 3,3 size 93 by 53.
		g.drawRect(bounds.x,
                   bounds.y,
                   bounds.width - 1,
                   bounds.height - 1);

		g.drawRect(bounds.x + 3,
                   bounds.y + 3,
                   bounds.width - 7,
                   bounds.height - 7);

		if (isSelected()) {
            g.setColor(activeColor);
		} 
		else {
			g.setColor(idleColor);
        }

		g.drawRect(bounds.x+1,
                   bounds.y+1,
                   bounds.width-3,
                   bounds.height-3);

		g.drawRect(bounds.x+2,
                   bounds.y+2,
                   bounds.width-5,
                   bounds.height-5);

		background = Color.black;

		g.setColor(background);

		// Draws eight ticks, two per corner, each 4 pixels long and 12 from the corner; top-left
		// gets one at x 12 on the top edge and one at y 12 on the left edge. They are drawn unless
		// both location values are non-zero.
		int length = 4;
		int offset = 8 + length;

		if ((isHidden == false) ||
            (isAvail == false)) {
			g.drawLine(bounds.x + offset,
                       bounds.y,
                       bounds.x + offset,
                       bounds.y + length - 1);

			g.drawLine(bounds.x,
                       bounds.y + offset,
                       bounds.x + length - 1,
                       bounds.y + offset);

			g.drawLine(bounds.x + bounds.width - offset,
                       bounds.y,
                       bounds.x + bounds.width - offset,
                       bounds.y + length - 1);

			g.drawLine(bounds.x + bounds.width - 1,
                       bounds.y + offset,
                       bounds.x + bounds.width - length,
                       bounds.y + offset);

			g.drawLine(bounds.x + offset,
                       bounds.y + bounds.height - 1,
                       bounds.x + offset,
                       bounds.y + bounds.height - length);

			g.drawLine(bounds.x,
                       bounds.y + bounds.height - offset,
                       bounds.x + length - 1,
                       bounds.y + bounds.height - offset);

			g.drawLine(bounds.x + bounds.width - offset,
                       bounds.y + bounds.height - 1,
                       bounds.x + bounds.width - offset,
                       bounds.y + bounds.height - length);

			g.drawLine(bounds.x + bounds.width - 1,
                       bounds.y + bounds.height - offset,
                       bounds.x + bounds.width - length,
                       bounds.y + bounds.height - offset);
		}

		// Bounds now become the title strip between the side insets, running from y 4 down to the
		// top inset. A top inset of 24 gives a 20-pixel strip.
		bounds.x = insets.left;
		bounds.width -= insets.left + insets.right;
		bounds.y = 4;

		bounds.height = insets.top - bounds.y;

		// Intersecting with the box shrunk by 4 keeps the fill and a long name clear of the frame
		// rings.
		clipRect = clipRect.intersection(bounds);

		Shape oldClip = g.getClip();
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

		if (isSelected()) {
			g.setColor(activeColor);
			g.draw3DRect(bounds.x, 
                         bounds.y, 
                         bounds.width - 1, 
                         bounds.height - 1, 
                         true);

			g.fillRect(bounds.x + 1,
                       bounds.y + 1,
                       bounds.width - 2,
                       bounds.height - 2);

			g.setColor(Color.white);
		} 
		else {
			g.setColor(idleColor);
			g.fill3DRect(bounds.x,
                         bounds.y, 
                         bounds.width, 
                         bounds.height, 
                         true);

			g.setColor(Color.black);
		}

		// The baseline sits 5 pixels above the strip bottom and 8 right of its left edge, which is
		// y 19 in the 24-pixel example.
		g.drawString(getName(),
                     bounds.x + 8,
                     bounds.y + bounds.height - 5);

		// Restores the previous clip so later painting is not cut to the strip.
		g.setClip(oldClip);
	}
}
