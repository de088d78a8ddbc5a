/*
 * Routes skin actions under the NewNickSkin action prefix to a NewNickDialog owner. Only the first
 * action of each batch counts: "Input" closes the dialog, and a string of the form "Button_<n>"
 * calls onButton(n).
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.client.nick.NewNickDialog;
import qnext.external.services.debuglog.DebugLog;

/**
 * Custom action listener that maps actions from <code>NewNickSkin</code>
 * onto the owner: the input field and the numbered buttons.
 *
 * @see NewNickSkin
 */
public class NewNickListener extends ApplicationActionHandler
{
  private static final String INPUT = "Input";

  private static final String BUTTON_PREFIX = "Button_";

  private static final boolean FLAG = false;

  public NewNickListener()
  {
  }

  @Override
  protected void handleAction(InstanceQuery query, Collection actions)
  {
    if (owner == null)
      return;

    final NewNickDialog owner = (NewNickDialog) this.owner;
    
    String input = "";

    Iterator iter = actions.iterator();
    // An empty collection makes next() throw NoSuchElementException, which is caught and ignored.
    try
    {
      // only the first action is handled
      Object next = iter.next();

      // check for input
      if (next.equals(INPUT))
      {
        owner.close();
      }

      // check for buttons
      else if (next instanceof String && ((String) next).startsWith(BUTTON_PREFIX))
      {
        // The instanceof test guards this cast. For "Button_1" the suffix is "1", which gives
        // onButton(1).
        final String indexStr = ((String) next).substring(BUTTON_PREFIX.length());
        try
        {
          owner.onButton(Integer.parseInt(indexStr));
        }
        catch (NumberFormatException e)
        {
          // A suffix that is not an integer, such as "Button_x", is logged as a warning and
          // nothing else happens.
          DebugLog.log(e, DebugLog.LogLevel.WARNING);
        }
      }
    }
    catch (NoSuchElementException e)
    {
    }
  }

  @Override
  protected String getActionName()
  {
    return NewNickSkin.getInstance().getActionPrefix();
  }
}
