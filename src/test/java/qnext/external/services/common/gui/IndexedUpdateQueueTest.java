package qnext.external.services.common.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Removes of an index not in the queue's list are skipped, and a remove of APPEND_INDEX takes the
 * last index out of the list with its entry.
 */
public class IndexedUpdateQueueTest {

	@Test
	public void missingIndexIsSkippedAndAppendIndexRemovesTheLast() throws Exception {
		List removed = new ArrayList();
		IndexedUpdateQueue queue = new IndexedUpdateQueue() {
			protected void rebuildIndex() {
			}

			protected void updateItem(Object item, int index) {
			}

			protected void insertItem(Object item, int index) {
			}

			protected void removeItemAt(int index) {
				removed.add(index);
			}
		};
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 3; i++) queue.scheduleAdd("item" + i, i);
			queue.run();
			queue.scheduleRemove(5);
			queue.scheduleRemove(IndexedUpdateQueue.APPEND_INDEX);
			queue.run();
		});
		assertEquals(Arrays.asList(2), removed);
		assertEquals(Arrays.asList(0, 1), queue.sortedIndices);
	}
}
