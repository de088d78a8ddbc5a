/*
 * Base for extractor components whose lifecycle state machine holds a cached sample processor
 * while running. Subclasses supply the initialization, listener interface and sender that
 * FilterManager.attachNode wires in. On start the nested task finds the FilterManager reached
 * through the root filter's dynamic filter and acquires a processor from its cache; on stop it
 * releases the cache entry by the same name. destroy tears the component down once and drops the
 * duid.
 */
package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.ProcessorCache;
import qnext.external.services.lib.processing.SampleProcessor;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;

public abstract class AbstractExtractor extends LifecycleComponent
{
    private static final String EXTRACTOR_NAME = "Extractor";

    /**
     * Set only when the state machine enters its start state; stopping releases the cache entry
     * but does not clear this field.
     */
    protected SampleProcessor sampleProcessor;

    protected Duid duid;

    public abstract void initialize(JobListener parent);

    public abstract Marked getInterface();

    public abstract NodeSetListener getSender();

    @Override
    protected ExecutionContext createStateMachine()
    {
        return new ExtractorTask(this);
    }

    /**
     * Acquires the extractor processor on start and releases it on stop.
     */
    protected class ExtractorTask extends StateMachine
    {
        public ExtractorTask(final BaseComponent comp)
        {
            super(comp);
        }

        @Override
        public State getStartState()
        {
            // The dynamic filter reached from the root filter must be a FilterManager, or this
            // cast throws ClassCastException and the component cannot start.
            FilterManager filter =
                (FilterManager)getRootFilter().getDynamicFilter();
            ProcessorCache manager = filter.getManager();

            // Acquired under the name used for release in getStopState, so the two names must stay
            // equal or the cache entry is never released.
            sampleProcessor = manager.acquire(1, EXTRACTOR_NAME);
            sampleProcessor.start();

            return super.getStartState();
        }

        @Override
        public State getStopState()
        {
            FilterManager filter =
                (FilterManager)getRootFilter().getDynamicFilter();
            ProcessorCache manager = filter.getManager();
            manager.release(EXTRACTOR_NAME);

            return super.getStopState();
        }
    }

    @Override
    public void destroy()

    {
        // The first call sets the flag and runs the teardown; a later call sees 1 and returns
        // before reaching super.destroy.
        if (destroyState10 == 0)
        {
            synchronized (this) {
                if (destroyState10 == 0) {
                    destroyState10 = 1;
                }
            }
        }
        else if (destroyState10 == 1) {
            return;
        }

        super.destroy();

        duid = null;
    }

    private int destroyState10 = 0;
}
