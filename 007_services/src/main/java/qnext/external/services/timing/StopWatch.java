package qnext.external.services.timing;

import qnext.external.services.debuglog.DebugLog;

/**
 * <code>StopWatch</code> is a simple tool for measuring and collecting 
 * the elapsed time of the code within or without the boundaries of a method, 
 * statement block or procedure.                                           
 */
public final class StopWatch
{
    /**
     * Unset (invalid) "marker" value, returned from {@link #getCount()}
     * when no statistics are kept.
     */
    public static final long UNSET = -1L;
    
    /**
     * Indexes into the stats array; STAT_LAST must stay the highest index because the array is
     * sized STAT_LAST + 1.
     */
    private static final int STAT_COUNT   = 0;
    private static final int STAT_TOTAL   = 1;
    private static final int STAT_OVERFLOW= 2;
    private static final int STAT_MIN     = 3;
    private static final int STAT_MAX     = 4;
    private static final int STAT_LAST    = STAT_MAX;
    private long      startTime;
    private final long stats[];

    /**
     * Constructor <code>StopWatch</code> object.
     */
    public StopWatch(final boolean start)
    {
        this(start, false);
    }
    
    /**
     * Constructor <code>StopWatch</code> object and specifies if it should
     * maintain and use various statistics data.
     */
    public StopWatch(final boolean start, final boolean useStats)
    {
        if(true == useStats)
        {
            // Min starts at Long.MAX_VALUE and max at Long.MIN_VALUE so the first measurement
            // replaces both.
            stats = new long[STAT_LAST + 1];
            stats[STAT_MIN] = Long.MAX_VALUE;
            stats[STAT_MAX] = Long.MIN_VALUE;
        }
        else stats = null;
        
        if(true == start) start();
    }

    /**
     * The start method starts elapsed time measurements.
     */
    public long start()
    {
        // Wall-clock milliseconds, so a system clock change between start and stop can make
        // elapsed negative or too large.
        startTime = System.currentTimeMillis();
        return startTime;
    }
    
    /**
     * The stop method stops elapsed time measurements, collects aggregate
     * statistics (if <code>StopWatch</code> was initialized with it) and  
     * optionally logs the header given by the caller followed by either the
     * delay or the summary of the StopWatch statistics.
     * <ul>NOTES:
     * <li/>"total" measurement returns double value to deal with the issue of
     *     the values exceeding 2^63 limit.
     * </ul>
     */
    public long stopAndLog(final String caller, final String header)
    {
        // If start() was never called, or stop ran twice, startTime is 0 and elapsed is the whole
        // epoch time.
        final long elapsed = System.currentTimeMillis() - startTime;
        if(null != header)
        {
            // The log text is built before this measurement is added, so a summary shows the
            // statistics of earlier runs only.
            final String text = header + ((null == stats) ? 
                "; delay=" + elapsed : summary());
            if(null != caller) DebugLog.logFrom(caller, text);
            else DebugLog.logText(text);
        }
        // Cleared so a second stop without a restart does not repeat the old interval.
        startTime = 0;
        
        if(null != stats)
        {
            // Room left before the total would pass Long.MAX_VALUE; checking against it keeps the
            // addition from wrapping.
            final long headRoom = Long.MAX_VALUE - elapsed;
            if(headRoom < stats[STAT_TOTAL])
            {
                // On overflow one Long.MAX_VALUE is counted and the total keeps the remainder,
                // total + elapsed - MAX. For example, total MAX-3 plus elapsed 10 gives overflow 1
                // and total 7.
                stats[STAT_OVERFLOW] ++;
                stats[STAT_TOTAL] -= headRoom;
            }
            else stats[STAT_TOTAL] += elapsed;
            if(elapsed < stats[STAT_MIN]) stats[STAT_MIN] = elapsed;
            if(elapsed > stats[STAT_MAX]) stats[STAT_MAX] = elapsed;
            stats[STAT_COUNT]++;
        }
        return elapsed;
    }
    
    /**
     * The stopAndRestart method stops elapsed time measurements and 
     * immediately re-starts the timer. Returns elapsed time since the 
     * last start.
     */
    public long stopAndRestart(final String caller, final String header)
    {
        final long time = stopAndLog(caller, header);
        start();
        return time;
    }
    
    /**
     * Simple <code>stop</code> works exactly as {@link #stopAndLog} except 
     * that it logs nothing; the result is only returned to the caller.
     */
    public long stop()
    {
        return stopAndLog(null, null);
    }
    
    /**
     * The <code>getCount()</code> method gets count of measurements from the 
     * specific <code>StopWatch</code> holder. Returns {@link #UNSET} if
     * <code>StopWatch</code> don't keep its measurement statistics.
     */
    public long getCount()
    {
        return (null != stats) ? stats[STAT_COUNT] : UNSET;
    }
    
    /**
     * The <code>getTotal()</code> method gets total value sum of all 
     * measurements since the <code>StopWatch</code> creation.  Returns 
     * {@link #UNSET} if <code>StopWatch</code> keeps no statistics or
     * has no data collected.
     */
    public double getTotal()
    {
        if(getCount() > 0L)
        {
            // Rebuilds the full sum as a double, which loses low-order digits once it passes 2^53.
            if(stats[STAT_OVERFLOW] > 0) 
                return ((double) Long.MAX_VALUE * stats[STAT_OVERFLOW] + stats[STAT_TOTAL]);
            else return stats[STAT_TOTAL];
        }
        else return (double)UNSET; 
    }
    
    /**
     * The <code>getAverage()</code> method gets average value of all 
     * measurements since the <code>StopWatch</code> creation.  Returns
     * {@link #UNSET} if <code>StopWatch</code> keeps no statistics or
     * has no data collected.
     */
    public double getAverage()
    {
        final long count = getCount();
        return (count > 0L) ? (getTotal() / (double)count) : (double)UNSET; 
    }
    
    /**
     * The <code>getMin()</code> method gets minimal value of all 
     * measurements since the <code>StopWatch</code> creation.  Returns
     * {@link #UNSET} if <code>StopWatch</code> keeps no statistics or
     * has no data collected.
     */
    public double getMin()
    {
        return (getCount() > 0L) ? stats[STAT_MIN] : (double)UNSET; 
    }

    /**
     * The <code>getMax()</code> method gets max value of all 
     * measurements since the <code>StopWatch</code> creation.  Returns
     * {@link #UNSET} if <code>StopWatch</code> keeps no statistics or
     * has no data collected.
     */
    public double getMax()
    {
        return (getCount() > 0L) ? stats[STAT_MAX] : (double)UNSET; 
    }

    /** 
     * The <code>summary()</code> method gets short summary description of
     * the <code>StopWatch</code>.  Can be used by public methods to log
     * the relevant information and for debugging.
     */
    public String summary()
    {
        return "count=" + getCount() + "; total=" + getTotal() +
               "; aver=" + getAverage() + "; min=" + getMin() + 
               "; max=" + getMax();
    }
}
