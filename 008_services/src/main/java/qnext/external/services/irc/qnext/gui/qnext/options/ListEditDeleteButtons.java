/*
 * Sends the "Add", "Edit" and "Delete" actions to the owning NotifyListActions as addEntry(),
 * editEntry() and deleteEntry(). Only the first action item is read; an unknown name, or a missing
 * owner, leaves everything untouched.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyListActions;

public class ListEditDeleteButtons extends ApplicationActionHandler{
    private static final boolean ENABLED_FLAG = false;
    private static final String ADD_ACTION = "Add";
    private static final String EDIT_ACTION = "Edit";
    private static final String DELETE_ACTION = "Delete";


    /**
     * Passes the first action of the collection on to the owner.
     */
    @Override
    protected void handleAction (InstanceQuery skinQuery, Collection actionsMenuItems) {
        if (this.owner == null) {
            return;
        }

        final NotifyListActions owner = (NotifyListActions)this.owner;

        String actionName = "";
        Iterator iterator = actionsMenuItems.iterator();
        try {
            // On an empty collection next() throws NoSuchElementException, which the catch below
            // absorbs, so no entry method runs.
            final Object actionItem = iterator.next();

            if (actionItem.equals(ADD_ACTION)) {
                owner.addEntry();
            } else if (actionItem.equals(EDIT_ACTION)) {
                owner.editEntry();
            } else if (actionItem.equals(DELETE_ACTION)) {
                owner.deleteEntry();
            }
        } catch (NoSuchElementException x) {
            // no action given
        }
    }

    /**
     * Answers with NotifyOptions' skin name, "Notify", the same key part the notify screen's
     * options use.
     */
    @Override
    protected String getActionName() {
        return NotifyOptions.getInstance().getSkinName();
    }

}
