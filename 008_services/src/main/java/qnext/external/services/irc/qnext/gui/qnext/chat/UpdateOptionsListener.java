/*
 * Sends the first action of each batch under the NotifyListSkin action prefix to a NotifyListener
 * owner: "Update" calls onListAction() and "Options" calls onTreeAction(). Other names, empty
 * batches and a missing owner lead to no call.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.client.notify.NotifyListener;

/**
 * Listener for actions in the notify list dialog.
 */
public class UpdateOptionsListener extends ApplicationActionHandler
{
  private static final boolean FLAG = false;

  private static final String UPDATE = "Update";

  private static final String OPTIONS = "Options";

  @Override
  protected void handleAction(InstanceQuery query, Collection actions)
  {
    if (owner == null)
      return;

    // The owner must be a NotifyListener; any other type makes this cast throw.
    final NotifyListener owner = (NotifyListener) this.owner;
    
    String input = "";

    Iterator iter = actions.iterator();
    // An empty batch makes next() throw, and the catch below turns that into a no-op.
    try
    {
      // only the first action is handled
      Object next = iter.next();

      if (next.equals(UPDATE))
      {
        owner.onListAction();
      }
      else if (next.equals(OPTIONS))
      {
        owner.onTreeAction();
      }
    }
    catch (NoSuchElementException e)
    {
    }
  }

  @Override
  protected String getActionName()
  {
    return NotifyListSkin.getInstance().getActionPrefix();
  }
}
