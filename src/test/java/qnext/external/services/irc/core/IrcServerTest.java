package qnext.external.services.irc.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.irc.core.dcc.DCCFileListener;
import qnext.external.services.irc.core.dcc.DccFileTransfer;
import qnext.external.services.irc.core.dcc.session.DccChatSession;
import qnext.external.services.irc.core.dcc.session.DccFileSession;

/**
 * The engine against a real IRC server (ngircd on 127.0.0.1): registration, channels, messages,
 * CTCP, replies, lists, reconnection and DCC.
 */
public class IrcServerTest {
	private static Ngircd server;
	private final List<IrcConnection> opened = new ArrayList<IrcConnection>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Ngircd();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void startIrcThread() {
		IrcCommands.acquire();
	}

	@After
	public void closeConnections() {
		for (IrcConnection connection : opened) {
			connection.close();
		}
		IrcCommands.release();
	}

	private IrcConnection client(String nick, String altNick, String channels, Recorder[] recorder) {
		TestHosts.Params params = new TestHosts.Params().set("host", "127.0.0.1")
				.set("port", Integer.toString(server.port)).set("nick", nick).set("alternatenick", altNick)
				.set("name", nick + " of the tests").set("defaultchannel", channels).set("autoconnection", "true")
				.set("quitmessage", "bye").set("allowdccchat", "true").set("allowdccfile", "true");
		IrcConnection connection = TestHosts.session(params, recorder);
		opened.add(connection);
		return connection;
	}

	@Test
	public void registersJoinsAndTalksInChannelsAndQueries() throws Exception {
		Recorder[] a = new Recorder[1];
		Recorder[] b = new Recorder[1];
		IrcConnection alice = client("alice", "", "room", a);
		alice.connect();
		a[0].await("established alice");
		a[0].await("names #room @alice");

		// bob asks for a nick that is taken and registers with his alternative nick
		IrcConnection bob = client("alice", "bob", "", b);
		bob.connect();
		b[0].await("established bob");
		bob.getStatusSource().sendUserString("/join room");
		b[0].await("names #room");
		a[0].await("join #room bob");
		ChannelInfo bobsRoom = bob.findChannel("#room");
		assertTrue(bobsRoom.isOperator("alice"));

		bobsRoom.sendUserString("hello all");
		a[0].await("message #room bob hello all");
		alice.findChannel("#room").sendUserString("/me waves");
		b[0].await("action #room alice waves");

		bob.getStatusSource().sendUserString("/msg alice psst");
		a[0].await("opened Query bob");
		a[0].await("message bob bob psst");

		alice.findChannel("#room").sendUserString("/op bob");
		b[0].await("nickmode #room +o bob by alice");
		alice.findChannel("#room").sendUserString("/topic Hello world");
		b[0].await("topic #room Hello world");
		bob.getStatusSource().sendUserString("/nick bobby");
		a[0].await("nick #room bob bobby");
		a[0].await("query renamed bob bobby");
		assertTrue(alice.findChannel("#room").isOperator("bobby"));
		alice.findChannel("#room").sendUserString("/part");
		a[0].await("closed Channel #room");
	}

	@Test
	public void answersCtcpAndPassesRepliesToTheirListeners() throws Exception {
		Recorder[] a = new Recorder[1];
		Recorder[] c = new Recorder[1];
		IrcConnection carol = client("carol", "", "", c);
		IrcConnection alf = client("alf", "", "", a);
		carol.connect();
		alf.connect();
		c[0].await("established carol");
		a[0].await("established alf");

		alf.getStatusSource().sendUserString("/ctcp carol version");
		a[0].await("report " + IrcCoreIds.NOTICE_REPLY + "|carol|VERSION " + IrcCoreIds.VERSION_PREFIX);
		alf.getStatusSource().sendUserString("/ping carol");
		a[0].await("report " + IrcCoreIds.CTCP_PING_REPLY + "|carol|0");

		final String[] ison = new String[1];
		final CountDownLatch answered = new CountDownLatch(1);
		alf.addReplyListener(new ReplyServerListener() {
			public Boolean replyReceived(String from, String reply, String[] params, IrcConnection connection) {
				if ("303".equals(reply)) {
					ison[0] = params[1];
					answered.countDown();
				}
				return Boolean.FALSE;
			}
		});
		alf.getStatusSource().setIsonPending(true);
		alf.execute("ISON carol nobody");
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		assertEquals("carol", ison[0].trim());

		carol.getStatusSource().sendUserString("/join #listed");
		c[0].await("names #listed");
		alf.getStatusSource().sendUserString("/list");
		a[0].await("opened ChanList");
		a[0].await("list begin");
		a[0].await("list #listed 1");
		a[0].await("list end");
	}

	@Test
	public void lostConnectionIsConnectedAgainAndQuitIsNot() throws Exception {
		long[] delays = IrcConnection.reconnectDelays;
		IrcConnection.reconnectDelays = new long[] { 300 };
		try {
			Recorder[] r = new Recorder[1];
			Recorder[] o = new Recorder[1];
			IrcConnection dropped = client("dropped", "", "#again", r);
			IrcConnection oper = client("operator", "", "", o);
			dropped.connect();
			oper.connect();
			r[0].await("established dropped");
			r[0].await("names #again");
			o[0].await("established operator");

			oper.getStatusSource().sendUserString("/oper oper operpass");
			o[0].await("own mode +o");
			oper.getStatusSource().sendUserString("/kill dropped testing");
			r[0].await("lost");
			r[0].await("established dropped");
			r[0].await("names #again");

			dropped.disconnect();
			r[0].await("lost");
			Thread.sleep(1000);
			assertFalse(dropped.isConnected());
		}
		finally {
			IrcConnection.reconnectDelays = delays;
		}
	}

