/*
 * Tool icon whose plain button model is replaced by a toggle model right after construction, so
 * selection flips on each click and the pushed frame shows while selected.
 */
package com.zalrelix.skin;

import java.awt.Insets;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * Tool icon that stays pushed while selected; each click toggles it.
 */
public class InstanceToggleIcon extends InstanceToolIcon
{
    public InstanceToggleIcon(SkinFrame frame, ComponentToolIcon template, FrameToolIcon component, Insets padding)
    {
        super(frame, template, component, padding);
        setModel(toggleModel(getModel()));
    }

    /**
     * A toggle model carrying over the state of the plain button model.
     */
    static ButtonModel toggleModel(ButtonModel plain)
    {
        // Only mnemonic, enabled state and action command carry over; the new model starts
        // unselected and unpressed.
        JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();
        model.setMnemonic(plain.getMnemonic());
        model.setEnabled(plain.isEnabled());
        model.setActionCommand(plain.getActionCommand());
        return model;
    }

    public void setSelected(boolean selected)
    {
        // Repaints so a programmatic change shows at once.
        super.setSelected(selected);
        repaint();
    }
}
