/*
 * Converts between java.awt.Color and text. Output is "#rrggbb"; input may be "#hex", bare hex,
 * "rgb(r, g, b)" with numbers or percentages, or one of sixteen color names. Malformed hex yields
 * null rather than an exception, and a malformed rgb component yields 0.
 */
package qnext.external.services.irc.qnext.support;

import java.awt.Color;

public final class ColorUtil
{

    /**
     * Each component is 0–255, so toHexString gives one or two lowercase digits, and single digits
     * get a leading zero. For example, Color(10, 255, 0) becomes "#0aff00".
     */
    public static String toHex(Color c)
    {
        String result = "#";

        String red = Integer.toHexString(c.getRed());
        if (red.length() > 2)
            red.substring(0, 2);
        else if (red.length() < 2)
            result += '0' + red;
        else result += red;

        String green = Integer.toHexString(c.getGreen());
        if (green.length() > 2)
            green.substring(0, 2);
        else if (green.length() < 2)
            result += '0' + green;
        else result += green;

        String blue = Integer.toHexString(c.getBlue());
        if (blue.length() > 2)
            blue.substring(0, 2);
        else if (blue.length() < 2)
            result += '0' + blue;
        else result += blue;

        return result;
    }

    /**
     * Parses a hex color value, with or without a leading '#', and returns a Color
     * object, or null if it cannot be parsed.
     */
    public final static Color parseHex(String hexVal)
    {
        String tok = hexVal;

        if (hexVal.length() > 0 && '#' == hexVal.charAt(0))
        {
            // Keeps at most six characters after the '#', so "#ff0000aa" is read as "ff0000";
            // input without '#' is not shortened.
            tok = hexVal.substring(1, Math.min(hexVal.length(), 7));
        }

        // Color.decode reads the "0x" prefix as hexadecimal, e.g. "ff8000" becomes 0xff8000: red
        // 255, green 128, blue 0.
        tok = "0x" + tok;

        Color c = null;
        try
        {
            c = Color.decode(tok);
        }
        catch (NumberFormatException nfe)
        {
            // ignore
            c = null;
        }
        return c;
    }

    public static Color parseColor(String colorText)
    {
        Color c = null;
        // Checked before charAt(0), which would throw on an empty string; empty text means black.
        if (0 == colorText.length())
        {
            c = Color.black;
        }
        else if (colorText.startsWith("rgb("))
        {
            c = parseRgb(colorText);
        }
        else if ('#' == colorText.charAt(0))
        {
            c = parseHex(colorText);
        }
        else if ("Black".equalsIgnoreCase(colorText))
        {
            c = parseHex("#000000");
        }
        else if ("Silver".equalsIgnoreCase(colorText))
        {
            c = parseHex("#C0C0C0");
        }
        else if ("Gray".equalsIgnoreCase(colorText))
        {
            c = parseHex("#808080");
        }
        else if ("White".equalsIgnoreCase(colorText))
        {
            c = parseHex("#FFFFFF");
        }
        else if ("Maroon".equalsIgnoreCase(colorText))
        {
            c = parseHex("#800000");
        }
        else if ("Red".equalsIgnoreCase(colorText))
        {
            c = parseHex("#FF0000");
        }
        else if ("Purple".equalsIgnoreCase(colorText))
        {
            c = parseHex("#800080");
        }
        else if ("Fuchsia".equalsIgnoreCase(colorText))
        {
            c = parseHex("#FF00FF");
        }
        else if ("Green".equalsIgnoreCase(colorText))
        {
            c = parseHex("#008000");
        }
        else if ("Lime".equalsIgnoreCase(colorText))
        {
            c = parseHex("#00FF00");
        }
        else if ("Olive".equalsIgnoreCase(colorText))
        {
            c = parseHex("#808000");
        }
        else if ("Yellow".equalsIgnoreCase(colorText))
        {
            c = parseHex("#FFFF00");
        }
        else if ("Navy".equalsIgnoreCase(colorText))
        {
            c = parseHex("#000080");
        }
        else if ("Blue".equalsIgnoreCase(colorText))
        {
            c = parseHex("#0000FF");
        }
        else if ("Teal".equalsIgnoreCase(colorText))
        {
            c = parseHex("#008080");
        }
        else if ("Aqua".equalsIgnoreCase(colorText))
        {
            c = parseHex("#00FFFF");
        }
        else
        {
            // Text that is not rgb(...), not '#'-prefixed and not a known name is read as bare
            // hex, so "ff0000" also gives red.
            c = parseHex(colorText);
        }
        return c;
    }

    /**
     * Parses a value of the form rgb(r, g, b) and returns a Color object.
     */
    public static Color parseRgb(String colorValue)
    {
        // One-element array used as a cursor that parseComponent advances, starting at index 4
        // just past "rgb("; each call reads the number after the previous one.
        int[] ipos = new int[]
        {4};

        int r = parseComponent(colorValue, ipos);
        int g = parseComponent(colorValue, ipos);
        int b = parseComponent(colorValue, ipos);
        return new Color(r, g, b);
    }

    /**
     * Skips to the next '-', digit or '.', then reads an optional minus, integer digits, an
     * optional point and fraction digits. An optional '%' after the number scales it by 255/100,
     * and the result is truncated and clamped to 0–255. For "rgb(50%, 10, 300)" the three calls
     * give 127 (50*255/100 = 127.5), 10 and 255.
     */
    private static int parseComponent(String vstr, int[] ipos)
    {
        int i = ipos[0];
        int nn = vstr.length();

        char ch;

        // skip characters until possible part of the number.
        while (i < nn && (ch = vstr.charAt(i)) != '-' && !Character.isDigit(ch) && ch != '.')
        {
            i++;
        }

        int start = i;

        // - sign
        if (i < nn && vstr.charAt(i) == '-')
        {
            i++;
        }

        // digits
        while (i < nn && Character.isDigit(vstr.charAt(i)))
        {
            i++;
        }
        if (i < nn && vstr.charAt(i) == '.')
        {
            i++;
        }
        // fractional digits
        while (i < nn && Character.isDigit(vstr.charAt(i)))
        {
            i++;
        }

        // The cursor moves past the scanned characters even if parsing then fails. For example, a
        // lone "-" yields 0 and is not read again.
        ipos[0] = i;
        if (start != i)
        {
            try
            {
                float r = Float.parseFloat(vstr.substring(start, i));

                if (i < nn && vstr.charAt(i) == '%')
                {
                    i++;
                    r = r * 255 / 100;
                }
                ipos[0] = i;
                int ir = Math.max(0, (int) r);
                return Math.min(255, ir);

            }
            catch (NumberFormatException nfe)
            {
                // fall through
            }
        }
        // Also reached when no number remains, so missing components, as in "rgb(5)", come out as
        // 0.
        return 0;
    }
}
