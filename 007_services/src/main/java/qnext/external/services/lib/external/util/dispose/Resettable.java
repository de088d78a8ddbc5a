/*
 * Adds to Refreshable a dispose hook whose default does nothing, so implementers need not override
 * it.
 */
package qnext.external.services.lib.external.util.dispose;

/**
 * An object that releases what it holds when its owner is done with it. CollectionUtil.dispose
 * calls dispose() on it; one that holds nothing to release keeps the empty default.
 */
public interface Resettable extends Refreshable
{
	default void dispose()
	{
	}
}
