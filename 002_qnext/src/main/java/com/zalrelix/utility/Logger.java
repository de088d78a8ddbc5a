/*
 * Collects log text in a buffer and calls the listener after each append; getData returns
 * everything gathered so far and empties the buffer. The listener runs while the logger's monitor
 * is held, so it may call getData from the same thread, but other threads block until it returns.
 * setListener signals at once when text is already waiting.
 */
package com.zalrelix.utility;

/**
 * Buffers log text and notifies a listener whenever text is added.
**/


public class Logger
{
    private StringBuffer buffer = new StringBuffer();
    private LoggerListener listener = null;

    public synchronized void print(String sout)
    {
        buffer.append(sout);
        if (listener != null)
            listener.logUpdated();
    }
    public synchronized void println(String sout)
    {
        buffer.append(sout + "\n");
        if (listener != null)
            listener.logUpdated();
    }
    public synchronized String getData()
    {
        String s = buffer.toString();
        clearBuffer();
        return s;
    }
    private void clearBuffer()
    {
        buffer.setLength(0);
    }
    public synchronized void setListener(LoggerListener ll)
    {
        listener = ll;
        if (listener != null && buffer.length() > 0)
            listener.logUpdated();
    }
    public static interface LoggerListener
    {
        public void logUpdated();
    }
}
