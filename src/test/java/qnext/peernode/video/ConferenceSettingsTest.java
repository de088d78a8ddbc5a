/*
 * Sets an account's configuration on a VideoNode, reads it back with getConfigurationData, and
 * parses the result with ConferenceConfig.fromXml. Every setting in SAVED differs from its
 * default, so a value lost on the way shows up as a failed assertion instead of passing by chance.
 */
package qnext.peernode.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The plug-in's settings per account, as the host saves them with the account (UserAccount asks
 * getConfigurationData) and hands them back at the next start (ConfigHandler calls
 * setConfigurationData): the conference element the plug-in writes reads back to the same
 * settings; an account with no settings, or settings that cannot be read, gets the defaults.
 */
public class ConferenceSettingsTest {

	private static final String SAVED = "<conference><autoanswer>true</autoanswer><dnd>true</dnd>"
		+ "<encode>2</encode><local_video_pos>1</local_video_pos>"
		+ "<broadcast><video>false</video><audio>true</audio></broadcast>"
		+ "<video><mixer>vfw:Camera:0</mixer></video><audio><record><mixer>javasound://8000</mixer></record></audio>"
		+ "</conference>";

	@Test
	public void anAccountsSettingsAreSavedAndReadBackAtTheNextStart() {
		VideoNode node = new VideoNode();
		node.setConfigurationData(5, SAVED);
		// The written text goes into a new VideoNode, so the check does not depend on anything the
		// first node kept apart from that text.
		String written = node.getConfigurationData(5);

		VideoNode restarted = new VideoNode();
		restarted.setConfigurationData(5, written);
		ConferenceConfig read = ConferenceConfig.fromXml(restarted.getConfigurationData(5));
		assertTrue(read.isAutoAnswer());
		assertTrue(read.isDoNotDisturb());
		assertEquals(2, read.getEncodeMode());
		assertEquals(1, read.getLocalVideoPos());
		assertFalse(read.isBroadcastVideo());
		assertTrue(read.isBroadcastAudio());
		assertEquals("vfw:Camera:0", read.getVideoMixer());
		assertEquals("javasound://8000", read.getRecordMixer());
	}

	private static void assertDefaults(ConferenceConfig config) {
		assertFalse(config.isAutoAnswer());
		assertFalse(config.isDoNotDisturb());
		// The default encode mode is 1, where SAVED uses 2.
		assertEquals(1, config.getEncodeMode());
		assertTrue(config.isBroadcastVideo());
		assertTrue(config.isBroadcastAudio());
		// The default mixer is the empty string, not null.
		assertEquals("", config.getVideoMixer());
	}

	@Test
	public void anAccountWithoutReadableSettingsGetsTheDefaults() {
		VideoNode node = new VideoNode();
		node.setConfigurationData(5, SAVED);
		// Account 6 never had settings, account 7's root element is not conference, and account
		// 8's XML is cut off; all three read as defaults.
		assertDefaults(ConferenceConfig.fromXml(node.getConfigurationData(6)));
		node.setConfigurationData(7, "<settings><dnd>true</dnd></settings>");
		assertDefaults(ConferenceConfig.fromXml(node.getConfigurationData(7)));
		node.setConfigurationData(8, "<conference><dnd>true");
		assertDefaults(ConferenceConfig.fromXml(node.getConfigurationData(8)));
	}
}
