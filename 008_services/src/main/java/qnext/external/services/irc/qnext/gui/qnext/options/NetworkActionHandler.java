/*
 * Dispatches the first skin action to the owning ServerPanelActions. NetworkAdd, NetworkDelete and
 * NetworkEdit call newGroup, deleteGroup and renameGroup; ServerAdd, ServerDelete and ServerEdit
 * call newServer, deleteServer and editServer. Unmatched names, an empty collection or a missing
 * owner do nothing. The action name is taken from ConnectionOptions.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.serverdialog.ServerPanelActions;

public class NetworkActionHandler 
    extends ApplicationActionHandler
{
    private static final boolean enabledFlag = false;
    
    @Override
    protected void handleAction(InstanceQuery query, Collection actions)
    {
        if (owner == null)
        {
            return;
        }
        
        // The owner must implement ServerPanelActions, or this cast throws ClassCastException.
        ServerPanelActions networkAction = (ServerPanelActions)owner;

        String action = "";
        // only the first action of the collection is handled
        Iterator i = actions.iterator();
        try {
            // An empty collection makes next() throw here, and the empty catch below turns the
            // call into a no-op.
            Object item = i.next();
        
            // Names are compared with equals and are case-sensitive, so networkadd matches no
            // branch.
            if (item.equals("NetworkAdd"))
            {
                networkAction.newGroup();
            }
            else
            if (item.equals("NetworkDelete"))
            {
                networkAction.deleteGroup();
            }
            else
            if (item.equals("NetworkEdit"))
            {
                networkAction.renameGroup();
            }
            else
            if (item.equals("ServerAdd"))
            {
                networkAction.newServer();
            }
            else
            if (item.equals("ServerDelete"))
            {
                networkAction.deleteServer();
            }
            else
            if (item.equals("ServerEdit"))
            {
                networkAction.editServer();
            }
            
        } catch (NoSuchElementException e) { } 
    }
        
    @Override
    protected String getActionName()
    { 
        return ConnectionOptions.getInstance().getActionName();
    }
}
