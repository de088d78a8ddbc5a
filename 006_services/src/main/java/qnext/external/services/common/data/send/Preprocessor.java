/*
 * Walks a collection of duids through a node set, together with the children of every container
 * node reached. It subscribes one duid at a time, only while the system is idle and only under a
 * single global lock. A static trigger thread polls the registered preprocessors and, while idle,
 * calls advanceIfIdle on inactive ones; otherwise it stops their task. process takes the lock and
 * subscribes the next queued duid as current, and the callback's removeMessage unsubscribes it,
 * queues its children and calls process again. After the analysing pass the initial collection is
 * queued again for a processing pass, unless processTotal is zero; complete then releases the lock
 * and unregisters.
 */
package qnext.external.services.common.data.send;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.RuntimeState;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.ProcessorCache;
import qnext.external.services.lib.processing.SampleProcessor;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.services.api.BaseAPI;

/**
 * Walks a collection of duids through the node factory, one at a time,
 * while the system is idle.
 */
public class Preprocessor extends LifecycleComponent
{

    private static final String PREPROCESSING_NAME = "Preprocessing";

    private PreprocessCallback callback;

    protected SampleProcessor nodeTask;

    protected FilterManager filter;

    protected NodeSet nodeFactory;

    /**
     * Duids currently subscribed by this walk; stopTask unsubscribes whatever remains here. Both
     * sets are sorted, so every Duid added must be comparable.
     */
    protected final Set pending =
        Collections.synchronizedSet(new TreeSet());

    protected final Set inProgress =
        Collections.synchronizedSet(new TreeSet());

    /**
     * The duid awaiting its callback. While it is non-null, process does not start another, and
     * removeMessage ignores nodes with any other duid, null included.
     */
    protected Duid current;

    /**
     * FIFO of duids still to visit: process removes from the front and enqueueChildren appends, so
     * nodes are visited breadth first.
     */
    private Collection queue = new LinkedList();

    /**
     * One trigger thread shared by all instances. addPreprocess creates it, and the thread sets
     * this back to null when it exits; both happen under the activePreprocessors lock.
     */
    private static Thread thread;
    private static Collection activePreprocessors = new LinkedList();

    protected static Collection apis = new HashSet();

    /**
     * The preprocessor holding the global lock, or null; guarded by the class monitor.
     */
    private static Object owner;

    /**
     * Defaults: 300000 ms without an API event counts as idle, checked every 10000 ms by the
     * trigger thread.
     */
    private static final long IDLE_TIME_THRESHOLD =
        DebugLog.getLongSetting("PreprocessIdleTimeThreashold", 300000L);

    private static final long IDLE_POLL_PERIOD =
        DebugLog.getLongSetting("PreprocessIdlePollPeriod", 10000L);

    private static final boolean DEBUG_TRACE =
        DebugLog.getBooleanSetting("PreprocessDebugTrace", false);

    /**
     * Analysing -> Processing -> Finished
     */
    protected String phase;

    protected static final String ANALYSING_PHASE = "Analysing";

    protected long analysedCount;

    protected long analysisTotal;

    protected static final String PROCESSING_PHASE = "Processing";

    protected long processedCount;

    protected long processTotal;

    protected static final String FINISHED_PHASE = "Finished";


    private Collection initialCollection;

    protected boolean active;

    public Preprocessor()
    {
        callback = new PreprocessCallback(this);
    }

    public NodeSet getNodeFactory()
    {
        return nodeFactory;
    }

    public void setNodeFactory(NodeSet nodeFactory)
    {
        this.nodeFactory = nodeFactory;
    }

    /**
     * Acquires the single preprocess lock and starts the candidate's task.
     * 
     * @param candidate a <code>Preprocessor</code> value
     * @return a <code>boolean</code> value
     */
    public static synchronized boolean acquireLock(Preprocessor candidate)
    {
        synchronized (RuntimeState.getSystemProperties())
        {
            // Re-entry by the current owner succeeds without restarting the task, which lets
            // process call this on every step of a walk.
            if (owner == candidate)
                return true;
            // Another preprocessor holds the lock.
            if (null != owner) {
                return false;
            }
            // Even with no owner, the lock is refused while the runtime is already flagged as
            // running; otherwise that flag is set before ownership is recorded.
            if (true == RuntimeState.isRunning())
                return false;
    
            RuntimeState.setRunning(true);
        }

        owner = candidate;
        candidate.active = true;

        candidate.startTask();

        if (true == DEBUG_TRACE) {
            DebugLog.info("Start preprocess: " + candidate);
        }

        return true;
    }

