/*
 * Reads the JMF analysis tuning values once, when the class is initialised, through
 * DebugLog.getProperty, passing each property name and its built-in default, e.g. 5000 for
 * JMFChangeState. After the values are set, the static block calls initLogging, which prints the
 * startup and shutdown messages to standard output when they are not null.
 */
package qnext.external.services.lib;

import qnext.external.services.debuglog.DebugLog;

public final class JmfSettings {
    public static final String startupMessage = null;
    public static final String warningMessage = null;
    public static final String shutdownMessage = null;
    public static final String infoMessage = null;

    /**
     * These blank finals get their only assignment in the static block below.
     */
    public static final int jmfChangeStateTimeout;
    public static final int jmfMaxFramesToAnalyse;
    public static final int jmfFramesToSkip;
    public static final int jmfAnalysePixelPercent;
    public static final int jmfRangeDynamicRatio;
    public static final long jmfTimeAnalyseMax;
    public static final boolean jmfEnabled = true;
    /**
     * Derived from a null constant, so this is false.
     */
    public static final boolean hasLogMessage = (null != shutdownMessage);

    private static volatile boolean initialized = false;

    static {
        jmfChangeStateTimeout = DebugLog.getProperty("JMFChangeState", 5000);
        jmfMaxFramesToAnalyse = DebugLog.getProperty("JMFFrameToAnalyseMax", 10);
        jmfFramesToSkip = DebugLog.getProperty("JMFFrameToSkipStep", 150);
        jmfAnalysePixelPercent = DebugLog.getProperty("JMFAnalysePixelPercent", 16);
        jmfRangeDynamicRatio = DebugLog.getProperty("JMFRangeValueDynamicRatio", 5);
        jmfTimeAnalyseMax = DebugLog.getProperty("JMFTimeAnalyseMax", 1000);

        // Runs after every tuning value is assigned.
        initLogging();
    }

    public static final void initLogging() {
        if (true == initialized) return;

        if (null != startupMessage) {
            DebugLog.printMessage(startupMessage, System.out, 0);
        }

        if (null != shutdownMessage) {
            DebugLog.printMessage(shutdownMessage, System.out, 0);
        }
    }
}
