package qnext.external.services.lib.api;

import java.util.Vector;

/**
 * Storage interface with indexed value operations
 */
public interface TransactionalStore extends IterateControl {
    /**
     * Gets a value from the store
     *
     * @param object Opaque data object associated with the operation
     * @param index       Index number
     *
     * @return Value of the data
     */
    Object getValue(Object object, int index);

    /**
     * Sets the value at the given index
     *
     * @param object Opaque data object associated with the operation
     * @param index       Index number
     * @param value       Value to be set
     */
    Object setValue(Object object, int index, Object value);

    /**
     * Replaces the value at the given index
     *
     * @param object Opaque data object associated with the operation
     * @param index       Index number
     * @param value       Value to be set
     */
    Object replaceValue(Object object, int index, Object value);

    /**
     * Fills values into the store
     *
     * @param object Opaque data object associated with the operation
     * @param values  Values
     * @param n           Count
     * @param fillValue   Fill value
     */
    Object fillValues(Object object, Vector values, int n, Object fillValue);
}
