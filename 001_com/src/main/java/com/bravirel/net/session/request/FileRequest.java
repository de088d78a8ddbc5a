/*
 * Adds to a request the range of ports its data connection may use; both bounds start at 0 and are
 * stored exactly as given, with no check that start is below end.
 */
package com.bravirel.net.session.request;

/**
 * A request to send a file, with the ports its data connection may use.
 */
public class FileRequest extends Request
{
    private int portRangeStart;
    private int portRangeEnd;

    public synchronized void setPortRange(int start, int end)
    {
        portRangeStart = start;
        portRangeEnd = end;
    }

    public synchronized int getPortRangeStart()
    {
        return portRangeStart;
    }

    public synchronized int getPortRangeEnd()
    {
        return portRangeEnd;
    }
}
