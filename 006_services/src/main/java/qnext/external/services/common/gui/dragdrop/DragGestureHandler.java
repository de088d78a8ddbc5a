package qnext.external.services.common.gui.dragdrop;

import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseEvent;
import java.security.AccessController;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

import sun.awt.dnd.SunDragSourceContextPeer;
import sun.security.action.GetIntegerAction;

/**
 * Mouse listener that starts a TransferHandler drag once a button-1 press moves beyond the system
 * drag threshold.
 */
public class DragGestureHandler implements MouseInputListener {
    private MouseEvent pressEvent = null;
    private boolean dragStarted;

    private static int getDragThreshold() {
        return queryDragThreshold();
    }

    protected int getDropAction(final MouseEvent e) {
        // Only start a drag while the first mouse button is held down
        if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != MouseEvent.BUTTON1_DOWN_MASK) {
            return DnDConstants.ACTION_NONE;
        }

        final JComponent c = getSourceComponent(e);

        // Maps held modifier keys to a drop action the source supports; ACTION_NONE means no drag.
        return SunDragSourceContextPeer.convertModifiersToDropAction(e.getModifiersEx(), c.getTransferHandler().getSourceActions(c));
    }

    public void mouseClicked(final MouseEvent e) {
    }

    public void mousePressed(final MouseEvent e) {
        pressEvent = null;

        if (isDraggable(e)) {
            if (getDropAction(e) != DnDConstants.ACTION_NONE) {
                // The press is kept because exportAsDrag needs the original press event as the
                // gesture origin.
                pressEvent = e;
                e.consume();
            }
        }
    }

    public void mouseReleased(final MouseEvent e) {
        // Consuming the release after a drag keeps other listeners from treating it as a click.
        if (true == dragStarted) {
            e.consume();
            dragStarted = false;
        }

        pressEvent = null;
    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseExited(final MouseEvent e) {
    }

    public void mouseDragged(final MouseEvent e) {
        if (pressEvent == null) {
            return;
        }

        // Drag events are consumed once a candidate press exists, even before the threshold is
        // passed.
        e.consume();

        final int dropAction = getDropAction(e);

        if (dropAction == DnDConstants.ACTION_NONE) {
            return;
        }

        final int dx = Math.abs(e.getX() - pressEvent.getX());
        final int dy = Math.abs(e.getY() - pressEvent.getY());

        // Either axis passing the threshold starts the drag, e.g. with threshold 5 a 6-pixel move
        // in x alone is enough.
        if ((dx > getDragThreshold()) || (dy > getDragThreshold())) {
            final JComponent c = getSourceComponent(e);

            c.getTransferHandler().exportAsDrag(c, pressEvent, dropAction);

            // Clearing the press stops later drag events from starting a second export.
            pressEvent = null;
            dragStarted = true;
        }
    }

    public void mouseMoved(final MouseEvent e) {
    }

    /**
     * Returns true if this component should initiate a drag.
     *
     * @param e a <code>MouseEvent</code> object
     * @return a <code>boolean</code> value
     */
    protected boolean isDraggable(final MouseEvent e) {
        final JComponent c = getSourceComponent(e);

        // A non-JComponent source counts as draggable here, though getDropAction then dereferences
        // the null component.
        return ((c == null) || (c.getTransferHandler() != null));
    }

    /**
     * Returns the component used in the <code>Transferable</code>.
     *
     * @param e a <code>MouseEvent</code> object
     * @return a <code>JComponent</code> instance
     */
    protected JComponent getSourceComponent(final MouseEvent e) {
        final Object o = e.getSource();

        if (o instanceof JComponent) {
            return (JComponent) o;
        }

        return null;
    }

    /**
     * Returns a drag threshold from the system. This reads a value from the
     * "awt.dnd.drag.threshold" system property or from the
     * desktop property "DnD.gestureMotionThreshold". If the value does not exist,
     * a default value 5 is returned.
     *
     * @return the drag threshold from the system
     */
    public static int queryDragThreshold() {
        // The system property wins only when positive; zero or unset falls through to the desktop
        // property, then 5.
        final int threshold = AccessController.doPrivileged(new GetIntegerAction("awt.dnd.drag.threshold", 0)).intValue();

        if (threshold > 0) {
            return threshold;
        }

        final Toolkit tk = Toolkit.getDefaultToolkit();
        final Integer td = (Integer) tk.getDesktopProperty("DnD.gestureMotionThreshold");

        if (td != null) {
            return td.intValue();
        }

        return 5;
    }
}
