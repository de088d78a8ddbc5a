/*
 * Drives a connection that has no socket by parsing server lines and handing them straight to its
 * line handler, then checks the channel's nick list, operator ranks and modes along with the
 * events the recorder collected. Every test starts from the same state: registered as "me", the
 * server's 005 limits known (PREFIX qaohv, CHANMODES beI,k,l,imnst), and joined to #t with a
 * four-nick NAMES list.
 */
package qnext.external.services.irc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import qnext.external.services.irc.qnext.IrcChannelSettings;

/**
 * The channel rules, fed line by line to a connection: nick lists with prefixes, mode changes,
 * nick changes, parts and kicks.
 */
public class ChannelStateTest {
	private IrcConnection connection;
	private Recorder recorder;
	private ChannelInfo channel;

	private void feed(String line) {
		connection.handle(IrcLine.parse(line));
	}

	@Before
	public void joinChannel() throws Exception {
		// TestHosts.session hands the recorder back through this one-element array.
		Recorder[] made = new Recorder[1];
		connection = TestHosts.session(new TestHosts.Params().set("host", "irc.test.local").set("nick", "me"), made);
		recorder = made[0];
		feed(":irc.test.local 001 me :Welcome");
		// The 005 line comes before the NAMES reply so that ~, @ and + in that reply are read as
		// rank prefixes.
		feed(":irc.test.local 005 me PREFIX=(qaohv)~&@%+ CHANMODES=beI,k,l,imnst CHANTYPES=#& :are supported");
		feed(":me!u@h JOIN #t");
		feed(":irc.test.local 353 me = #t :~alice @bob +carol me");
		feed(":irc.test.local 366 me #t :End of NAMES list");
		channel = connection.findChannel("#t");
		recorder.await("names #t ~alice @bob +carol me");
	}

	@Test
	public void prefixesRankAgainstOperator() {
		// Lookup ignores case, so "ALICE" finds alice. The owner mark ~ counts as operator and
		// voice + does not.
		assertTrue(channel.isOperator("ALICE"));
		assertTrue(channel.isOperator("bob"));
		assertFalse(channel.isOperator("carol"));
		assertFalse(channel.isOperator("nobody"));
	}

	@Test
	public void modeChangesMoveOperatorAndKeepChannelModes() throws Exception {
		feed(":bob!u@h MODE #t +o-o carol bob");
		recorder.await("nickmode #t +o carol by bob");
		recorder.await("nickmode #t -o bob by bob");
		assertTrue(channel.isOperator("carol"));
		assertFalse(channel.isOperator("bob"));

		// After this 324 reply, getModes holds the mode letters first and their arguments after,
		// here key secret and limit 20.
		feed(":irc.test.local 324 me #t +ntkl secret 20");
		assertEquals("ntkl secret 20", channel.getModes());
		// b is a list mode (beI), so +b is reported as a nickmode and is never stored in the
		// channel's modes.
		feed(":bob!u@h MODE #t -k+b secret *!*@bad");
		recorder.await("mode #t -k secret by bob");
		recorder.await("nickmode #t +b *!*@bad by bob");
		// The earlier -k dropped the key and this -l drops the limit, leaving n, t and the new m.
		feed(":bob!u@h MODE #t -l+m");
		assertEquals("ntm", channel.getModes());
	}

	@Test
	public void channelSettingsReadFlagsOnlyFromTheModeLetters() {
		feed(":irc.test.local 324 me #t +k mint");
		IrcChannelSettings settings = new IrcChannelSettings(channel);
		settings.loadModes();
		assertTrue(settings.isKeySet());
		assertEquals("mint", settings.getKey());
		assertFalse(settings.isModerated());
		assertFalse(settings.isInviteOnly());
		assertFalse(settings.isTopicLocked());
	}

	@Test
	public void nickChangesCarryTheirPrefix() throws Exception {
		feed(":bob!u@h NICK :robert");
		recorder.await("nick #t bob robert");
		assertTrue(channel.isOperator("robert"));
		feed(":me!u@h NICK newme");
		recorder.await("own nick newme");
		assertEquals("newme", connection.getNick());
	}

	@Test
	public void partKickAndQuitLeaveTheList() throws Exception {
		feed(":bob!u@h PART #t :bye");
		recorder.await("part #t bob");
		feed(":alice!u@h KICK #t carol :out");
		recorder.await("kick #t carol by alice");
		feed(":alice!u@h QUIT :gone");
		recorder.await("quit #t alice");
		// Only "me" remains of the four nicks after the part, the kick and the quit.
		assertEquals(1, channel.countNicks());
		feed(":me!u@h PART #t");
		recorder.await("closed Channel #t");
		assertNull(connection.findChannel("#t"));
	}
}
