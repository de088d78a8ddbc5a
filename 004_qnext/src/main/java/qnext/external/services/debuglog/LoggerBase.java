package qnext.external.services.debuglog;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SocketHandler;

/**
 * Base logger configured from properties.
 */
public class LoggerBase {

    /**
     * Prefixed with propertyPrefix, so "Net" gives "Net [{2}]: {0}": the severity code, then the
     * message.
     */
    private static final String defaultFormat = " [{2}]: {0}";

    // Indexes into LEVELS
    private static final int INDEX_ALL       = 0;
    private static final int INDEX_INFO    = 1;
    private static final int INDEX_WARNING   = 2;
    private static final int INDEX_SEVERE   = 3;

    /**
     * Order matters: the LogLevel and LogLevelIndicate values 1 to 4 index this array as value
     * minus 1.
     */
    private static final Level[] LEVELS = {
        Level.ALL,
        Level.INFO,
        Level.WARNING,
        Level.SEVERE
    };

    // Logger properties
    protected final String propertyPrefix;
    protected final String loggerName;
    protected final String parameters[];
    protected final Properties properties;

    /**
     * Records at or above this level also beep; OFF disables beeping.
     */
    protected Level beepLevel;

    /**
     * Logger ctor.
     *
     * @param logName0     Logger category, also used as property prefix
     * @param parameters0  Parameter categories
     * @param properties0  Use properties.
     */
    public LoggerBase(final String logName0, final String[] parameters0, boolean properties0) {
        this(logName0, logName0, parameters0, properties0);
    }

    /**
     * All-args ctor.
     *
     * @param logName0         Logger category
     * @param propPrefix0      Name of properties
     * @param parameters0      Parameter categories
     * @param properties0      Use properties.
     */
    protected LoggerBase(final String logName0, final String propPrefix0, final String parameters0[], boolean properties0) {
        propertyPrefix = propPrefix0;
        loggerName = logName0;
        parameters = parameters0;
        // Non-null properties mean values come from a per-logger file; null means the shared
        // DebugLog configuration.
        properties = (properties0) ? new Properties() : null;

        // configure() runs from this constructor, so subclass overrides of getLogger or
        // lookupProperty run before the subclass fields are set.
        if (null == logName0) {
            throw new NullPointerException("logger name");
        }
        if (null == propPrefix0) {
            throw new NullPointerException("logger properties prefix");
        }

        // Load configuration
        this.configure();
    }

