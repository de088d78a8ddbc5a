/*
 * One atomic counter is shared by every reporting class, so it gives a total across them, not one
 * per class; each call returns the new value.
 */
package qnext.external.services.lib.diagnostics.instances;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the live instances of the classes that report their creation and disposal.
 */
public class InstanceCounter
{
	private static final AtomicInteger count = new AtomicInteger();

	public static int increment()
	{
		return count.incrementAndGet();
	}

	public static int decrement()
	{
		return count.decrementAndGet();
	}
}
