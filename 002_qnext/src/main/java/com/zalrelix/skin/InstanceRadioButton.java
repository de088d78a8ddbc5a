/*
 * Radio button that is built exactly as a skinned check box from the same frame, templates and
 * insets, adding no behaviour of its own.
 */
package com.zalrelix.skin;

import java.awt.Insets;

/**
 * Skinned radio button: a check box from the radio template that, in a ButtonGroup, is selected by
 * clicking and deselected only by selecting another of the group.
 */
public class InstanceRadioButton extends InstanceCheckBox
{
    public InstanceRadioButton(SkinFrame skinFrame, ComponentCheckBox componentBox, FrameCheckBox component, Insets insets)
    {
        super(skinFrame, componentBox, component, insets);
    }
}
