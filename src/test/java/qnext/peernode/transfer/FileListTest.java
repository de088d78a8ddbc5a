/*
 * Round-trips multi-file lists through FileListBuilder and FileListParser, which take the
 * builder's path text and status text as two separate strings. It also checks the compact encoding
 * and the auto-accept XML of AutoAcceptParser.
 */
package qnext.peernode.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The file list a multi-file send request carries (built by TransferSession.addFileList, read
 * back by the receiving session), and the per-contact auto-accept data.
 */
public class FileListTest {

	@Test
	public void fileListOfASendRequestIsReadBackByTheReceiver() {
		FileListBuilder builder = new FileListBuilder();
		builder.appendEntry("photos/a.jpg", null, 10);
		builder.appendEntry("photos/b.jpg", null, 20);
		// A name containing a newline, and a size of zero, must both survive, even though the
		// encoded lists are line-based.
		builder.appendEntry("notes/line\nbreak.txt", "docs", 0);
		builder.appendEntry("top.txt", "docs", 5);

		FileListParser parser = new FileListParser(builder.getPaths(), builder.getStatuses());

		assertEquals(4, parser.count);
		assertArrayEquals(new String[] { "photos/a.jpg", "photos/b.jpg", "notes/line\nbreak.txt", "top.txt" }, parser.names);
		assertArrayEquals(new String[] { null, null, "docs", "docs" }, parser.labels);
		assertArrayEquals(new long[] { 10, 20, 0, 5 }, parser.sizes);
	}

	@Test
	public void anEmptyNoteKeepsTheFollowingNotesOnTheirFiles() {
		FileListBuilder builder = new FileListBuilder();
		builder.appendEntry("a", "x", 1);
		// An empty label sits between two non-empty ones, which checks that the labels stay
		// aligned with their files.
		builder.appendEntry("b", "", 2);
		builder.appendEntry("c", "y", 3);

		FileListParser parser = new FileListParser(builder.getPaths(), builder.getStatuses());

		assertArrayEquals(new String[] { "x", "", "y" }, parser.labels);
	}

	@Test
	public void pathsInTheSameFolderAreShortened() {
		FileListBuilder builder = new FileListBuilder();
		builder.appendEntry("d/x", null, 1);
		builder.appendEntry("d/y", null, 2);

		// Each entry is a path line followed by a size line; a path in the same folder as the one
		// before is written as * plus its file name, so d/y becomes *y. In the statuses, a missing
		// label is written &null; and a label equal to the previous one is written *.
		assertEquals("d/x\n1\n*y\n2\n", builder.getPaths());
		assertEquals("&null;\n*\n", builder.getStatuses());
	}

	@Test
	public void autoAcceptChoiceIsKeptPerContact() {
		AutoAcceptParser.AutoAcceptSettings settings = new AutoAcceptParser.AutoAcceptSettings();
		settings.autoAccept = true;

		assertTrue(new AutoAcceptParser().parse2(settings.toXml()).autoAccept);
		assertFalse(new AutoAcceptParser().parse2("<data><autoaccept>false</autoaccept></data>").autoAccept);
		// Truncated XML yields null, not default settings.
		assertNull(new AutoAcceptParser().parse2("<data><autoaccept>"));
	}
}
