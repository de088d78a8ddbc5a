/*
 * Dispatches the first Add or Delete skin action to the owning PerformConfigView: Add opens the
 * networks dialog and Delete removes the selected network. Other names are ignored, as is an empty
 * collection. The handler's action name comes from StartupPerformOptions.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.config.perform.PerformConfigView;

/**
 * Maps "Add" and "Delete" skin actions onto a PerformConfigView owner.
 */
public class ChannelListActionHandler 
    extends ApplicationActionHandler
{
    private static final boolean enabledFlag = false;

// list of actions

    private static final String addAction = "Add";
    private static final String deleteAction = "Delete";

    @Override
    protected void handleAction(InstanceQuery query, Collection actions)
    {
        if (owner == null)
        {
            return;
        }
        
        // The owner must be a PerformConfigView; an owner of any other type makes this cast throw
        // ClassCastException.
        PerformConfigView action = (PerformConfigView)owner;

        String item = "";
        // only the first action of the collection is handled
        Iterator i = actions.iterator();
        try {
            // An empty collection makes next() throw, and the catch below turns that into a no-op.
            Object selected = i.next();
        
            if (selected.equals(addAction))
            {
                action.showNetworksDialog();
            }
            else
            if (selected.equals(deleteAction))
            {
                action.removeSelectedNetwork();
            }
         
        } catch (NoSuchElementException e) { }
    }
        
    @Override
    protected String getActionName()
    {
        return StartupPerformOptions.getInstance().getActionName();
    }
}
