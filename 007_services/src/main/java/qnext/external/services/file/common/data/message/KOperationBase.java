/*
 * Operation constants compared by id, with display names kept in one static list shared with
 * subclasses. The base ids 0 to 4 fill the first five slots, and subclasses append their names in
 * static blocks, so each name's position must equal its operation's id.
 */
package qnext.external.services.file.common.data.message;

import java.io.Serializable;
import java.util.Vector;

public class KOperationBase implements Serializable {
    public static final boolean DEBUG = true;
    private static final int UNKNOWN_ID = 0;
    private static final int INIT_ID = 1;
    private static final int CREATE_ID = 2;
    private static final int DELETE_ID = 3;
    private static final int RENAME_ID = 4;
    protected static final int BASE_COUNT = 5;
    public static final KOperationBase UNKNOWN = new KOperationBase(0);
    public static final KOperationBase INIT = new KOperationBase(1);
    public static final KOperationBase CREATE = new KOperationBase(2);
    public static final KOperationBase DELETE = new KOperationBase(3);
    public static final KOperationBase RENAME = new KOperationBase(4);
    // Display names, indexed by operation id
    protected static Vector names = new Vector<>(5);
    private int id;

    static {
        names.add("Unknown");
        names.add("Init");
        names.add("Create");
        names.add("Delete");
        names.add("Rename");
    }

    protected KOperationBase(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof KOperationBase) {
            // Two operations are equal when their ids match, whichever class created them.
            return id == ((KOperationBase) o).id;
        }
        return false;
    }

    @Override
    public String toString() {
        // An id at or past the list size prints the unknown marker instead of throwing.
        if (id >= 0 && id < names.size()) {
            return "" + names.get(id);
        }
        return "Unknown!!!!";
    }
}
