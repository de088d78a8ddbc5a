package qnext.external.services.irc.core;

import java.io.StringReader;
import java.lang.reflect.Constructor;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyConfig;
import qnext.external.services.irc.qnext.notify.NotifyManager;

/**
 * The notify list over two connections to one server, fed the server's replies line by line.
 */
public class NotifyManagerTest {
	private IrcConnection first;
	private IrcConnection second;
	private Recorder secondRecorder;
	private NotifyManager notify;

	@Before
	public void watchBob() throws Exception {
		IrcCommands.acquire();
		Recorder[] made = new Recorder[1];
		first = TestHosts.session(new TestHosts.Params().set("host", "irc.test.local").set("nick", "me"), made);
		second = TestHosts.session(new TestHosts.Params().set("host", "irc.test.local").set("nick", "me2"), made);
		secondRecorder = made[0];
		Constructor<NotifyConfig> make = NotifyConfig.class.getDeclaredConstructor();
		make.setAccessible(true);
		NotifyConfig config = make.newInstance();
		config.readXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<IRCNotify enabled=\"true\"><item><nick>bob</nick><note></note></item></IRCNotify>"))).getDocumentElement());
		notify = new NotifyManager(first);
		notify.applyConfig(config);
		notify.start();
	}

	@After
	public void stop() {
		notify.stop();
		IrcCommands.release();
	}

	@Test
	public void secondConnectionStillWatchesAfterTheFirstCloses() throws Exception {
		notify.connectionEstablished(first);
		notify.connectionEstablished(second);
		notify.connectionLost(first);
		second.handle(IrcLine.parse(":irc.test.local 303 me2 :bob"));
		second.handle(IrcLine.parse(":irc.test.local 303 me2 :"));
		secondRecorder.await("report \u0002\u00034bob : signed off server irc.test.local");
	}

	@Test
	public void emptyUserhostReplyIsPassedOver() {
		notify.replyReceived("irc.test.local", "302", new String[] { "me2", "" }, second);
	}
}
