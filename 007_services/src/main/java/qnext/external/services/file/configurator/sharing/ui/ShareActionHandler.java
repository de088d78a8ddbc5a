/*
 * Routes skin actions for one component to the ShareActions handler the router holds. The router
 * calls onAction with the action's tokens, and the first token picks which share operation runs.
 * The component ID from the constructor is reported as the application name.
 */
package qnext.external.services.file.configurator.sharing.ui;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinActionRouter;
import qnext.external.services.file.configurator.sharing.ShareActions;

public class ShareActionHandler extends SkinActionRouter {
    private static final String shareToken = "share";
    private static final String removeToken = "remove";
    private static final String renameToken = "rename";
    private static final String okToken = "ok";
    private static final Object cancelToken = "cancel";

    private static final boolean defaultFlag = false;

    /**
     * Component ID associated with this action handler
     */
    private String componentId;

    /**
     * Constructor: Creates instance of the action router
     *
     * @param componentId      Component ID
     */
    public ShareActionHandler(String componentId) {
        this.componentId = componentId;
    }

    /**
     * Dispatches the first token of the query to the share actions
     */
    @Override
    protected void onAction(InstanceQuery instanceQuery, Collection query) {
        // getHandler's result is cast, so a handler that is not a ShareActions throws
        // ClassCastException, while a null handler silently drops the action.
        ShareActions shareActions = (ShareActions) getHandler();
        if (null == shareActions) {
            return;
        }
        String actionToken = "";
        // Only the first token is read; an empty collection makes next() throw
        // NoSuchElementException, which is caught below so an empty query does nothing.
        Iterator it = query.iterator();
        try {
            Object curToken = it.next();
            // A null first token would throw NullPointerException here, which is not caught.
            if (curToken.equals(shareToken)) {
                shareActions.addSelectedFolder();
            } else if (curToken.equals(removeToken)) {
                shareActions.removeSelected();
            } else if (curToken.equals(renameToken)) {
                shareActions.renameSelected();
            } else if (curToken.equals(okToken)) {
                shareActions.save();
            } else if (curToken.equals(cancelToken)) {
                shareActions.reset();
            } else {
                DebugLog.log("Unknown token", DebugLog.LogLevel.WARNING, false);
            }
        } catch (NoSuchElementException ex) {
        }
    }

    @Override
    protected String getApplicationName() {
        // The router sees the component ID as its application name.
        return componentId;
    }
}
