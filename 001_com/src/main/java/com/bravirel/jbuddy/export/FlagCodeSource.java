package com.bravirel.jbuddy.export;

/**
 * Marks a formatter that writes the flags of a run (bold, italic, underline
 * ...) as codes in its output; the others leave them out.
 */
public interface FlagCodeSource
{
}
