/*
 * A java.util.logging handler that writes formatted records straight to the console and reports
 * formatter failures through its ErrorManager.
 */
package qnext.external.services.debuglog;

import java.io.PrintStream;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Simple console logger
 */
public class ConsoleLogHandler extends StreamHandler {

    private final Level minLevel;

    public ConsoleLogHandler(final Level minLevel) {
        // This makes StreamHandler's own writer non-null, so the inherited isLoggable check can
        // pass; publish then prints to the chosen stream itself.
        setOutputStream(System.err);
        this.minLevel = minLevel;
    }

    @Override
    public synchronized void publish(final LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }

        try {
            String msg = getFormatter().format(record);
            // Records at or above minLevel go to stderr, the rest to stdout
            PrintStream console = (record.getLevel().intValue() >= minLevel.intValue()) ?
                System.err : System.out;
            console.print(msg);
        } catch (Exception ex) {
            reportError(null, ex, ErrorManager.FORMAT_FAILURE);
        }
    }
}
