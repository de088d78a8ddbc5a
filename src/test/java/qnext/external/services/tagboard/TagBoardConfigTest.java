/*
 * Saves a TagBoardConfig with toXml and reads it back with parse, checks that a malformed document
 * parses to null, and splits comma-separated post lines with TagboardClient.getField by field
 * index.
 */
package qnext.external.services.tagboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

/**
 * The zone's tag board settings: what the configuration saves is what the client and the
 * service read back; and the stored post lines they split into fields.
 */
public class TagBoardConfigTest {

	@Test
	public void savedConfigurationIsReadBack() {
		TagBoardConfigParser.TagBoardConfig saved = new TagBoardConfigParser().config;
		saved.createdTime = 1234567890123L;
		saved.backgroundColor = new Color(10, 20, 30);

		// saved.uid is never set; the 42 read back comes from the argument to toXml.
		TagBoardConfigParser.TagBoardConfig read = new TagBoardConfigParser().parse(saved.toXml(42));

		assertEquals(1234567890123L, read.createdTime);
		assertEquals(42, read.uid);
		assertEquals(new Color(10, 20, 30), read.backgroundColor);
	}

	@Test
	public void brokenConfigurationGivesNoBoard() {
		// The uid element is not closed, so the whole document yields null rather than a partly
		// filled board.
		assertNull(new TagBoardConfigParser().parse("<tagboard><uid>7</tagboard>"));
	}

	@Test
	public void postLinesSplitIntoFieldsAndTheMessageKeepsItsCommas() {
		String post = "ann,17,_,1000,hello, world, again";

		assertEquals("ann", TagboardClient.getField(post, 0, false));
		assertEquals("17", TagboardClient.getField(post, 1, false));
		assertEquals("1000", TagboardClient.getField(post, 3, false));
		// With the last flag true, field 4 runs to the end of the line and keeps its commas; with
		// false, fields 0, 1 and 3 stop at the next comma.
		assertEquals("hello, world, again", TagboardClient.getField(post, 4, true));
		// A line of only two fields has no field 4, which gives null.
		assertNull(TagboardClient.getField("ann,17", 4, false));
	}
}
