/*
 * Orders chat users by display name, ignoring case, and breaks ties by numeric id, so users with
 * the same display name still sort in a fixed order.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.util.Comparator;

import qnext.external.services.gtc.common.chat.ChatUser;

// Class qnext.external.services.gtc.client.gui.userlist.UserComparator
final class UserComparator
  implements Comparator
{
  private int compareNames(String name1, String name2)
  {
    return name1.compareToIgnoreCase(name2);
  }

  private int compareInts(int value1, int value2)
  {
    // An explicit comparison avoids the overflow that subtracting large ids could cause.
    return value1 < value2 ? -1 : (value1 == value2 ? 0 : 1);
  }

  public int compareUsers(final ChatUser friend1, final ChatUser friend2)
  {
    final String name1 = friend1.getDisplayName();
    final String name2 = friend2.getDisplayName();
    // For example "alice" with id 7 against "Alice" with id 3: the names compare equal ignoring
    // case, then 7 > 3 gives 1. A null display name throws.
    int results = compareNames(name1, name2);
    if (results == 0)
    {
      results = compareInts(friend1.getId(), friend2.getId());
    }
    return results;
  }

  public int compare(Object o1, Object o2)
  {
    return compareUsers((ChatUser)o1, (ChatUser)o2);
  }
}
