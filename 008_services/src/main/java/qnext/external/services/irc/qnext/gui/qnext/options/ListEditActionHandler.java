/*
 * Routes the first Add, Edit or Delete skin action to addItem, editItem or deleteItem on the
 * owner, which must implement HighlightActions. Unknown names and an empty collection are ignored,
 * and nothing happens without an owner.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.HighlightActions;

/**
 * Maps "Add", "Edit" and "Delete" skin actions onto a HighlightActions owner.
 */
public class ListEditActionHandler 
    extends ApplicationActionHandler
{
    private static final boolean enabledFlag = false;
    
// list of actions

    private static final String addAction = "Add";
    private static final String editAction = "Edit";
    private static final String deleteAction = "Delete";

    @Override
    protected void handleAction(InstanceQuery query, Collection actions)
    {
        if (owner == null)
        {
            return;
        }
        
        // An owner of a different type makes this cast throw ClassCastException.
        HighlightActions action = (HighlightActions)owner;

        String item = "";
        // only the first action of the collection is handled
        Iterator i = actions.iterator();
        try {
            // Only this first entry is compared; later entries in the collection never reach the
            // owner.
            Object selected = i.next();
        
            if (selected.equals(addAction))
            {
                action.addItem();
            }
            else
            if (selected.equals(editAction))
            {
                action.editItem();
            }
            else
            if (selected.equals(deleteAction))
            {
                action.deleteItem();
            }
         
        } catch (NoSuchElementException e) { }
    }
        
    /**
     * Returns the action name of the HighlightSkin singleton rather than a name of its own.
     */
    @Override
    protected String getActionName()
    {
        // The action name comes from HighlightSkin.
        return HighlightSkin.getInstance().getActionName();
    }
}
