/*
 * Turns an "Add" or "Delete" action from the skin into a call on the owning IgnoreView, either
 * show() or deleteSelected(). It reads only the first action item and reports the Ignore screen's
 * skin name as its action name.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreView;

public class AddDeleteButtons extends ApplicationActionHandler {
    private static final boolean ENABLED_FLAG = false;
    private static final String ADD_ACTION = "Add";
    private static final String DELETE_ACTION = "Delete";

    /**
     * Passes the first action of the collection on to the owner.
     */
    @Override
    protected void handleAction (InstanceQuery skinQuery, Collection actionsMenuItems) {
        if (this.owner == null) {
            return;
        }

        IgnoreView owner = (IgnoreView)this.owner;

        String actionName = "";
        Iterator iterator = actionsMenuItems.iterator();
        try {
            // Only the first item counts; on an empty collection next() throws
            // NoSuchElementException, which is caught below so nothing happens.
            final Object actionItem = iterator.next();

            if (actionItem.equals(ADD_ACTION)) {
                owner.show();
            } else if (actionItem.equals(DELETE_ACTION)) {
                owner.deleteSelected();
            }
        } catch (NoSuchElementException x) {
            // no action given
        }
    }

    /**
     * Answers with IgnoreOptions' skin name, "Ignore", so it follows any change made there.
     */
    @Override
    protected String getActionName() {
        return IgnoreOptions.getInstance().getSkinName();
    }


}
