/*
 * Static helpers that keep no state; each builds its result in a StringBuffer and returns a new
 * string, leaving the input unchanged.
 */
package com.bravirel.logging;

/**
 * Small text helpers: replacing, normalizing names, escaping markup, padding.
 */
public class TextUtil
{
    /** Replaces every occurrence of <code>find</code> in <code>text</code>. */
    public static String replace(String text, String find, String with)
    {
        // Null text, a null find or an empty find returns text as it is; an empty find would match
        // at every position and the loop would never advance.
        if (text == null || find == null || find.length() == 0)
        {
            return text;
        }
        StringBuffer buf = new StringBuffer(text.length());
        int start = 0;
        int pos;
        // The search resumes after each match, so matches never overlap and inserted text is never
        // searched again: replace("aaa", "aa", "b") gives "ba".
        while ((pos = text.indexOf(find, start)) >= 0)
        {
            // A null replacement is appended as the text "null", as StringBuffer does.
            buf.append(text, start, pos).append(with);
            start = pos + find.length();
        }
        buf.append(text.substring(start));
        return buf.toString();
    }

    /** A name in its compared form: lower case, without spaces. */
    public static String normalize(String name)
    {
        if (name == null)
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // Only the plain space is dropped; tabs and other whitespace stay, so "Ab C" becomes
            // "abc".
            if (c != ' ')
            {
                // Character.toLowerCase works on each char alone and does not depend on the
                // locale.
                buf.append(Character.toLowerCase(c));
            }
        }
        return buf.toString();
    }

    /** Escapes the characters that are special in markup text and attributes. */
    public static String escape(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
            // Each char is replaced once and the output is never scanned again, so "&lt;" becomes
            // "&amp;lt;".
            case '&':
                buf.append("&amp;");
                break;
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append("&gt;");
                break;
            case '"':
                buf.append("&quot;");
                break;
            case '\'':
                buf.append("&apos;");
                break;
            default:
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /** Pads <code>text</code> with spaces on the right to <code>width</code> characters. */
    public static String pad(String text, int width)
    {
        // A null text throws NullPointerException; text already as wide as width or wider is
        // returned whole, never cut. pad("ab", 4) gives "ab" followed by two spaces.
        StringBuffer buf = new StringBuffer(text);
        while (buf.length() < width)
        {
            buf.append(' ');
        }
        return buf.toString();
    }
}
