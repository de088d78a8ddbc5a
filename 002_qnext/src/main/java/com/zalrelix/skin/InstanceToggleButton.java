/*
 * Swaps the skinned button's plain model for a toggle model, so selection flips on each click, and
 * repaints on every programmatic selection change so the pushed look follows.
 */
package com.zalrelix.skin;

import java.awt.Insets;

/**
 * Skinned button that stays pushed while selected; each click toggles it.
 */
public class InstanceToggleButton extends InstanceButton
{
    public InstanceToggleButton(SkinFrame skinFrame, ComponentButton buttonTemplate, FrameButton component, Insets padding)
    {
        super(skinFrame, buttonTemplate, component, padding);
        setModel(InstanceToggleIcon.toggleModel(getModel()));
    }

    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        repaint();
    }
}
