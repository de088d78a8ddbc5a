/*
 * Declares logging switches and log file name parts as interface constants, which are implicitly
 * public, static and final. Every switch is false, and three of the paths are null.
 */
package qnext.external.services.lib;

public interface LoggingConstants {
    boolean traceEnabled = false;

    boolean fileLogEnabled = false;

    boolean debugEnabled = false;

    boolean warnEnabled = false;

    boolean errorEnabled = false;

    boolean verboseEnabled = false;

    boolean compressEnabled = false;

    boolean logFinestEnabled = false;

    boolean infoEnabled = false;

    boolean timestampEnabled = false;

    boolean consoleLogEnabled = false;

    boolean flushEnabled = false;

    boolean debugLogEnabled = false;

    boolean stackTraceEnabled = false;

    boolean bufferEnabled = false;

    String logFileName = "exampleco.log";

    String debugLogPrefix = "./services/KDbg_";

    String logFileSuffix = ".log";

    String logTagPrefix = "NIPL";

    String logSourceTag = "FLS";

    String fallbackLogPath = null;

    String backupLogPath = null;

    String rotationPath = null;
}
