/*
 * Two updates are queued on a SubscriptionQueue with a SendNodeFactory whose updateSubscription
 * throws on its first call and counts down a latch on its second. The test passes only if the
 * queue's worker goes on to the second update after the first one threw.
 */
package qnext.external.services.common.data.queue;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.send.SendNodeFactory;

/**
 * The photo server's subscription updates run on the queue's worker: one update that fails (a
 * failed send) does not stop the ones queued after it.
 */
public class SubscriptionQueueTest {

	@Test
	public void updatesAfterAFailedOneStillRun() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		CountDownLatch second = new CountDownLatch(1);
		SendNodeFactory factory = new SendNodeFactory(null) {
			@Override
			public void updateSubscription(Subscription subs) {
				if (1 == calls.incrementAndGet()) {
					throw new IllegalStateException("send failed");
				}
				second.countDown();
			}
		};
		SubscriptionQueue queue = new SubscriptionQueue();
		queue.enqueue(factory, null);
		queue.enqueue(factory, null);
		// Waiting on the latch lets the test pass as soon as the second update runs, and fail
		// after five seconds if the worker stopped.
		assertTrue("the second update ran", second.await(5, TimeUnit.SECONDS));
	}
}
