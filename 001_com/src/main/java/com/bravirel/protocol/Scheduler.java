/*
 * Runs one RefresherTask per call on a daemon timer, which does not keep the JVM alive on its own.
 */
package com.bravirel.protocol;

import java.util.Timer;

/**
 * Refreshes presences in the background, once after a delay, then ends them.
 */
public class Scheduler
{
    private final Timer timer = new Timer(true);

    public void schedule(Refresher refresher, long delayMillis)
    {
        timer.schedule(new RefresherTask(this, refresher), delayMillis);
    }

    public void cancel()
    {
        // After cancel, the Timer rejects further schedule calls with IllegalStateException.
        timer.cancel();
    }
}
