/*
 * Listener for actions on the user list; it receives an action id and the users affected, and
 * UserListModel sends ACTION_USER_EDITED with the edited user.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.util.EventListener;

import qnext.external.services.gtc.common.chat.UserList;

// Interface qnext.external.services.gtc.client.gui.userlist.UserListener
public interface UserListener extends EventListener
{
  ////////////// Actions
  public static final int ACTION_ONE = 1;
  public static final int ACTION_TWO = 2;
  /**
   * user editor has been changed
   */
  public static final int ACTION_USER_EDITED = 3;


  /**
   * The users argument holds the users the action applies to, e.g. the single edited user for
   * ACTION_USER_EDITED.
   */
  void onUserAction(int actionId, UserList users);
}
