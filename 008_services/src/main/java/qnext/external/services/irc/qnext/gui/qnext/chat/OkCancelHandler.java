/*
 * Turns an OK or Cancel skin action into an onActivate or onDeactivate call on the owner, which
 * must be a SkinStateListener. Only the first entry of the action collection is examined and other
 * names are ignored. The action name is taken from ChannelSearchSkin.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.skin.SkinStateListener;

public class OkCancelHandler extends ApplicationActionHandler
{
    private static final boolean enabledFlag = false;
    
    // list of actions
    private static final String okAction = "OK";
    private static final String cancelAction = "Cancel";

    @Override
    protected void handleAction(InstanceQuery query, Collection actions)
    {
        // With no owner there is nothing to notify, so the action is dropped.
        if (owner == null)
        {
            return;
        }
        
        SkinStateListener listener = (SkinStateListener)owner;

        String action = "";
        // only the first action of the collection is handled
        Iterator i = actions.iterator();
        try {
            // An empty collection makes next() throw here, and the empty catch below turns the
            // call into a no-op.
            Object item = i.next();
        
            if (item.equals(okAction))
            {
                listener.onActivate();
            }
            else
            if (item.equals(cancelAction))
            {
                listener.onDeactivate();
            }

        } catch (NoSuchElementException e) { }
    }
        
    @Override
    protected String getActionName()
    {
        return ChannelSearchSkin.getInstance().getActionName();
    }
}
