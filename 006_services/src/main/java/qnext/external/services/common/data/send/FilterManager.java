/*
 * Tracks the extractors attached to nodes and owns the processor cache that extractors and
 * preprocessors acquire from. attachNode wires an extractor to its parent sender and node and
 * keeps it in children; rejects disconnects one and drops it. Subscriber collections can be tied
 * to a root through phantom references. releaseUnreachable, also run by Ctrl+Alt+C once the key
 * handler is installed, rejects the subscribers of roots that were garbage collected. destroy
 * rejects every child and discards the collections, after which releaseUnreachable does nothing.
 */
package qnext.external.services.common.data.send;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.common.data.DataRouter;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.Lifecycle;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.ProcessorCache;

public class FilterManager implements DynamicFilter
{

    /* Protected */
    protected Vector children;

    private Map referenceCollections;
    private ReferenceQueue referenceQueue;

    private ProcessorCache manager;
    
    /* Private */
    private KeyEventPostProcessor keyPostProcessor;
    private int destroyState = 0;

    public FilterManager()
    {
        children = new Vector();

        referenceCollections = new HashMap();
        referenceQueue = new ReferenceQueue();

        manager = new ProcessorCache();
    }

    public ProcessorCache getManager()
    {
        return manager;
    }

    protected void attachNode(TreeNode2 node, AbstractExtractor proc,
        AbstractNodeSender parent, DataRouter router)
    {
        // The extractor is initialized before its interface and sender are read, and it is added
        // to children before the router dispatches it, so a later rejects or destroy can find it.
        proc.initialize(parent.getSubTreeHandler());
        parent.registerListener(proc.getInterface());

        proc.getSender().setSubTreeRoot(node.getDuid());
        proc.setDynamicFilter(this);

        node.setSendListener(proc.getSender());
        children.add(proc);
        router.dispatch(proc);
    }

    /** @see DynamicFilter#annotate */
    public void annotate(Object opt, String column, String text)
    {
        // The result of accepts is discarded, and column and text are not used.
        accepts(opt);
    }

    /** @see DynamicFilter#accepts */
    public boolean accepts(Object opt)
    {
        return false;
    }

    /** @see DynamicFilter#rejects */
    public boolean rejects(Object opt)
    {
        // Disconnects the object if it is a Lifecycle and removes it from children; returns true
        // even when it was not a child.
        if (opt instanceof Lifecycle) {
            ((Lifecycle)opt).disconnect();
        }
        children.remove(opt);
        return true;
    }

    protected void registerCollection(TreeNode2 root, Collection subscribers)
    {
        // The map keeps the PhantomReference itself strongly reachable, which the collector needs
        // in order to enqueue it once root becomes phantom reachable; the entry also holds the
        // subscribers until then.
        PhantomReference ref =
            new PhantomReference(root, referenceQueue);
        referenceCollections.put(ref, subscribers);
    }

    /**
     * Rejects the subscribers registered for roots that have been
     * garbage collected.
     */
    protected synchronized void releaseUnreachable()
    {
        // After destroy the queue and map are null, so this early return keeps the drain from
        // touching them.
        if (1 == destroyState)
            return;

        Reference ref;
        do {
            ref = referenceQueue.poll();
            if (null != ref)
            {
                Collection subscribers =
                    (Collection)referenceCollections.remove(ref);

                // Every subscriber must be a LifecycleComponent or the cast throws; each one is
                // disconnected and removed from children through rejects.
                Iterator it = subscribers.iterator();
                while (true == it.hasNext())
                 {
                    LifecycleComponent subscriber = (LifecycleComponent)it.next();
                    rejects(subscriber);
                }
            }
        }
        while (null != ref);
    }

    public void installKeyHandler()
    {
        // Calls should alternate with uninstallKeyHandler, since only the handler stored by the
        // latest install is the one removed.
        keyPostProcessor = new KeyReleaseHandler();
        KeyboardFocusManager kfm =
            KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addKeyEventPostProcessor(keyPostProcessor);
    }

    public void uninstallKeyHandler()
    {
        KeyboardFocusManager kfm =
            KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.removeKeyEventPostProcessor(keyPostProcessor);
    }

    protected boolean isDestroyed()
    {
        return 1 == destroyState;
    }

    public void destroy()
    {
        if (destroyState == 0)
        {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }
        }
        else if (destroyState == 1) {
            return;
        }

        // rejects removes entries from children, so the loop walks a copy from the last index
        // down.
        Vector copy = (Vector)children.clone();
        for (int next = copy.size() - 1; 0 <= next; --next)
        {
            Object opt = copy.get(next);
            rejects(opt);
        }

        children = null;
        referenceCollections.clear();
        referenceCollections = null;
        referenceQueue = null;
    }

    private class KeyReleaseHandler implements KeyEventPostProcessor
    {
        public boolean postProcessKeyEvent(KeyEvent e) {
            // Only key presses are examined, and the handler returns false in every case, so later
            // post-processors still see each event.
            if (e.getID() != KeyEvent.KEY_PRESSED) {
                return false;
            }

            if (e.isAltDown() && e.isControlDown())
            {
                switch (e.getKeyCode())
                {
                    // Ctrl + Alt + C releases subscribers of collected roots.
                    case KeyEvent.VK_C:
                        releaseUnreachable();
                        break;
                    default:
                        return false;
                }
                return false;
            }
            return false;
        }
    }
}
