package qnext.external.services.common;

import qnext.external.services.debuglog.DebugLog;

/**
 * Performs logging initialization for the services.
 */
public class LogInitializer
{
    /**
     * Informational logging is turned off by default for both the primary
     * and secondary debug logs.
     */
    public static final String PRIMARY_LOG = null;
    /**
     * Both names are null constants, so initLogging never opens a log.
     */
    public static final String SECONDARY_LOG = null;

    /**
     * Prevents repeated initialization.
     */
    private static volatile boolean is = false;

    /**
     * Runs once when the class is loaded; later explicit calls see the flag and return.
     */
    static
    {
        initLogging();
    }

    /**
     * Creates and initializes the primary and secondary loggers.
     */
    public final static void initLogging()
    {
        // The volatile flag alone does not make the check and set atomic, so two threads may both
        // pass.
        if ( is == false )
        {
            if ( PRIMARY_LOG != null )
            {
                DebugLog.openLog(PRIMARY_LOG, System.out, 0);
            }
            if ( SECONDARY_LOG != null )
            {
                DebugLog.openLog(SECONDARY_LOG, System.out, 0);
            }

            is = true;
        }
    }
}
