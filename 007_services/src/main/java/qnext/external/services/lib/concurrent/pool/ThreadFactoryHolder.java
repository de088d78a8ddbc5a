/*
 * Holds a replaceable thread factory that subclasses use to create their threads.
 */
package qnext.external.services.lib.concurrent.pool;

public class ThreadFactoryHolder {
    protected RunnableThreadFactory threadFactory = new DefaultThreadFactory();

    /**
     * Returns the previous factory so that a caller can put it back later.
     */
    public synchronized RunnableThreadFactory setThreadFactory(RunnableThreadFactory factory) {
        RunnableThreadFactory oldFactory = threadFactory;
        threadFactory = factory;
        return oldFactory;
    }

    public synchronized RunnableThreadFactory getThreadFactory() {
        return threadFactory;
    }

    protected static class DefaultThreadFactory implements RunnableThreadFactory {
        public Thread newThread(Runnable r) {
            // A plain new Thread with default settings.
            return new Thread(r);
        }
    }
}
