package qnext.external.services.lib.concurrent.pool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.lib.data.queue.DataQueue;
import qnext.external.services.lib.data.queue.LinkedDataQueue;

/**
 * Pool that starts a thread while fewer than queueThreshold run, else queues, else starts a thread
 * below maxThreads, else calls the rejection handler.
 */
public class ThreadPool extends ThreadFactoryHolder implements Submitter {

    /**
     * The maximum number of threads, also used as "infinity" value
     */
    public static final int MAX_POOL_SIZE = Integer.MAX_VALUE;

    /**
     * The default number of threads below which new tasks always start a thread
     */
    public static final int DEFAULT_CORE_SIZE = 1;

    /**
     * The default keep alive time in milliseconds.
     */
    public static final long DEFAULT_KEEP_ALIVE = 60 * 1000L;

    /* -------------------- Local Variables-------------------- */
    /**
     * The maximum number of threads to allow in the pool. When the queue does not accept a task
     * and fewer threads than this are running, a new thread is started for the task; otherwise
     * the rejection handler is used.
     */
    protected int maxThreads = MAX_POOL_SIZE;

    /**
     * While fewer threads than this are running, a new task always starts a new thread instead
     * of being queued.
     */
    protected int queueThreshold = DEFAULT_CORE_SIZE;

    /**
     * Lifetime in milliseconds of threads after they become idle, before they are terminated.
     * Negative values mean to wait forever. Zero values mean don't wait at all.
     */
    protected long keepAliveMillis = DEFAULT_KEEP_ALIVE;

    /**
     * The number of threads in the pool. Accessed only under the pool lock.
     */
    protected int activeCount = 0;

    /**
     * The queue used for holding tasks and handing off to worker threads.
     */
    protected final DataQueue taskQueue;

    /**
     * All the threads created for this pool
     */
    protected final Map workerMap;

    /**
     * The current rejection handler, used when a task can neither start a thread nor be queued.
     */
    protected RejectionHandler rejectionHandler = null;

    /**
     * Flag indicating that the pool has been shut down.
     */
    protected boolean shutdownRequested = false;

    /* ----------- CONSTRUCTORS ----------------*/
    /**
     * Constructor: Creates an instance of the thread pool
     *
     */
    public ThreadPool() {
        // Unbounded thread limit. With the default threshold of 1, only the first task starts a
        // thread while the queue keeps accepting tasks.
        this(new LinkedDataQueue(), Integer.MAX_VALUE);
    }

    /**
     * Constructor: Creates an instance of the thread pool
     *
     * @param maxThreads      Maximum number of the threads
     *
     */
    public ThreadPool(int maxThreads) {
        this(new LinkedDataQueue(), maxThreads);
    }

    public ThreadPool(DataQueue queue) {
        this(queue, Integer.MAX_VALUE);
    }

    /**
     * maxThreads is taken as given; zero means no thread is ever started beyond the threshold.
     */
    public ThreadPool(DataQueue queue, int maxThreads) {
        this.maxThreads = maxThreads;
        taskQueue = queue;
        // Default rejection handler runs the task in the calling thread.
        useCallerRunsPolicy();
        workerMap = new HashMap();
    }

    /* ----------------- PUBLIC METHODS -------------------- */
    /**
     * Gets the maximum number of threads
     *
     * @return Number of threads
     */
    public synchronized int getMaxThreads() {
        return maxThreads;
    }

    /**
     * Sets the maximum number of threads to use
     *
     * @param newMaximum Number of threads
     *
     * @throws IllegalArgumentException - if newMaximum is less or equal to zero
     */
    public synchronized void setMaxThreads(int newMaximum) {
        // Zero is rejected here; only the shutdown paths set maxThreads to 0.
        if (newMaximum <= 0) throw new IllegalArgumentException();

        maxThreads = newMaximum;
    }

    /**
     * Gets the number of threads below which new tasks start a thread instead of being queued
     *
     * @return Number of threads
     */
    public synchronized int getQueueThreshold() {
        return queueThreshold;
    }

    /**
     * Sets the number of threads below which new tasks start a thread instead of being queued
     *
     * @param newCoreSize Number of threads
     *
     * @throws IllegalArgumentException - if newCoreSize is negative
     */
    public synchronized void setQueueThreshold(int newCoreSize) {
        // Zero is allowed: every task then tries the queue before a thread is started.
        if (newCoreSize < 0) throw new IllegalArgumentException();

        queueThreshold = newCoreSize;
    }

