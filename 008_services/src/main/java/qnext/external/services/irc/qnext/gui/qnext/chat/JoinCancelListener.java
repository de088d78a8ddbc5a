/*
 * Turns skin actions into calls on a SkinStateListener owner. Only the first action of each batch
 * counts: "Join" calls onActivate(), "Cancel" calls onDeactivate(), and anything else is ignored.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.skin.SkinStateListener;

/**
 * Listener for actions in Join dialog.
 * 
 */
public class JoinCancelListener extends ApplicationActionHandler
{
  private static final boolean FLAG = false;

  @Override
  protected void handleAction(InstanceQuery query, Collection actions)
  {
    // Without an owner there is nothing to notify, so the action is dropped.
    if (owner == null)
      return;

    final SkinStateListener owner = (SkinStateListener) this.owner;
    
    String input = "";

    Iterator iter = actions.iterator();
    // An empty action collection makes next() throw, and the empty catch turns that into a no-op.
    try
    {
      // only the first action is handled
      Object next = iter.next();

      if (next.equals("Join"))
      {
        owner.onActivate();
      }
      else if (next.equals("Cancel"))
      {
        owner.onDeactivate();
      }
    }
    catch (NoSuchElementException e)
    {
    }
  }

  @Override
  protected String getActionName()
  {
    // It listens under the FavouritesSkin action prefix.
    return FavouritesSkin.getInstance().getActionPrefix();
  }
}
