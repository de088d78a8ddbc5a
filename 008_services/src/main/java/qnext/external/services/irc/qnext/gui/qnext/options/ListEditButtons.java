/*
 * Maps five list-editing buttons onto the owning FileFiltersGuiActions. Add, Edit, Delete, Up and
 * Down call onAdd, onEdit, onRemove, onMoveUp and onMoveDown. Only the first action item is read,
 * and any other name does nothing.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFiltersGuiActions;

public class ListEditButtons extends ApplicationActionHandler {
    private static final boolean ENABLED_FLAG = false;
    private static final String ADD_ACTION = "Add";
    private static final String EDIT_ACTION = "Edit";
    private static final String DELETE_ACTION = "Delete";
    private static final String UP_ACTION = "Up";
    private static final String DOWN_ACTION = "Down";

    /**
     * Passes the first action of the collection on to the owner.
     */
    @Override
    protected void handleAction (InstanceQuery skinQuery, Collection actionsMenuItems) {
        if (this.owner == null) {
            return;
        }

        // The owner must be a FileFiltersGuiActions; any other owner type throws
        // ClassCastException at this cast.
        final FileFiltersGuiActions owner = (FileFiltersGuiActions)this.owner;

        String actionName = "";
        Iterator iterator = actionsMenuItems.iterator();
        try {
            // An empty collection makes next() throw NoSuchElementException, which is caught
            // below, so no method is called.
            final Object actionItem = iterator.next();

            if (actionItem.equals(ADD_ACTION)) {
                owner.onAdd();
            } else if (actionItem.equals(EDIT_ACTION)) {
                owner.onEdit();
            } else if (actionItem.equals(DELETE_ACTION)) {
                owner.onRemove();
            } else if (actionItem.equals(UP_ACTION)) {
                owner.onMoveUp();
            } else if (actionItem.equals(DOWN_ACTION)) {
                owner.onMoveDown();
            }
        } catch (NoSuchElementException x) {
            // no action given
        }
    }

    /**
     * Reports the skin name of the DccFileFiltersSkin instance as this handler's action name.
     */
    @Override
    protected String getActionName() {
        return DccFileFiltersSkin.getInstance().getSkinName();
    }


}
