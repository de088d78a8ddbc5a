/*
 * Holds the look settings of a tree template, on top of the name and attributes kept by
 * ComponentTemplate. These are the selection foreground and background colors and four images: the
 * expand and collapse handles and the open and closed folders. Colors are stored as given. Each
 * image setter takes a byte array and, when it is not null, stores the ImageIcon that
 * Skin.findImage returns for it. output prints the base lines and both selection colors as
 * red.green.blue, then each image, adding its width and height only when that image is set.
 */
package com.zalrelix.skin;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Template for a tree.
 */
public class ComponentTree extends ComponentTemplate
{
    // ---------------------------- Instance Fields --------------------------
    private Color selectForeground, selectBackground;
    /**
     * All four stay null until their setters receive a non-null byte array, so callers of the
     * getters must allow for null.
     */
    private ImageIcon expand, collapse, folderOpen, folderClosed;

    // --------------------------- ComponentTree -------------------------------
    public ComponentTree()
    {
        // Selected items show black on white until set.
        selectForeground = Color.black;
        selectBackground = Color.white;
        expand = null;
        collapse = null;
        folderOpen = null;
        folderClosed = null;
    }

    // -------------------------------- output ------------------------------------
    public void output()
    {
        super.output();

        System.out.println("\tSelection Foreground: " + selectForeground.getRed() + "." +
                                                        selectForeground.getGreen() + "." +
                                                        selectForeground.getBlue());

        System.out.println("\tSelection Background: " + selectBackground.getRed() + "." +
                                                        selectBackground.getGreen() + "." +
                                                        selectBackground.getBlue());
        // A null image prints as "null", and its size lines are skipped.
        System.out.println("\tExpand Image: " + expand);
        if (expand != null)
        {
            System.out.println("\tExpand Image width: " + expand.getIconWidth());
            System.out.println("\tExpand Image height: " + expand.getIconHeight());
        }

        System.out.println("\tCollapse Image: " + collapse);
        if (collapse != null)
        {
            System.out.println("\tCollapse Image width: " + collapse.getIconWidth());
            System.out.println("\tCollapse Image height: " + collapse.getIconHeight());
        }

        System.out.println("\tFolder Open Image: " + folderOpen);
        if (folderOpen != null)
        {
            System.out.println("\tFolder Open Image width: " + folderOpen.getIconWidth());
            System.out.println("\tFolder Open Image height: " + folderOpen.getIconHeight());
        }

        System.out.println("\tFolder Close Image: " + folderClosed);
        if (folderClosed != null)
        {
            System.out.println("\tFolder Close Image width: " + folderClosed.getIconWidth());
            System.out.println("\tFolder Close Image height: " + folderClosed.getIconHeight());
        }

        System.out.println("");
    }

    // ------------------------------- getSelectForeground -----------------------------------
    public Color getSelectForeground()
    {
        return selectForeground;
    }

    // --------------------------------- setSelectForeground -----------------------------------
    protected void setSelectForeground(Color selectForeground)
    {
        this.selectForeground = selectForeground;
    }

    // ----------------------------- getSelectBackground ----------------------------------
    public Color getSelectBackground()
    {
        return selectBackground;
    }

    // ---------------------------- setSelectBackground ----------------------------------------
    protected void setSelectBackground(Color selectBackground)
    {
        this.selectBackground = selectBackground;
    }

    // ----------------------------- getExpand ----------------------------------
    public ImageIcon getExpand()
    {
        return expand;
    }

    // ---------------------------- setExpand ---------------------------------------------
    protected void setExpand(byte b[])
    {
        // A null argument leaves the expand image unchanged rather than clearing it; the other
        // three image setters behave the same way.
        if (b != null)
        {
            expand = Skin.findImage(b);
        }
    }

    // ---------------------------- getCollapse --------------------------------------------------
    public ImageIcon getCollapse()
    {
        return collapse;
    }

    // ----------------------------- setCollapse --------------------------------------
    protected void setCollapse(byte b[])
    {
        if (b != null)
        {
            collapse = Skin.findImage(b);
        }
    }

    // ---------------------------- getFolderOpen --------------------------------------
    public ImageIcon getFolderOpen()
    {
        return folderOpen;
    }

    // ---------------------------- setFolderOpen ---------------------------------------
    protected void setFolderOpen(byte b[])
    {
        if (b != null)
        {
            folderOpen = Skin.findImage(b);
        }
    }

    // ---------------------------- getFolderClosed --------------------------------------
    public ImageIcon getFolderClosed()
    {
        return folderClosed;
    }

    // ---------------------------- setFolderClosed ---------------------------------------
    protected void setFolderClosed(byte b[])
    {
        if (b != null)
        {
            folderClosed = Skin.findImage(b);
        }
    }
}
