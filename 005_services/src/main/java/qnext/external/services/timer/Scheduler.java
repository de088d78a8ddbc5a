package qnext.external.services.timer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static class to encapsulate timer acquisition and scheduling.
 * <p/>
 * The shared timer uses a non-daemon thread; it is created only while the class is referenced
 * and cancelled when the last reference is released. The timer is accessible only via static scheduling wrappers.
 */
public class Scheduler
{
    /**
     * Shared by all callers; exists only while refCount is positive and a schedule call has
     * created it.
     */
    private static Timer timer = null;
    private static int refCount = 0;

    /**
     * Increment reference counter (suppose class is used by referenced entity)
     * <p/>
     * WARNING: incrementing reference counter DOES NOT create timer, calling scheduling method is required to force timer creation.
     */
    public static synchronized void acquire() {
        // The counter is pulled back to zero first, so an extra release earlier never leaves it
        // negative.
        if (refCount < 0) refCount = 0;
        refCount++;
    }

    /**
     * Decrement reference counter (supposedly referenced entity is stopped) and cancel timer if counter reached zero.
     * <p/>
     * WARNING: only cancel() method is used (no purge()-like Timer API).
     */
    public static synchronized void release() {
        // Cancelling the timer discards every task still pending on it, including tasks scheduled
        // by other holders.
        --refCount;
        if (refCount <= 0) {
            refCount = 0;
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public static void scheduleAfter(TimerTask task, long delay) {
        ensureTimer();
        timer.schedule(task, delay);
    }

    public static void scheduleAt(TimerTask task, Date time) {
        ensureTimer();
        timer.schedule(task, time);
    }

    /**
     * This wrapper and scheduleRepeatingAt are fixed-rate; Timer.schedule with a period, used by
     * the WithDelay and FromDate wrappers, is fixed-delay, so late runs push later runs back.
     */
    public static void scheduleRepeatingAfter(TimerTask task, long delay, long period) {
        ensureTimer();
        timer.scheduleAtFixedRate(task, delay, period);
    }

    public static void scheduleRepeatingAt(TimerTask task, Date firstTime, long period) {
        ensureTimer();
        timer.scheduleAtFixedRate(task, firstTime, period);
    }

    public static void scheduleRepeatingWithDelay(TimerTask task, long delay, long period) {
        ensureTimer();
        timer.schedule(task, delay, period);
    }

    public static void scheduleRepeatingFromDate(TimerTask task, Date time, long period) {
        ensureTimer();
        timer.schedule(task, time, period);
    }

    /**
     * With refCount at zero no timer is created and the following schedule call throws
     * NullPointerException, so acquire must come first.
     */
    private static synchronized void ensureTimer() {
        if (refCount < 0) refCount = 0;
        if (refCount > 0 && timer == null) {
            // A non-daemon thread keeps the JVM alive until release cancels the timer.
            timer = new Timer(false);
        }
    }
}
