/*
 * Drop target listener that scrolls a Scrollable component when a drag pauses near its edges, and
 * lets subclasses react to drag enter, over, exit and drop. dragEnter asks the component's
 * transfer handler whether the offered flavors can be imported. Only then does it call the hook,
 * compute the bounds and create the timer; otherwise every drag event is rejected. dragOver
 * records the pointer and keeps a Swing timer running while the pointer nearly rests, and each
 * tick scrolls one unit toward the edge band the pointer sits in. dragExit and drop stop the timer
 * and clear the component and point.
 */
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

public class AutoScrollDropListener implements LastPointSource, DropTargetListener, UIResource,  ActionListener
{
	
    /**
     * Pointer location of the latest accepted dragOver. It is kept after the drag ends and
     * returned by getLastPoint.
     */
    protected Point lastPoint;

	
    /**
     * Width in pixels of the band just inside the visible area that triggers scrolling; also the
     * default hysteresis.
     */
    private static final int autoscrollMargin = 10;
    /**
     * Created on the first importable dragEnter and reused for later drags; each tick calls
     * actionPerformed.
     */
    private Timer autoscrollTimer;
    /**
     * Pointer position from the previous drag event; the timer scrolls toward it, and reset clears
     * it.
     */
    private Point hysteresisPoint;
    private Rectangle visibleRect = new Rectangle(); 
    private Rectangle innerRect = new Rectangle();
    /**
     * Largest per-axis move, in pixels, between two dragOver events that still counts as resting;
     * a desktop property may replace it.
     */
    private int cursorHysteresis = autoscrollMargin;
    /**
     * Result of canImport from the last dragEnter; it gates every later event of the same drag.
     */
    private boolean importable;
    private JComponent component;
    
    protected AutoScrollDropListener()
    {
    }
    
    protected void onDragEnter(JComponent component)
    {
    }
    
    protected void onDragExit(JComponent component)
    {
    }
    
    protected void onDrop(JComponent component)
    {
    }
    
    protected void onDragOver(JComponent component,Point location)
    {
    }
   
    /**
     * Shrinks the visible rectangle by the margin on each side to get the inner rectangle; the
     * band between the two is where autoscroll fires. Example: visible 0,0,200x100 gives inner
     * 10,10,180x80. Margins apply only to Scrollable components and only on an axis at least 20
     * pixels long, so a 15-pixel-wide view gets no horizontal band.
     */
    void updateBounds(JComponent c) {
        Rectangle r = c.getVisibleRect();
        visibleRect.setBounds( r.x, r.y, r.width, r.height );
        Insets i = new Insets(0,0,0,0); 
        if (c instanceof Scrollable) {
            final int MINSIZE = 20;
            if (r.width >= MINSIZE)
            {
                i.right = autoscrollMargin;
                i.left = autoscrollMargin;                    
            }
            if (r.height >= MINSIZE)
            {
                i.bottom = autoscrollMargin;
                i.top = autoscrollMargin;
            }
        }
        innerRect.setBounds(r.x + i.left, r.y + i.top, 
                            r.width - (i.left + i.right), r.height - (i.top + i.bottom));
    }

    /**
     * Scrolls one unit on each axis whose band holds pos, so a corner scrolls diagonally. Each
     * request makes visible a strip of unit-increment size just outside the current view, which
     * moves the view by about that amount. Needs the rectangles from a prior updateBounds.
     */
    void autoscroll(JComponent c, Point pos) {
        if (c instanceof Scrollable) {
            Scrollable s = (Scrollable)c;
            
            // vertical
            //
            if (pos.y < innerRect.y) {
                int delta = s.getScrollableUnitIncrement(visibleRect, SwingConstants.VERTICAL, -1);
                c.scrollRectToVisible(new Rectangle(innerRect.x, visibleRect.y - delta, 
                                                    innerRect.width, delta));
            } else if (pos.y > innerRect.y + innerRect.height) {
                int delta = s.getScrollableUnitIncrement(visibleRect, SwingConstants.VERTICAL, 1);
                c.scrollRectToVisible(new Rectangle(innerRect.x, visibleRect.y+visibleRect.height, 
                                                    innerRect.width, delta));
            }
                 
            // horizontal
            //
            if (pos.x < innerRect.x) {
                int delta = s.getScrollableUnitIncrement(visibleRect, SwingConstants.HORIZONTAL, -1);
                c.scrollRectToVisible(new Rectangle(visibleRect.x - delta, innerRect.y, 
                                                    delta, innerRect.height));
            } else if (pos.x > innerRect.x + innerRect.width) {
                int delta = s.getScrollableUnitIncrement(visibleRect, SwingConstants.HORIZONTAL, 1);
                c.scrollRectToVisible(new Rectangle(visibleRect.x+visibleRect.width, innerRect.y, 
                                                    delta, innerRect.height));
            }
            
        }
    }


