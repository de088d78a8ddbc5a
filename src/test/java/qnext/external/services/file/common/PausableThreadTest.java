package qnext.external.services.file.common;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/** A paused worker, such as the file share's packet pool, wakes when it is resumed just before it waits. */
public class PausableThreadTest {

	@Test
	public void aResumeBetweenThePauseTestAndTheWaitWakesTheWorker() throws Exception {
		PausableThread worker = new PausableThread() {
			@Override
			public void run() {
				pauseThread();
				waitIdle();
			}
		};
		worker.setDaemon(true);
		Field field = PausableThread.class.getDeclaredField("lock");
		field.setAccessible(true);
		synchronized (field.get(worker)) {
			worker.start();
			while (worker.getState() != Thread.State.BLOCKED)
				Thread.sleep(1);
			worker.resumeThread();
		}
		worker.join(5000);
		assertFalse("the resumed worker still waits", worker.isAlive());
	}
}
