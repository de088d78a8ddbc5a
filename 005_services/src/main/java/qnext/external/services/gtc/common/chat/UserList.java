/*
 * Holds ChatUser entries in order and offers lookup by id and export of the ids as an int array or
 * a comma-joined string. Only the no-argument constructor makes a list that add and remove can
 * change. The other constructors wrap the users in unmodifiable views, on which those two methods
 * throw UnsupportedOperationException.
 */
package qnext.external.services.gtc.common.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.debuglog.DebugLog;

public final class UserList {
// Public Constants
    public static final char SEPARATOR = ',';
//============================================================================================================
// Own Instance Variables
    private final List items;
//============================================================================================================
// Constructors
    public UserList() {
        // A mutable backing list, the only form on which add and remove work.
        this.items = new ArrayList();
    }

    public UserList(ChatUser[] items) {
        // A view over the given array, so later writes to the array show through here.
        this.items = Collections.unmodifiableList(Arrays.asList(items));
    }

    public UserList(List items) {
        // An unmodifiable view, not a copy: changes the caller makes to its list appear here.
        this.items = Collections.unmodifiableList(items);
    }

    public UserList(ChatUser user) {
        this.items = Collections.unmodifiableList(Collections.singletonList(user));
    }
//============================================================================================================
// Own Methods
    public void add(ChatUser user) {
        items.add(user);
    }

    public void remove(ChatUser user) {
        // Removes the first entry equal to user, which means the first one with the same id.
        items.remove(user);
    }

    public Iterator iterator() {
        return items.iterator();
    }

    /**
     * Scans every entry without stopping, so when ids repeat the last match is returned; null if
     * none matches.
     */
    public final ChatUser findById(int id) {
        ChatUser ret = null;
        for(int i = 0; i < items.size(); i ++) {
            ChatUser user = (ChatUser) items.get(i);
            if (user.getId() == id) ret = user;
        }
        return ret;
    }
//============================================================================================================
// Overriden Parent Methods
    public String toString() {
        return DebugLog.format(null, items, 0);
    }
//============================================================================================================
// Class Helper Methods
    public String joinIds() {
        // Ids in list order joined by SEPARATOR with no trailing one: ids 3 and 7 give "3,7", and
        // an empty list gives "".
        Iterator iterator = items.iterator();
        StringBuilder sb = new StringBuilder(64);
        while (iterator.hasNext()) {
            sb.append(((ChatUser)iterator.next()).getId());
            if (iterator.hasNext()) {
                sb.append(SEPARATOR);
            }
        }
        return sb.toString();
    }

    public int[] getIds() {
        int[] ret = new int[items.size()];
        Iterator iterator = items.iterator();

        for (int i = 0; iterator.hasNext(); i ++){
            ret[i] = ((ChatUser)iterator.next()).getId();

        }
        return ret;
    }

    public int size() {
        return items.size();
    }

    /**
     * Returns the same value as size.
     */
    public int count() {
        return items.size();
    }
}
