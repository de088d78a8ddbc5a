/*
 * Turns a "Retrieve" action into a connect() call on the owning DefaultChannelActions. Any other
 * first action, an empty action collection or a missing owner does nothing.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.defaultchannel.DefaultChannelActions;

public class RetrieveButton extends ApplicationActionHandler {

    private static final boolean ENABLED_FLAG = false;
    private static final String RETRIEVE_ACTION = "Retrieve";

    /**
     * Passes the first action of the collection on to the owner.
     */
    @Override
    protected void handleAction (InstanceQuery skinQuery, Collection actionsMenuItems) {
        if (this.owner == null) {
            return;
        }

        final DefaultChannelActions owner = (DefaultChannelActions)this.owner;

        String actionName = "";
        Iterator iterator = actionsMenuItems.iterator();
        try {
            // Only the first item is compared; next() on an empty collection throws
            // NoSuchElementException, which is caught below.
            if (iterator.next().equals(RETRIEVE_ACTION)) {
                owner.connect();
            }
        } catch (NoSuchElementException x) {
            // no action given
        }
    }

    /**
     * Reports the skin name of the DefaultChannelSkin instance as this handler's action name.
     */
    @Override
    protected String getActionName() {
        return DefaultChannelSkin.getInstance().getSkinName();
    }
}
