/*
 * Compile-time constants for logging, tracing and debug switches, plus several file, directory and
 * tag strings. Every boolean is false and four string targets are null. Because they are static
 * final primitives and strings, Java inlines them into any class that reads them, so changing a
 * value requires recompiling those readers and not just this interface.
 */
package qnext.external.services.common;

/**
 * Logging and debug configuration constants.
 */
public interface LogConfig {

    public static final boolean logEnabled = false;
    public static final boolean logAppend = false;
    public static final String logFileBase = "qnext.log";
    public static final String logDirectory = "./services/KDbg_";

    public static final String logFileExtension = ".log";

    public static final boolean traceStartup  = false;
    public static final boolean traceShutdown = false;

    public static final boolean traceThreads   = false;
    public static final boolean traceMemory   = false;

    public static final String sourceTag = "NIPL";

    public static final boolean traceNetwork = false;
    public static final boolean traceEvents  = false;

    public static final boolean traceStages = false;

    public static final String traceFilter = null;

    public static final String verboseTarget = null;

    public static final String logTarget = null;

    public static final boolean traceProtocol = false;

    public static final String traceEndpoint = null;

    public static final String tagFls = "FLS";

    public static final boolean debugUi      = false;
    public static final boolean debugIo     = false;
    public static final boolean debugTimers   = false;
    public static final boolean debugCache   = false;

    public static final boolean debugExtra       = false;
}