    /**
     * Builds the timer once. The delays default to 100 ms and are overridden by desktop properties
     * when present; a missing property or a non-Integer value leaves the default.
     */
    private void createTimer()
    {
        if (autoscrollTimer == null) {

            Toolkit tk = Toolkit.getDefaultToolkit();
            Integer z;

            Integer initialDelay = new Integer(100);
            Integer interval = new Integer(100);

            try {
                z = (Integer)tk.getDesktopProperty("DnD.Autoscroll.initialDelay");
                if (z != null) { initialDelay = z; }
            } catch (Exception e) { }

            try {
                z = (Integer)tk.getDesktopProperty("DnD.Autoscroll.interval");
                if (z != null) { interval = z; }
            } catch (Exception e) { }

            autoscrollTimer = new Timer(interval.intValue(), this);
            // Coalescing folds queued ticks into one, so a busy event thread does not scroll in
            // bursts.
            autoscrollTimer.setCoalesce(true);
            autoscrollTimer.setInitialDelay(initialDelay.intValue());

            try {
                z = (Integer)tk.getDesktopProperty("DnD.Autoscroll.cursorHysteresis");
                if (z != null) { cursorHysteresis = z.intValue(); }
            } catch (Exception e) { }
        }
    }

    static JComponent getDropComponent(DropTargetEvent event)
    {
        // The cast throws if the target component is not a JComponent.
        return (JComponent)event.getDropTargetContext().getComponent();
    }
    
    /*
     * ActionListener 
     */
    
    public synchronized void actionPerformed(ActionEvent e) {
        // Bounds are recomputed on each tick because the previous scroll moved the visible
        // rectangle. Scrolling happens only while the point lies in the view but outside the inner
        // rectangle. Shares this object's monitor with the block in dragOver that updates
        // hysteresisPoint.
        updateBounds(component);
        if ((visibleRect.contains(hysteresisPoint)) &&
                (!innerRect.contains(hysteresisPoint))) {

                autoscroll(component, hysteresisPoint);
        }
    }

    
   /*
    * DropTargetListener
    */
    
    public void dragEnter(DropTargetDragEvent e) {

        component = getDropComponent(e);
        // The component's transfer handler must be non-null here.
        importable = component.getTransferHandler().canImport(component, e.getCurrentDataFlavors());

        if (importable) 
        {
            // notify subclass
        	onDragEnter(component);
            // Seeds the reference point so the first dragOver has something to compare against.
            hysteresisPoint = e.getLocation();
            updateBounds(component);
            createTimer();
        } else {
            e.rejectDrag();
        }
    }

    public void dragOver(DropTargetDragEvent e) {

        if (importable) 
        {
            Point p = e.getLocation();
            lastPoint = p;
            
            // notify subclass
        	onDragOver(component,p);

            // With no reference point, the current point becomes the reference and the timer logic
            // proceeds.
            if(null == hysteresisPoint )
            {
            	DebugLog.log("Last point is invalid", DebugLog.Level.ERROR, true);
            	hysteresisPoint = p;
            }
            
            synchronized (this) {
                // Example with hysteresis 10: a move from 100,50 to 115,52 exceeds it on x and
                // stops the timer, while a move to 104,56 keeps it running or starts it.
                if ((Math.abs(p.x - hysteresisPoint.x) > cursorHysteresis) ||
			(Math.abs(p.y - hysteresisPoint.y) > cursorHysteresis))
		{
                    if (autoscrollTimer.isRunning()) 
                    {
                        autoscrollTimer.stop();
                    }
		} 
                else
                {
                    if (!autoscrollTimer.isRunning()) 
                    {
                        autoscrollTimer.start();
                    }
		}
                // Updated on every event, so hysteresis is measured between consecutive events
                // rather than from the drag start.
                hysteresisPoint = p;
            }
        } 
        else 
        {
            e.rejectDrag();
        }
    }

    public void dragExit(DropTargetEvent  e) 
    {
        if (importable)
        {
        	onDragExit(component);
        }
        // Runs even for a rejected drag, so the timer always stops and the component is released.
        reset();
    }

    public void drop(DropTargetDropEvent e) 
    {
        if (importable) 
        {
        	onDrop(component);
        }
        reset();
    }
    
    public void dropActionChanged(DropTargetDragEvent e) {}
    
    public Point getLastPoint()
    {
        // Null until the first accepted dragOver.
        return lastPoint;
    }

    
    private void reset()
    {
        if (autoscrollTimer != null) 
        {
            autoscrollTimer.stop();
        }
        component = null;
        hysteresisPoint = null;
    }

    protected final JComponent getCurrentComponent()
    {
    	// Null outside a drag; set from dragEnter until dragExit or drop.
    	return component;
    }

}