    /**
     * Load custom properties if required.
     */
    protected final void loadProperties() {
        if (null == properties) {
            return;
        }

        InputStream input = null;
        try {
            // The file name is the lowercased prefix plus ".properties" in the debug directory. If
            // the file is absent, properties stay empty and every default applies.
            File propertyFile = new File(qnext.external.services.debuglog.DebugLog.getDebugDirectory(), propertyPrefix.toLowerCase() + ".properties");
            if (true == propertyFile.exists()) {
                input = new FileInputStream(propertyFile);
                properties.load(input);
            }
        } catch (IOException ioe) {
            // A read failure is logged, and loading keeps whatever was read before it.
            DebugLog.logExceptionAt(ioe, DebugLog.Level2.WARN);
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException ioe2) {
                }
            }
        }
    }

    /**
     * Configure logger. Set log level, console/socket/file logging, format.
     */
    protected final void configure() {

        // Load properties if required
        this.loadProperties();

        // Target logger
        final Logger log = this.getLogger();

        // Format string
        String format = getString("LogFormat", propertyPrefix + defaultFormat);

        boolean noConsole = getBoolean("LogNoConsole", false);
        String logFileAddress = getString("LogAddress", null);
        String logFileName = getString("LogFile", null);
        // The default 3 selects LEVELS[2], which is WARNING. Values outside 1 to 4 also fall back
        // to WARNING.
        int logLevel = getInt("LogLevel", INDEX_SEVERE);
        // Level.OFF's int value lies outside 1 to 4, so by default no beep level is set.
        int logBeepLevel = getInt("LogLevelIndicate", Level.OFF.intValue());

        // Configure
        try {
            Level level =  (logLevel >= 1 && logLevel <= LEVELS.length) ? LEVELS[logLevel - 1] : LEVELS[INDEX_WARNING];
            // Handlers are only added here, never removed, so each instance sharing a logger name
            // adds another set.
            log.setLevel(level);

            // Beep level, if no beep - set to OFF
            beepLevel = (logBeepLevel >= 1 && logBeepLevel <= LEVELS.length) ? LEVELS[logBeepLevel - 1] : Level.OFF;

            // Log formatter
            PatternFormatter formatter = new PatternFormatter(format);

            // Configure console handler
            if (false == noConsole) {
                // The console splits at INFO: INFO and above go to stderr, and finer records go to
                // stdout.
                Handler handler = new ConsoleLogHandler(LEVELS[INDEX_INFO]);
                handler.setLevel(level);
                handler.setFormatter(formatter);
                log.addHandler(handler);
            }

            // Configure log socket handler, address given as host:port
            if (null != logFileAddress) {
                // The address must contain exactly one colon, or it is ignored without a message;
                // a bad port or a failed connection is logged.
                final String address[] = logFileAddress.split(":");
                if (address.length == 2) {
                    try {
                        int port = Integer.parseInt(address[1].trim());
                        Handler handler = new SocketHandler(address[0].trim(), port);
                        handler.setLevel(level);
                        handler.setFormatter(formatter);
                        log.addHandler(handler);
                    } catch (Exception e) {
                        DebugLog.logAt("Cannot open logger socket: " + e.toString(), DebugLog.Level2.WARN, false);
                    }
                }
            }

            // Configure log file handler
            if (null != logFileName) {
                try {
                    final File logFile = new File(logFileName);
                    // The size limit is clamped to 1 KB through 5 MB in bytes, with a default of 1
                    // MB; the file count is clamped to 1 through 5.
                    int limit = Math.max(Math.min(getInt("LogFileLimit", 1024 * 1024), 5 * 1024 * 1024), 1024);
                    int count = Math.max(Math.min(getInt("LogFileCount", 1), 5), 1);

                    Handler handler = new FileHandler(logFile.getPath(), limit, count);
                    handler.setLevel(level);
                    handler.setFormatter(formatter);
                    log.addHandler(handler);
                } catch (Exception e) {
                    DebugLog.logAt("Cannot open logger file: " + e.toString(), DebugLog.Level2.WARN, false);
                }
            }

            // Use logger's only handlers
            log.setUseParentHandlers(false);

        } catch (Throwable e) {
            // Any other configuration failure is printed, and handlers added before it stay
            // attached.
            e.printStackTrace();
        }
    }

    /**
     * Get logger for this.
     *
     * @return java.util.logging logger.
     */
    protected Logger getLogger() {
        // Looked up by name on each call, so instances with the same name share one Logger.
        return Logger.getLogger(loggerName);
    }

    /**
     * Set the logger level from DebugLog.Level2.
     *
     * @param level new log level
     */
    protected void setLogLevel(final DebugLog.Level2 level) {
        Level lLevel;
        if (level.equals(DebugLog.Level2.INFO)) {
            lLevel = LEVELS[INDEX_ALL];
        } else if (level.equals(DebugLog.Level2.WARN)) {
            lLevel = LEVELS[INDEX_INFO];
        } else if (level.equals(DebugLog.Level2.INFO)) {
            lLevel = LEVELS[INDEX_WARNING];
        } else {
            lLevel = LEVELS[INDEX_SEVERE];
        }
        this.getLogger().setLevel(lLevel);
        for (Handler handler : this.getLogger().getHandlers()) {
            handler.setLevel(lLevel);
        }
    }

    /**
     * Read logger property.
     * @param name property name
     * @param defValue property default value
     * @return string property
     */
    protected String lookupProperty(final String name, final String defValue) {
        // The key is the prefix and the name with no separator, for example "NetLogLevel".
        String propertyName = propertyPrefix + name;
        if (null != properties) {
            return properties.getProperty(propertyName, defValue);
        }

        // Without local properties, the DebugLog configuration supplies the value.
        return qnext.external.services.debuglog.DebugLog.readConfigValue(propertyName, defValue);
    }

    /**
     * Read string property.
     * @param name property name
     * @param defValue property default value
     * @return string property
     */
    public final String getString(final String name, final String defValue) {
        return lookupProperty(name, defValue);
    }

    /**
     * Read boolean property.
     *
     * @param name property name
     * @param defValue property default value
     *
     * @return value of property
     */
    public final boolean getBoolean(final String name, final boolean defValue) {
        // "true" and "false" are mutually exclusive
        String result = getString(name, null);
        // The comparison ignores case; any other text returns the default.
        if (null != result) {
            if (result.equalsIgnoreCase("false")) {
                return false;
            }
            if (result.equalsIgnoreCase("true")) {
                return true;
            }
        }
        return defValue;
    }

    /**
     * Read int property.
     *
     * @param name property name
     * @param defValue property default value
     *
     * @return value of property
     */
    public final int getInt(final String name, final int defValue) {
        int result = defValue;
        String res = getString(name, null);

        if (null != res) {
            try {
                // Unparsable text keeps the default without any message.
                result = Integer.parseInt(res);
            } catch (NumberFormatException nfe) {
            }
        }

        return result;
    }

    /**
     * Read long property.
     *
     * @param name property name
     * @param defValue property default value
     *
     * @return value of property
     */
    public final long getLong(final String name, final long defValue) {
        long result = defValue;
        String res = getString(name, null);

        if (null != res) {
            try {
                result = Long.parseLong(res);
            } catch (NumberFormatException nfe) {
            }
        }

        return result;
    }

    /**
     * Read double property.
     *
     * @param name property name
     * @param defValue property default value
     *
     * @return value of property
     */
    public final double getDouble(final String name, final double defValue) {
        double result = defValue;
        String res = getString(name, null);

        if (null != res) {
            try {
                result = Double.parseDouble(res);
            } catch (NumberFormatException nfe) {
            }
        }

        return result;
    }


    /**
     * Log at the lowest level ({@link Level#ALL}).
     *
     * @param paramIndex index of category in {@link #parameters} array.
     * @param message0 debug message.
     */
    public final void logTrace(final int paramIndex,
                               final String message0) {
        log2(LEVELS[INDEX_ALL], paramIndex, message0, null/*throwable*/);
    }

    /**
     * Log at INFO level.
     *
     * @param paramIndex index of category in {@link #parameters} array.
     * @param message0 debug message
     * @param fullStack attach the caller's stack trace
     */
    public final void logInfo(final int paramIndex,
                                  final String message0,
                                  final boolean fullStack) {
        logWithStackFlag(LEVELS[INDEX_INFO], paramIndex, message0, fullStack);
    }

    /**
     * Log at INFO level with throwable.
     *
     * @param paramIndex index of category in
     * {@link #parameters} array.
     *
     * @param message0 low level debug message.
     * @param throwable0 thrown exception
     */
    public final void logInfoWithThrowable(final int paramIndex,
                                       final String message0,
                                       final Throwable throwable0) {
        log2(LEVELS[INDEX_INFO], paramIndex, message0, throwable0);
    }

    /**
     * Log at INFO level with throwable
     * Convenient wrapper of logInfoWithThrowable()
     *
     * @param paramIndex index of category in {@link #parameters} array.
     * @param throwable0 thrown exception
     */
    public final void logInfoThrowable(final int paramIndex,
                                          final Throwable throwable0) {
        log2(LEVELS[INDEX_INFO], paramIndex, null/*message*/, throwable0);
    }

    /**
     * Log at WARNING level.
     *
     * @param paramIndex index of category in
     * {@link #parameters} array.
     *
     * @param message0 debug message.
     * @param fullStack attach the caller's stack trace
     */
    public final void logWarning(final int paramIndex,
                                 final String message0,
                                 final boolean fullStack) {
        logWithStackFlag(LEVELS[INDEX_WARNING], paramIndex, message0, fullStack);
    }


    /**
     * Log at WARNING level with throwable.
     *
     * @param paramIndex index of category in {@link #parameters} array.
     * @param message0 debug message.
     * @param throwable0 thrown exception
     */
    public final void logWarningWithThrowable(final int paramIndex,
                                              final String message0,
                                              final Throwable throwable0) {
        log2(LEVELS[INDEX_WARNING], paramIndex, message0, throwable0);
    }

    /**
     * Log at WARNING level with throwable
     * Convenient wrapper of logWarningWithThrowable()
     *
     * @param paramIndex index of category in {@link #parameters} array.
     * @param throwable0 thrown exception
     */
    public final void logWarningThrowable(final int paramIndex,
                                                    final Throwable throwable0) {
        log2(LEVELS[INDEX_WARNING], paramIndex, null/*message0*/, throwable0);
    }

    // Helpers

    protected final void logWithStackFlag(Level level,
                                                final int paramIndex,
                                                final String message0,
                                                final boolean fullStack) {
        // StackProbeException only carries the caller's stack; the formatter drops its header
        // line.
        log2(level, paramIndex, message0,  fullStack ? new DebugLog.StackProbeException() : null);
    }

    /**
     * Send log message.
     *
     * @param level level of logging
     * @param paramIndex category index
     * @param message0 log message text
     * @param throwable0 thrown exception, null if none
     */
    protected final void log2(Level level,
                            final int paramIndex,
                            final String message0,
                            final Throwable throwable0) {

        // Filtered levels skip building the record and also skip the beep.
        if (false == this.getLogger().isLoggable(level)) {
            return;
        }

        final LogRecord record = createRecord(level, paramIndex, message0, throwable0);
        this.getLogger().log(record);

        // If required, ding
        if (level.intValue() >= beepLevel.intValue() && beepLevel != Level.OFF) {
            // Beeps only when beepLevel is not OFF and the record is at or above it.
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Create and fill log record.
     *
     * @param level log level
     * @param paramIndex index of runtime category name
     * @param message0 log message text
     * @param throwable0 thrown exception, null if none
     * @return initialized record
     */
    protected LogRecord createRecord(final Level level,
                                     final int paramIndex,
                                     final String message0,
                                     final Throwable throwable0) {

        // Create the record
        LogRecord logRec = new LogRecord(level, message0);
        logRec.setThrown(throwable0);
        String currentParameter = this.parameterFor(paramIndex);
        if (null != currentParameter) {
            // The single parameter becomes {3} in the format pattern.
            logRec.setParameters(new Object[] { currentParameter });
        }
        return logRec;
    }

    /**
     * Map from run time category index to category name.
     *
     * @param paramIndex given parameter index
     *
     * @return category name (parameter, property prefix)
     */
    protected String parameterFor(final int paramIndex) {
        // A null array or an out-of-range index falls back to propertyPrefix.
        return (null != parameters && paramIndex >= 0 && paramIndex < parameters.length) ? parameters[paramIndex] : propertyPrefix;
    }
}
