/*
 * Forwards the "ChooseFont" action to the owning FontChooserListener by calling its chooseFont().
 * Any other action, or a missing owner, is ignored.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.FontChooserListener;

/**
 * Manages font selection for the display options screen.
 */
public class FontOptions extends ApplicationActionHandler {
    private static final boolean ENABLED_FLAG = false;
    private static final String CHOOSE_FONT = "ChooseFont";

    /**
     * Passes the first action of the collection on to the owner.
     */
    @Override
    protected void handleAction (InstanceQuery skinQuery, Collection actionsMenuItems) {
        if (this.owner == null) {
            return;
        }

        final FontChooserListener owner = (FontChooserListener)this.owner;

        String actionName = "";
        Iterator iterator = actionsMenuItems.iterator();
        try {
            // Only the first action item is compared; on an empty collection next() throws
            // NoSuchElementException, which is caught so nothing happens.
            if (iterator.next().equals(CHOOSE_FONT)) {
                owner.chooseFont();
            }
        } catch (NoSuchElementException x) {
            // no action given
        }
    }


    /**
     * Reports the DisplayOptions skin name, "DisplayOptions", rather than a name of its own.
     */
    @Override
    protected String getActionName() {
        return DisplayOptions.getInstance().getSkinName();
    }
}
