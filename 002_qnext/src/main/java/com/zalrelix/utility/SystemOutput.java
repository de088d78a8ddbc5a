/*
 * Captures System.out or System.err into any OutputStream by installing itself as that system
 * stream, optionally echoing each write to the stream it replaced. The factory methods build the
 * stream, install it, then set echo; uninstallRedirect puts both saved streams back.
 */
package com.zalrelix.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class SystemOutput extends PrintStream {
    /**
     * Captured when the object is built, before installRedirect swaps in this stream, so these
     * keep the console streams for echo and restore.
     */
    private PrintStream originalOut = System.out;
    private PrintStream originalErr = System.err;
    private boolean echo = false;
    private boolean redirectToErr = false;

    public SystemOutput(OutputStream os) {
        // Autoflush is on, so println calls reach the target stream at once.
        super(os, true);
    } // SystemOutput

    /**
     * Redirection is always installed; the install flag only sets echo.
     */
    public static SystemOutput getInstance(OutputStream os, boolean install, boolean toError) {
        SystemOutput stream = new SystemOutput(os);
        stream.installRedirect(toError);
        stream.setEcho(install);
        return stream;
    } // getInstance

    public static SystemOutput getInstance(File file, boolean append, boolean install, boolean toError) {
        try {
            SystemOutput stream = new SystemOutput(new FileOutputStream(file, append));
            stream.installRedirect(toError);
            stream.setEcho(install);
            return stream;
        } catch (IOException ioErr) {
            // A file that cannot be opened yields null, with neither system stream changed.
            return null;
        } // end try
    } // getInstance

    public void installRedirect(boolean toErr) {
        redirectToErr = toErr;
        if (redirectToErr)
            System.setErr(this);
        else
            System.setOut(this);
    } // installRedirect

    public void uninstallRedirect() {
        // Reset back to the defaults.
        System.setOut(originalOut);
        System.setErr(originalErr);
    } // uninstallRedirect

    public boolean getEcho() {
        return echo;
    } // getEcho

    public void setEcho(boolean value) {
        echo = value;
    } // setEcho

    public void write(byte[] bytes, int offset, int lengthToWrite) {
        super.write(bytes, offset, lengthToWrite);
        if (echo) {
            if (redirectToErr && originalErr != null)
                originalErr.write(bytes, offset, lengthToWrite);
            else if (!redirectToErr && originalErr != null)
                originalOut.write(bytes, offset, lengthToWrite);
        } // end if
    } // write
} // class SystemOutput
