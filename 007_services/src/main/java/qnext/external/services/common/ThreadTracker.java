/*
 * Keeps one process-wide atomic count of handled peer threads; each method returns the count after
 * its change, and unpaired ends can drive it below zero.
 */
package qnext.external.services.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the peer threads the service servers are handling.
 */
public final class ThreadTracker
{
	private static final AtomicInteger count = new AtomicInteger();

	private ThreadTracker()
	{
	}

	public static int threadStarted()
	{
		return count.incrementAndGet();
	}

	public static int threadEnded()
	{
		return count.decrementAndGet();
	}
}
