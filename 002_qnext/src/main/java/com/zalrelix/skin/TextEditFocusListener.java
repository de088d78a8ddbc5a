/*
 * Decides on each permanent focus gain whether a text component's whole text is selected, using
 * the mouse flag that an InstanceFocusTracker keeps, and clears that flag when focus is lost.
 */
package com.zalrelix.skin;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

/**
 * Selects the whole text of a skinned text field when it gets the focus from the keyboard; a
 * field clicked into keeps the caret where the click put it.
 */
public class TextEditFocusListener implements FocusListener
{
    public void focusGained(FocusEvent e)
    {
        // Temporary focus gains, such as focus returning after a window deactivation, leave the
        // selection and caret alone.
        if (!(e.getComponent() instanceof JTextComponent) || e.isTemporary())
            return;
        JTextComponent text = (JTextComponent)e.getComponent();
        // A component that is not an InstanceFocusTracker always counts as keyboard focus and gets
        // selectAll.
        boolean byMouse = (text instanceof InstanceFocusTracker) && ((InstanceFocusTracker)text).getMouseEvent();
        if (!byMouse)
            text.selectAll();
    }

    public void focusLost(FocusEvent e)
    {
        // Clearing the flag here means the next gain counts as keyboard focus unless the flag is
        // set again before then.
        if (e.getComponent() instanceof InstanceFocusTracker)
            ((InstanceFocusTracker)e.getComponent()).setMouseEvent(false);
    }
}
