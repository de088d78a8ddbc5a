/*
 * Maps the first skin action in a collection onto the owning FavoritesActions object. The add,
 * edit and delete favorite actions go to their matching methods, and every other name leads to
 * notifySelected. Nothing happens without an owner or with an empty collection. The action name
 * comes from FavouritesOptions.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoritesActions;

public class FavoritesActionHandler 
    extends ApplicationActionHandler
{
    private static final boolean enabledFlag = false;

// list of actions

    private static final String addFavoriteAction = "AddFavorite";
    private static final String editFavoriteAction = "EditFavorite";
    private static final String deleteFavoriteAction = "DeleteFavorite";
    private static final String executeNamesAction = "ExecuteNames";

    @Override
    protected void handleAction(InstanceQuery query, Collection actions)
    {
        if (owner == null)
        {
            return;
        }
        
        // The owner must implement FavoritesActions, or this cast throws ClassCastException.
        FavoritesActions favAction = (FavoritesActions)owner;

        String action = "";
        // only the first action of the collection is handled
        Iterator i = actions.iterator();
        try {
            Object item = i.next();
        
            if (item.equals(addFavoriteAction))
            {
                favAction.addFavorite();
            }
            else
            if (item.equals(editFavoriteAction))
            {
                favAction.editFavorite();
            }
            else
            if (item.equals(deleteFavoriteAction))
            {
                favAction.removeFavorite();
            }
            else
            if (item.equals(executeNamesAction))
            {
                // ExecuteNames and the fallback branch below do the same thing. An unrecognised
                // first action, such as a misspelt name, therefore still calls notifySelected
                // rather than being ignored.
                favAction.notifySelected();
            }
            else
            {
                favAction.notifySelected();
            }
                     
        } catch (NoSuchElementException e) { }
    }
        
    @Override
    protected String getActionName()
    {
        return FavouritesOptions.getInstance().getActionName();
    }
}
