/*
 * Drives formatting as a template: format stores the owner and writer, resets the written state,
 * calls writeRun once per FormatSettings run, then calls finish and flushes the writer. Subclasses
 * supply writeText and may override writeRun to emit flag changes through writeClearedFlags and
 * writeSetFlags. Those compare a run's flags with the flags already written and call writeFlag
 * only for changes. Because owner, out and settings are fields, format is synchronized, so one
 * formatter serves one document at a time.
 */
package com.bravirel.jbuddy.export;

import java.io.IOException;
import java.io.Writer;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
 * Writes formatted text, a run at a time (a FormatSettings: text and its
 * formatting), into a writer. Subclasses write the text and the changes of
 * formatting in their own form.
 */
public abstract class BaseFormatter extends FormatState
{
    /** The flags of a run, in FormatSettings' bits. */
    private static final int[] allFlags = { 201, 202, 203, 204, 205, 206 };

    protected Writer out;
    protected Object owner;
    protected FormatSettings settings;

    /**
     * Writes the runs of <code>owner</code> (a list of FormatSettings) into
     * <code>out</code>.
     */
    public synchronized void format(Object owner, List runs, Writer out) throws IOException
    {
        this.owner = owner;
        this.out = out;
        prepare();
        for (Iterator i = runs.iterator(); i.hasNext();)
        {
            settings = (FormatSettings) i.next();
            writeRun();
        }
        finish();
        out.flush();
    }

    /** Starts a document. */
    protected void prepare()
    {
        resetState();
    }

    /** Ends a document. */
    protected void finish() throws IOException
    {
    }

    /** Writes the current run. */
    protected void writeRun() throws IOException
    {
        // The default writes only the label; flags and fonts are written only by subclasses that
        // override this.
        writeText(settings.getLabel());
    }

    protected abstract void writeText(String text) throws IOException;

    /** The flags this formatter writes. */
    protected int[] getFlagCodes()
    {
        return allFlags;
    }

    /** Writes a flag being set or cleared. */
    protected void writeFlag(int flagIndex, boolean status) throws IOException
    {
    }

    /** Writes the flags the current run clears. */
    protected void writeClearedFlags() throws IOException
    {
        writeFlags(false);
    }

    /** Writes the flags the current run sets. */
    protected void writeSetFlags() throws IOException
    {
        writeFlags(true);
    }

    private void writeFlags(boolean set) throws IOException
    {
        // Formatters not marked FlagCodeSource write no flags and leave the current font, colour
        // and title state untouched.
        if (!(this instanceof FlagCodeSource))
        {
            return;
        }
        BitSet wanted = settings.getFlags();
        int[] codes = getFlagCodes();
        for (int i = 0; i < codes.length; i++)
        {
            int flag = codes[i];
            // A flag is written when the run wants it in this pass's state and it is not already
            // written in that state. For example, with {201} written and a run wanting {202}, the
            // clearing pass writes 201 off and the setting pass writes 202 on.
            if (wanted.get(flag) == set && currentFlags.get(flag) != set)
            {
                // Receives the flag's code from getFlagCodes, not its position in the array.
                writeFlag(flag, set);
                currentFlags.set(flag, set);
            }
        }
        if (set)
        {
            // Only the setting pass records the run's colours, font and title as written.
            currentFirstIndex = settings.getFirstIndex();
            currentLastIndex = settings.getLastIndex();
            currentFontFace = settings.getFontFace();
            currentFontSize = settings.getFontSize();
            currentTitle = settings.getTitle();
        }
    }
}
