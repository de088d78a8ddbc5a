package qnext.external.services.irc.qnext.support;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.irctext.LineFormatter;

/**
 * Contains a collection of functions used to process text or deal with string
 * data in general
 */
public final class TextUtil
{
    private static LineFormatter formatter = new LineFormatter();

    public static String toLower(String input)
    {
        return changeCase(input, false, false);
    }

    public static String toUpper(String input)
    {
        return changeCase(input, true, false);
    }

    /**
     * Locale.ENGLISH keeps the mapping independent of the default locale; under a Turkish default,
     * for example, 'i' would not upper-case to 'I'.
     */
    public static String toLowerEnglish(String input)
    {
        return changeCase(input, false, true);
    }

    public static String toUpperEnglish(String input)
    {
        return changeCase(input, true, true);
    }

    /**
     * Throws NullPointerException on null input.
     */
    private static String changeCase(String input, boolean upperCase, boolean toEnglish)
    {
        Locale l;
        if (toEnglish)
            l = Locale.ENGLISH;
        else
            l = Locale.getDefault();
        if (upperCase)
            return input.toUpperCase(l);
        else
            return input.toLowerCase(l);
    }

    public static String readStream(InputStream in)
    {
        String output = "";
        if (in != null)
        {
            try
            {
                byte[] data = new byte[4096];
                int numBytes;
                StringBuffer builder = new StringBuffer();
                while ((numBytes = in.read(data)) != -1)
                {
                    // Each chunk is decoded on its own in the platform charset, so a multi-byte
                    // character split across two 4096-byte reads can be garbled.
                    builder.append(new String(data, 0, numBytes));
                }
                output = builder.toString();

            }
            catch (IOException e)
            {
                // On a read error, anything read so far is dropped and an empty string is
                // returned.
                output = "";
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
            }
        }
        return output;
    }

    /**
     * Only Integer, Boolean and String are converted; null and any other type give "".
     */
    public static String valueToString(Object v)
    {
        String output = "";
        if (v instanceof Integer)
        {
            Integer val = (Integer) v;
            output += val.intValue();
        }
        else
            if (v instanceof Boolean)
            {
                Boolean val = (Boolean) v;
                output += val.booleanValue();
            }
            else
                if (v instanceof String)
                {
                    output = (String) v;
                }

        return output;
    }

    /**
     * The runtime type of defaultValue chooses the parse, for example parseAs("42",
     * Integer.valueOf(0)) returns Integer 42. A null val, or text that does not parse, gives back
     * the default; Boolean.valueOf never throws, so any other text gives false.
     */
    public static Object parseAs(String val, Object defaultValue)
    {
        Object result = defaultValue;
        if (null == defaultValue)
        {
            throw new NullPointerException("Default null value");
        }
        else
        {
            if (null != val)
            {

                try
                {
                    if (defaultValue instanceof Integer)
                    {
                        result = Integer.valueOf(val);
                    }
                    else
                        if (defaultValue instanceof Boolean)
                        {
                            result = Boolean.valueOf(val);
                        }
                        else
                            if (defaultValue instanceof String)
                            {
                                result = val;
                            }
                            else
                            {
                                DebugLog.log("Unknow object type: " + defaultValue.getClass(), DebugLog.LogLevel.ERROR, false);
                            }
                }
                catch (Exception e)
                {
                    DebugLog.log(e, DebugLog.LogLevel.ERROR);
                }

            }
        }
        return result;
    }

    /**
     * Date and time both use the SHORT style of the default locale.
     */
    public static String timestamp()
    {
        Date now = new Date();

        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
        String date = df.format(now);
        String time = tf.format(now);

        return (date + ' ' + time);
    }

    public static String sessionStart()
    {
        String line = "Session Start: ";
        line += timestamp();
        return line;
    }

    public static String sessionEnd()
    {
        String line = "Session End: ";
        line += timestamp();
        return line;
    }

