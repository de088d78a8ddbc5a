/*
 * Emits control-word markup to a Writer and tracks whether the last output was a control word, so
 * that following text gets a separating space. Group, word, parameter and line calls set or clear
 * that flag, and appendText consumes it. All output passes through write, so clearing active
 * silences every method while the flag still updates.
 */
package com.bravirel.jbuddy.export;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a document in control words: groups in braces, words and numbered
 * parameters after a backslash, tables of strings and numbers, and text with
 * the special characters escaped (characters beyond ASCII as \\uN).
 */
public class MarkupWriter
{
    /** While false, nothing is written. */
    public boolean active = true;

    private final Writer out;
    /**
     * True right after a control word or parameter, so the next non-empty text is preceded by the
     * space that ends the word; braces, line breaks and any text clear it.
     */
    private boolean needSpace;

    public MarkupWriter(Writer out)
    {
        this.out = out;
    }

    public void reset()
    {
        needSpace = false;
    }

    public void beginGroup() throws IOException
    {
        write("{");
        needSpace = false;
    }

    public void endGroup() throws IOException
    {
        write("}");
        needSpace = false;
    }

    public void writeWord(String word) throws IOException
    {
        // An empty word would write a bare backslash, so nothing is written and the space flag
        // keeps its value.
        if (word.length() == 0)
        {
            return;
        }
        write("\\" + word);
        needSpace = true;
    }

    public void writeParam(String word, int value) throws IOException
    {
        // The number follows the word directly: ("fs", 24) writes \fs24, and a negative value
        // keeps its minus sign.
        write("\\" + word + value);
        needSpace = true;
    }

    public void newLine() throws IOException
    {
        write("\r\n");
        needSpace = false;
    }

    /** A group of the strings, each closed by ';'. */
    public void writeStringTable(List strings) throws IOException
    {
        beginGroup();
        for (Iterator i = strings.iterator(); i.hasNext();)
        {
            // Entries go through appendText, so braces and backslashes in them are escaped; a null
            // entry becomes the text null. beginGroup has cleared the flag, so no space comes
            // before the first entry.
            appendText(String.valueOf(i.next()));
            write(";");
        }
        endGroup();
    }

    /** A group of the numbers, each closed by ';'. */
    public void writeNumberTable(List numbers) throws IOException
    {
        beginGroup();
        for (Iterator i = numbers.iterator(); i.hasNext();)
        {
            // Numbers are written raw, without escaping.
            write(String.valueOf(i.next()) + ";");
        }
        endGroup();
    }

    public void appendText(String text) throws IOException
    {
        StringBuffer buf = new StringBuffer(text.length());
        // The space is added only when text follows it; an empty call writes nothing visible but
        // still clears the flag.
        if (needSpace && text.length() > 0)
        {
            buf.append(' ');
        }
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\\' || c == '{' || c == '}')
            {
                buf.append('\\').append(c);
            }
            else if (c > 127)
            {
                // The char is cast to a signed 16-bit value and followed by ? as the fallback: é
                // (233) becomes backslash u233?, while a char above 32767 such as 65533 casts to
                // -3 and becomes backslash u-3?.
                buf.append("\\u").append((int) (short) c).append('?');
            }
            else
            {
                buf.append(c);
            }
        }
        // Any text, even empty, ends the word that needed separating.
        needSpace = false;
        write(buf.toString());
    }

    private void write(String s) throws IOException
    {
        // The only place that touches the Writer, which is why active silences every public
        // method.
        if (active)
        {
            out.write(s);
        }
    }
}
