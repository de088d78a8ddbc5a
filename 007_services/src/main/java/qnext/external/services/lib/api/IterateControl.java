package qnext.external.services.lib.api;

/**
 * Interface for controlling an iteration process
 */
public interface IterateControl {
    /**
     * Shuts the iteration down
     */
    void shutdown();

    /**
     * Checks the state of the iteration process
     *
     * @return true if the iteration is finished, false otherwise
     */
    boolean isFinished();

    /**
     * Same as shutdown
     */
    default void cancel() {
        shutdown();
    }

    /**
     * Same as isFinished
     */
    default boolean isCancelled() {
        return isFinished();
    }

    /**
     * Same as isFinished
     */
    default boolean isStopped() {
        return isFinished();
    }
}
