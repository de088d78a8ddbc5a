package qnext.external.services.file.common.data.search;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A stopped search stays stopped while its walk goes on. */
public class SearchJobTest {

	@Test
	public void aStopHoldsWhenTheWalkEntersADirectory() {
		SearchJob job = new SearchJob(null, null, null, null, null, null);
		job.shutdown();
		job.beginDirectory();
		assertTrue(job.isStopped());
	}
}
