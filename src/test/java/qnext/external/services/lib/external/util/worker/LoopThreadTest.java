/*
 * Recreates the race between pause and resume in LoopThread. During its first step the stepper
 * pauses its own loop and then blocks. The test thread calls resume() and only afterwards releases
 * the step. The loop must then run a second step, which the latches observe.
 */
package qnext.external.services.lib.external.util.worker;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A loop thread whose pause is taken back by resume() before the runner gets to pause keeps
 * stepping, as the message queue of the file transfer's transmitter needs when a message arrives
 * just as its dispatcher finds the queue empty.
 */
public class LoopThreadTest {

	/**
	 * The timeout ends the test if a latch wait or stop() hangs.
	 */
	@Test(timeout = 20000)
	public void aResumeRightAfterAPauseKeepsTheLoopRunning() throws Exception {
		final CountDownLatch firstStep = new CountDownLatch(1);
		final CountDownLatch resumed = new CountDownLatch(1);
		final CountDownLatch secondStep = new CountDownLatch(1);
		// A one-element array lets the anonymous stepper refer to the loop before the loop
		// variable is assigned.
		final LoopThread[] loop = new LoopThread[1];
		loop[0] = new LoopThread("loop test", new Stepper() {
			private int steps;

			public void step() {
				if (++steps == 1) {
					// The pause is requested from inside a step, so it can only take effect once
					// this step returns. That is after resume() has already been called.
					loop[0].pause();
					firstStep.countDown();
					try {
						// Holds the first step until the test thread has called resume().
						resumed.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				} else {
					secondStep.countDown();
				}
			}
		});
		loop[0].start();
		try {
			assertTrue(firstStep.await(5, TimeUnit.SECONDS));
			// resume() must report true here, while the pause is still pending.
			assertTrue(loop[0].resume());
			resumed.countDown();
			assertTrue("the loop stayed paused after resume()", secondStep.await(5, TimeUnit.SECONDS));
		} finally {
			// stop() runs in finally, so the loop thread ends even when an assertion fails.
			loop[0].stop();
		}
	}
}
