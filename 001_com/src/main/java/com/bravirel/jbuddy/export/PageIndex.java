/*
 * Maps an RGB value to its index in a fixed sixteen-entry palette by linear search, comparing only
 * the low 24 bits.
 */
package com.bravirel.jbuddy.export;

/**
 * The sixteen colours of compact text, by their number.
 */
public class PageIndex
{
    private static final int[] colours = {
        0xffffff, 0x000000, 0x00007f, 0x009300, 0xff0000, 0x7f0000, 0x9c009c, 0xfc7f00,
        0xffff00, 0x00fc00, 0x009393, 0x00ffff, 0x0000fc, 0xff00ff, 0x7f7f7f, 0xd2d2d2 };

    /** The number of an RGB colour, or -1 if it is none of the sixteen. */
    public static int codeOf(int rgb)
    {
        // Negative input is rejected before masking, so a value whose top byte is 0xff yields -1
        // even when its RGB part matches.
        if (rgb < 0)
        {
            return -1;
        }
        for (int i = 0; i < colours.length; i++)
        {
            // Bits above 24 are ignored, so 0x01000000 matches index 1.
            if (colours[i] == (rgb & 0xffffff))
            {
                return i;
            }
        }
        return -1;
    }
}
