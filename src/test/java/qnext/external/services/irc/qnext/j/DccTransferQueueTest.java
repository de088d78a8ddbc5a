package qnext.external.services.irc.qnext.j;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import qnext.external.services.irc.core.dcc.DccFileTransfer;

/** Gets that fail as soon as they start free their slot, so the gets queued after them still start. */
public class DccTransferQueueTest {

	private int started = 0;

	@Test
	public void getsThatFailAtOnceFreeTheirSlots() {
		DccTransferQueue queue = new DccTransferQueue();
		for (int i = 0; i < 10; i++) {
			DccFileTransfer refused = new DccFileTransfer(null, true, "bob", new File("file" + i), 10) {
				@Override
				public void setStartPosition(Integer position) {
					started++;
					stopped();
				}
			};
			queue.queueGet(refused, "127.0.0.1", "1", 0);
		}
		assertEquals(10, started);
	}
}
