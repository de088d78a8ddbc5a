/*
 * Parses tagged text into styled segments, then lays them out, wrapping at blanks, to measure or
 * paint them with a Graphics. setProcessedText rebuilds the segment and link lists.
 * paintStyledLabel turns the segments into lines of measured pieces, positions them, optionally
 * draws them, and records the rectangles each link covers. updateCursor and getURLAt then use
 * those rectangles and the link list, so hit-testing follows the most recent paint or measuring
 * call.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Text with simple style tags, as skinned labels and check boxes show it: [b]bold[/b],
 * [i]italic[/i], [u]underlined[/u], [color=#rrggbb]...[/color], [a=action]a link[/a] and
 * [br] (or a line feed) for a new line. Unknown tags stay as text. Links are numbered from 1 in
 * order; the label reports the link under the mouse and the action it carries.
 */
public class StyleLabel
{
    private String processedText = "";
    /**
     * Text runs carrying the style in force, plus empty entries that mark line breaks; rebuilt on
     * every parse.
     */
    private List segments = new ArrayList();
    /**
     * Link actions in the order of their [a=] tags; a segment's link field is an index into this
     * list plus one, and 0 means no link.
     */
    private List links = new ArrayList();
    /**
     * Where each link was last painted or measured, by link number; a link can cover several
     * rectangles when it wraps.
     */
    private List linkAreas = new ArrayList();

    private static class Segment
    {
        String text;
        boolean bold;
        boolean italic;
        boolean underline;
        Color color;
        int link;
        boolean lineBreak;
    }

    /**
     * One word with its trailing blanks, measured in its segment's font, as placed on a laid-out
     * line.
     */
    private static class Piece
    {
        Segment style;
        String text;
        int width;
    }

    public void setText(String text)
    {
        setProcessedText(text);
    }

    public String getProcessedText()
    {
        return processedText;
    }

    public void setProcessedText(String text)
    {
        processedText = (text == null) ? "" : text;
        parse(processedText);
    }

