package qnext.external.services.lib;

import qnext.external.services.debuglog.DebugLog;

/**
 * Settings for JMF frame analysis.
 */
public final class JmfSettings {
    public final static boolean analysisEnabled = true;

    /**
     * Dump paths; a null path leaves that dump off.
     */
    public final static String dumpPathA = null;
    public final static String dumpPathC = null;
    public final static String dumpPathB = null;
    public final static String dumpPathD = null;

    /**
     * Worked out once at class initialization from the constant path above.
     */
    public final static boolean hasSecondaryDump = null != dumpPathB;

    /**
     * Trace stream for startup messages; null turns the trace off.
     */
    public final static String startupMessage = null;

    /**
     * Each setting below is read from Logger2 once, at class initialization, with the second
     * argument as the default.
     */
    public final static int changeStateTimeout = DebugLog.getInt("JMFChangeState", 5000);

    /**
     * Maximum of frames to process
     */
    public final static int frameToAnalyseMax = DebugLog.getInt("JMFFrameToAnalyseMax", 10);

    /**
     * Frames skip step
     */
    public final static int frameToSkipStep = DebugLog.getInt("JMFFrameToSkipStep", 150);

    /**
     * Percent of pixels to analyze
     */
    public final static int analysePixelPercent = DebugLog.getInt("JMFAnalysePixelPercent", 16);

    /**
     * Pixel range ratio
     */
    public final static int rangeValueDynamicRatio = DebugLog.getInt("JMFRangeValueDynamicRatio", 5);

    /**
     * Maximum time of frames processing
     */
    public final static long timeAnalyseMax = DebugLog.getInt("JMFTimeAnalyseMax", 1000);

    /**
     * Lets initDumps run its dump setup only once, even when called again after the static block.
     */
    private static volatile boolean initialized = false;

    static
    {
        initDumps();
    }

    public final static void initDumps()
    {
        if(true == initialized)
        {
            return;
        }

        if(null != JmfSettings.dumpPathA)
        {
            // A dump starts only for a path that is not null, so dump A and dump B are both off
            // while their paths stay null.
            DebugLog.startDump(JmfSettings.dumpPathA, System.out, 0);
        }
        if(null != JmfSettings.dumpPathB)
        {
            DebugLog.startDump(JmfSettings.dumpPathB, System.out, 0);
        }

    }
}
