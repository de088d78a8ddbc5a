/*
 * Checks that bytes passed through ThrottledWriterThread while it is unthrottled are not charged
 * to the budget once throttling is turned on.
 */
package qnext.client.server;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The bandwidth limit of one kind of connection, as the settings turn it on and off: writes made
 * while it is off pass at once and leave the budget as it was.
 */
public class ThrottledWriterThreadTest {

	@Test
	public void turningTheLimitOnAfterAFreeTransferDoesNotStallWriters() throws Exception {
		final ThrottledWriterThread throttle = new ThrottledWriterThread(new ThreadGroup("Bandwidth Throttle"),
				"Bandwidth Throttle - Internet", false, 1000);
		// a 1 MB transfer while the limit is off
		for (int i = 0; i < 256; i++) {
			throttle.consume(4096);
		}
		throttle.setThrottled(true);

		Thread writer = new Thread() {
			public void run() {
				try {
					throttle.consume(100);
				}
				catch (InterruptedException e) {
				}
			}
		};
		writer.start();
		// At 1000 bytes per second, 100 bytes should take about 0.1 s. If the free megabyte had
		// been charged, the wait would run past 17 minutes, far beyond this 3-second bound.
		writer.join(3000);
		boolean stalled = writer.isAlive();
		throttle.halt();
		writer.join();
		assertFalse("a 100-byte write under a 1000 bytes/s limit waited more than 3 s", stalled);
	}
}
