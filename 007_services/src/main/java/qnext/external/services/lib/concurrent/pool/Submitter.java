package qnext.external.services.lib.concurrent.pool;

/**
 * Task submission; depending on the implementation, execute may block or run the task in the
 * caller's thread.
 */
public interface Submitter {
    /**
     * Submits the Executable task for processing.
     *
     * @param task Task submitted to process
     *
     * @throws InterruptedException Thrown in case the calling thread that executes this task
     *                              is interrupted
     */
    void execute(Runnable task) throws InterruptedException;
}
