/*
 * Declares the add, edit, remove and selection-notice actions a favorites panel takes on top of
 * skin actions.
 */
package qnext.external.services.irc.qnext.gui.qnext.favorites;

import qnext.external.services.common.gui.skin.SkinActionHandler;

public interface FavoritesActions extends SkinActionHandler {

   public void addFavorite();

   public void editFavorite();

   public void removeFavorite();

   public void notifySelected();
}
