/*
 * Starts with the same values resetState restores: -1 for unset numbers, empty strings and no
 * flags. BaseFormatter resets it for each document and updates it as runs are written.
 */
package com.bravirel.jbuddy.export;

import java.util.BitSet;

/**
 * The formatting a formatter has written so far: colours, font, title, flags.
 */
public class FormatState
{
    protected int currentFirstIndex = -1;
    protected int currentLastIndex = -1;
    protected String currentFontFace = "";
    protected int currentFontSize = -1;
    protected String currentTitle = "";
    protected BitSet currentFlags = new BitSet();

    /** Clears the formatting written. */
    protected void resetState()
    {
        currentFirstIndex = -1;
        currentLastIndex = -1;
        currentFontFace = "";
        currentFontSize = -1;
        currentTitle = "";
        // A new BitSet is made rather than the old one being cleared.
        currentFlags = new BitSet();
    }
}
