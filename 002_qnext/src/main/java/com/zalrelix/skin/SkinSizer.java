/*
 * Lets the user resize a skinned window by dragging its edges or corners, and lets commands resize
 * components. A TrackMotionAdapter on each listened component passes its mouse events here.
 * mouseMoved picks a direction from the pointer position and sets the cursor. mousePressed starts
 * a drag that records the press point in screen coordinates and the target's bounds, mouseDragged
 * recomputes the bounds from those, and mouseReleased ends the drag. All adapters share the
 * direction, drag source and dragging flag, so only one drag runs at a time, and the window
 * snapshot is captured when a drag begins and released when it ends.
 */
package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class SkinSizer
{
	/**
	 * Fallback width in pixels of the edge zone that counts as a hit, used when the window's
	 * border is not a SkinBorder.
	 */
	private static final int HIT_MARGIN = 4;
	/**
	 * Distance in pixels from a corner within which an edge hit becomes a diagonal direction.
	 */
	private static final int CORNER_SIZE = 12;
	/**
	 * Direction codes held in direction and forcedDirection; NONE means no resize is under way or
	 * possible.
	 */
	private static final int NONE = 0;
	private static final int NORTH = 1;
	private static final int SOUTH = 2;
	private static final int EAST = 3;
	private static final int WEST = 4;
	private static final int NORTH_EAST = 5;
	private static final int NORTH_WEST = 6;
	private static final int SOUTH_EAST = 7;
	private static final int SOUTH_WEST = 8;
	private int direction = NONE;
	/**
	 * Set by instanceSize; while it is not NONE, resolveDirection returns it without looking at
	 * the pointer. endDrag clears it.
	 */
	private int forcedDirection = NONE;
	/**
	 * Press point in screen coordinates; resizeTo measures each drag delta from it.
	 */
	private Point dragOrigin = new Point();
	/**
	 * Target bounds when the drag began; each resizeTo starts from a copy of these, so deltas from
	 * successive events do not add up.
	 */
	private Rectangle startBounds = null;
	/**
	 * Component whose adapter started the current drag, or null; only that adapter's drag and
	 * release events act on the drag.
	 */
	private Component dragSource = null;
	private boolean dragging = false;
	private Dimension minimumSize = null;
	private Dimension maximumSize = null;
	private Insets hitInsets = new Insets(HIT_MARGIN, HIT_MARGIN, HIT_MARGIN, HIT_MARGIN);
	private Container target = null;
	private SkinWindow window = null;
	/**
	 * Adapters registered by addListeners, kept so removeListeners can detach them later.
	 */
	private ArrayList adapters = new ArrayList();

/**
 * Create a new sizing engine
 */
	public SkinSizer(Container target, SkinWindow window, Dimension minimumSize, Dimension maximumSize)
	{
		this.window = window;
		this.target = target;
		this.minimumSize = minimumSize;
		this.maximumSize = maximumSize;

		// Only the window gets an adapter here; instanceSize adds short-lived ones for other
		// components.
		this.addListeners(window);
	}

/**
 * Return the maximum window size
 */
	protected Dimension getMaximumSize()
	{
		return this.maximumSize;
	}

/**
 * Return the minimum window size
 */
	protected Dimension getMinimumSize()
	{
		return this.minimumSize;
	}

/**
 * Add required listeners to the window
 */
	private void addListeners(Component component)
	{
		// One adapter serves as both mouse and motion listener and remembers its component so it
		// can be detached from it.
		TrackMotionAdapter ma = new TrackMotionAdapter(component);

		component.addMouseMotionListener(ma);
		component.addMouseListener(ma);
		this.adapters.add(ma);
	}

/**
 * Remove all listeners from the window and its children
 */
	protected void removeListeners()
	{
		// Takes from the front until the list is empty, detaching each adapter from the component
		// it was created for.
		while (this.adapters.size() > 0)
		{
			TrackMotionAdapter ma = (TrackMotionAdapter)this.adapters.get(0);

			ma.component.removeMouseListener(ma);
			ma.component.removeMouseMotionListener(ma);
			this.adapters.remove(0);
		}
	}

/**
 * When the mouse cursor enters the window
 */
	private void onMouseEntered(MouseEvent e)
	{
	}

/**
 * When the mouse cursor leaves the window
 */
	private void onMouseExited(MouseEvent e)
	{
		// During a drag the pointer may leave the window, so the direction and cursor are kept and
		// the drag can go on.
		if (this.dragging == false)
		{
			this.direction = NONE;
			this.updateCursor();
		}
	}

/**
 * When the mouse is clicked (and possibly dragged) call this
 */
	private void beginDrag(Component component, MouseEvent e)
	{
		// A second press is ignored while another drag is under way.
		if (this.dragSource != null)
			return;

		// A press only starts a drag when the pointer is over a resize zone or a direction was
		// forced, as set earlier by mouseMoved or instanceSize.
		if (this.direction != NONE)
		{
			this.dragging = true;
			this.dragSource = component;
			this.dragOrigin = new Point(e.getPoint());
			// Screen coordinates are used because west and north drags move the window, which
			// would shift points given relative to a component.
			SwingUtilities.convertPointToScreen(this.dragOrigin, e.getComponent());
			this.startBounds = this.target.getBounds();

			// Paired with releaseSnapshot in endDrag.
			this.window.captureSnapshot();
		}
	}

/**
 * Called when drag ends; typically to undo all settings
 */
	private void endDrag(MouseEvent e)
	{
		this.dragging = false;
		// Unlike the refreshes during the drag, this one nudges the bounds to force a full
		// re-layout of the final size.
		this.refreshWindow(true);
		this.direction = NONE;
		this.updateCursor();
		this.window.releaseSnapshot();

		this.forcedDirection = NONE;
		// Cleared last, so mouseMoved and mousePressed act again only after the rest of the reset
		// is done.
		this.dragSource = null;
	}

/**
 * Set the size of an instance
 */
	public static void setInstanceSize(SkinWindow window, Container comp, String action, String value, boolean width)
	{
		try
		{
			// value is an integer: the new size for "set", or an amount added for "grow", where a
			// negative amount shrinks. E.g. grow by 20 on a 100-wide component gives 120. A
			// non-numeric value throws NumberFormatException, which is caught below before the
			// bounds change; any other action does nothing.
			int delta = Integer.parseInt(value);
			boolean set = action.equalsIgnoreCase("set");

			if ((action.equalsIgnoreCase("set") == true) || (action.equalsIgnoreCase("grow") == true))
			{
				Rectangle bounds = comp.getBounds();

				if (width == true)
					bounds.width = (set == true) ? delta : bounds.width + delta;
				else
					bounds.height = (set == true) ? delta : bounds.height + delta;

				comp.setBounds(bounds);
				// Re-lays out the frame containing window after the change.
				SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(window), true, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

/**
 * Size an instance via commands
 */
	public void instanceSize(InstanceQuery query, MouseEvent e, String dir)
	{
		if (query == null)
			return;

		// An unrecognised dir leaves the direction NONE, so beginDrag then does nothing.
		this.forcedDirection = NONE;

		if (dir.equalsIgnoreCase("north") == true)
			this.forcedDirection = NORTH;
		else if (dir.equalsIgnoreCase("south") == true)
			this.forcedDirection = SOUTH;
		else if (dir.equalsIgnoreCase("east") == true)
			this.forcedDirection = EAST;
		else if (dir.equalsIgnoreCase("west") == true)
			this.forcedDirection = WEST;
		else if (dir.equalsIgnoreCase("northeast") == true)
			this.forcedDirection = NORTH_EAST;
		else if (dir.equalsIgnoreCase("northwest") == true)
			this.forcedDirection = NORTH_WEST;
		else if (dir.equalsIgnoreCase("southeast") == true)
			this.forcedDirection = SOUTH_EAST;
		else if (dir.equalsIgnoreCase("southwest") == true)
			this.forcedDirection = SOUTH_WEST;

		this.direction = this.forcedDirection;
		this.updateCursor();

		// Starts the drag at once from the given event, without waiting for a press on the
		// component.
		this.beginDrag(query.getBaseComponent(), e);
		// The base component gets a temporary adapter so its drag and release events drive this
		// resize; mouseReleased detaches it afterwards because it is not a SkinWindow.
		this.addListeners(query.getBaseComponent());
	}

/**
 * Re-establish the window bounds
 */
	private void refreshWindow(boolean repaint)
	{
		// Moving x by one and back gives setBounds two real changes, so the target is re-laid out
		// even though its final bounds are the same.
		if (repaint == true)
		{
			Rectangle bounds = this.target.getBounds();

			bounds.x -= 1;
			this.target.setBounds(bounds);
			bounds.x += 1;
			this.target.setBounds(bounds);
		}

		long time = System.currentTimeMillis();

		SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(this.window), true, false);
		time = System.currentTimeMillis();
	}

/**
 * Take mouse position and resize target rectangle
 */
	private void resizeTo(Point position)
	{
		// The delta is taken from the press point, not from the last event. E.g. a press at screen
		// x 500 on a target at x 100 and width 300, dragged west to 480, gives delta.x -20, so x
		// becomes 80 and width 320, and the right edge stays at 400.
		Point delta = new Point(position.x - this.dragOrigin.x, position.y - this.dragOrigin.y);
		Rectangle r = new Rectangle(this.startBounds);
		Rectangle current = this.target.getBounds();

		// Handle width
		if ((this.direction == EAST) || (this.direction == NORTH_EAST) || (this.direction == SOUTH_EAST))
			r.width += delta.x;

		// Handle height
		if ((this.direction == SOUTH) || (this.direction == SOUTH_WEST) || (this.direction == SOUTH_EAST))
			r.height += delta.y;

		// Handle left expansion
		if ((this.direction == WEST) || (this.direction == NORTH_WEST) || (this.direction == SOUTH_WEST))
		{
			r.x += delta.x;
			r.width -= delta.x;
		}

		// Handle top expansion
		if ((this.direction == NORTH) || (this.direction == NORTH_WEST) || (this.direction == NORTH_EAST))
		{
			r.y += delta.y;
			r.height -= delta.y;
		}

		// Handle min/max sizes
		if (r.width < this.minimumSize.width)
		{
			if ((this.direction == WEST) || (this.direction == NORTH_WEST) || (this.direction == SOUTH_WEST))
				r.x -= (this.minimumSize.width - r.width);

			r.width = this.minimumSize.width;
		}

		// The same rule for the maximum: a west-side drag moves x forward by the excess, keeping
		// the right edge fixed.
		if (r.width > this.maximumSize.width)
		{
			if ((this.direction == WEST) || (this.direction == NORTH_WEST) || (this.direction == SOUTH_WEST))
				r.x += (r.width - this.maximumSize.width);

			r.width = this.maximumSize.width;
		}

		// Height limits follow the width rules, with north-side drags moving y so the bottom edge
		// stays put.
		if (r.height < this.minimumSize.height)
		{
			if ((this.direction == NORTH) || (this.direction == NORTH_WEST) || (this.direction == NORTH_EAST))
				r.y -= (this.minimumSize.height - r.height);

			r.height = this.minimumSize.height;
		}

		if (r.height > this.maximumSize.height)
		{
			if ((this.direction == NORTH) || (this.direction == NORTH_WEST) || (this.direction == NORTH_EAST))
				r.y += (r.height - this.maximumSize.height);

			r.height = this.maximumSize.height;
		}

		// If we changed, send the changes to the target rectangle
		if (r.equals(current) == false)
		{
			// Repaints are suppressed while the bounds are set and the frame is relaid out, then
			// one repaintFrame draws the result.
			this.window.setIgnoreRepaintAll(true);
			this.target.setBounds(r);
			this.refreshWindow(false);
			this.window.setIgnoreRepaintAll(false);
			this.window.repaintFrame();
		}
	}

/**
 * Change the mouse cursor to reflect the current state
 */
	private void updateCursor()
	{
		// Maps each direction to the matching AWT resize cursor; NONE or any other value gives the
		// default cursor.
		switch (this.direction)
		{
			case NORTH:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				break;

			case SOUTH:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				break;

			case EAST:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				break;

			case WEST:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				break;

			case NORTH_EAST:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				break;

			case NORTH_WEST:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				break;

			case SOUTH_EAST:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				break;

			case SOUTH_WEST:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				break;

			default:
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

/**
 * Determine which direction we're sizing in based on the mouse position.
 */
	private int resolveDirection(Point position)
	{
		// A direction forced by instanceSize wins over the pointer position.
		if (this.forcedDirection != NONE)
			return this.forcedDirection;

		boolean north = false;
		boolean south = false;
		boolean east = false;
		boolean west = false;
		int result = NONE;
		// Edge tests compare the position with the window's own width and height, so the position
		// is taken as relative to the window.
		Rectangle bounds = this.window.getBounds();

		// No sizing while the frame is in window state 2
		if ((this.target instanceof SkinFrame) && (((SkinFrame)this.target).getWindowState() == SkinFrame.WINDOW_MAXIMIZE))
			return NONE;

		// Check result direction
		Insets insets = this.hitInsets;
		// A SkinBorder supplies its own insets as the hit zone, so a thicker skinned border gives
		// wider handles.
		Border border = this.window.getBorder();

		if (border instanceof SkinBorder)
			insets = ((SkinBorder)border).getBorderInsets(this.window);

		// Each edge test includes the boundary pixel; e.g. with a left inset of 4, x from 0
		// through 4 counts as west.
		if (position.x <= insets.left)
			west = true;

		if (position.y <= insets.top)
			north = true;

		if (position.x + insets.right >= bounds.width)
			east = true;

		if (position.y + insets.bottom >= bounds.height)
			south = true;

		// East is tested after west and overwrites it, so east wins where both zones overlap.
		// Within CORNER_SIZE of the top or bottom a side hit becomes a corner, and the bottom test
		// comes second, so it wins on a very short window.
		if (west == true)
		{
			result = WEST;

			if (position.y < CORNER_SIZE)
				result = NORTH_WEST;

			if (position.y + CORNER_SIZE > bounds.height)
				result = SOUTH_WEST;
		}

		if (east == true)
		{
			result = EAST;

			if (position.y < CORNER_SIZE)
				result = NORTH_EAST;

			if (position.y + CORNER_SIZE > bounds.height)
				result = SOUTH_EAST;
		}

		// North and south only count when no side was hit; their own CORNER_SIZE tests turn hits
		// near the ends of the top and bottom edges into corners, e.g. a top hit at x 5 gives
		// NORTH_WEST.
		if (result == NONE)
		{
			if (north == true)
			{
				result = NORTH;

				if (position.x < CORNER_SIZE)
					result = NORTH_WEST;

				if (position.x + CORNER_SIZE > bounds.width)
					result = NORTH_EAST;
			}

			if (south == true)
			{
				result = SOUTH;

				if (position.x < CORNER_SIZE)
					result = SOUTH_WEST;

				if (position.x + CORNER_SIZE > bounds.width)
					result = SOUTH_EAST;
			}
		}

		return result;
	}

/**
 * Track mouse adapter
 */
	private class TrackMotionAdapter implements MouseMotionListener, MouseListener
	{
		/**
		 * The component this adapter listens to; compared with dragSource to decide whether its
		 * events belong to the current drag.
		 */
		Component component = null;

		public TrackMotionAdapter(Component component)
		{
			this.component = component;
		}

		public void mouseMoved(MouseEvent e)
		{
			// The direction only follows the pointer when no drag is running, so the direction
			// chosen at press time holds for the whole drag.
			if (SkinSizer.this.dragSource == null)
			{
				SkinSizer.this.direction = SkinSizer.this.resolveDirection(e.getPoint());
				SkinSizer.this.updateCursor();
			}
		}

		public void mouseDragged(MouseEvent e)
		{
			if ((SkinSizer.this.dragging == true) && (SkinSizer.this.dragSource == this.component))
			{
				Point relativePoint = new Point(e.getPoint());

				// Converted to screen coordinates to match dragOrigin.
				SwingUtilities.convertPointToScreen(relativePoint, e.getComponent());
				SkinSizer.this.resizeTo(relativePoint);
			}
		}

		public void mouseClicked(MouseEvent e)
		{
		}

		public void mouseEntered(MouseEvent e)
		{
			// While a drag runs, enter and exit events from components other than the drag source
			// are ignored.
			if ((SkinSizer.this.dragSource == this.component) || (SkinSizer.this.dragSource == null))
				SkinSizer.this.onMouseEntered(e);
		}

		public void mouseExited(MouseEvent e)
		{
			if ((SkinSizer.this.dragSource == this.component) || (SkinSizer.this.dragSource == null))
				SkinSizer.this.onMouseExited(e);
		}

		public void mousePressed(MouseEvent e)
		{
			if (SkinSizer.this.dragSource == null)
				SkinSizer.this.beginDrag(this.component, e);
		}

		public void mouseReleased(MouseEvent e)
		{
			if (SkinSizer.this.dragSource == this.component)
			{
				SkinSizer.this.endDrag(e);

				// Adapters added by instanceSize last for one drag and detach here; the window's
				// own adapter stays.
				if ((this.component instanceof SkinWindow) == false)
				{
					this.component.removeMouseListener(this);
					this.component.removeMouseMotionListener(this);
				}
			}
		}
	}
}
