package qnext.external.services.lib.external.util.worker;

import qnext.external.services.debuglog.DebugLog;

/**
 * Implements thread that can Start, Stop/Pause/Resume.
 * <br>
 * Implement Stepper to define the loopThread job.
 */

public class LoopThread {
    Thread thread;

    /**
     * Set by start() and cleared by the runner once it is running, so a second start() in between
     * is refused.
     */
    private volatile boolean starting = false;
    private volatile boolean pauseRequested = false;
    private volatile boolean stopRequested = false;
    private volatile boolean running = false;
    private volatile boolean paused = false;

    /**
     * Paused runner waits on this monitor; stop() and resume() notify it to wake the runner.
     */
    private Object lock = new Object();

    private long startTime;
    protected long     idleTime;


	/**
	 *  Creates thread with priority matching Thread.NORM_PRIORITY
     * @param threadName String
     * @param body Stepper interface implementation defining loopThread job.
     */
    public LoopThread(String threadName, Stepper body) {
		this(threadName, body, Thread.NORM_PRIORITY);
	}


	/**
	 *
     * @param threadName String
     * @param body Stepper interface implementation defining loopThread job.
     * @param priority loopThread priority. Thread.NORM_PRIORITY, Thread.MIN_PRIORITY, Thread.MAX_PRIORITY , etc.
	 */
	public LoopThread(String threadName, Stepper body, int priority) {
        Runner run = new Runner(body);
		thread = new Thread(run, threadName);
        thread.setPriority(priority);
	}

    private String threadName() {
        return thread.getName();
    }

    public final synchronized boolean start() {
        boolean result = false;
        // A Java Thread can be started only once, so after a stop this object cannot be started
        // again.
        if(true != starting
        && true != running
        && true != stopRequested) {
            starting = true;
            result = true;
            thread.start();
        }
        else {
            DebugLog.log("Cannot start the thread. It is already started", DebugLog.LogLevel.ERROR, false);
        }

        return result;
    }

    /**
     * Should not be called on the thread just started in order to avoid possible dead loop.
     * @return boolean
     */
    public final synchronized boolean startAndWait() {
        log("-> startAndWait");
        boolean result = start();
        if(result) {
            result = awaitState(true);
        }
        log("<- startAndWait");
        return result;
    }


    /**
     * Requests the thread to stop and wakes it if it is paused.
     * @return false if the thread is not running
     */
    public final synchronized boolean stop() {
        boolean result = false;
        if(false == running) {
            DebugLog.log("Cannot stop the thread. It is already stopped!" + getState(), DebugLog.LogLevel.ERROR, true);
        }
        else {
            result = true;
            // A repeated stop() while a stop is pending returns true without notifying again.
            if(true == stopRequested) return result;
            stopRequested = true;
            // Clearing the pause request keeps a woken runner from pausing again before it sees
            // the stop flag.
            pauseRequested = false;
            log("stop");

            synchronized(lock) {
                lock.notify();
            }
        }

        return result;
    }

    /**
     * Should not be called on the thread to be stopped in order to avoid possible dead loop.
     * @return boolean
     */
    public final synchronized boolean stopAndWait() {
        log("-> stopAndWait");
        boolean result = stop();
        if(result) {
            result = awaitState(false);
        }
        log("<- stopAndWait");
        return result;
    }

    /**
     * Checks the running state of the thread every 50 ms until it matches the requested value.
     * If waiting is interrupted before that, an error is logged and false is returned.
     *
     * @param requiredState boolean
     * @return boolean
     */
    private boolean awaitState(boolean requiredState) {
        // Waiting on the loop thread itself would spin forever, since that thread can never change
        // its own state while sleeping here.
        if(true == Thread.currentThread().equals(thread)) {
            DebugLog.log("Try to start/stop and wait from the same thread!", DebugLog.LogLevel.ERROR, true);
            return false;
        }
        boolean result = true;
        // Gives the worker a chance to run and update its flags before the first check.
        Thread.yield();
        while(requiredState != running) {
            try {
                Thread.currentThread().sleep(50);
            }
            catch(InterruptedException ex) {
                DebugLog.logException(ex, DebugLog.LogLevel.EXCEPTION);
                break;
            }
        }
        // exception case
        if(requiredState != running) {
            DebugLog.log("Thread was not change Requested state: " + requiredState + "; " + getState(), DebugLog.LogLevel.ERROR, false);
            result = false;
        }
        return result;
    }

    /**
     * Set the pauseRequest flag. The method will return immediately.
     * The loopThread will react asynchronously on this flag. Multiple calls will be ignored if
     * the loopThread was not restarted.
     * To pause and get the result in sync manner use pauseAndWait() method.
     * Pause/resume can be called repeatedly while the thread is running.
     * @return boolean
     */
    public final boolean pause() {
        boolean result = false;
        if((false == running) || (true == stopRequested)) {
            DebugLog.log("Cannot pause the thread. " + getState(), DebugLog.LogLevel.ERROR, true);
        }
        else {
            result = true;
            if(true == pauseRequested) return result;
            // Already paused means no new request; the flag stays clear until the runner sees it
            // again.
            if(true != paused) {
                pauseRequested = true;
            }
        }
        return result;
    }

