/*
 * Declares the operations of an iteration's processor over untyped Object arguments: resetting,
 * processing one item with or without notification, processing a batch held in a Vector,
 * cancelling, and reaching its listener.
 */
package qnext.external.services.lib.iterate;

import java.util.Vector;

/**
 * Processes the items of an iteration, one at a time or in batches, and can be cancelled.
 */
public interface IterateProcessor
{
	Object reset(Object items, int paramsFlags);

	Object process(Object items, int paramsFlags, Object params);

	Object processAndNotify(Object items, int paramsFlags, Object params);

	Object processBatch(Object data, Vector items, int params, Object flags);

	void cancel();

	boolean isCancelled();

	IterateListener getListener();
}
