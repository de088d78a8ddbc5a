/*
 * Holds chat users in comparator order by overriding addElement to insert each new user at its
 * sorted position. Index-based inserts and sets throw, so sorted insertion is the only way in.
 * Adding, removing and replacing all check membership first; a duplicate or missing user is logged
 * and the call returns false. Only the row equal to the owner is editable. An edit is reported to
 * the listener and is not written into the model here.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.util.Comparator;

import javax.swing.DefaultListModel;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.chat.UserList;
import qnext.external.services.ui.editor.list.EditableListModel;
import qnext.external.services.debuglog.DebugLog;

/**
 * <p> Extension for classic list model that sorts user list each time when user is added or modified </p>
 */
final class UserListModel extends DefaultListModel
  implements EditableListModel
{
  public UserListModel(ChatUser owner, UserListener l)
  {
    this.owner = owner;
    this.listener = l;
    this.comparator = new UserComparator();
  }

  private final ChatUser owner;
  private final UserListener listener;
  private final Comparator comparator;

  /**
   * When isMember is true the user must already be present, otherwise it must be absent; presence
   * is found with indexOf, which uses equals. A null user always throws.
   */
  private boolean checkMembership(ChatUser user, boolean isMember)
  {
    if (null == user)
    {
      throw new NullPointerException("user");
    }

    final int index = indexOf(user);

    if (false == isMember)
    {
      if (index >= 0)
      {
        GtcLog.logWarning(GtcLog.CATEGORY_GUI_USER_LIST, "User already exist: " + user, true);
        return false;
      }
    }
    else
    {
      if (index < 0)
      {
        GtcLog.logWarning(GtcLog.CATEGORY_GUI_USER_LIST, "User does not exist: " + user, true);
        return false;
      }
    }
    return true;
  }

  synchronized boolean addUser(ChatUser user)
  {
    if (false == checkMembership(user, false))
    {
      return false;
    }
    addElement(user);
    return true;
  }

  synchronized boolean removeUser(ChatUser user)
  {
    if (false == checkMembership(user, true))
    {
      return false;
    }
    // removeElement is not overridden, so it removes the entry directly.
    removeElement(user);
    return true;
  }

  synchronized boolean replaceUser(ChatUser userOld, ChatUser userNew)
  {
    // The membership check runs before the null check, so a missing old user returns false even
    // when the new user is null.
    if (false == checkMembership(userOld, true))
    {
      return false;
    }
    if (null == userNew)
    {
      throw new NullPointerException("userNew");
    }
    // The new user is added rather than set in place, so it lands at its own sorted position,
    // which may differ from the old one.
    removeElement(userOld);
    addElement(userNew);
    return true;
  }

  public synchronized boolean isEditableAt(int index)
  {
    final ChatUser friend = (ChatUser)getElementAt(index);
    // Only the row equal to the owner can be edited.
    return owner.equals(friend);
  }

  public synchronized void setValueAt(Object object, int rowIndex)
  {
    if (object instanceof ChatUser)
    {
      final ChatUser friendNew = (ChatUser)object;
      final ChatUser friendOld = (ChatUser)getElementAt(rowIndex);

      // The row itself is left as it is here; a name change is only reported to the listener,
      // wrapped in a UserList with the edited user.
      if (false == friendOld.hasName(friendNew.getName()))
      {
        final UserList friends = new UserList(friendNew);
        listener.onUserAction(UserListener.ACTION_USER_EDITED, friends);
      }
      else
      {
        GtcLog.log(GtcLog.CATEGORY_GUI_USER_LIST, "User is not changed:" + object);
      }
    }
    else
    {
      GtcLog.logWarning(GtcLog.CATEGORY_GUI_USER_LIST, "Invalid user object:" + object, true);
    }
  }

  /**
   * <p> Inserts the element at its sorted position </p>
   */
  @Override
  public synchronized void addElement(Object object)
  {
    boolean inserted = false;
    for (int i = 0; i < super.getSize() && false == inserted; ++i)
    {
      final ChatUser friend = (ChatUser)getElementAt(i);
      // Scans the list in order and inserts before the first user that the new one does not
      // exceed. For example, adding Bob to [Ann, Carl] compares greater than Ann and less than
      // Carl, so Bob goes in at index 1. Equal users go in before the existing one.
      if (comparator.compare((ChatUser)object, friend) <= 0)
      {
        // The superclass insert is called directly, since this class's own insertElementAt throws.
        super.insertElementAt(object, i);
        inserted = true;
      }
    }
    if (false == inserted)
    {
      // A user greater than every element, or one added to an empty list, goes at the end.
      super.addElement(object);
    }
  }

  /**
   * Index-based mutation would bypass the sorted order, so each of these methods throws.
   */
  @Override
  public void insertElementAt(Object object, int index)
  {
    rejectModification();
  }

  @Override
  public Object set(int index, Object element)
  {
    rejectModification();
    return null;
  }

  @Override
  public void setElementAt(Object obj, int index)
  {
    rejectModification();
  }

  @Override
  public void add(int index, Object element)
  {
    rejectModification();
  }

  private final void rejectModification() throws IllegalStateException
  {
    throw new IllegalStateException("Model is semi sortable. Use add instead");
  }

  @Override
  public synchronized String toString()
  {
    return DebugLog.format("Users: ", super.elements(), 0);
  }
}
