/*
 * Declares one callback, onEvent, which receives an item together with an int of flags.
 */
package qnext.external.services.lib.iterate;

/**
 * Told of each item an iteration passes on.
 */
public interface IterateListener
{
	void onEvent(Object item, int flags);
}
