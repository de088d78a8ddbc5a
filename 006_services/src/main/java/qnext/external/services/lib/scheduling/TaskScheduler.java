package qnext.external.services.lib.scheduling;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides a static-only wrapper around a shared Timer.
 * The Timer is created on demand while there are retained users
 * and cancelled when the last user releases it; a new one
 * will be created for next usage.
 */
public class TaskScheduler
{
	public static synchronized void retain()
	{
		// A count driven negative by unmatched releases is reset here, so one retain always makes
		// the count positive.
		if ( 0 > refCount ) refCount = 0;
		refCount++;
	}

	public static synchronized void release()
	{
		refCount--;
		
		// When the last user releases, the timer is cancelled and dropped, and ensureTimer builds
		// a new one on the next retained use.
		if ( 0 >= refCount )
		{
			refCount = 0;
		
			if ( null != timer )
			{
				timer.cancel();
				timer = null;
			}
		}
	}

     /**
     * Schedules the specified task for execution after the specified delay.
     * @param task task to be scheduled.
     * @param delay delay in milliseconds before task is to be executed.
     * @throws IllegalArgumentException if <tt>delay</tt> is negative, or
     *         <tt>delay + System.currentTimeMillis()</tt> is negative.
     * @throws IllegalStateException if task was already scheduled or cancelled, timer
     *         was cancelled, or timer thread terminated.
     */
	public static void scheduleOnce
	( 
		final TimerTask task, final long delay 
	)
	{
		// With no retained user, ensureTimer creates no timer, so timer may be null here and
		// schedule would throw NullPointerException; callers must retain first.
		ensureTimer();
		timer.schedule( task, delay );
	}

    /**
     * Schedules the specified task for execution at the specified time. If
     * the time is in the past, the task is scheduled for immediate execution.
     *
     * @param task task to be scheduled.
     * @param time time at which task is to be executed.
     * @throws IllegalArgumentException if <tt>time.getTime()</tt> is negative.
     * @throws IllegalStateException if task was already scheduled or cancelled,
     *         timer was cancelled, or timer thread terminated.
     */    
    public static void scheduleOnceAt( final TimerTask task, final Date time )
	{
		ensureTimer();
        timer.schedule( task, time );		
	}
	
    /**
     * Schedules the specified task for repeated <i>fixed-rate execution</i>,
     * beginning after the specified delay.
     *
     * @param task task to be scheduled.
     * @param delay delay in milliseconds before task is to be executed.
     * @param period time in milliseconds between successive task executions.
     * @throws IllegalArgumentException if <tt>delay</tt> is negative, or
     *         <tt>delay + System.currentTimeMillis()</tt> is negative.
     * @throws IllegalStateException if task was already scheduled or cancelled,
     *         timer was cancelled, or timer thread terminated.
     */
    public static void scheduleFixedRate
    ( 
        final TimerTask task, final long delay, final long period 
    )
    {
		ensureTimer();
		timer.scheduleAtFixedRate( task, delay, period );	        
    }
    
    /**
     * Schedules the specified task for repeated <i>fixed-rate execution</i>,
     * beginning at the specified time.
     *
     * @param task task to be scheduled.
     * @param firstTime First time at which task is to be executed.
     * @param period time in milliseconds between successive task executions.
     * @throws IllegalArgumentException if <tt>firstTime.getTime()</tt> is
     *         negative.
     * @throws IllegalStateException if task was already scheduled or cancelled,
     *         timer was cancelled, or timer thread terminated.
     */
    public static void scheduleFixedRateFrom
    ( 
        final TimerTask task, final Date firstTime, final long period 
    )
    {
		ensureTimer();
        timer.scheduleAtFixedRate( task, firstTime, period );
    }

    /**
     * Schedules the specified task for repeated <i>fixed-delay execution</i>,
     * beginning after the specified delay. Subsequent executions take place 
     * at approximately regular intervals separated by the specified period.
     *
     * <p>In fixed-delay execution, each execution is scheduled relative to
     * the actual execution time of the previous execution.  If an execution 
     * is delayed for any reason (such as garbage collection or other background
     * activity), subsequent executions will be delayed as well.  In the long 
     * run, the frequency of execution will generally be slightly lower
     * than the reciprocal of the specified period (assuming the system
     * clock underlying <tt>Object.wait(long)</tt> is accurate).  
     *
     * @param task task to be scheduled.
     * @param delay delay in milliseconds before task is to be executed.
     * @param period time in milliseconds between successive task executions.
     * @throws IllegalArgumentException if <tt>delay</tt> is negative, or
     *         <tt>delay + System.currentTimeMillis()</tt> is negative.
     * @throws IllegalStateException if task was already scheduled or cancelled,
     *         timer was cancelled, or timer thread terminated.
     */
    public static void scheduleRepeating
    ( 
        final TimerTask task, final long delay, final long period 
    )
	{
		ensureTimer();
        timer.schedule( task, delay, period );
	}
	
    /**
     * Schedules the specified task for repeated <i>fixed-delay execution</i>,
     * beginning at the specified time. Subsequent executions take place at
     * approximately regular intervals, separated by the specified period.
     *
     * <p>In fixed-delay execution, each execution is scheduled relative to
     * the actual execution time of the previous execution.  If an execution 
     * is delayed for any reason (such as garbage collection or other background
     * activity), subsequent executions will be delayed as well.  In the long run, 
     * the frequency of execution will generally be slightly lower than the reciprocal
     * of the specified period (assuming the system clock underlying
     * <tt>Object.wait(long)</tt> is accurate).  As a consequence of the above,
     * if the scheduled first time is in the past, it is scheduled for
     * immediate execution.
     *
     * @param task task to be scheduled.
     * @param firstTime First time at which task is to be executed.
     * @param period time in milliseconds between successive task executions.
     * @throws IllegalArgumentException if <tt>firstTime.getTime()</tt> is negative.
     * @throws IllegalStateException if task was already scheduled or cancelled,
     *         timer was cancelled, or timer thread terminated.
     */            
    public static void scheduleRepeatingAt
    ( 
        final TimerTask task, final Date firstTime, final long period 
    )
	{
 		ensureTimer();
        timer.schedule( task, firstTime, period );   		
	}

	private static synchronized void ensureTimer()
	{
        if ( 0 > refCount )
        {
            // just a break point to indicate there's unmatched released
            refCount = 0;
        }

		if ( 0 < refCount && null == timer )
		{
			// A non-daemon timer thread keeps the JVM alive until release cancels it.
			timer = new Timer(false);
		}
	}

	private static Timer timer = null;
	private static int refCount = 0;
}
