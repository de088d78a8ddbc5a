/*
 * Shares one static java.util.Timer among reference-counted users. acquire raises the count, and
 * each schedule call creates the timer lazily, but only while the count is above zero. schedule
 * must follow an acquire: with a count of zero the timer stays null and the call throws
 * NullPointerException. When release brings the count to zero, it cancels the timer, which
 * discards its pending tasks. For example, two acquires followed by one release leave a count of
 * one and keep the timer; a second release cancels it.
 */
package qnext.external.services.lib.concurrent.pool;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler {
    private static Timer timer = null;
    private static int refCount = 0;

    public static synchronized void acquire() {
        if (refCount < 0) refCount = 0;
        ++refCount;
    }

    public static synchronized void release() {
        --refCount;
        if (refCount <= 0) {
            refCount = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public static synchronized void schedule(TimerTask task, long delay) {
        ensureTimer();
        timer.schedule(task, delay);
    }

    public static synchronized void schedule(TimerTask task, Date time) {
        ensureTimer();
        timer.schedule(task, time);
    }

    public static synchronized void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        ensureTimer();
        timer.scheduleAtFixedRate(task, delay, period);
    }

    public static synchronized void scheduleAtFixedRate(TimerTask task, Date time, long period) {
        ensureTimer();
        timer.scheduleAtFixedRate(task, time, period);
    }

    public static synchronized void schedule(TimerTask task, long delay, long period) {
        ensureTimer();
        timer.schedule(task, delay, period);
    }

    public static synchronized void schedule(TimerTask task, Date time, long period) {
        ensureTimer();
        timer.schedule(task, time, period);
    }

    /**
     * Creates the shared timer when it has been acquired and does not exist yet
     */
    private static void ensureTimer() {
        if (refCount < 0) refCount = 0;
        // The timer thread is not a daemon, so it keeps the JVM running until the last release.
        if (refCount > 0 && timer == null) timer = new Timer(false);
    }
}
