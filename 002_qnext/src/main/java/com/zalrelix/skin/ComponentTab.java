/*
 * Holds the look settings of one tab panel template, on top of the name and attributes kept by
 * ComponentTemplate. These are a base image strip split into baseImageCount frames, four frame
 * indices for the normal, rollover, pushed and disabled states, an optional four-sided image clip
 * and an inner border ID. It also keeps two selection offsets, two tab offsets and a shift. The
 * protected setters fill these values in, the public getters read them back, and output prints
 * them all after the base template's lines. Indexed getters return -1, and indexed setters do
 * nothing, when the index falls outside the array.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

/**
 * Template for a tab panel.
 */
public class ComponentTab extends ComponentTemplate
{
    // ---------------------------- Instance Fields ----------------------------
    private ImageIcon baseImage;

    /**
     * Number of frames stacked in baseImage; output divides the image height by it to get the
     * height of one frame.
     */
    private int baseImageCount;
    /**
     * Becomes true on the first setEdgeClip call and is never reset; output prints the clip only
     * while it is true.
     */
    private boolean clipEnabled;
    /**
     * ID of the inner border, kept as a string; output prints it as "Inner Border".
     */
    private String border;
    /**
     * Clip amounts at indices 0 to 3, in the left, top, right and bottom order that output labels
     * them.
     */
    private int edgeClip[];
    /**
     * Frame numbers for the normal, rollover, pushed and disabled states, at indices 0 to 3.
     */
    private int imageIndices[];
    /**
     * Two selection offsets, both 1 until set.
     */
    private int selectionOffsets[];
    private int tabOffsets[];
    private int shift;

    // ---------------------------- ComponentTab ---------------------------
    public ComponentTab()
    {
        baseImage       = null;
        baseImageCount  = 0;
        clipEnabled     = false;
        border          = null;

        // Four zero entries, so output and the getters can read every side and state before any
        // setter runs.
        edgeClip        = new int[] { 0, 0, 0, 0 };
        imageIndices    = new int[] { 0, 0, 0, 0 };

        selectionOffsets = new int[] { 1, 1 };
        tabOffsets      = new int[] { 1, 1 };
        shift           = 0;
    }

    // --------------------------- output ----------------------------------
    public void output()
    {
        super.output();

        System.out.println("\tInner Border: " + border);

        System.out.println("\tImage: " + baseImage);
        if (baseImage != null)
        {
            System.out.println("\tImage width: " + baseImage.getIconWidth());
            System.out.println("\tImage height: " + baseImage.getIconHeight());

            // Height of one frame; for example, a 120-pixel-tall strip with 4 frames prints 30.
            System.out.println("\tFrame height: " + (baseImage.getIconHeight() / baseImageCount));
        }
        System.out.println("\tImage Frames: " + baseImageCount);
        System.out.println("\tTab offsets: " + tabOffsets[0] + "," + tabOffsets[1]);
        System.out.println("\tTab Shift: " + shift);

        if (clipEnabled)
        {
            System.out.println("\tImage Clip:\n\t\tL-" + edgeClip[0] +
                               "\n\t\tT-" + edgeClip[1] +
                               "\n\t\tR-" + edgeClip[2] +
                               "\n\t\tB-" + edgeClip[3]);
        }

        System.out.println("\tImage Indices:\n\t\tNormal-" + imageIndices[0] +
                           "\n\t\tRollover-" + imageIndices[1] +
                           "\n\t\tPushed-" + imageIndices[2] +
                           "\n\t\tDisabled-" + imageIndices[3]);

        System.out.println("\tSelection offsets: " + selectionOffsets[0] + "," + selectionOffsets[1]);

        System.out.println("");
    }

    // ------------------------------------- getBorder -----------------------------
    public String getBorder()
    {
        return border;
    }

    // ------------------------------------- setBorder -----------------------------
    protected void setBorder(String id)
    {
        border = id;
    }

    /**
     * Returns the frame number for states 0 to 3, or -1 for any other index, so callers can tell a
     * bad index from a stored frame.
     */
    public int getImageIndex(int index)
    {
        if (index < 0 ||
            index >= imageIndices.length)
        {
            return -1;
        }
        return imageIndices[index];
    }

    /**
     * An out-of-range index is dropped without error, leaving the array as it was.
     */
    protected void setImageIndex(int index, int value)
    {
        if (index < 0 ||
            index >= imageIndices.length)
        {
            return;
        }
        imageIndices[index] = value;
    }

    // ------------------------------- getBaseImage ----------------------------------
    public ImageIcon getBaseImage()
    {
        return baseImage;
    }

    /**
     * A null array leaves the current image in place; otherwise the image is replaced by what
     * Skin.findImage returns for the bytes.
     */
    protected void setBaseImage(byte b[])
    {
        if (b != null)
        {
            baseImage = Skin.findImage(b);
        }
    }

    // ------------------------------- getBaseImageCount -------------------------------
    public int getBaseImageCount()
    {
        return baseImageCount;
    }

    protected void setBaseImageCount(int value)
    {
        baseImageCount = value;
    }

    /**
     * Returns the field's own array, so a change made through it alters this template's clip
     * values.
     */
    public int[] getEdgeClip()
    {
        return edgeClip;
    }

    /**
     * The index must lie in 0 to 3, the length of edgeClip; the flag is set before the write, so
     * clipping counts as enabled from the first call.
     */
    protected void setEdgeClip(int index, int value)
    {
        clipEnabled = true;

        edgeClip[index] = value;
    }

    protected boolean isClipEnabled()
    {
        return clipEnabled;
    }

    // ----------------------------- getOffset --------------------------
    public int getOffset(int index)
    {
        if (index < 0 ||
            index >= selectionOffsets.length)
        {
            return -1;
        }
        return selectionOffsets[index];
    }

    // ----------------------------- setOffset --------------------------
    protected void setOffset(int index, int value)
    {
        if (index < 0 ||
            index >= selectionOffsets.length)
        {
            return;
        }
        selectionOffsets[index] = value;
    }

    // ----------------------------- getTabOffset --------------------------
    public int getTabOffset(int index)
    {
        if (index < 0 ||
            index >= tabOffsets.length)
        {
            return -1;
        }
        return tabOffsets[index];
    }

    // ----------------------------- setTabOffset --------------------------
    protected void setTabOffset(int index, int value)
    {
        if (index < 0 ||
            index >= tabOffsets.length)
        {
            return;
        }
        tabOffsets[index] = value;
    }

    // ----------------------------- getShift -------------------------------
    public int getShift()
    {
        return shift;
    }

    // ----------------------------- setShift -------------------------------
    protected void setShift(int value)
    {
        shift = value;
    }
}