    /**
     * waits for pause to confirm
     */
    public final boolean pauseAndWait() {
        log("-> pauseAndWait");
        boolean result = pause();
        if(result) {
            if(false == Thread.currentThread().equals(thread)) {
                result = awaitPaused(true);
            }
            else {
                DebugLog.log("Try to pause and wait from the same thread!", DebugLog.LogLevel.ERROR, true);
            }
        }
        log("<- pauseAndWait");
        return result;
    }

    /**
     * Turns the pauseRequest flag off and wakes the thread if it is paused. The method will return immediately.
     * The loopThread will react asynchronously on this flag.
     * @return false if the thread is not running or is stopping
     */
    public final boolean resume() {
        boolean result = false;
        if((false == running) || (stopRequested == true)) {
            DebugLog.log("Cannot resume the thread. " + getState(), DebugLog.LogLevel.ERROR, true);
        }
        else {
            result = true;
            // Without a pending pause request nothing is done and true is returned.
            if(pauseRequested != true) {
                return true;
            }
            // Cleared before notify so the woken runner does not report an invalid state.
            pauseRequested = false;
            synchronized(lock) {
                lock.notify();
            }
        }
        return result;
    }

    /**
     * Waits the thread to confirm the pause request has turned off.
     * @return boolean
     */
    public final boolean resumeAndWait() {
        log("-> resumeAndWait");
        boolean result = resume();
        if(result) {
            result = awaitPaused(false);
        }
        log("<- resumeAndWait");
        return result;
    }

    /**
     * Polls every 50 ms; gives up early if the request flag no longer matches, for example when
     * stop() cleared the pause request.
     */
    private synchronized boolean awaitPaused(boolean state) {
        if(Thread.currentThread().equals(thread)) {
            DebugLog.log("Try to pause/resume and wait from the same thread!", DebugLog.LogLevel.ERROR, true);
            return false;
        }
        boolean result = true;
        Thread.yield();
        while(state != paused) {
            try {
                Thread.currentThread().sleep(50);
            }
            catch(InterruptedException ex) {
                DebugLog.logException(ex, DebugLog.LogLevel.EXCEPTION);
                break;
            } // if thread was suddenly stopped
            if(state != pauseRequested) {
                DebugLog.log("Request is stopped!", DebugLog.LogLevel.ERROR, false);
                break;
            }
        }
        // exception case
        if(paused != state) {
            result = false;
            DebugLog.log("Thread is not paused. " + getState(), DebugLog.LogLevel.ERROR, false);
        }
        return result;
    }


    public final boolean isRunning() {
        return running;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final long getTimeWorked() {
        // Returns 0 before the runner starts; while running it is elapsed ms; after the runner
        // ends, startTime holds the total run length, so this value is no longer meaningful.
        return (startTime != 0) ? (System.currentTimeMillis() - startTime) : startTime;
    }

    public final long getIdleTime() {
        return idleTime;
    }

    public String toString() {
        StringBuffer info = new StringBuffer();
        info.append(" Thread ");
        info.append(threadName());
        info.append(" \nUsage :\t");

        long conditionWait = idleTime;
        long tw = getTimeWorked();
        info.append(" Time Idle   : " + conditionWait + " ms");
        info.append(" Time Worked : " + tw + " ms");
        return info.toString();
    }

    private void log(String message) {
    }

    // ******************************************** runner *********************************************************

    private class Runner implements Runnable {
		private Stepper body;
		public Runner(Stepper body) {
			this.body = body;
		}

		public void run() {
			running = true;
			starting = false;
			log("was started ");
            startTime = System.currentTimeMillis();
			try {
			while(false == stopRequested) {
				// Checked without the lock; a pause request raised just after this test takes
				// effect on the next loop pass.
				if(pauseRequested) { // ok to check flag without synchronization
					synchronized(lock) {
						try {
							log("was paused ");
                            long start = System.currentTimeMillis();
                            paused = true;
							// Waits until stop() or resume() notifies the lock, unless either already
							// cleared the request.
							if(pauseRequested) lock.wait();
                            paused = false;
                            // Still requested after waking means the notify did not come from
                            // resume().
                            if(pauseRequested) {
                                DebugLog.log("Invalid state/request. " + getState(), DebugLog.LogLevel.ERROR, false);
                            }
                            long rest = System.currentTimeMillis();
                            // Accumulates only the paused time, e.g. paused 1000 to 1250 ms adds
                            // 250 ms.
                            idleTime += rest - start;
                            log("was unpaused ");
						}
						catch(InterruptedException e) {
							log("was interrupted ");
                            // Interruption ends the loop; the lock is dropped so no further wait
                            // or notify can use it.
                            lock = null;
                            stopRequested = true; // interrupted will stop the thread
						}
					}
				}
				else {
					body.step();
				}
			}
			} finally {
            // Turns startTime into the total run length in ms.
            startTime = System.currentTimeMillis() - startTime;
            running = false;
			}
			log("was destroyed ");
		}
	}

    public String getState() {
        String state = "";
        // Order: starting; pauseRequested; stopRequested; running; paused.
        state = starting + "; " + pauseRequested + "; " + stopRequested + "; " + running + "; " + paused ;

        return state;
    }

    private static final boolean debug = false;
}
