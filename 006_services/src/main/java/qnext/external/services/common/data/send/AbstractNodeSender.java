/*
 * Base for node senders: subclasses supply handleAdd and handleRemove, and a lazily created
 * SubTreeHandler turns completion and navigation callbacks into those calls, and job callbacks
 * into a one-time choice of sub-tree root. registerListener stores a listener according to the
 * interfaces it implements, and the getters read it back.
 */
package qnext.external.services.common.data.send;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.CloseListener;
import qnext.external.services.common.data.interf.CompletionListener;
import qnext.external.services.common.data.interf.DisplayListener;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.NavigationListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.holder.Message;

public abstract class AbstractNodeSender extends LifecycleComponent {

    /**
     * Duid.ZERO means no sub-tree root has been chosen yet; onJob accepts a new root only while
     * this still equals ZERO, or when the new one equals it.
     */
    private Duid subTreeRootDuid = Duid.ZERO;
    private CloseListener updateHandler;
    private DisplayListener changeHandler;
    private SubTreeHandler subTreeHandler;

    protected class SubTreeHandler implements CompletionListener, NavigationListener, JobListener {

        public void onComplete(Message m) {

            handleAdd(m);
        }

        public void onNavigate(Message m) {

            handleRemove(m);
        }

        public void onJob(Duid r) {

            // Example: with the root at ZERO any r is taken; with root X, a repeated X is taken
            // again, while Y is logged as an error and X is kept.
            if (false == Duid.ZERO.equals(subTreeRootDuid) && false == r.equals(subTreeRootDuid)) {
                DebugLog.error("Error in " + getClass().getName() + ":setSubTreeRootDuid: subTreeRootDuid is initialized already.");
                return;
            }
            subTreeRootDuid = r;
        }
    }

    protected abstract void handleAdd(Message message);

    protected abstract void handleRemove(Message message);

    /**
     * Created on the first call and then reused, so every caller gets the same handler, bound to
     * this sender's root field.
     */
    public JobListener getSubTreeHandler() {

        if (null == subTreeHandler) {
            subTreeHandler = new SubTreeHandler();
        }
        return subTreeHandler;
    }

    public void registerListener(Marked m) {
        // Both checks run, so an object implementing CloseListener and DisplayListener fills both
        // slots, and one implementing neither changes nothing.
        if (m instanceof CloseListener) {
            setUpdateHandler((CloseListener) m);
        }
        if (m instanceof DisplayListener) {
            setChangeHandler((DisplayListener) m);
        }
    }

    public void setUpdateHandler(CloseListener l) {

        updateHandler = l;
    }

    public void setChangeHandler(DisplayListener l) {

        changeHandler = l;
    }

    public Duid getSubTreeRootDuid() {

        return subTreeRootDuid;
    }

    public CloseListener getUpdateHandler() {

        return updateHandler;
    }

    public DisplayListener getChangeHandler() {

        return changeHandler;
    }
}