	@Test
	public void serverChangedWhileConnectingIsConnected() throws Exception {
		Recorder[] r = new Recorder[1];
		final IrcConnection moving = client("moving", "", "", r);
		// Both run on the IRC thread, so the change comes before the socket is taken up.
		IrcCommands.post(new Runnable() {
			public void run() {
				moving.connect();
				moving.changeServer(new String[] { "127.0.0.1", Integer.toString(server.port), "", "", "", "", "" });
			}
		});
		r[0].await("established moving");
	}

	@Test
	public void dccSendsGetsAndResumesFiles() throws Exception {
		Recorder[] s = new Recorder[1];
		Recorder[] g = new Recorder[1];
		IrcConnection sender = client("sender", "", "", s);
		IrcConnection getter = client("getter", "", "", g);
		sender.connect();
		getter.connect();
		s[0].await("established sender");
		g[0].await("established getter");

		byte[] content = new byte[300000];
		new Random(7).nextBytes(content);
		File folder = Files.createTempDirectory("dcc").toFile();
		File source = new File(folder, "source data.bin");
		Files.write(source.toPath(), content);
		File target = new File(folder, "got.bin");
		Getter handler = new Getter(getter, target);

		offer(sender, source);
		g[0].await("report " + IrcCoreIds.DCC_GET_REQUEST + "|sender|source data.bin|300000");
		assertTrue(handler.done.await(20, TimeUnit.SECONDS));
		assertTrue(handler.transfer.isDone());
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));

		// Half the file is there: the get resumes from it
		byte[] half = new byte[120000];
		System.arraycopy(content, 0, half, 0, half.length);
		Files.write(target.toPath(), half);
		handler.reset();
		offer(sender, source);
		assertTrue(handler.done.await(20, TimeUnit.SECONDS));
		assertEquals(120000, handler.transfer.getStartPosition());
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));

		source.delete();
		target.delete();
		folder.delete();
	}

	private static void offer(IrcConnection sender, File file) {
		DccFileSession send = new DccFileSession(sender, "getter", file);
		sender.addTransfer(send, false, false);
		send.getTransfer().prepare();
		sender.sendMessage("getter", "\u0001DCC SEND \"" + file.getName() + "\" " + send.getSendOffer() + '\u0001');
	}

	/**
	 * The handler of file offers, as the service has it: the get starts at the size offered, which
	 * the transfer limits to what the file already holds.
	 */
	public static final class Getter extends IrcHandlerBase implements DCCFileListener {
		private final File target;
		volatile CountDownLatch done = new CountDownLatch(1);
		volatile DccFileTransfer transfer;

		Getter(IrcConnection connection, File target) {
			super(connection);
			this.target = target;
		}

		void reset() {
			done = new CountDownLatch(1);
		}

		public void onFileOffer(IrcConnection connection, String nick, String asSent, Integer size, String host,
				String port) {
			DccFileSession get = new DccFileSession(connection, nick, target);
			connection.addTransfer(get, false, false);
			transfer = get.getTransfer();
			transfer.addListener(this);
			transfer.setStartPosition(size);
			get.requestFile(host, port);
		}

		public void started(DccFileTransfer t) {
		}

		public void transmitted(Integer position, DccFileTransfer t) {
		}

		public void finished(DccFileTransfer t) {
			done.countDown();
		}

		public void failed(DccFileTransfer t) {
		}
	}

	@Test
	public void dccChatCarriesLinesBothWays() throws Exception {
		Recorder[] a = new Recorder[1];
		Recorder[] b = new Recorder[1];
		IrcConnection asker = client("asker", "", "", a);
		IrcConnection answerer = client("answerer", "", "", b);
		asker.connect();
		answerer.connect();
		a[0].await("established asker");
		b[0].await("established answerer");
		final DccChatSession[] accepted = new DccChatSession[1];
		new IrcHandlerBase(answerer) {
			@SuppressWarnings("unused")
			public void onChatRequest(IrcConnection connection, String nick, String host, String port) {
				accepted[0] = new DccChatSession(connection, connection.getNick(), nick);
				connection.addTransfer(accepted[0], false, true);
				accepted[0].connect(host, port);
			}
		};

		DccChatSession chat = new DccChatSession(asker, "asker", "answerer");
		asker.addTransfer(chat, true, true);
		asker.sendMessage("answerer", "\u0001DCC CHAT chat " + chat.getLocalAddress() + '\u0001');
		a[0].await("report " + IrcCoreIds.DCC_CONNECTION_ESTABLISHED + "|answerer");
		b[0].await("report " + IrcCoreIds.DCC_CONNECTION_ESTABLISHED + "|asker");
		chat.getChat().sendUserString("hi over dcc");
		b[0].await("message asker asker hi over dcc");
		accepted[0].getChat().sendUserString("/me smiles");
		a[0].await("action answerer answerer smiles");
		chat.getChat().leave();
		a[0].await("closed DccChat answerer");
		b[0].await("report " + IrcCoreIds.DCC_CONNECTION_CLOSED + "|asker");
	}
}
