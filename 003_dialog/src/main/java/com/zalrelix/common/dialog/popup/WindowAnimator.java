/*
 * Slides or grows a window into a screen corner, holds it there, then moves it back out and hides
 * it, driven by a Swing timer. The constructor checks the flags and records the window's size.
 * start() computes the off-screen and resting rectangles and launches the timer. Each tick picks a
 * phase from elapsed time and, when the window's bounds were reported changed, interpolates new
 * bounds through determineBounds and changeRectLinear. BoundsListener and AnimationTicker share
 * lastBounds and boundsDirty with applyBounds.
 */
package com.zalrelix.common.dialog.popup;

import com.zalrelix.common.dialog.util.GuiUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Timer;

/**
 * Starts and stops windows according to initial parameters
 */
public class WindowAnimator
{
	private static final int    unusedCount = 2;
	private static final boolean unusedFlag = false;
	/*
	 * Constants
	 */

	public static final int LEFT		= 0x1;
	public static final int RIGHT		= 0x2;
	public static final int TOP			= 0x4;
	public static final int BOTTOM		= 0x8;
	public static final int HORIZONTAL	= 0x10;
	public static final int VERTICAL	= 0x20;
	public static final int DIAGONAL	= 0x40;

	/**
	 * BY_SIZE grows the window from a one-pixel strip at the edge; without it the full-size window
	 * slides in from outside the limits.
	 */
	public static final int BY_LOCATION	= 0x80;
	public static final int BY_SIZE		= 0x100;
	public static final int ALWAYS_ON_TOP = 0x200;

	/**
	 * Phases of one run, picked from elapsed time: in for delayMove ms, wait for delayWait ms, out
	 * for delayMove ms, then finish.
	 */
	protected static final int STATE_MOVE_IN = 1;
	protected static final int STATE_WAIT = 2;
	protected static final int STATE_MOVE_OUT = 3;
	protected static final int STATE_FINISH = 4;

	/*
	 * Attributes
	 */

	private final Window window;
	private final int flags;
	protected final int delayWait;
	protected final int delayMove;

	private final Dimension windowSize;
	private final Timer timer;

	/**
	 * Last bounds reported by BoundsListener; boundsDirty tells the ticker they changed since
	 * applyBounds last set the window.
	 */
	private Rectangle lastBounds;
	private long startTime;
	private Rectangle startBounds;
	private Rectangle endBounds;
	private volatile boolean boundsDirty = false;

	/*
	 * Constructor(s)
	 */

	public WindowAnimator(Window window)
	{
		// With these defaults the window slides up into the bottom-right corner.
		this(window, BY_LOCATION | VERTICAL | BOTTOM | RIGHT);
	}

	public WindowAnimator(Window window, int flags)
	{
		// 2000 ms to move in or out and 4000 ms of waiting, so 8000 ms per run.
		this(window, flags, 2000, 4000);
	}

	public WindowAnimator(Window
						  window, int flags, int delayMove, int delayWait) throws
			IllegalArgumentException
	{
		this.window = window;
		this.delayWait = delayWait;
		this.delayMove = delayMove;
		this.flags = flags;

		if (isSet(LEFT) == isSet(RIGHT))
			throw new IllegalArgumentException("Exactly one of LEFT and RIGHT must be specified");
		if (isSet(TOP) == isSet(BOTTOM))
			throw new IllegalArgumentException("Exactly one of TOP and BOTTOM must be specified");

		if (delayWait <= 0 || delayMove <= 0)
			throw new IllegalArgumentException(
					"Invalid input delays: " + delayMove + '/' + delayWait);

		// The size is captured once and every later rectangle is derived from it, so the window
		// must already be sized.
		windowSize = window.getSize();
		if (windowSize.width <= 0 || windowSize.height <= 0)
			throw new IllegalArgumentException("Invalid input size of the window: " + windowSize);

		GuiUtils.setAlwaysOnTop(window, true == isSet(ALWAYS_ON_TOP));

		// The 20 ms delay is replaced in start() before the timer runs.
		timer = new Timer(20, new AnimationTicker());
		window.addComponentListener(new BoundsListener());
	}

	/*
	 * Operations
	 */