    /**
     * Returns the current number of active threads in the pool.
     *
     * @return Integer value representing the number of active threads in the pool
     */
    public synchronized int getActiveCount() {
        return activeCount;
    }

    /**
     * Returns the thread keep-alive time, which is the amount of time that idle threads
     * wait for a task before being terminated.
     *
     * @return Long value representing the keep-alive time
     */
    public synchronized long getKeepAliveMillis() {
        return keepAliveMillis;
    }

    /**
     * Sets the time to keep an idle thread waiting for a task before terminating it.
     *
     * @param newTime Long value representing the new keep-alive time
     */
    public synchronized void setKeepAliveMillis(long newTime) {
        // Negative means idle workers block in take() forever; zero means they poll once and exit.
        keepAliveMillis = newTime;
    }

    /**
     * Gets the current rejection handler
     *
     * @return Current rejection handler
     */
    public synchronized RejectionHandler getRejectionHandler() {
        return rejectionHandler;
    }

    /**
     * Sets the handler for tasks that can neither start a thread nor be queued.
     *
     * @param handler New handler object
     */
    public synchronized void setRejectionHandler(RejectionHandler handler) {
        rejectionHandler = handler;
    }

    /* ----------------- WORKER THREADS -------------------- */
    /**
     * Starts a thread to handle the target task.
     *
     * @param task Task for the thread to execute
     */
    protected void startWorker(Runnable task) {
        // Caller must hold the pool lock, since workerMap and activeCount are unsynchronized. The
        // thread is registered and counted before start, so its workerDone can never run first.
        Worker worker = new Worker(task);
        Thread thread = getThreadFactory().newThread(worker);
        workerMap.put(worker, thread);
        ++activeCount;
        thread.start();
    }

    /**
     * Starts up to the given number of worker threads waiting for tasks,
     * limited by the maximum number of threads.
     *
     * @param initialNumber Number of threads to start
     *
     * @return Number of threads actually started
     */
    public int prestartWorkers(int initialNumber) {
        // Lock is taken per iteration so other callers can interleave. E.g. maxThreads 4,
        // activeCount 3, request 5: one worker starts and 1 is returned.
        int started = 0;
        for (int i = 0; i < initialNumber; ++i) {
            synchronized (this) {
                if (activeCount >= maxThreads) break;

                // A null task makes the worker go straight to takeTask.
                startWorker(null);
                ++started;
            }
        }

        return started;
    }

    /**
     * Interrupts all threads, even active ones that are actively executing tasks.
     */
    public synchronized void interruptWorkers() {
        // Interrupting wakes workers blocked in the queue, which then exit through workerDone; a
        // running task only sees the interrupt flag.
        for (Iterator it = workerMap.values().iterator(); it.hasNext();) {
            Thread t = (Thread) it.next();
            t.interrupt();
        }
    }

    /**
     * Interrupts all threads (using the default discard Policy) and ensures,
     * as best it can, that no new threads are started, even if new tasks
     * are entered via execute.
     */
    public void shutdownNow() {
        shutdownNowWith(new DiscardPolicy());
    }

    /**
     * Version of shutdownNow that additionally sets the rejectionHandler
     *
     * @param handler Rejection handler
     */
    public synchronized void shutdownNowWith(RejectionHandler handler) {
        setRejectionHandler(handler);
        shutdownRequested = true;
        // Zero limits make takeTask return null for every remaining worker. Queued tasks stay in
        // the queue; drainQueue retrieves them.
        maxThreads = 0;
        queueThreshold = 0;
        interruptWorkers();
    }

    /**
     * Marks the pool as shut down so that no new threads are started; running
     * workers go on taking queued tasks. New tasks go to the discard policy.
     */
    public void shutdown() {
        shutdownWith(new DiscardPolicy());
    }

    /**
     * Version of shutdown that additionally sets the rejection handler
     *
     * @param handler Rejection handler
     */
    public synchronized void shutdownWith(RejectionHandler handler) {
        setRejectionHandler(handler);
        shutdownRequested = true;
        // Active workers keep their limits and finish queued tasks, polling without waiting; the
        // limits are zeroed in workerDone when the last one exits.
        if (activeCount == 0) {
            maxThreads = 0;
            queueThreshold = 0;
        }
    }

    /**
     * Indicates whether the pool is shut down and has no active threads
     *
     * @return True if the pool is terminated, false otherwise
     */
    public synchronized boolean isTerminated() {
        return (shutdownRequested && activeCount == 0);
    }

