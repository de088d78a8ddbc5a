/*
 * Wraps one SimpleDateFormat and synchronizes format and parse on the wrapper, because a
 * SimpleDateFormat keeps working state and must not be used by two threads at once.
 */
package com.bravirel.logging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates with a pattern; safe to share between threads.
 */
public class DateFormatter
{
    private final SimpleDateFormat format;

    public DateFormatter(String pattern)
    {
        format = new SimpleDateFormat(pattern);
    }

    public synchronized String format(Date date)
    {
        return format.format(date);
    }

    public synchronized Date parse(String text)
    {
        try
        {
            return format.parse(text);
        }
        catch (ParseException e)
        {
            // Unparsable text gives null instead of an exception, so callers must check for it.
            return null;
        }
    }
}
