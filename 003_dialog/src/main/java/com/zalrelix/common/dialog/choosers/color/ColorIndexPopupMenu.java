/*
 * Shows a grid of preset colors in a skin popup menu with three rows by default. The grid lays
 * itself out in a panel with no layout manager, sized to the grid's preferred size. When a choice
 * is confirmed, the listener gets the selected color and its index, and the popup hides. Opening
 * the popup gives the panel focus.
 */
package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.common.dialog.choosers.base.IConfirmationListener;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import qnext.services.api.SkinAPI;

/**
 * Color index putted into popupmenu.
 */
public class ColorIndexPopupMenu extends SkinPopupMenu
{
    /**
     * Shared by every instance and built once from the skin's menu-bar blend color; if the skin
     * has no such color it stays null and no border is set.
     */
    private static Border border;
    private final ColorIndexListener listener;
    private final ColorIndex colorIndex;

    public ColorIndexPopupMenu(final SkinAPI skinAPI, final Color[] colors,
        final int selectedIndex, final ColorIndexListener colorIndexListener)
    {
        this(skinAPI, colors, selectedIndex, colorIndexListener, 3);
    }

    public ColorIndexPopupMenu(final SkinAPI skinAPI, final Color[] colors,
        final int selectedIndex, final ColorIndexListener colorIndexListener, 
        final int numRows)
    {
        listener = colorIndexListener;
        colorIndex = new ColorIndex(skinAPI, colors, selectedIndex, numRows);
        setLayout(new BorderLayout());
        final JPanel jpanel = new JPanel();
        jpanel.setLayout(null);
        jpanel.setOpaque(false);
        jpanel.setPreferredSize(colorIndex.getPreferredSize());
        add(jpanel, BorderLayout.CENTER);
        colorIndex.createGUI(jpanel);
        if (border == null)
        {
            final Color mbc = skinAPI.getSkin().resolveColor("MenuBar.Blend.Color", null);
            if (mbc != null)
            {
                border = new LineBorder(mbc);
            }
        }
        setBorder(border);        
        // The listener is told before hiding; a null listener just closes the popup.
        colorIndex.setConfirmationListener(new IConfirmationListener()
        {
            @Override
            public void confirmed()
            {
                if (listener != null)
                {
                    final int selectedIndex = colorIndex.getSelectedIndex();
                    final Color color = colorIndex.getSelectedColor();
                    listener.colorSelected(color, selectedIndex);
                }
                ColorIndexPopupMenu.this.setVisible(false);
            }

            @Override
            public void setEnabled(final boolean value)
            {
            }
            
            @Override
            public boolean isEnabled()
            {
                return true;
            }
        });
    }
    
    public void setSelectedIndex(final int selectedIndex)
    {
        colorIndex.setSelectedIndex(selectedIndex);
    }
    
    @Override
    public void setVisible(final boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            // Component 0 is the grid panel added at the center, so the grid gets the keyboard
            // focus when shown.
            getComponent(0).requestFocus();
        }
    }
}