    /**
     * Scans character by character, collecting plain text in run. At a line feed or a recognised
     * tag the run is closed as a segment with the current style, and then the style state changes.
     * Tags do not nest: "[b][b]x[/b]" turns bold off at the first [/b]. Example: "[b]Hi[/b] x"
     * gives the segment "Hi" in bold and " x" in plain style.
     */
    private void parse(String text)
    {
        segments = new ArrayList();
        links = new ArrayList();
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        Color color = null;
        int link = 0;
        StringBuffer run = new StringBuffer();
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            // A '[' with no later ']', or an unrecognised tag such as [x], falls through; the '['
            // is kept as ordinary text and the rest is scanned normally.
            int close = (c == '[') ? text.indexOf(']', i) : -1;
            String tag = (close > i) ? text.substring(i + 1, close) : null;
            String lower = (tag != null) ? tag.toLowerCase() : null;
            boolean known = (lower != null)
                && (lower.equals("b") || lower.equals("/b") || lower.equals("i") || lower.equals("/i")
                    || lower.equals("u") || lower.equals("/u") || lower.equals("br") || lower.equals("/color")
                    || lower.equals("/a") || lower.startsWith("color=") || lower.startsWith("a="));
            if (c == '\n' || known)
            {
                add(run, bold, italic, underline, color, link);
                // lower is null only for a line feed, and the line feed test comes first, so this
                // comparison never sees null.
                if ((c == '\n') || lower.equals("br"))
                {
                    Segment brk = new Segment();
                    brk.lineBreak = true;
                    brk.text = "";
                    segments.add(brk);
                }
                else if (lower.equals("b"))
                    bold = true;
                else if (lower.equals("/b"))
                    bold = false;
                else if (lower.equals("i"))
                    italic = true;
                else if (lower.equals("/i"))
                    italic = false;
                else if (lower.equals("u"))
                    underline = true;
                else if (lower.equals("/u"))
                    underline = false;
                else if (lower.equals("/color"))
                    color = null;
                else if (lower.startsWith("color="))
                    color = parseColor(tag.substring(6).trim());
                else if (lower.equals("/a"))
                    link = 0;
                else if (lower.startsWith("a="))
                {
                    // Opening a link while another is open gives it a new number, which ends the
                    // earlier link.
                    links.add(tag.substring(2).trim());
                    link = links.size();
                }
                // Skips past the closing ']' for a tag, or past one character for a line feed.
                i = (c == '\n') ? i + 1 : close + 1;
                continue;
            }
            run.append(c);
            i++;
        }
        // Flushes the trailing text; an empty run adds nothing, so "" gives no segments at all.
        add(run, bold, italic, underline, color, link);
    }

    private void add(StringBuffer run, boolean bold, boolean italic, boolean underline, Color color, int link)
    {
        if (run.length() == 0)
            return;
        Segment s = new Segment();
        s.text = run.toString();
        s.bold = bold;
        s.italic = italic;
        s.underline = underline;
        s.color = color;
        s.link = link;
        segments.add(s);
        run.setLength(0);
    }

    private static Color parseColor(String value)
    {
        try
        {
            // Accepts "#rrggbb" by rewriting it as "0x..." for Color.decode; a malformed value
            // gives null, so the text keeps the default colour.
            return Color.decode(value.startsWith("#") ? "0x" + value.substring(1) : value);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * Lays the text out in the bounds (only their size counts) inside the insets, starting at
     * origin, and paints it when drawText is set. Text is centred vertically in a bounds height
     * that exceeds it; justification is Skin.JUSTIFY_LEFT, RIGHT or CENTER; wrap breaks lines at
     * spaces within the width. Link hotIndex is shown hot (pressed when pressed is set). Returns
     * the size the text takes.
     */
    public Dimension paintStyledLabel(Graphics g, Rectangle bounds, Point origin, Insets insets, Font font, Color color,
                                      int justification, boolean wrap, boolean drawText, int hotIndex, boolean pressed)
    {
        if (font == null)
            font = SkinConstants.font;
        g.setFont(font);
        FontMetrics base = g.getFontMetrics(font);
        // Width left for text after the insets and the origin offset; when it is zero or less,
        // both wrapping and justification are skipped.
        int available = bounds.width - insets.left - insets.right - origin.x;
        List lines = layout(g, font, wrap && (available > 0) ? available : Integer.MAX_VALUE);

        int lineHeight = base.getHeight();
        // Height counts every line, empty ones included, so empty text still measures one line
        // high.
        int height = lines.size() * lineHeight;
        int width = 0;
        for (int l = 0; l < lines.size(); l++)
            width = Math.max(width, lineWidth((List)lines.get(l)));

        int top = insets.top + origin.y;
        int innerHeight = bounds.height - insets.top - insets.bottom - origin.y;
        // Example: an inner height of 40 with two 15-pixel lines (30 in all) starts the text 5
        // pixels lower.
        if (innerHeight > height)
            top += (innerHeight - height) / 2;

        // Rebuilt on every call, even when drawText is false, so a measuring pass also refreshes
        // the hit areas used by updateCursor.
        linkAreas = new ArrayList();
        for (int i = 0; i < links.size(); i++)
            linkAreas.add(new ArrayList());

        Color[] hyper = Skin.getHyperlinkColors();
        for (int l = 0; l < lines.size(); l++)
        {
            List line = (List)lines.get(l);
            int x = insets.left + origin.x;
            if (available > 0)
            {
                if (justification == Skin.JUSTIFY_RIGHT)
                    x += available - lineWidth(line);
                else if (justification == Skin.JUSTIFY_CENTER)
                    x += (available - lineWidth(line)) / 2;
            }
            int baseline = top + l * lineHeight + base.getAscent();
            for (int p = 0; p < line.size(); p++)
            {
                Piece piece = (Piece)line.get(p);
                Segment s = piece.style;
                if (s.link > 0)
                    ((List)linkAreas.get(s.link - 1)).add(new Rectangle(x, top + l * lineHeight, piece.width, lineHeight));
                if (drawText)
                {
                    Color c = (s.color != null) ? s.color : color;
                    // Link pieces ignore colour tags and take a hyperlink colour: pushed or
                    // rollover for the hot link, normal for the others.
                    if (s.link > 0)
                        c = hyper[(s.link == hotIndex) ? (pressed ? Skin.HYPER_PUSHED : Skin.HYPER_ROLLOVER) : Skin.HYPER_NORMAL];
                    g.setColor(c);
                    g.setFont(styled(font, s));
                    g.drawString(piece.text, x, baseline);
                    // Links are always underlined, one pixel below the baseline, across the whole
                    // piece width including trailing blanks.
                    if (s.underline || (s.link > 0))
                        g.drawLine(x, baseline + 1, x + piece.width - 1, baseline + 1);
                }
                x += piece.width;
            }
        }
        // Restores the base font, because drawing left the last piece's styled font set on the
        // Graphics.
        g.setFont(font);
        return new Dimension(width, height);
    }

    private static Font styled(Font font, Segment s)
    {
        // Adds bold or italic to the font's own style; with neither, the given font object is used
        // as it is.
        int style = (s.bold ? Font.BOLD : 0) | (s.italic ? Font.ITALIC : 0);
        return (style == 0) ? font : font.deriveFont(font.getStyle() | style);
    }

    private static int lineWidth(List line)
    {
        int width = 0;
        for (int p = 0; p < line.size(); p++)
            width += ((Piece)line.get(p)).width;
        return width;
    }

    /**
     * Splits the segments into lines of pieces no wider than maxWidth (a single word wider than
     * that gets a line of its own).
     */
    private List layout(Graphics g, Font font, int maxWidth)
    {
        List lines = new ArrayList();
        List line = new ArrayList();
        int used = 0;
        for (int i = 0; i < segments.size(); i++)
        {
            Segment s = (Segment)segments.get(i);
            // A break segment closes the current line even when it is empty, so "[br][br]" yields
            // empty lines.
            if (s.lineBreak)
            {
                lines.add(line);
                line = new ArrayList();
                used = 0;
                continue;
            }
            FontMetrics fm = g.getFontMetrics(styled(font, s));
            String text = s.text;
            int start = 0;
            while (start < text.length())
            {
                // the next word with the blanks that follow it
                int end = start;
                // A word is the non-blank characters plus the blanks after them, so blanks stay
                // with the word before them, and leading blanks of a segment form a piece of their
                // own.
                while ((end < text.length()) && (text.charAt(end) != ' '))
                    end++;
                while ((end < text.length()) && (text.charAt(end) == ' '))
                    end++;
                String word = text.substring(start, end);
                int w = fm.stringWidth(word);
                // The fit test uses the width without trailing blanks, so a word that just fits is
                // not pushed down by its blank, yet the full width is added to used. A word never
                // breaks an empty line, so a word wider than maxWidth stands alone. Example:
                // maxWidth 100, used 80, "abc " with a trimmed width of 25 gives 105 > 100 and
                // starts a new line.
                if ((used > 0) && (used + fm.stringWidth(word.trim()) > maxWidth))
                {
                    lines.add(line);
                    line = new ArrayList();
                    used = 0;
                }
                Piece piece = new Piece();
                piece.style = s;
                piece.text = word;
                piece.width = w;
                line.add(piece);
                used += w;
                start = end;
            }
        }
        // The last line is always added, even when empty, so layout returns at least one line.
        lines.add(line);
        return lines;
    }

    /**
     * The action of link number index (from 1), or null.
     */
    public String getURLAt(int index, int clickCount)
    {
        // Numbers outside 1 to links.size(), including 0 for no link, give null.
        if ((index < 1) || (index > links.size()))
            return null;
        return (String)links.get(index - 1);
    }

    /**
     * Finds the link under the mouse (0 for none) as last painted, shows the hand cursor over a
     * link, and repaints the component when the hot link changes. Returns the new hot link.
     */
    public int updateCursor(JComponent component, MouseEvent event, int hotIndex)
    {
        int found = 0;
        Point p = event.getPoint();
        // Uses the areas from the last paintStyledLabel call; before any call the list is empty
        // and nothing is found. The first link whose area contains the point wins.
        for (int i = 0; (i < linkAreas.size()) && (found == 0); i++)
        {
            List areas = (List)linkAreas.get(i);
            for (int a = 0; a < areas.size(); a++)
            {
                if (((Rectangle)areas.get(a)).contains(p))
                {
                    found = i + 1;
                    break;
                }
            }
        }
        component.setCursor(Cursor.getPredefinedCursor((found > 0) ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
        // Repaints only when the hot link changes, so the caller must keep the returned value and
        // pass it back on the next call.
        if (found != hotIndex)
            component.repaint();
        return found;
    }
}
