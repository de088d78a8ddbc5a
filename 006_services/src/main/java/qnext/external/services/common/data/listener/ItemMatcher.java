package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.Duid;

/**
 * Detects items based on matching Duids.
 */
public interface ItemMatcher
{
	/**
	 * Return true if this object should receive events for the provided Duids.
	 * Dependent on the ItemMatcher implementation.
	 */
	boolean matchesPair(Duid item, Duid parent);

	/**
	 * Return true if this object should receive events for the provided Duid.
	 * Dependent on the ItemMatcher implementation.
	 */
	boolean matches(Duid item);
}
