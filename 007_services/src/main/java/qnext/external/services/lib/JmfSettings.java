package qnext.external.services.lib;

import qnext.external.services.a.a.Logger;

public final class JmfSettings {
    /**
     * All messages are final nulls, so hasLogMessage is false and initLogging prints nothing.
     */
    public static final String startupMessage = null;
    public static final String warningMessage = null;
    public static final String shutdownMessage = null;
    public static final String infoMessage = null;

    public static final int jmfChangeStateTimeout;
    public static final int jmfMaxFramesToAnalyse;
    public static final int jmfFramesToSkip;
    public static final int jmfAnalysePixelPercent;
    public static final int jmfRangeDynamicRatio;
    public static final long jmfTimeAnalyseMax;
    public static final boolean jmfEnabled = true;
    public static final boolean hasLogMessage = (null != shutdownMessage);

    private static volatile boolean initialized = false;

    static {
        jmfChangeStateTimeout = Logger.getProperty("JMFChangeState", 5000);
        jmfMaxFramesToAnalyse = Logger.getProperty("JMFFrameToAnalyseMax", 10);
        jmfFramesToSkip = Logger.getProperty("JMFFrameToSkipStep", 150);
        jmfAnalysePixelPercent = Logger.getProperty("JMFAnalysePixelPercent", 16);
        jmfRangeDynamicRatio = Logger.getProperty("JMFRangeValueDynamicRatio", 5);
        jmfTimeAnalyseMax = Logger.getProperty("JMFTimeAnalyseMax", 1000);

        initLogging();
    }

    public static final void initLogging() {
        // Nothing in the shown code sets initialized to true.
        if (true == initialized) return;

        if (null != startupMessage) {
            Logger.printMessage(startupMessage, System.out, 0);
        }

        if (null != shutdownMessage) {
            Logger.printMessage(shutdownMessage, System.out, 0);
        }
    }
}