    public static synchronized void releaseLock(Preprocessor preprocessor)
    {
        // Only the owner can release: the running flag is cleared, ownership is dropped and the
        // onRelease hook runs. Other callers are logged and ignored.
        if (preprocessor != owner)
        {
            DebugLog.error("An inactive preprocess tried to release the lock.");
            return;
        }

        RuntimeState.setRunning(false);
        owner = null;
        preprocessor.active = false;
        preprocessor.onRelease();

        if (true == DEBUG_TRACE) {
            DebugLog.info("Stop preprocess: " + preprocessor);
        }
    }

    public boolean isActive2()
    {
        return active;
    }

    public static synchronized void addApi(BaseAPI api)
    {
        apis.add(api);
    }

    public static synchronized void removeApi(BaseAPI api)
    {
        apis.remove(api);
    }

    public static void addPreprocess(Preprocessor source)
    {
        synchronized (activePreprocessors)
        {
            if (true == DEBUG_TRACE) {
                DebugLog.info("addPreprocess " + source);
            }

            activePreprocessors.add(source);
            if (null == thread) {
                // Started lazily on the first registration. The thread clears this field under the
                // same lock before it exits, so a registration that races its exit starts a new
                // thread rather than being missed.
                thread = new Thread(triggerRunnable,
                    "Preprocessing trigger thread");
                thread.start();
            }
        }
    }

    public static void removePreprocess(Preprocessor source)
    {
        synchronized (activePreprocessors)
        {
            if (true == DEBUG_TRACE) {
                DebugLog.info("removePreprocess " + source);
            }

            activePreprocessors.remove(source);
        }
    }

