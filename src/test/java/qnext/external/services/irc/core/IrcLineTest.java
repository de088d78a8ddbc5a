package qnext.external.services.irc.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The protocol line rules: prefix, command and parameters, the parts of a prefix, CTCP marks.
 */
public class IrcLineTest {
	@Test
	public void userLineSplitsIntoPrefixCommandAndTrailingParameter() {
		IrcLine line = IrcLine.parse(":alice!ali@example.org PRIVMSG #room :hello  there");
		assertEquals("alice!ali@example.org", line.prefix);
		assertEquals("PRIVMSG", line.command);
		assertArrayEquals(new String[] { "#room", "hello  there" }, line.params);
		assertEquals("alice", line.nick());
		assertEquals("ali@example.org", line.mask());
		assertTrue(line.fromUser());
	}

	@Test
	public void serverPrefixIsNoUserAndMiddleParametersSplitAtSpaces() {
		IrcLine line = IrcLine.parse(":irc.test.local 324 me #room +ntk  secret");
		assertFalse(line.fromUser());
		assertEquals("irc.test.local", line.nick());
		assertTrue(line.isNumeric());
		assertArrayEquals(new String[] { "me", "#room", "+ntk", "secret" }, line.params);
		assertEquals("", line.param(7));
	}

	@Test
	public void lineWithoutPrefixAndTagsIsRead() {
		IrcLine line = IrcLine.parse("@time=2020 PING :token value");
		assertNull(line.prefix);
		assertEquals("PING", line.command);
		assertEquals("token value", line.last());
		assertNull(IrcLine.parse(":only.a.prefix"));
	}

	@Test
	public void ctcpRequestsAreTakenOutOfTheText() {
		IrcLine.Ctcp action = IrcLine.splitCtcp("\u0001ACTION waves\u0001");
		assertEquals("", action.plain);
		assertEquals(Arrays.asList("ACTION waves"), action.requests);
		assertEquals("ACTION", IrcLine.Ctcp.command("action waves"));
		assertEquals("waves", IrcLine.Ctcp.argument("ACTION waves"));

		IrcLine.Ctcp mixed = IrcLine.splitCtcp("hi \u0001VERSION\u0001 you \u0001PING 12");
		assertEquals("hi  you ", mixed.plain);
		assertEquals(Arrays.asList("VERSION", "PING 12"), mixed.requests);
	}

	@Test
	public void commandLineGivesWordsAndTheRestFromEachWord() {
		String[][] split = IrcConnection.splitCommand("alias  /hi say hello");
		assertArrayEquals(new String[] { "alias", "/hi", "say", "hello" }, split[0]);
		assertEquals("/hi say hello", split[1][1]);
		assertEquals("say hello", split[1][2]);
		assertEquals(Arrays.asList("SEND", "my file.txt", "2130706433", "5000"),
				IrcConnection.dccWords("SEND \"my file.txt\" 2130706433 5000"));
	}
}
