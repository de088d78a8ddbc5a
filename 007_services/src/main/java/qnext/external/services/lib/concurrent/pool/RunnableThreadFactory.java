package qnext.external.services.lib.concurrent.pool;

/**
 * Interface for Runnable thread factory
 */
public interface RunnableThreadFactory {
    /**
     * Constructs a new thread for given Runnable
     * target.
     *
     * @param target Target Runnable
     *
     * @return Thread Thread object for the target task
     */
    Thread newThread(Runnable target);
}
