package qnext.client.user;

import java.util.Hashtable;

/**
 * Hashtable of integer-keyed DescriptorBase objects for node status.
 * The hashtable adds automatic conversion of attr to (int) get/set methods.
 */
public final class StatusTable {
    // Table of descriptors keyed by their ID
    private Hashtable table = new Hashtable();

    /**
     * Integer wrapping gives value equality, so equal int keys find the same entry.
     */
    protected DescriptorBase get(int state) {
        return (DescriptorBase) table.get(new Integer(state));
    }

    protected void put(int state, DescriptorBase obj) {
        table.put(new Integer(state), obj);
    }

    protected void remove(int state) {
        table.remove(new Integer(state));
    }
}