	public final synchronized void start()
	{
		if (null != timer && true == timer.isRunning())
		{
			System.err.println("Window is still flying");
			return;
		}

		// With default flags, a 300x100 window and usable right/bottom at 1920/1040, start is
		// (1620, 1040, 300, 100), just below the usable area, and end is (1620, 940, 300, 100).
		startBounds = getBoundsInit();

		endBounds = getBoundsFull();
		if (true == startBounds.equals(endBounds))
			throw new IllegalStateException("Start and end possitions cannot be equal:" + startBounds);

		final Rectangle offsetRect = getRectOffset(endBounds, startBounds);
		// The tick period is twice the move time divided by the largest change in any field, about
		// one tick per two pixels: moving 100 px in 2000 ms gives 40 ms, truncated by integer
		// division.
		final int maxVector = Math.max(
				Math.max(Math.abs(offsetRect.width), Math.abs(offsetRect.height)),
				Math.max(Math.abs(offsetRect.x), Math.abs(offsetRect.y)));
		final int tickDelay = 2 * delayMove / maxVector;

		// Placing the window at the start rectangle first means the first tick, with initial delay
		// 0, begins from off-screen.
		applyBounds(startBounds);
		timer.setDelay(tickDelay);
		timer.setInitialDelay(0);
		startTime = System.currentTimeMillis();
		timer.start();
	}

	public final synchronized void stop()
	{
		if (null == timer || false == timer.isRunning())
		{
			System.err.println("Window is not yet started or already stopped");
			return;
		}

		timer.stop();
		// Hiding fires componentHidden, which restores the size a BY_SIZE run shrank.
		window.setVisible(false);
	}

	/*
	 * Helpers
	 */

	private void applyBounds(Rectangle bounds)
	{
		// Cleared before setBounds, so any change reported after this call marks the bounds dirty
		// again.
		boundsDirty = false;
		window.setBounds(bounds);
	}

	/**
	 * @param state  the window's state
	 * @param now    the current time in milliseconds
	 * @param bounds the latest current window's bounds (for an internal use)
	 * @return the calculated window's bounds for a given state and time
	 */
	protected Rectangle determineBounds(int state, long now, Rectangle bounds)
	{
		// Only the move phases change bounds; wait and finish keep the given rectangle.
		if (state != STATE_MOVE_IN && state != STATE_MOVE_OUT)
			return bounds;

		final Rectangle startBounds;
		final Rectangle endBounds;
		final long startTime;
		if (state == STATE_MOVE_IN)
		{
			startBounds = this.startBounds;
			endBounds = this.endBounds;
			startTime = this.startTime;
		}
		else
		{
			// Moving out replays the move in reverse, timed from the end of the wait phase.
			startBounds = this.endBounds;
			endBounds = this.startBounds;
			startTime = this.startTime + delayMove + delayWait;
		}

		// The fraction of delayMove elapsed in the phase drives the interpolation: 500 ms into a
		// 2000 ms move gives 0.25.
		return changeRectLinear(startBounds, endBounds, (float) (now - startTime) / delayMove);
	}


	protected final boolean isSet(int flag)
	{
		return 0 != (flags & flag);
	}

	protected Rectangle getBoundsInit()
	{
		// Insets hold edge coordinates here: right and bottom serve as the far x and y positions.
		final Insets limits = GuiUtils.getLimitsUsable();
		// With ALWAYS_ON_TOP the moving axis uses screen limits, so travel can start beyond the
		// usable region.
		if (true == isSet(ALWAYS_ON_TOP))
		{
			final Insets fullLimits = GuiUtils.getLimitsScreen();
			if (true == isSet(VERTICAL))
			{
				limits.top = fullLimits.top;
				limits.bottom = fullLimits.bottom;
			}
			else
			{
				limits.left = fullLimits.left;
				limits.right = fullLimits.right;
			}
		}

		final Rectangle initBounds;

		// BY_SIZE starts as a strip one pixel thick at the edge, full length along it; with
		// DIAGONAL it is a single pixel at the corner.
		if (true == isSet(BY_SIZE))
		{
			initBounds = new Rectangle(0, 0, 1, 1);

			if (true == isSet(LEFT))
				initBounds.x = limits.left;
			else
				initBounds.x = limits.right - (!isSet(VERTICAL) || isSet(DIAGONAL) ? 0 : windowSize.width);

			if (true == isSet(TOP))
				initBounds.y = limits.top;
			else
				initBounds.y = limits.bottom - (isSet(VERTICAL) || isSet(DIAGONAL) ? 0 : windowSize.height);

			if (false == isSet(DIAGONAL))
			{
				initBounds.width = isSet(VERTICAL) ? windowSize.width : 1;
				initBounds.height = isSet(VERTICAL) ? 1 : windowSize.height;
			}
		}
		else
		{
			// Otherwise the full-size window sits just outside the limits on the moving axis and
			// aligned with the corner on the other.
			initBounds = new Rectangle(windowSize);

			if (true == isSet(LEFT))
				initBounds.x = limits.left - (!isSet(VERTICAL) || isSet(DIAGONAL) ? windowSize.width : 0);
			else
				initBounds.x = limits.right - (!isSet(VERTICAL) || isSet(DIAGONAL) ? 0 : windowSize.width);

			if (true == isSet(TOP))
				initBounds.y = limits.top - (isSet(VERTICAL) || isSet(DIAGONAL) ? windowSize.height : 0);
			else
				initBounds.y = limits.bottom - (isSet(VERTICAL) || isSet(DIAGONAL) ? 0 : windowSize.height);
		}

		return initBounds;
	}

