package qnext.external.services.lib.external.util.worker.queue;

/**
 * Called on the MessageQueue worker thread, or by DelayedTask with null.
 */
public interface MessageHandler {

    /**
     * This method is to handle messages taken from the queue
     * @param message Object
     */
    public void handle(final Object message);
}
