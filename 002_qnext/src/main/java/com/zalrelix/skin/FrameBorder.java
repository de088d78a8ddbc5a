/*
 * Describes one border by name: an image plus two four-entry clip arrays indexed left, top, right
 * and bottom, which output labels as the data clip and the image clip. The image is set from a
 * byte array through Skin.findImage, and the clip values are written one side at a time. output
 * prints the name, the image and both clips.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

/**
 * Defines the attributes of a border.
 */
public class FrameBorder
{
    // -------------------------------------- Instance Fields -------------------------------------
    private String name;
    private ImageIcon image;
    /**
     * Clip amounts into the image data, at indices 0 to 3 for left, top, right and bottom.
     */
    private int edgeClip[];
    /**
     * Clip amounts applied when drawing, in the same side order.
     */
    private int drawClip[];

    // --------------------------------------- FrameBorder ----------------------------------------
    public FrameBorder()
    {
        // The name is empty and the clips are zero until the setters run.
        name = "";
        image = null;
        edgeClip = new int[] { 0, 0, 0, 0 };
        drawClip = new int[] { 0, 0, 0, 0 };
    }

    // ----------------------------------------- getName ------------------------------------------
    public String getName()
    {
        return name;
    }

    // --------------------------------------- setName ---------------------------------------------
    protected void setName(String n)
    {
        name = n;
    }

    // ---------------------------------------- output ----------------------------------------------
    public void output()
    {
        System.out.println("\tBorder ID: " + name);

        System.out.println("\tBorder Image: " + image);

        System.out.println("\tBorder Data Clip:\n\t\tL-" + edgeClip[0] +
                           "\n\t\tT-" + edgeClip[1] +
                           "\n\t\tR-" + edgeClip[2] +
                           "\n\t\tB-" + edgeClip[3]);

        System.out.println("\tBorder Image Clip:\n\t\tL-" + drawClip[0] +
                           "\n\t\tT-" + drawClip[1] +
                           "\n\t\tR-" + drawClip[2] +
                           "\n\t\tB-" + drawClip[3]);

        System.out.println("");
    }

    // ------------------------------------------- getImage ---------------------------------------
    public ImageIcon getImage()
    {
        return image;
    }

    // ------------------------------------------- setImage --------------------------------------
    protected void setImage(byte b[])
    {
        // A null array leaves the current image in place.
        if (b != null)
        {
            image = Skin.findImage(b);
        }
    }

    // --------------------------------------------- getEdgeClip ----------------------------------
    public int[] getEdgeClip()
    {
        // Returns the field's own array, so changes made through it alter this border.
        return edgeClip;
    }

    // --------------------------------------------- setEdgeClip ----------------------------------
    protected void setEdgeClip(int side, int value)
    {
        // side must be 0 to 3, the length of the array.
        edgeClip[side] = value;
    }

    // --------------------------------------------- getDrawClip --------------------------------------
    public int[] getDrawClip()
    {
        return drawClip;
    }

    // --------------------------------------------- setDrawClip ----------------------------------------
    protected void setDrawClip(int side, int value)
    {
        drawClip[side] = value;
    }
}
