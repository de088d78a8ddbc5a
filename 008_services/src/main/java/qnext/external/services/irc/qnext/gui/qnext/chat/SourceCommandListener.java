/*
 * Maps actions that arrive under the ChatWindowSkin action prefix to methods of a FavoritesControl
 * owner. The first action of each batch is compared against twelve fixed names, and each match
 * calls the method of the same name, such as "ShowAliases" calling showAliases() and "CloseSource"
 * calling closeSource(). Unmatched names, later actions and empty batches do nothing.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.client.FavoritesControl;

/**
 * Listener that forwards source commands to the owner control.
 */
public class SourceCommandListener extends ApplicationActionHandler
{
  private static final boolean FLAG = false;

  @Override
  protected void handleAction(InstanceQuery query, Collection actions)
  {
    // Actions that arrive while no owner is set are dropped.
    if (owner == null)
      return;

    // The cast throws ClassCastException if the owner is not a FavoritesControl.
    final FavoritesControl owner = (FavoritesControl) this.owner;
    
    String input = "";

    Iterator iter = actions.iterator();
    try
    {
      // only the first action is handled
      Object next = iter.next();

      // Comparisons are exact and case-sensitive, so "showaliases" matches nothing.
      if (next.equals("ConnectDisconnect"))
      {
        owner.connectDisconnect();
      }
      else if (next.equals("RetrieveChanlist"))
      {
        owner.retrieveChanlist();
      }
      else if (next.equals("ShowOptions"))
      {
        owner.showOptions();
      }
      else if (next.equals("ShowIdentity"))
      {
        owner.showIdentity();
      }
      else if (next.equals("ShowChannelManage"))
      {
        owner.showChannelManage();
      }
      else if (next.equals("ShowDisplayOptions"))
      {
        owner.showDisplayOptions();
      }
      else if (next.equals("ShowAliases"))
      {
        owner.showAliases();
      }
      else if (next.equals("ShowFavorites"))
      {
        owner.showFavorites();
      }
      else if (next.equals("ShowNotifyList"))
      {
        owner.showNotifyList();
      }
      else if (next.equals("ShowDCCDialog"))
      {
        owner.showDCCDialog();
      }
      else if (next.equals("CloseSource"))
      {
        owner.closeSource();
      }
      else if (next.equals("ChangeTopic"))
      {
        owner.changeTopic();
      }
    }
    catch (NoSuchElementException e)
    {
    }
  }

  @Override
  protected String getActionName()
  {
    // The prefix comes from the chat window skin, not from a favourites skin.
    return ChatWindowSkin.getInstance().getActionPrefix();
  }
}
