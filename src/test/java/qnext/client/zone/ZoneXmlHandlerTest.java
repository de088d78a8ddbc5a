/*
 * Checks that ZoneXmlHandler.parseZone returns true for a complete zone document and false for one
 * cut short, each time filling a fresh Zone built with a null argument.
 */
package qnext.client.zone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import qnext.client.user.Zone;

/**
 * Reading a zone's description as a peer sends it: a whole document is read, a cut-off one is
 * reported as not read, so that the callers do not go on with a half-filled zone.
 */
public class ZoneXmlHandlerTest {

	private static final String ZONE = "<zone><name>Ann's zone</name><uid>7</uid><services>"
			+ "<service><name>chat</name><uid>3</uid></service></services></zone>";

	@Test
	public void aWholeZoneIsRead() {
		Zone zone = new Zone(null);
		assertTrue(new ZoneXmlHandler().parseZone(ZONE, zone));
	}

	@Test
	public void aCutOffZoneIsReportedAsNotRead() {
		Zone zone = new Zone(null);
		// The cut keeps 20 characters from the start of <services>: its own 10, the 9 of <service>
		// and one <. The text therefore ends inside an unclosed tag of the first service.
		assertFalse(new ZoneXmlHandler().parseZone(ZONE.substring(0, ZONE.indexOf("<services>") + 20), zone));
	}
}