    /**
     * A backslash followed by k, b, u, r, o or s becomes the control character with that code
     * point; after any other letter the backslash is dropped and the letter is kept. A trailing
     * lone backslash is kept as it is.
     */
    public static String decodeFormatting(String raw)
    {
        StringBuffer decoded = new StringBuffer();
        char currentChar;

        for (int i = 0; i < raw.length(); i++)
        {
            currentChar = raw.charAt(i);

            if (raw.charAt(i) == '\\')
            {
                if (i != raw.length() - 1)
                {
                    ++i;
                    currentChar = raw.charAt(i);
                    if (currentChar == 'k')
                    {
                        currentChar = (char) 3;
                    }
                    else
                        if (currentChar == 'b')
                        {
                            currentChar = (char) 2;
                        }
                        else
                            if (currentChar == 'u')
                            {
                                currentChar = (char) 31;
                            }
                            else
                                if (currentChar == 'r')
                                {
                                    currentChar = (char) 22;
                                }
                                else
                                    if (currentChar == 'o')
                                    {
                                        currentChar = (char) 15;
                                    }
                                    else
                                        if (currentChar == 's')
                                        {
                                            // Code 32 is a plain space.
                                            currentChar = (char) 32;
                                        }
                }
            }

            decoded.append(currentChar);
        }

        return decoded.toString();
    }

    public static String wrap(String line, String wrapStart, String wrapEnd)
    {
        return wrapStart + line + wrapEnd;
    }

    /**
     * A sender's nick as the chat shows it, between the configured prefix and postfix ("<nick>").
     */
    public static String formatNick(String nick, String prefix, String postfix)
    {
        return prefix + nick + postfix;
    }

    /**
     * A notice's sender as the chat shows it, followed by a space ("-nick- ").
     */
    public static String formatNoticeSender(String sender)
    {
        return wrapDashes(sender) + ' ';
    }

    public static String wrapAngle(String line)
    {
        return "<" + line + ">";
    }

    public static String wrapParens(String line)
    {
        return "(" + line + ")";
    }

    public static String wrapDashes(String line)
    {
        return "-" + line + "-";
    }

    /**
     * Splits seconds into weeks, days, hours, minutes and seconds and leaves out zero parts. For
     * example 90061 gives "1 days 1 hours 1 minutes 1 seconds " with a trailing space. Zero gives
     * "", and negative input gives negative parts.
     */
    public static String formatDuration(long seconds)
    {
        long remaining = seconds;
        long secs = remaining % 60;
        remaining /= 60;
        long minutes = remaining % 60;
        remaining /= 60;
        long hours = remaining % 24;
        remaining /= 24;
        long days = remaining % 7;
        long weeks = remaining / 7;

        StringBuffer sb = new StringBuffer();

        if (weeks != 0)
            sb.append(weeks + " weeks ");
        if (days != 0)
            sb.append(days + " days ");
        if (hours != 0)
            sb.append(hours + " hours ");
        if (minutes != 0)
            sb.append(minutes + " minutes ");
        if (secs != 0)
            sb.append(secs + " seconds ");

        return sb.toString();
    }

    public static String withTimestamp(String message)
    {
        Calendar cal = Calendar.getInstance();

        String hours, minutes;

        StringBuffer stampedMessage = new StringBuffer();
        stampedMessage.append('[');

        // A single-digit hour or minute gets a leading zero, so 9:05 prints as "[09:05] ".
        hours = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        if (hours.length() == 1)
            stampedMessage.append('0');
        stampedMessage.append(hours);
        stampedMessage.append(':');

        minutes = Integer.toString(cal.get(Calendar.MINUTE));
        if (minutes.length() == 1)
            stampedMessage.append('0');
        stampedMessage.append(minutes);
        stampedMessage.append("] ");

        stampedMessage.append(message);

        return stampedMessage.toString();
    }

    public static String formatColors(String message)
    {
        if ((message == null) || (message.length() == 0))
            return "";

        return formatter.joinWords(message);
    }

    /**
     * Turns all space characters to '\r' placeholders, so we won't parse sequences of
     * spaces to single whitespaces in the attribute set.
     * 
     * @param value String, which has to be converted before conversion to
     *            AttributeSet.
     * @return converted String.
     */
    public static String spacesToPlaceholders(String value)
    {
        // Empty or null input maps to a lone "\r", which placeholdersToSpaces turns back into "".
        if ((value == null) || (value.length() == 0))
            return "\r";

        return value.replaceAll(" ", "\r"); // replace all space characters with
        // '\r' placeholders
    }

    /**
     * Reverses the conversion done by spacesToPlaceholders.
     * 
     * @param value String, which contain '\r' placeholders instead of the space'
     *            characters.
     * @return String with the space' characters instead of the '\r' placeholders.
     */
    public static String placeholdersToSpaces(String value)
    {
        // Throws NullPointerException on null input.
        if (value.equals("\r"))
        {
            return "";
        }

        return value.replaceAll("\r", " ");
    }