    /**
     * Blocks waiting for termination after shutdownNow or shutdown for at most
     * the given timeout. Returns immediately if no threads are active.
     *
     * @param timeout Timeout duration (msec) the thread will wait for the tasks completion
     *
     * @return True if all threads have finished, or false if timed out before completion
     *
     * @throws InterruptedException - if aborted while waiting
     * @throws IllegalStateException - if the pool has not been shut down
     */
    public synchronized boolean awaitTermination(long timeout) throws InterruptedException {
        // Only valid after shutdown or shutdownNow.
        if (!shutdownRequested) throw new IllegalStateException();

        // Checked before the timeout, so a terminated pool returns true even for a zero timeout.
        if (activeCount == 0) return true;

        long msecs = timeout;
        if (timeout <= 0) return false;

        long startTime = System.currentTimeMillis();
        for (; ;) {
            // wait releases the lock; workerDone calls notifyAll when the last worker exits after
            // shutdown.
            this.wait(msecs);

            if (activeCount == 0) return true;

            // Recomputed after every wakeup, including spurious ones. E.g. timeout 1000 woken
            // after 300 waits 700 more.
            msecs = timeout - (System.currentTimeMillis() - startTime);
            if (msecs <= 0) return false;
        }
    }

    /**
     * Waits until all worker threads have finished; the pool must have been shut down
     *
     * @throws InterruptedException Thrown in case the wait operation fails
     */
    public synchronized void awaitAllTasks() throws InterruptedException {
        if (!shutdownRequested) throw new IllegalStateException();

        while (activeCount > 0) wait();
    }

    /**
     * Removes all tasks from the task queue.
     *
     * @return List of tasks in the task queue
     */
    public List drainQueue() {
        // Not synchronized; poll(0) returns null once the queue is empty, ending the loop.
        boolean gotInterruptedException = false;
        Vector tasks = new Vector();
        for (; ;) {
            try {
                Object x = taskQueue.poll(0);
                if (x == null)
                    break;
                else
                    tasks.addElement(x);
            } catch (InterruptedException ex) {
                gotInterruptedException = true;
            }
        }

        // An interrupt seen while draining is restored only after the loop, so draining completes.
        if (gotInterruptedException) Thread.currentThread().interrupt();
        return tasks;
    }

