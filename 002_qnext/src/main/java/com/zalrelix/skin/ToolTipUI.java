/*
 * Switches Swing's shared tool tip manager to heavyweight popups once the main window is
 * registered; the window itself is not kept.
 */
package com.zalrelix.skin;

import java.awt.Window;

import javax.swing.ToolTipManager;

/**
 * Tool tip set-up of the skinned application.
 */
public final class ToolTipUI
{
    /**
     * Only static methods, so there are no instances.
     */
    private ToolTipUI()
    {
    }

    /**
     * Registers the application's main window. Skinned windows are undecorated and may be shaped,
     * which would clip tips drawn inside them, so tips get windows of their own from then on.
     */
    public static void setFrame(Window applicationFrame)
    {
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
    }
}
