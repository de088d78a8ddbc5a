/*
 * Wraps a non-repeating javax.swing.Timer that, once the given delay has elapsed, calls the
 * MessageHandler a single time with null; Swing fires that action on the event dispatch thread.
 * start, stop and restart each check isRunning first, and getDelay reports -1 unless a countdown
 * is pending.
 */
package qnext.external.services.lib.external.util.worker.timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.worker.queue.MessageHandler;

/**
 * One-shot timer task that calls the handler with null once the delay has elapsed.
 *
 * Features: start, stop, restart
 */
public class DelayedTask implements Resettable {

    private final String name;

    /**
     * @param name task name
     * @param delay delay in milliseconds
     * @param handler called with null when the delay has elapsed
     */
    public DelayedTask(String name, int delay, final MessageHandler handler) {
        this.name = name;

        ActionListener timerEvent = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 handler.handle(null);

            }
        };

        timer = new Timer(delay, timerEvent);
        // Without this the Timer would fire every delay milliseconds instead of once.
        timer.setRepeats(false);
    }

    public boolean start(){
        boolean result = false;
        // A pending countdown is not restarted here; the call logs an error and returns false.
        if(false == timer.isRunning())
        {
                    timer.start();
            log("started");
            result = true;
        }
        else {
            DebugLog.log("Task is already started!", DebugLog.LogLevel.ERROR, true);
        }
        return result;
    }

    public long getDelay() {
        // -1 marks a task that is not counting down, including one that has already fired.
        long result = -1;
        if(isRunning()) {
            result = timer.getDelay();
        }
        return result;
    }

    public boolean isRunning() {
        return timer.isRunning();
    }

    public void stop() {
        if(true == timer.isRunning()) {
            log("stopped");
            timer.stop();
        }
    }

    public void restart() {
        if(true == timer.isRunning()) {
            // Begins the countdown again from the full delay; a stopped or already fired task is
            // left as it is.
            timer.restart();
            log("restart");
        }
    }

    public void dispose() {
        synchronized(timer) {
                             // Stops a pending countdown so that it does not go on to fire.
                             if(true == timer.isRunning())
                             {
                                 timer.stop();
                             }
                         }
    }

    private void log(String mess) {
    }

    private Timer timer;
    private static final boolean debug = false;
}
