/*
 * Mouse listener that recognises a drag gesture on a component and hands it to the component's
 * transfer handler. mousePressed keeps the press only when a drag could start and a drop action
 * exists. mouseDragged starts the export once the pointer has moved past the threshold from that
 * press. mouseReleased consumes the release that ends a started drag. Consuming these events keeps
 * other listeners from acting on the gesture.
 */
package qnext.external.services.common.gui.dragdrop;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputListener;

import sun.awt.dnd.SunDragSourceContextPeer;
import sun.security.action.GetIntegerAction;

public class DragGestureHandler implements MouseInputListener 
{
    private MouseEvent pressEvent = null;
    private boolean dragging;

    private static int getThreshold()
    {
        return getDragThreshold();
    }

    protected int getDragAction(MouseEvent e) 
    {
        // Only button 1 drags; the held modifiers select an action, limited to those the handler
        // offers.
        int mods = e.getModifiersEx();

        if ((mods & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK)
        	{
            return TransferHandler.NONE;
        }

        JComponent c = getSourceComponent(e);

        return SunDragSourceContextPeer.convertModifiersToDropAction(mods, 
                              c.getTransferHandler().getSourceActions(c));
    }

    public void mouseClicked(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {
        // Cleared first, so a press that cannot drag leaves no old event behind.
        pressEvent = null;
        if (canStartDrag(e) && (getDragAction(e) != TransferHandler.NONE)) {
            pressEvent = e;
            e.consume();   
        }
    }

    public void mouseReleased(MouseEvent e) 
    {
    	if( true == dragging )
    	{
    		e.consume();
    		dragging = false;
    	}
        pressEvent = null;
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mouseDragged(MouseEvent e) 
    {

        if (pressEvent != null) 
        {
            e.consume();

            // Rechecked on each motion because the modifiers may change during the gesture.
            int action = getDragAction(e);
            if (action == TransferHandler.NONE)
            {
                return;
            }

            int dx = Math.abs(e.getX() - pressEvent.getX());
            int dy = Math.abs(e.getY() - pressEvent.getY());

            // Example with threshold 5: a press at 10,10 and a drag to 16,11 give dx 6, which
            // starts the export. The press event is passed so the drag begins at the original
            // spot.
            if ((dx > getThreshold()) || (dy > getThreshold())) 
            {
        		JComponent c = getSourceComponent(e);
                TransferHandler th = c.getTransferHandler();
                th.exportAsDrag(c, pressEvent, action);
                // Cleared so that later motion in the same gesture starts no second export.
                pressEvent = null;
                dragging = true;
            }

        }
    }

    public void mouseMoved(MouseEvent e) {}

    protected boolean canStartDrag(MouseEvent e) 
    {
		JComponent c = getSourceComponent(e);
		return ( null == c || null != c.getTransferHandler());
    }

    protected JComponent getSourceComponent(MouseEvent e) 
    {
        Object c = e.getSource();
        if (c instanceof JComponent)
        {
            return (JComponent) c;
        } 
        else
        {
            return null;
        }
    }
    
    /**
     * Threshold order is a positive system property, then the desktop property, then 5 pixels. The
     * system property is read inside a privileged action.
     */
    static public int getDragThreshold()
    {
    	
		Integer threshold;

		// system property
		PrivilegedAction<Integer> action =
			new GetIntegerAction("awt.dnd.drag.threshold", 0);
		threshold = AccessController.doPrivileged(action);
		if (threshold > 0) {
			return threshold.intValue();
		}

		Toolkit t = Toolkit.getDefaultToolkit();
		threshold = (Integer)t.getDesktopProperty("DnD.gestureMotionThreshold");
		if (threshold != null) {
		    return threshold.intValue();
		}

		// fallback
		return 5;
    }
    
}