    /* ----------------- WORKER OPERATIONS -------------------- */
    /**
     * Cleans up after a finished worker: wakes up waiters once the pool is shut down
     * and empty, and starts a new worker for a queued task if too few threads remain.
     */
    protected synchronized void workerDone(Worker w) {
        // Runs in the exiting worker's thread from Worker.run's finally block.
        workerMap.remove(w);
        --activeCount;
        // Last worker after shutdown: zero the limits and wake awaitTermination and awaitAllTasks.
        if (activeCount == 0 && shutdownRequested) {
            queueThreshold = 0;
            maxThreads = 0;
            notifyAll();
        }

        // Restarts a worker for a queued task when none remain or too few run, so queued tasks do
        // not wait for the next execute. After shutdown no worker is started.
        if (!shutdownRequested && (activeCount == 0 || activeCount < queueThreshold)) {
            try {
                Runnable r = (Runnable) taskQueue.poll(0);
                if (r != null && !shutdownRequested) {
                    startWorker(r);
                }
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /**
     * Takes the next task for a worker, or null when the worker should exit
     */
    protected Runnable takeTask() throws InterruptedException {
        long waitTime;
        synchronized (this) {
            // Surplus workers exit. E.g. maxThreads lowered from 4 to 2 with 4 active: the next
            // two workers to ask get null.
            if (activeCount > maxThreads) return null;

            // After shutdown workers poll without waiting, so they exit once the queue is empty.
            waitTime = shutdownRequested ? 0 : keepAliveMillis;
        }

        // Polled outside the lock so a blocked worker does not hold the pool. A poll returning
        // null on keep-alive timeout ends the worker.
        return (waitTime >= 0)
                ? (Runnable) taskQueue.poll(waitTime)
                : (Runnable) taskQueue.take();
    }

    protected class Worker implements Runnable {
        protected Runnable task;

        protected Worker(Runnable newTask) {
            task = newTask;
        }

        /**
         * The initial task runs first and is cleared before running. A task's exception ends the
         * worker, but finally still calls workerDone so activeCount stays correct.
         */
        public void run() {
            try {
                Runnable t;
                if ((t = task) != null) {
                    task = null;
                    t.run();
                }

                while ((t = takeTask()) != null) {
                    t.run();
                }
            } catch (java.lang.InterruptedException ex) {
            } finally {
                workerDone(this);
            }
        }
    }

    /* -------------------- REJECTION HANDLERS -------------------- */
    /**
     * Handles tasks that the pool can neither start a thread for nor queue.
     */
    public interface RejectionHandler {
        /**
         * Handles the rejected task
         *
         * @param task Task that is rejected by the pool
         *
         * @return True if handling the rejected task succeeded, false to retry execution
         *
         * @throws InterruptedException - if gets interrupted while handling the rejected task
         */
        boolean offer(Runnable task) throws InterruptedException;
    }

    /**
     * Executes the task directly in the callers thread
     */
    protected class CallerRunsPolicy implements RejectionHandler {
        /**
         * Runs in the caller's thread, so execute blocks until the task completes and its
         * exceptions reach the caller.
         */
        public boolean offer(Runnable task) {
            task.run();
            return true;
        }
    }

    /**
     * Puts the task into the queue, unless the pool has been shut down
     */
    protected class QueuePolicy implements RejectionHandler {
        public boolean offer(Runnable task) throws InterruptedException {
            synchronized (ThreadPool.this) {
                // After shutdown the task is dropped, but true is still returned.
                if (shutdownRequested) return true;
            }

            // put may block while the queue is full; done outside the pool lock so workers can
            // keep taking tasks.
            taskQueue.put(task);
            return true;
        }
    }

    /**
     * Discards requests silently
     */
    protected class DiscardPolicy implements RejectionHandler {
        public boolean offer(Runnable task) {
            return true;
        }
    }

    /**
     * Throws RunTimeException
     */
    protected class AbortPolicy implements RejectionHandler {
        public boolean offer(Runnable task) {
            // The exception propagates out of execute to the caller.
            throw new RuntimeException("Pool is blocked");
        }
    }

    /**
     * Discards the head of the queue and enqueues the task, running it directly
     * if the queue does not accept it
     */
    protected class WaitThenRunPolicy implements RejectionHandler {
        public boolean offer(Runnable task) throws InterruptedException {
            // Drops the oldest queued task, if any, to make room.
            taskQueue.poll(0);
            if (!taskQueue.offer(task, 0)) task.run();
            return true;
        }
    }

    /**
     * Sets the thread pool with CallerRunsPolicy as its current rejection
     * handler
     */
    public void useCallerRunsPolicy() {
        setRejectionHandler(new CallerRunsPolicy());
    }

    /**
     * Sets the thread pool with QueuePolicy as its current rejection
     * handler
     */
    public void useQueuePolicy() {
        setRejectionHandler(new QueuePolicy());
    }

    /**
     * Sets the thread pool with DiscardPolicy as its current rejection
     * handler
     */
    public void useDiscardPolicy() {
        setRejectionHandler(new DiscardPolicy());
    }

    /**
     * Sets the thread pool with AbortPolicy as its current rejection
     * handler
     */
    public void useAbortPolicy() {
        setRejectionHandler(new AbortPolicy());
    }

    /**
     * Sets the thread pool with WaitThenRunPolicy as its current rejection
     * handler
     */
    public void useWaitThenRunPolicy() {
        setRejectionHandler(new WaitThenRunPolicy());
    }

    /**
     * Executes the target task:
     * - If fewer than threshold threads are running, start a new thread with the task.
     * - If the queue accepts the task, enqueue it.
     * - If fewer than max threads are running, start a new thread with the task.
     * - If shutting down, or max threads and queue full, use the rejection handler,
     * retrying while it returns false.
     *
     * @param task Task for processing
     *
     * @throws InterruptedException Thown in case the calling thread that executes this task
     *                              is interrupted
     */
    public void execute(Runnable task) throws InterruptedException {
        // The loop repeats only when the handler returns false; every handler shown returns true
        // or throws.
        for (; ;) {
            synchronized (this) {
                if (!shutdownRequested) {
                    int cur = activeCount;
                    // Example: threshold 1, max 3, 2 active and the queue full, so a third thread
                    // starts below.
                    if (cur < queueThreshold) {
                        startWorker(task);
                        return;
                    }

                    if (taskQueue.offer(task, 0)) return;

                    if (cur < maxThreads) {
                        startWorker(task);
                        return;
                    }
                }
            }

            // Called outside the lock so a blocking or caller-run handler does not hold the pool.
            // After shutdown every task goes here.
            if (getRejectionHandler().offer(task))
                break;
        }
    }
}
