package qnext.external.services.common.gui.dragdrop;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.UIResource;

import qnext.external.services.debuglog.DebugLog;

/**
 * Drop target listener that auto-scrolls its component during a drag and
 * offers hooks for subclasses.
 */

public class AutoScroller implements PointProvider, DropTargetListener,
        UIResource, ActionListener {

    /**
     * Set on every accepted dragOver and never cleared by resetState, so it keeps the last
     * location after the drag ends.
     */
    protected Point dragLocation;

    private static final int AUTOSCROLL_INSET = 10;

    /* Used to schedule scrolling. */
    private Timer timer;

    /* The last drag location seen over the component. */
    private Point previousPoint;

    /* Cache visible rect and auto scroll area. */
    private Rectangle visibleRect = new Rectangle();
    private Rectangle autoScrollArea = new Rectangle();

    /**
     * Pixel distance the cursor may move between drag events while still counting as resting;
     * replaced by the desktop value when the timer is created.
     */
    private int cursorHysteresis = 10;

    private boolean dropAllowed;

    private JComponent component;

    /**
     * Disallow default construction
     */
    protected AutoScroller() {
    }

    /**
     * Override this to do something before the drag begins (i.e., set the cursor)
     */
    protected void onDragEnter(final JComponent c) {
        // do nothing
    }

    /**
     * Override this to do something when the drag exits
     *
     * @param c
     */
    protected void onDragExit(final JComponent c) {
        // do nothing
    }

    /**
     * Called when a drop occurs
     *
     * @param c
     */
    protected void onDrop(final JComponent c) {
        // do nothing
    }

    /**
     * Called when the drag moves over the component
     *
     * @param c
     * @param point
     */
    protected void onDragOver(final JComponent c, final Point point) {
        // do nothing
    }

    /**
     * Updates autoscroller area 
     *
     * @param c        component
     */
    void updateAutoScrollArea(final JComponent c) {
        // Get visible rect
        final Rectangle visibleRect = c.getVisibleRect();

        // Copied into the cached field because actionPerformed and autoScroll read this cached
        // rect later.
        this.visibleRect.setBounds(visibleRect.x, visibleRect.y,
                visibleRect.width, visibleRect.height);

        final Insets insets = new Insets(0, 0, 0, 0);

        // Non-Scrollable components keep zero insets, so the scroll area equals the visible rect
        // and no auto-scroll region exists.
        if (c instanceof Scrollable) {
            // Edges are reserved only when the side is at least 20 pixels, e.g. a 15-pixel-high
            // view gets no top or bottom band.
            final int minimum = 20;

            // Reserve size for autoscroll borders
            if (visibleRect.width >= minimum) {
                insets.right = AUTOSCROLL_INSET;
                insets.left = AUTOSCROLL_INSET;
            }

            if (visibleRect.height >= minimum) {
                insets.bottom = AUTOSCROLL_INSET;
                insets.top = AUTOSCROLL_INSET;
            }
        }

        // For a 200x100 visible rect at (0,0) the inner area is (10,10,180,80); points in the
        // 10-pixel border trigger scrolling.
        autoScrollArea.setBounds(visibleRect.x + insets.left,
                visibleRect.y + insets.top,
                visibleRect.width - (insets.left + insets.right),
                visibleRect.height - (insets.top + insets.bottom));
    }

    /**
     * Performs the scroll.
     *
     * @param c        component
     * @param point    point
     *
     */
    void autoScroll(final JComponent c, final Point point) {
        if (c instanceof Scrollable) {
            final Scrollable s = (Scrollable) c;

            // Check top and bottom border
            if (point.y < autoScrollArea.y) {
                // Auto scroll top region
                final int dy = s.getScrollableUnitIncrement(visibleRect,
                        SwingConstants.VERTICAL, -1);
                // Requests the strip just above the visible rect, one unit increment tall, so the
                // view moves up by that increment.
                c.scrollRectToVisible(new Rectangle(autoScrollArea.x,
                        visibleRect.y - dy, autoScrollArea.width, dy));
            } else if (point.y > (autoScrollArea.y + autoScrollArea.height)) {
                // auto scroll bottom region
                final int dy = s.getScrollableUnitIncrement(visibleRect,
                        SwingConstants.VERTICAL, 1);
                c.scrollRectToVisible(new Rectangle(autoScrollArea.x,
                        visibleRect.y + visibleRect.height,
                        autoScrollArea.width, dy));
            }

            // Check left and right border
            if (point.x < autoScrollArea.x) {
                // Auto scroll left region
                final int dx = s.getScrollableUnitIncrement(visibleRect,
                        SwingConstants.HORIZONTAL, -1);
                c.scrollRectToVisible(new Rectangle(visibleRect.x - dx,
                        autoScrollArea.y, dx, autoScrollArea.height));
            } else if (point.x > (autoScrollArea.x + autoScrollArea.width)) {
                // auto scroll right region
                final int dx = s.getScrollableUnitIncrement(visibleRect,
                        SwingConstants.HORIZONTAL, 1);
                // Vertical and horizontal checks are independent, so a corner point scrolls in
                // both directions in one tick.
                c.scrollRectToVisible(new Rectangle(visibleRect.x
                        + visibleRect.width, autoScrollArea.y, dx,
                        autoScrollArea.height));
            }
        }
    }

    /**
     * Create the timer on demand with the appropriate delays set.
     */
    private void initTimer() {
        // The timer is made once and reused for later drags; resetState only stops it.
        if (timer == null) {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();

            // some defaults
            Integer initialDelay = new Integer(100);
            Integer interval = new Integer(100);

            try {
                // A missing property returns null, in which case the default is kept.
                final Object value = toolkit
                        .getDesktopProperty("DnD.Autoscroll.initialDelay");
                if (value != null) {
                    initialDelay = (Integer) value;
                }
            } catch (Exception e) {
                // ignore
            }

            try {
                final Object value = toolkit
                        .getDesktopProperty("DnD.Autoscroll.interval");
                if (value != null) {
                    interval = (Integer) value;
                }
            } catch (Exception e) {
                // ignore
            }

            timer = new Timer(interval.intValue(), this);
            // Coalescing keeps a slow repaint from queuing several scroll ticks at once.
            timer.setCoalesce(true);
            timer.setInitialDelay(initialDelay.intValue());

            try {
                // A missing or non-Integer value lands in the catch and keeps the previous
                // hysteresis.
                cursorHysteresis = ((Integer) toolkit
                        .getDesktopProperty("DnD.Autoscroll.cursorHysteresis"))
                        .intValue();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns the JComponent within the <code>dtde</code>.
     *
     * @param dtde a <code>DropTargetEvent</code>
     * @return a <code>JComponent</code> instance
     */
    static JComponent getComponentFromEvent(final DropTargetEvent dtde) {
        // Assumes the drop target sits on a JComponent; other components throw ClassCastException.
        return (JComponent) dtde.getDropTargetContext().getComponent();
    }

    /**
     * Handles auto-scrolling.
     *
     * @param evt the event to handle
     */
    public synchronized void actionPerformed(final ActionEvent evt) {
        // Runs on the timer, recomputing the area each tick because scrolling moves the visible
        // rect.
        updateAutoScrollArea(component);

        // Don't do automatic scrolling if the cursor is outside the component
        // Don't do it either if the cursor is inside the default scrolling
        // area (since it's already visible in that case
        if (visibleRect.contains(previousPoint)
                && !autoScrollArea.contains(previousPoint)) {
            autoScroll(component, previousPoint);
        }
    }

    /**
     * Called when the drag enters the drop target.
     *
     * @param dtde a <code>DropTargetDragEvent</code>
     * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragEnter(final DropTargetDragEvent dtde) {
        component = getComponentFromEvent(dtde);

        // Throws NullPointerException if the component has no TransferHandler.
        dropAllowed = this.component.getTransferHandler().canImport(component,
                dtde.getCurrentDataFlavors());

        if (dropAllowed) {
             onDragEnter(component);
            previousPoint = dtde.getLocation();
            updateAutoScrollArea(component);
            initTimer();
        } else {
            dtde.rejectDrag();
        }
    }

    /**
     * Called when the drag moves over the drop target.
     *
     * @param dtde a <code>DropTargetDragEvent</code>
     * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragOver(final DropTargetDragEvent dtde) {
        if (dropAllowed) {
            final Point point = dtde.getLocation();

            dragLocation = point;

             onDragOver(component, point);

            // Guards dragOver arriving with no prior dragEnter point.
            if (null == previousPoint) {
                DebugLog.log("Last point is invalid", DebugLog.LogLevel.WARNING, true);
                previousPoint = point;
            }

            // Do auto scrolling when cursor moved more than hysteresis value
            synchronized(this) {
                // A large move stops the timer, so scrolling only starts once the cursor rests
                // near the border.
                if (Math.abs(point.x - previousPoint.x) > cursorHysteresis
                        || Math.abs(point.y - previousPoint.y) > cursorHysteresis) {
                    if (timer.isRunning()) {
                        timer.stop();
                    }
                } else {
                    if (!timer.isRunning()) {
                        timer.start();
                    }
                }

                previousPoint = point;
            }
        } else {
            dtde.rejectDrag();
        }
    }

    /**
     * Called when the drag exits the drop target.
     *
     * @param dte a <code>DropTargetEvent</code>
     * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
     */
    public void dragExit(final DropTargetEvent dte) {
        // onDragExit fires only for drags that were accepted in dragEnter.
        if (dropAllowed) {
            onDragExit(component);
        }

        resetState();
    }

    /**
     * Called when the drag is dropped on the drop target.
     *
     * @param dtde a <code>DropTargetDropEvent</code>
     * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
     */
    public void drop(final DropTargetDropEvent dtde) {
        if (dropAllowed) {
             onDrop(component);
        }

        resetState();
    }

    public void dropActionChanged(final DropTargetDragEvent dtde) {
    }

    public Point getDragLocation() {
        return dragLocation;
    }

    /**
     * Nulling the component and point marks the listener as outside a drag; getTargetComponent
     * then returns null.
     */
    private void resetState() {
        if (timer != null) {
            timer.stop();
        }

        component = null;
        previousPoint = null;
    }

    /**
     * Returns the component used internally by this class; <code>null</code>
     * is returned if outside a drag and drop operation.
     * 
     * @return the drop target component or <code>null</code>
     */
    protected final JComponent getTargetComponent() {
        return component;
    }
}