    /**
     * Trims spaces, tabs, carriage returns and line feeds from both ends.
     */
    public static String trim(String value)
    {
        int start = 0;
        int len = value.length();
        char[] data = value.toCharArray();
        int end = len;

        while ((start < end)
                && ((data[start] == ' ') || (data[start] == '\t') || (data[start] == '\r') || (data[start] == '\n')))
        {
            start++;
        }
        while ((start < end)
                && ((data[end - 1] == ' ') || (data[end - 1] == '\t') || (data[end - 1] == '\r') || (data[end - 1] == '\n')))
        {
            end--;
        }
        return (((start > 0) || (end < len)) ? value.substring(start, end) : value);
    }

    /**
     * Trims spaces, tabs, carriage returns and line feeds from the end only.
     */
    public static String trimEnd(String value)
    {
        int len = value.length();
        char data[] = value.toCharArray();
        int end = len;

        while ((0 < end)
                && ((data[end - 1] == ' ') || (data[end - 1] == '\t') || (data[end - 1] == '\r') || (data[end - 1] == '\n')))
        {
            end--;
        }
        return (end < len) ? value.substring(0, end) : value;
    }

    /**
     * Trims spaces, tabs, carriage returns and line feeds from the beginning only.
     */
    public static String trimStart(String value)
    {
        int start = 0;
        int len = value.length();
        char[] data = value.toCharArray();

        while ((start < len)
                && ((data[start] == ' ') || (data[start] == '\t') || (data[start] == '\r') || (data[start] == '\n')))
        {
            start++;
        }
        return (start > 0) ? value.substring(start, len) : value;
    }

