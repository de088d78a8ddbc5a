/*
 * Base iterate processor that passes each item to an optional listener and reporter, and keeps a
 * cancel flag linked to an optional parent control. processAndNotify and processBatch notify the
 * listener first, then the reporter, while process does nothing and returns null. Cancelling sets
 * the local flag and passes the cancel up to the parent, and isCancelled also reports a cancelled
 * parent.
 */
package qnext.external.services.lib.file;

import java.util.Vector;

import qnext.external.services.lib.api.IterateControl;
import qnext.external.services.lib.iterate.IterateListener;
import qnext.external.services.lib.iterate.IterateProcessor;
import qnext.external.services.lib.iterate.Reporter;

public class CancellableTask implements IterateProcessor
{
    protected static final boolean DEBUG = false;
    protected static final String TAG = "D";

    protected final IterateListener listener;
    protected final Reporter reporter;
    private final IterateControl parent;
    /**
     * Volatile, so a cancel() made on one thread is seen by isCancelled() on another.
     */
    private volatile boolean cancelled = false;

    public CancellableTask(IterateListener p_listener, Reporter p_reporter) {
        this(p_listener, p_reporter, null);
    }

    public CancellableTask(IterateListener p_listener, Reporter p_reporter, IterateControl p_iterateControl) {
        listener = p_listener;
        reporter = p_reporter;
        parent	 = p_iterateControl;
    }

    @Override
    public Object reset(Object items, int paramsFlags) {
        // Clears only the local flag; if the parent is cancelled, isCancelled still returns true.
        cancelled = false;
        return null;
    }


    @Override
    public Object process(Object items, int paramsFlags, Object params) {
        return null;
    }

    @Override
    public Object processAndNotify(Object items, int paramsFlags, Object params) {
        notifyListener(items);
        notifyReporter(items);
        return null;
    }

    @Override
    public Object processBatch(Object data, Vector items, int params, Object flags) {
        // Only data is passed on; the items vector and the flags argument are not read.
        notifyListener(data);
        notifyReporter(data);
        return null;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (null != parent) {
        	parent.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled || ((null != parent) && parent.isCancelled());
    }

    @Override
    public IterateListener getListener() {
        return listener;
    }

    protected void notifyListener(Object item) {
        if (null != listener) {
            listener.onEvent(item, 2);
        }
    }

    protected void notifyReporter(Object item) {
        if (null != reporter) {
            reporter.report(4, item);
        }
    }
}