	protected Rectangle getBoundsFull()
	{
		final Insets limits = GuiUtils.getLimitsUsable();
		final Rectangle fullBounds = new Rectangle(windowSize);

		// Resting rectangle: the full window flush with the chosen corner of the usable area,
		// whatever ALWAYS_ON_TOP says.
		fullBounds.x = isSet(LEFT) ? limits.left : limits.right - windowSize.width;
		fullBounds.y = isSet(TOP) ? limits.top : limits.bottom - windowSize.height;

		return fullBounds;
	}

	/**
	 * Logic: subtraction
	 */
	public static final Rectangle getRectOffset(Rectangle end, Rectangle start)
	{
		// Field-wise end minus start, used as the motion vector and to size the tick period.
		return new Rectangle(
				end.x - start.x, end.y - start.y, end.width - start.width, end.height - start.height);
	}

	/**
	 * Logic: mixing the rectangles considering the offset rectangle
	 */
	public static final Rectangle changeRectLinear(Rectangle r1, Rectangle r2, float coefficient)
	{
		// Coefficients are fractions of a move phase; values outside 0 to 1 are rejected.
		if (coefficient < 0 || coefficient > 1)
			throw new IllegalArgumentException("Coefficient is not in range [0-1]: " + coefficient);

		final Rectangle offsetRect = getRectOffset(r2, r1);
		// Each field moves by its offset times the coefficient, truncated toward zero: y from 1040
		// to 940 at 0.5 gives 990.
		return new Rectangle(r1.x + (int) (offsetRect.x * coefficient),
							 r1.y + (int) (offsetRect.y * coefficient),
							 r1.width + (int) (offsetRect.width * coefficient),
							 r1.height + (int) (offsetRect.height * coefficient));
	}

	/*
	 * Inner classes
	 */

	private final class BoundsListener implements ComponentListener
	{
		public void componentResized(ComponentEvent event)
		{
			updateBounds();
		}

		public void componentMoved(ComponentEvent event)
		{
			updateBounds();
		}

		public void componentShown(ComponentEvent event)
		{
			updateBounds();
		}

		public void componentHidden(ComponentEvent event)
		{
			window.setSize(windowSize);    // restore size changed during animation
		}

		private void updateBounds()
		{
			// Shared by move, resize and show, so any of them makes the next tick recompute.
			lastBounds = window.getBounds();
			boundsDirty = true;
		}

	}

	private final class AnimationTicker implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			final int state;
			final long now = System.currentTimeMillis();
			// With the defaults, 3000 ms after start is the wait phase, 7000 ms is moving out, and
			// from 8000 ms the run finishes.
			if (now < startTime + delayMove)
				state = STATE_MOVE_IN;
			else if (now < startTime + delayMove + delayWait)
				state = STATE_WAIT;
			else if (now < startTime + 2 * delayMove + delayWait)
				state = STATE_MOVE_OUT;
			else
				state = STATE_FINISH;
			if (state != STATE_FINISH)
			{
				if (true == boundsDirty)    // the window was resized or moved since the last applied bounds
				{
					final Rectangle newBounds = determineBounds(state, now, lastBounds);
					// Skipping equal bounds leaves boundsDirty set, so the next tick recomputes
					// again.
					if (null != newBounds && false == newBounds.equals(lastBounds))
						applyBounds(newBounds);
				}

				window.setVisible(true);   // in spite of the name just do nothing if the window is still visible
			}
			else
				stop();
		}
	}
}