    /**
     * Keeps only ASCII digits and ignores signs, so "-1a2" gives 12. Too many digits overflow
     * Integer.parseInt, and the result is then 0, not a long value.
     */
    public static long parseDigits(String val)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < val.length(); i++)
        {
            final char c = val.charAt(i);
            if (c >= '0' && c <= '9')
            {
                buf.append(c);
            }
        }
        if (buf.length() > 0)
        {
            try
            {
                return Integer.parseInt(buf.toString());
            }
            catch (NumberFormatException nfe)
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    public static String replaceAllPatterns(String source, String[] regex, String[] replacements, boolean caseSensititve)
    {
        if (regex.length != replacements.length)
        {
            throw new IllegalArgumentException("Regexes and Replacements arrays should be the same size");
        }

        for (int i = 0; i < regex.length; i++)
        {
            String reg = regex[i];
            if (!caseSensititve)
            {
                // The flags added here are i and u, which make the match case-insensitive
                // in a Unicode-aware way.
                reg = "(?iu)" + reg; // Unicode-aware case matching.
            }
            source = source.replaceAll(reg, replacements[i]);
        }
        return source;
    }

    public static int indexOf(String line, String word, boolean wholeWordsOnly, boolean ignoreCase)
    {
        return indexOfDirected(line, word, wholeWordsOnly, ignoreCase, 0);
    }

    public static int indexOfDirected(String line, String word, boolean wholeWordsOnly, boolean ignoreCase, int direction)
    {

        int index = -1;
        int start = -1;

        // Both strings are lower-cased when ignoreCase is false, the opposite of what the
        // parameter name suggests.
        if (false == ignoreCase)
        {
            line = line.toLowerCase();
            word = word.toLowerCase();
        }

        // A direction of 0 searches forward; any other value searches backward from the end.
        if (direction == 0)
        { // Forward search, starting at beginning.
            start = 0;
        }
        else
        { // Backward search, begin at the end.
            start = line.length();
        }

        boolean matched = false;
        while (!matched)
        {
            if (direction == 0)
            {
                index = line.indexOf(word, start);
            }
            else
            {
                index = line.lastIndexOf(word, start);
            }
            // If no match, or not a whole word match, get out of here quick...
            if ((index == -1) || (false == wholeWordsOnly))
            {
                return index; // Bail.
            }

            // A whole word must have whitespace or a line end on both sides; punctuation counts as
            // part of the word.
            boolean isPrevWhiteSpace = (index == 0 || Character.isWhitespace(line.charAt(index - 1)));
            boolean isNextWhiteSpace = (index + word.length() == line.length() || Character.isWhitespace(line.charAt(index
                    + word.length())));

            if (isPrevWhiteSpace && isNextWhiteSpace)
            {
                // matched, return index.
                matched = true;
            }
            else
            {
                if (direction == 0)
                {
                    start = index + word.length();
                }
                else
                {
                    // A backward search moves back by the word length; an empty word never
                    // advances in either direction, so with wholeWordsOnly it can loop forever.
                    start = index - word.length();
                }
            }

        }
        return index;

    }

    /**
     * Searches like indexOfDirected, without changing case. For whole-word searches,
     * a line that starts with the word only matches if preWordChar is whitespace,
     * and a line that ends with the word only matches if postWordChar is whitespace.
     * 
     * @param line line, in which will be searched.
     * @param word to be searched.
     * @param preWordChar character before word searched.
     * @param postWordChar character after word searched.
     * @param wholeWordsOnly as true - will search for whole word.
     * @param ignoreCase as false - the start and end checks ignore case.
     * @param direction - to search forward (0) or backward (any other value).
     * @return the same as indexOf().
     */
    public static int indexOfBounded(String line, String word, char preWordChar, char postWordChar, boolean wholeWordsOnly,
            boolean ignoreCase, int direction)
    {
        // Passes true for ignoreCase, so the search never changes case; the ignoreCase argument
        // only affects the start and end checks below.
        int index = TextUtil.indexOfDirected(line, word, wholeWordsOnly, true, direction);

        if ((index != -1) && (false != wholeWordsOnly))
        {
            boolean lfs = TextUtil.startsWith(line, word, ignoreCase == false);
            boolean lle = TextUtil.endsWith(line, word, ignoreCase == false);

            // A word at the very start of the line is rejected unless the character supplied as
            // coming before the line is whitespace.
            if (lfs && false == Character.isWhitespace(preWordChar))
            {
                return -1;
            }

            if (lle && false == Character.isWhitespace(postWordChar))
            {
                return -1;
            }

            return index;

        }
        else
        {
            return index;
        }
    }

  


    /**
     * Tests whether a string ends with a specified sub-string.
     * 
     * @param source string to investigate.
     * @param what string to find.
     * @param ignoreCase if true, substrings will be compared in case insensitive way.
     * @return true if source is ends with string to find, false otherwise.
     */
    public final static boolean endsWith(String source, String what, boolean ignoreCase)
    {
        // If what is longer than source, the offset is negative and regionMatches returns false
        // instead of throwing.
        int len = what.length();
        return source.regionMatches(ignoreCase, source.length() - len, what, 0, len);
    }

    /**
     * Tests whether a string starts with a specified sub-string.
     * 
     * @param source string to investigate.
     * @param what string to find.
     * @param ignoreCase if true, substrings will be compared in case insensitive way.
     * @return true if source is starts with string to find, false otherwise.
     */
    public final static boolean startsWith(String source, String what, boolean ignoreCase)
    {
        return source.regionMatches(ignoreCase, 0, what, 0, what.length());
    }

    public static void main(String[] args)
    {

        String[] tests = {"asda found adasd", "asdada foundadasd", "asdadafound adasd", "found adasd", "asdada found", "found"};

        char[] preChars = {' ', 'a'};
        char[] postChars = {' ', 'a'};

        for (int i = 0; i < tests.length; i++)
        {
            System.out.println("Test widout pre and post chars " + i + " : " + indexOfDirected(tests[i], "found", true, true, 0));
        }

        System.out.println(" -------- ");

        for (int i = 0; i < tests.length; i++)
        {
            System.out.println("Test with whitespace pre and post chars " + i + " : "
                    + indexOfBounded(tests[i], "found", preChars[0], postChars[0], true, true, 0));
        }

        System.out.println(" -------- ");

        for (int i = 0; i < tests.length; i++)
        {
            System.out.println("Test with whitespace pre and non whitespace post chars " + i + " : "
                    + indexOfBounded(tests[i], "found", preChars[0], postChars[1], true, true, 0));
        }

        System.out.println(" -------- ");

        for (int i = 0; i < tests.length; i++)
        {
            System.out.println("Test with non whitespace pre and whitespace post chars " + i + " : "
                    + indexOfBounded(tests[i], "found", preChars[1], postChars[0], true, true, 0));
        }

        System.out.println(" -------- ");

        for (int i = 0; i < tests.length; i++)
        {
            System.out.println("Test with non whitespace pre and post chars " + i + " : "
                    + indexOfBounded(tests[i], "found", preChars[1], postChars[1], true, true, 0));
        }

    }

}
