package qnext.external.services.file.common.data.resource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import qnext.external.services.lib.external.util.path.KPath;

/** A copy of an entry keeps the entry's whole path. */
public class ResourceDataTest {

	@Test
	public void aClonedEntryKeepsItsFullPath() {
		ResourceData entry = ResourceFactory.createEntry(new KPath("Music/Albums/song.mp3"),
				ResourceData.createFlags(false, true), 10, 20);
		assertEquals(entry.getPath(), ((ResourceData) entry.clone()).getPath());
	}
}