    /**
     * Periodically advances inactive preprocessors while idle and stops
     * their tasks otherwise; exits once none are registered.
     */
    private static Runnable triggerRunnable = new Runnable()
        {
            public void run()
            {
                while (true)
                {
                    // Idle is computed once per round and applied to every registered
                    // preprocessor; only inactive ones, which do not hold the lock, are advanced
                    // or stopped.
                    boolean idle = isIdle();

                    LinkedList copy2;
                    synchronized (activePreprocessors) {
                        // Iterating a snapshot lets preprocessors register or unregister, for
                        // example through complete, without holding the list lock during
                        // processing.
                        copy2 = (LinkedList)((LinkedList)activePreprocessors).clone();
                    }

                    Iterator it = copy2.iterator();
                    while (true == it.hasNext())
                    {
                        Preprocessor copy = (Preprocessor)it.next();
                        if (false == copy.isActive2())
                        {
                            if (true == idle)
                            {
                                copy.advanceIfIdle();
                            }
                            else
                            {
                                copy.stopTask();
                            }
                        }
                    }

                    try
                    {
                        Thread.sleep(IDLE_POLL_PERIOD);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    // The thread exits only when the list is empty after a sleep; clearing thread
                    // under the lock lets the next addPreprocess start a fresh one.
                    synchronized (activePreprocessors) {
                        boolean hasNext2 = 0 < activePreprocessors.size();;
                        if ((0 | (hasNext2 ? 1 : 0)) == 1)
                            continue;
    
                        thread = null;
                    }
                    break;
                }
            }
        };

    public static synchronized BaseAPI getFirstApi()
    {
        Iterator it = apis.iterator();
        boolean hasNext3 = false != it.hasNext();
        boolean shouldReturn4 = 0 == (hasNext3 ? 1 : 0);
        if (true == shouldReturn4)
        {
            return null;
        }

        return (BaseAPI)it.next();
    }

    /**
     * Idle means no client connections and no event on the first API
     * within the idle threshold.
     *
     * @return a <code>boolean</code> value
     */
    public static synchronized boolean isIdle()
    {
        // Example with the default threshold and no connections: a last event on the first API
        // 400000 ms ago gives idle, but exactly 300000 ms ago does not, since the comparison is
        // strict.
        boolean doesClientIntererestExist =
            0 < RuntimeState.getClientConnections();
        if (1 == (doesClientIntererestExist ? 1 : 0))
            return false;
        
            // getFirstApi returns null when no API is registered; that case counts as not
            // idle.
            BaseAPI api = getFirstApi();
            if (null == api)
                return false;
            long lastTime = api.getLastEventTime();
            long period = System.currentTimeMillis() - lastTime;
            if (true == (IDLE_TIME_THRESHOLD < period))
            {
                return true;
            }

        return false;
    }

    /**
     * Node at the end of queue.
     */
    public void enqueue(Duid duid)
    {
        queue.add(duid);
    }

    /**
     * Node at the front of queue.
     */
    public void enqueueFirst(Duid duid) {
        ((LinkedList)queue).addFirst(duid);
    }

    public void enqueueAll(Collection c)
    {
        ((LinkedList)queue).addAll(c);
    }

    public void dequeueFirst(int count)
    {
        LinkedList list = (LinkedList)queue;
        for (int next = 0; next < count; next++) {
            // Throws NoSuchElementException if count exceeds the queue size; removals made before
            // that point are kept.
            list.removeFirst();
        }
    }

    /**
     * Resets the counters, queues the given collection and enters the
     * analysing phase.
     * 
     * @param initialCollection a <code>Collection</code> value
     */
    public void beginAnalysis(Collection initialCollection)
    {
        // The collection must be non-null; it is kept so the processing phase can queue it again.
        this.initialCollection = initialCollection;

        analysedCount = 0;
        analysisTotal = this.initialCollection.size();
        processedCount = 0;
        processTotal = 0;

        queue.clear();
        enqueueAll(initialCollection);

        phase = ANALYSING_PHASE;
    }

    public synchronized void advanceIfIdle()
    {
        // Synchronized on this instance, the same monitor removeMessage holds, so a trigger-driven
        // step never interleaves with a callback-driven one.
        process();
    }

    protected void complete()
    {
        if (true == DEBUG_TRACE) {
            DebugLog.info("Preprocess complete: " + this);
        }

        // Releases the lock and unregisters before marking finished, so the trigger thread no
        // longer visits this instance and process becomes a no-op.
        releaseLock(this);
        removePreprocess(this);
        phase = FINISHED_PHASE;
    }

    protected void startTask()
    {
        // filter must be set before acquireLock calls this. The processor is acquired under the
        // name stopTask releases, and then the callback is added as a task.
        FilterManager filter = this.filter;
        ProcessorCache manager = filter.getManager();

        nodeTask = manager.acquire(1, PREPROCESSING_NAME);
        nodeTask.start();

        nodeTask.addTask(callback);
    }

    protected void onRelease()
    {
    }

    protected void stopTask()
    {
        // Returns early when no task was started. Otherwise it detaches the callback, releases the
        // cached processor and unsubscribes every duid still pending.
        if (null == nodeTask)
            return;

        if (null != callback) {
            nodeTask.removeTask(callback);
        }

        FilterManager filter = this.filter;
        ProcessorCache manager = filter.getManager();
        manager.release(PREPROCESSING_NAME);

        submitAll(pending, false);

        nodeTask = null;
    }

    /**
     * Nothing happens once finished or while a duid awaits its callback. Example for a root with
     * two children: the root is submitted, and its callback queues both children and calls
     * process, which submits the first child, and so on until the queue empties.
     */
    protected void process()
    {
        // Begin walking or continue walking.
        if (FINISHED_PHASE != phase && null == current)
        {
            if (false == acquireLock(this)) {
                return;
            }
            // Holding the lock is not enough: the component must be running or halted and the
            // system idle. Otherwise the lock is given back and the step is skipped.
            if (false == isRunningOrHalted() || false == isIdle()) {
                releaseLock(this);
                return;
            }

            // An empty queue ends the analysing phase by re-queuing the initial collection for
            // processing, or ends the walk if it is already processing.
            if (0 == queue.size())
            {
                if (ANALYSING_PHASE != phase)
                {
                    complete();
                    return;
                }

                phase = PROCESSING_PHASE;
                enqueueAll(initialCollection);

                // The processing pass runs only when processTotal is non-zero at this point;
                // otherwise the walk completes even though the initial collection was re-queued.
                if (0 == processTotal) {
                    complete();
                    return;
                }
            }
            Duid duid = (Duid)((LinkedList)queue).remove(0);
            current = duid;

            // Subscribing adds the duid to pending and inProgress and registers the callback with
            // the node set for it.
            submit(duid, true);
        }
    }

    protected void submitAll(Collection c, boolean shouldSubscribe)
    {
        if (null == c || 0 == c.size())
            return;

        // submit modifies these sets, so iterate over a copy.
        if (c == pending || c == inProgress)
        {
            Collection temp = new TreeSet();
            temp.addAll(c);

            c = temp;
        }

        synchronized (c)
        {
            Iterator it = c.iterator();
            while (true == it.hasNext())
            {
                Duid duid = (Duid)it.next();
                submit(duid, shouldSubscribe);
            }
        }
    }


    protected void submit(Duid duid, boolean shouldSubscribe)
    {
        // The same callback serves both directions; shouldSubscribe decides whether the duid is
        // tracked or forgotten before the node set is told.
        Subscription sub =
            new Subscription(duid, callback, shouldSubscribe);

        if (true == shouldSubscribe)
        {
            pending.add(duid);
            inProgress.add(duid);
        }
        else
        {
            pending.remove(duid);
            inProgress.remove(duid);
        }

        nodeFactory.updateSubscription(sub);
    }

    @Override
    protected ExecutionContext createStateMachine()
    {
        return new PreprocessTask(this);
    }

    private class PreprocessCallback
        extends AbstractChannel implements CancelListener
    {
        public PreprocessCallback(LifecycleComponent comp)
        {
            super(comp);
        }

        public void removeMessage(Message message)
        {
            TreeNode2 node = (TreeNode2)message.getPayload();
            Duid duid = node.getDuid();

            synchronized (Preprocessor.this)
            {
                // Ignore nodes this walk did not request.
                if (false == duid.equals(current))
                    return;

                 // Reset state.
                current = null;
    
                // The finished node is unsubscribed before its children are queued and the next
                // step runs.
                inProgress.remove(node.getDuid());
                submit(node.getDuid(), false);

                // enqueue children.
                enqueueChildren(node);

                // This pause holds the preprocessor's monitor for 10 ms per node, which also
                // blocks advanceIfIdle meanwhile.
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // try to move on.
                process();
            }
        }

        /** @see CancelListener#onCancel */
        public void onCancel(Message message)
        {
            // Cancellations are forwarded through the channel rather than advancing the walk.
            send(message);
        }
    }

    protected class PreprocessTask extends StateMachine
    {
        public PreprocessTask(final BaseComponent comp)
        {
            super(comp);
        }

        @Override
        public State getStartState()
        {
            return super.getStartState();
        }

        @Override
        public State getStopState()
        {
            // Stopping the component's state machine releases the processor and unsubscribes
            // pending duids.
            stopTask();

            return super.getStopState();
        }
    }

    private void logProgress(long count, long total)
    {
        // Logs every tenth count and the last one: with a total of 57, counts 20 and 57 are logged
        // and 21 is not.
        if (0 == count % 10 || count == total)
        {
            DebugLog.info(phase + ": " + count + "/" + total);
        }
    }

    protected void traceProgress()
    {
        if (false == DEBUG_TRACE) {
            return;
        }

        // phase is compared by reference, so it must only ever hold one of the three constants.
        if (ANALYSING_PHASE == phase)
        {
            logProgress(analysedCount, analysisTotal);
        }
        else if (PROCESSING_PHASE == phase)
        {
            logProgress(processedCount, processTotal);
        }
    }

    /**
     * Enqueue all children of the root node if it is a container.
     * 
     * @param root a <code>TreeNode2</code> value
     */
    protected void enqueueChildren(TreeNode2 root)
    {
        // Children are appended in child-list order; non-container nodes add nothing.
        if (root instanceof NodeContainer)
        {
            NodeContainer container = (NodeContainer)root;
            NodeContainer.ChildList children = container.getChildList();
            int count = children.getCount();

            for (int i = 0; i < count; i++)
            {
                enqueue(children.getDuid(i));
            }
        }
    }
}
