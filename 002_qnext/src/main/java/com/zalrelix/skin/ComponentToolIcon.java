/*
 * Holds the look settings of a tool icon button template, on top of the name and attributes kept
 * by ComponentTemplate. These are a base image strip cut into baseImageCount frames, the frame
 * index for each of four states, selection offsets, text offsets and an optional Transition.
 * Protected setters fill in the values and public getters read them back. The indexed getters
 * return -1, and the indexed setters ignore the write, when the index is outside the array. output
 * prints the base lines, the image and its sizes when one is set, the frame count, the state
 * indices and both offset pairs.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

/**
 * Template for a tool icon button.
 */
public class ComponentToolIcon extends ComponentTemplate
{
    // ---------------------------- Instance Fields ----------------------------
    private ImageIcon baseImage;

    /**
     * Count of frames in baseImage; it starts at 0, unlike FrameButton's icon count, which starts
     * at 1.
     */
    private int baseImageCount;
    /**
     * Frame numbers for the normal, rollover, pushed and disabled states, at indices 0 to 3.
     */
    private int imageIndices[];
    private int offsets[];
    private int textOffsets[];
    /**
     * Null until setTransition is called; in this class only getTransition reads it.
     */
    private Transition transition;

    // ---------------------------- ComponentToolIcon ---------------------------
    public ComponentToolIcon()
    {
        baseImage       = null;
        baseImageCount  = 0;
        imageIndices    = new int[] { 0, 0, 0, 0 };

        // Selection offsets start at 1 each and text offsets at 0 each.
        offsets = new int[] { 1, 1 };
        textOffsets = new int[] { 0, 0 };

        transition = null;
    }

    // ------------------------ output -------------------------------------
    public void output()
    {
        super.output();

        System.out.println("\tImage: " + baseImage);
        if (baseImage != null)
        {
            System.out.println("\tImage width: " + baseImage.getIconWidth());
            System.out.println("\tImage height: " + baseImage.getIconHeight());

            // For example, a 96-pixel-tall image with 3 frames prints a frame height of 32.
            System.out.println("\tFrame height: " + (baseImage.getIconHeight() / baseImageCount));
        }
        System.out.println("\tImage Frames: " + baseImageCount);

        System.out.println("\tImage Indices:\n\t\tNormal-" + imageIndices[0] +
                           "\n\t\tRollover-" + imageIndices[1] +
                           "\n\t\tPushed-" + imageIndices[2] +
                           "\n\t\tDisabled-" + imageIndices[3]);

        System.out.println("\tSelection offsets: " + offsets[0] + "," + offsets[1]);
        System.out.println("\tText offsets: " + textOffsets[0] + "," + textOffsets[1]);

        System.out.println("");
    }

    // ---------------------------- getTransition ----------------------------
    public Transition getTransition()
    {
        return transition;
    }

    // ---------------------------- setTransition ----------------------------
    protected void setTransition(Transition t)
    {
        this.transition = t;
    }

    // ---------------------------- getImageIndex ----------------------------
    public int getImageIndex(int index)
    {
        // An index from 0 to 3 returns the stored frame; any other index returns -1.
        if (index < 0 ||
            index >= imageIndices.length)
        {
            return -1;
        }
        return imageIndices[index];
    }

    // ----------------------------- setImageIndex ---------------------------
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

    // -------------------------------- setBaseImage ------------------------------------------
    protected void setBaseImage(byte b[])
    {
        // A null array keeps the image already set; otherwise Skin.findImage supplies the
        // replacement.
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

    // --------------------------------- setBaseImageCount -------------------------------------
    protected void setBaseImageCount(int value)
    {
        baseImageCount = value;
    }

    // --------------------------------- getOffset -------------------------------------
    public int getOffset(int index)
    {
        // The array has two entries, so only 0 and 1 are valid; any other index gives -1.
        if (index < 0 ||
            index >= offsets.length)
        {
            return -1;
        }
        return offsets[index];
    }

    // --------------------------------- setOffset -------------------------------------
    protected void setOffset(int index, int value)
    {
        if (index < 0 ||
            index >= offsets.length)
        {
            return;
        }
        offsets[index] = value;
    }

    // --------------------------------- getTextOffset -------------------------------------
    public int getTextOffset(int index)
    {
        if (index < 0 ||
            index >= textOffsets.length)
        {
            return -1;
        }
        return textOffsets[index];
    }

    // --------------------------------- setTextOffset -------------------------------------
    protected void setTextOffset(int index, int value)
    {
        // Writes outside 0 and 1 are ignored.
        if (index < 0 ||
            index >= textOffsets.length)
        {
            return;
        }
        textOffsets[index] = value;
    }
}
