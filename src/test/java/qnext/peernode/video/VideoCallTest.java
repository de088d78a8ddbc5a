/*
 * Each call test lays out the program and starts it in a child JVM, running main of this class
 * with a call name. main signs in an account, links the account itself, the contact and a third
 * peer, loads the plug-in through the host, and plays one scripted exchange of AVC messages while
 * printing labelled lines. run reads those lines into a map by label until DONE, and the tests
 * assert on the XML and window titles it collected. The static plugin, contact and contactEnd are
 * set in main before any exchange, because send and next depend on them. One test instead drives a
 * PlayerListener directly in the test JVM.
 */
package qnext.peernode.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;

import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.media.ControllerClosedEvent;
import javax.media.bean.playerbean.MediaPlayer;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import qnext.client.LaidOutProgram;
import qnext.client.Qnext;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.FormatDetector;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.server.parser.PeerData;
import qnext.client.udp.UdpMessage;
import qnext.client.user.ConnectionManager;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.NodeEvent;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserAccount;
import qnext.gui.contacts.ContactTree;
import qnext.services.api.PeerMenuAPI;

/**
 * Video calls as the program runs them: the host loads the plug-in from services/video.jar, and
 * the contact's peer link (the host's peer thread, as it stands once the contact is identified)
 * carries the AVC messages between the plug-in and the contact's plug-in, whose side the test
 * plays. The program also holds its link to itself, over which a conference's controller joins
 * its own conference. There is no capture device here: the plug-in says it captures nothing, but
 * where the program starts JMF from the registry it ships (the stream call), it captures from the
 * generated camera. The program runs in a JVM of its own (it installs its security manager),
 * started from a laid-out base folder.
 */
public class VideoCallTest {

	/**
	 * Uids of the signed-in account, the contact and a second contact.
	 */
	private static final int SELF = 1001;
	private static final int CONTACT = 2002;
	private static final int OTHER = 3003;

	/**
	 * Class loader of the loaded plug-in; plug-in objects and windows are told apart from the
	 * host's by comparing against it.
	 */
	private static ClassLoader plugin;
	/**
	 * The contact's side of its link; whatever the program sends to the contact is queued in
	 * received.
	 */
	private static LaidOutProgram.Contact contact = new LaidOutProgram.Contact();
	private static PeerThread contactEnd;

	/**
	 * Builds the message as the plug-in's own AVCSerializable, loaded through plugin, because a
	 * class of the same name from another loader is a distinct type in the JVM; setAccessible
	 * opens the constructor for this call.
	 */
	private static void send(PeerThread end, String xml) throws Exception {
		Constructor wrap = Class.forName("qnext.peernode.video.protocol.AVCSerializable", true, plugin)
			.getDeclaredConstructor(String.class);
		wrap.setAccessible(true);
		end.sendObject(wrap.newInstance(xml));
	}

	private static void send(String xml) throws Exception {
		send(contactEnd, xml);
	}

	/** The next AVC message the plug-in sent (the host's own peer messages are passed over). */
	private static String next(LaidOutProgram.Contact from) throws Exception {
		// Each poll waits up to 20 seconds; host objects are dropped and polling goes on. If
		// nothing more arrives in time the result is null, which is printed as null, so the
		// matching assertion fails.
		Object o;
		while ((o = from.received.poll(20, TimeUnit.SECONDS)) != null) {
			if (o.getClass().getClassLoader() == plugin) {
				// The XML text is read from the message's xml field, which reflection opens for
				// reading.
				Field xml = o.getClass().getDeclaredField("xml");
				xml.setAccessible(true);
				return (String)xml.get(o);
			}
		}
		return null;
	}

	private static String next() throws Exception {
		return next(contact);
	}

	private static String windowTitle() throws Exception {
		final String[] title = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// If there are several plug-in windows, the last one in Window.getWindows wins;
				// with none the title stays null.
				for (Window w : Window.getWindows()) {
					if (w.getClass().getClassLoader() == plugin)
						title[0] = ((Frame)w).getTitle();
				}
			}
		});
		return title[0];
	}

	private static AbstractButton answerButton() throws Exception {
		final AbstractButton[] found = new AbstractButton[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					// Only showing skin frames with a content pane are searched, so the result is
					// null until the conference window is up.
					if (w.isShowing() && w instanceof SkinFrame && ((SkinFrame)w).getSkinContentPane() != null) {
						InstanceQuery q = ((SkinFrame)w).getSkinContentPane().findComponent("AVCWindow.Button.Answer", true);
						if (q != null)
							found[0] = (AbstractButton)q;
					}
				}
			}
		});
		return found[0];
	}

	/**
	 * The program's side: starts the program's core as Qnext does, loads its skin, signs in an
	 * account with its contact list (itself and the contact) and starts its services; connects
	 * the links to itself and to the contact; then plays the call named by args[0] and prints
	 * what it sees.
	 */
	public static void main(String[] args) throws Exception {
		// as Qnext.main does before JMF starts: the registry with the capture devices
		if (args[0].equals("stream"))
			FormatDetector.copyDetectProperties();
		Qnext app = new Qnext();
		QNextServer server = LaidOutProgram.core(app);
		ConnectionManager accounts = server.getUserAccounts();
		UserAccount owner = new UserAccount(accounts);
		owner.setName("owner");
		owner.setUid(SELF);
		// The new account becomes the selected session, so code asking for the current account
		// gets owner.
		accounts.selectSession(accounts.addSession(owner));
		// the account's conference settings as the program loads them: it sends no sound (this
		// machine may have no speakers to play it back on)
		if (args[0].equals("stream"))
			server.findMenuByName("Video Conference").setConfigurationData(SELF,
				"<conference><broadcast><video>true</video><audio>false</audio></broadcast></conference>");
		server.startServices();
		// the main console's contact tree, as the program builds it for a skin without one
		Field tree = Qnext.class.getDeclaredField("userTree");
		tree.setAccessible(true);
		tree.set(app, new ContactTree(server, null, null, null, null));
		NetworkTreeModel peers = owner.getPeers();
		// Three contacts go under the world node: the account itself, the contact and a second
		// contact, so that each uid resolves to a node.
		peers.linkNodes(peers.getWorldNode(), new PeerNodeClient(peers, "owner", SELF, 22));
		peers.linkNodes(peers.getWorldNode(), new PeerNodeClient(peers, "Remote", CONTACT, 22));
		peers.linkNodes(peers.getWorldNode(), new PeerNodeClient(peers, "Other", OTHER, 22));

		PeerNodeMenu video = server.findMenuByName("Video Conference");
		plugin = video.getClass().getClassLoader();
		// run asserts that this name is ExternalClassLoader, which shows that the plug-in came
		// through the host's loader and not from the test's classpath.
		System.out.println("LOADER " + plugin.getClass().getSimpleName());

		PeerThread selfEnd = LaidOutProgram.connect(server, SELF, "owner", new PeerData());
		// The link to itself is identified as the account, so a conference it controls can be
		// joined over it.
		selfEnd.connectAs(SELF, "owner", "127.0.0.1-5235:127.0.0.1-5235", 0, 0, "", false, 1);
		// Objects the program sends over this link end up in contact.received, where next reads
		// them.
		contactEnd = LaidOutProgram.connect(server, CONTACT, "Remote", contact);
		// Any other call name, such as refused, plays the refused calls.
		if (args[0].equals("incoming"))
			incomingCall(server, peers, video);
		else if (args[0].equals("outgoing"))
			outgoingCall(video);
		else if (args[0].equals("roster"))
			roster();
		else if (args[0].equals("stream"))
			stream(server, peers, video);
		else
			refusedCalls(server, video);
		// DONE ends run's reading; sleeping forever keeps the windows alive until run destroys the
		// process.
		System.out.println("DONE");
		System.out.flush();
		Thread.sleep(Long.MAX_VALUE);
	}

	/**
	 * The contact, controller of conference 7, calls: asks for a video call and announces the two
	 * members; the user opens the event, answers in the conference window; the contact ends it.
	 */
	private static void incomingCall(QNextServer server, NetworkTreeModel peers, PeerNodeMenu video) throws Exception {
		// The contact opens conference 7; the plug-in replies first with its parameters and then
		// with a ringing message, asserted to carry rid 3.
		send("<avc><request ver=\"100\" id=\"7\" mode=\"2\"/></avc>");
		System.out.println("PARAMS " + next());
		System.out.println("RINGING " + next());
		// Members are announced with rid 10, sid set to their uid and data set to their name: the
		// account first, then the contact.
		send("<avc><package id=\"7\" owner=\"true\" rid=\"10\" sid=\"" + SELF + "\" stype=\"0\" data=\"owner\"/></avc>");
		send("<avc><package id=\"7\" owner=\"true\" rid=\"10\" sid=\"" + CONTACT + "\" stype=\"0\" data=\"Remote\"/></avc>");

		PeerMenuAPI api = new PeerMenuAPI(server);
		// These are the events on the contact's node that the plug-in's class handles; the test
		// expects one, named Video Call.
		NodeEvent[] events = api.getHandlerEvents(CONTACT, video.getClass());
		System.out.println("EVENTS " + events.length);
		System.out.println("EVENT " + video.getEventName(CONTACT, events[0]) + "|" + video.getPerformCommand(CONTACT, events[0]));
		answer(server, peers, video);
		System.out.println("ANSWERED " + next());
		System.out.println("EVENTS " + api.getHandlerEvents(CONTACT, video.getClass()).length);

		// rid 7 with sid 0 is the contact ending conference 7; the plug-in's own rid 7 reply comes
		// back as ENDED.
		send("<avc><package id=\"7\" owner=\"true\" rid=\"7\" sid=\"0\" stype=\"0\"/></avc>");
		System.out.println("ENDED " + next());
		// Half a second lets the window change its title before it is read.
		Thread.sleep(500);
		System.out.println("TITLE " + windowTitle());
	}

	/**
	 * The user starts a video conference with the contact (the contact row's video icon): the
	 * plug-in, controller of the new conference, joins it over the link to itself and calls the
	 * contact, which rings and accepts.
	 */
	private static void outgoingCall(PeerNodeMenu video) throws Exception {
		// This is the same command as the contact row's video icon; the plug-in becomes controller
		// of a new conference, numbered 1 in the assertions.
		video.actionPerformed(CONTACT, "perform.video");
		System.out.println("REQUEST " + next());
		System.out.println("JOINED " + next());
		System.out.println("JOINED " + next());
		// Gives the conference window time to show and take its title.
		Thread.sleep(1500);
		System.out.println("TITLE " + windowTitle());
		// The contact replies with rid 3 and then rid 4, the same codes the plug-in uses for
		// ringing and for answering in the incoming call.
		send("<avc><package id=\"1\" owner=\"false\" rid=\"3\" sid=\"0\" stype=\"0\"/></avc>");
		send("<avc><package id=\"1\" owner=\"false\" rid=\"4\" sid=\"0\" stype=\"0\"/></avc>");
		System.out.println("STATE " + next());
		System.out.println("STATE " + next());
	}

	/**
	 * The user opens the call's event in the contact tree and presses Answer in the conference
	 * window.
	 */
	private static void answer(QNextServer server, NetworkTreeModel peers, PeerNodeMenu video) throws Exception {
		// Dispatching the first event on the contact's node does what opening that event in the
		// contact tree does.
		NodeEvent[] events = new PeerMenuAPI(server).getHandlerEvents(CONTACT, video.getClass());
		server.dispatchNodeEvent(peers.findNodeByType(CONTACT), events[0]);
		AbstractButton answer = null;
		// Polls up to 100 times at 100 ms, about ten seconds, for the Answer button to appear.
		for (int i = 0; i < 100 && answer == null; i++) {
			Thread.sleep(100);
			answer = answerButton();
		}
		Thread.sleep(500);
		System.out.println("TITLE " + windowTitle());

		// Copied to a final local so the inner class can use it.
		final AbstractButton button = answer;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * The contact, controller of conference 7, calls; the user answers. The contact then opens the
	 * eight UDP sessions of a video member as the controller's host does (request, start, the
	 * answer to the program's probe, ready) towards a socket of its own, and names each session's
	 * use. The program's camera picture reaches that socket as RTP on the session of use 0.
	 */
	private static void stream(QNextServer server, NetworkTreeModel peers, PeerNodeMenu video) throws Exception {
		// Loopback socket on a free port, standing for the controller's media end; the 20 second
		// timeout makes receive throw instead of hanging when no picture comes.
		DatagramSocket media = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		media.setSoTimeout(20000);
		send("<avc><request ver=\"100\" id=\"7\" mode=\"2\"/></avc>");
		System.out.println("PARAMS " + next());
		// The ringing message is read and dropped.
		next();
		send("<avc><package id=\"7\" owner=\"true\" rid=\"10\" sid=\"" + SELF + "\" stype=\"0\" data=\"owner\"/></avc>");
		send("<avc><package id=\"7\" owner=\"true\" rid=\"10\" sid=\"" + CONTACT + "\" stype=\"0\" data=\"Remote\"/></avc>");
		answer(server, peers, video);
		System.out.println("ANSWERED " + next());

		String name = "Qnext Video Conference";
		// Session i gets use uses[i], so session 502, the third, gets use 0, the use the camera
		// picture is expected on.
		int[] uses = { 2, 3, 0, 1, 6, 7, 4, 5 };
		for (int i = 0; i < uses.length; i++) {
			int id = 500 + i;
			// Each session, with ids 500 to 507, is opened in four steps, and only the request
			// carries the socket's port.
			contactEnd.sendObject(new UdpMessage(name, id, UdpMessage.TYPE_REQUEST, false, media.getLocalPort()));
			contactEnd.sendObject(new UdpMessage(name, id, UdpMessage.TYPE_START));
			contactEnd.sendObject(new UdpMessage(name, id, UdpMessage.TYPE_ACTIVATE));
			contactEnd.sendObject(new UdpMessage(name, id, UdpMessage.TYPE_READY));
			// sid names the session by its negated id, for example -502 with stype 0.
			send("<avc><package id=\"7\" owner=\"true\" rid=\"8\" sid=\"" + -id + "\" stype=\"" + uses[i] + "\"/></avc>");
		}
		// rid 9 follows once every session has its use.
		send("<avc><package id=\"7\" owner=\"true\" rid=\"9\" sid=\"0\" stype=\"0\"/></avc>");

		// each datagram starts with the contact's session id, then the RTP packet (the probes are
		// empty)
		byte[] buffer = new byte[65536];
		// Gives up after 500 datagrams, which leaves VIDEO unprinted, so the assertion fails.
		for (int i = 0; i < 500; i++) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			media.receive(packet);
			// The first four bytes are the session id, big-endian: the bytes 0, 0, 1, 246 give
			// 502.
			int session = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
			// Four bytes of session id plus twelve bytes of RTP header make 16, so only a longer
			// datagram carries payload; empty probes and bare headers are skipped.
			if (session == 502 && packet.getLength() > 16) {
				// The RTP version is the top two bits of the first header byte, and the payload
				// type is the low seven bits of the second.
				System.out.println("VIDEO version " + ((buffer[4] & 0xff) >> 6) + " type " + (buffer[5] & 0x7f));
				break;
			}
		}
	}

	/**
	 * The contact's conference rings with four members announced; then the contact tells that one
	 * of them left.
	 */
	private static void roster() throws Exception {
		send("<avc><request ver=\"100\" id=\"7\" mode=\"2\"/></avc>");
		next();
		next();
		// Each entry closes the sid value and opens the data attribute, so the first one yields
		// sid="1001" data="owner".
		String[] members = { SELF + "\" data=\"owner", CONTACT + "\" data=\"Remote", OTHER + "\" data=\"Other", "4004\" data=\"Fourth" };
		for (int i = 0; i < members.length; i++)
			send("<avc><package id=\"7\" owner=\"true\" rid=\"10\" sid=\"" + members[i] + "\" stype=\"0\"/></avc>");
		Thread.sleep(1500);
		System.out.println("TITLE " + windowTitle());
		// rid 11 reports that OTHER left; the title is read soon after, then again after five more
		// seconds.
		send("<avc><package id=\"7\" owner=\"true\" rid=\"11\" sid=\"" + OTHER + "\" stype=\"0\"/></avc>");
		Thread.sleep(1500);
		System.out.println("LEAVING " + windowTitle());
		Thread.sleep(5000);
		System.out.println("LEFT " + windowTitle());
	}

	/**
	 * While the contact's call rings, another contact calls; then the contact keeps calling and
	 * hanging up before an answer.
	 */
	private static void refusedCalls(QNextServer server, PeerNodeMenu video) throws Exception {
		// A second contact with its own link, whose messages go to its own queue.
		LaidOutProgram.Contact other = new LaidOutProgram.Contact();
		PeerThread otherEnd = LaidOutProgram.connect(server, OTHER, "Other", other);
		PeerMenuAPI api = new PeerMenuAPI(server);
		for (int call = 1; call <= 5; call++) {
			send("<avc><request ver=\"100\" id=\"" + call + "\" mode=\"2\"/></avc>");
			// The parameters reply is read and dropped before the ringing one.
			next();
			System.out.println("RINGING " + next());
			if (call == 1) {
				// While call 1 rings, the second contact calls with conference 9; its reply,
				// expected to carry rid 1, is read from its own queue.
				send(otherEnd, "<avc><request ver=\"100\" id=\"9\" mode=\"2\"/></avc>");
				System.out.println("BUSY " + next(other));
				System.out.println("EVENTS " + api.getHandlerEvents(OTHER, video.getClass()).length);
			}
			// The contact hangs up each call before an answer, and the plug-in's reply is read and
			// dropped.
			send("<avc><package id=\"" + call + "\" owner=\"true\" rid=\"7\" sid=\"0\" stype=\"0\"/></avc>");
			next();
		}
		// The sixth call follows five unanswered ones; the plug-in's two replies are printed as
		// REFUSED and REFUSED2.
		send("<avc><request ver=\"100\" id=\"6\" mode=\"2\"/></avc>");
		System.out.println("REFUSED " + next());
		System.out.println("REFUSED " + next());
		System.out.println("EVENTS " + api.getHandlerEvents(CONTACT, video.getClass()).length);
	}

	/**
	 * Lays out the program, runs the given call in it and returns what it printed, by label (a
	 * label seen again is kept as label2, the last one seen).
	 */
	private static Map<String, String> run(String call) throws Exception {
		// Each run gets a fresh temporary base folder, which is deleted afterwards.
		File base = Files.createTempDirectory("video-app").toFile();
		LaidOutProgram.layOut(base);

		Process program = LaidOutProgram.start(base, VideoCallTest.class, call);
		StringBuilder log = new StringBuilder();
		Map<String, String> seen = new HashMap<String, String>();
		try {
			BufferedReader output = new BufferedReader(new InputStreamReader(program.getInputStream()));
			String line;
			// Reads until DONE or the end of output; a null line means the program stopped before
			// DONE, which fails the assertion below with everything it printed.
			while ((line = output.readLine()) != null && !line.equals("DONE")) {
				log.append(line).append('\n');
				int space = line.indexOf(' ');
				// The label is the text before the first space and is kept only when it is all
				// capitals. The first line with a label is stored under that label and every later
				// one under label2, so JOINED a then JOINED b give JOINED=a and JOINED2=b, and a
				// third line would overwrite JOINED2.
				String label = space > 0 ? line.substring(0, space) : "";
				if (label.matches("[A-Z]+"))
					seen.put(seen.containsKey(label) ? label + "2" : label, line.substring(space + 1));
			}
			assertTrue("the call did not run through:\n" + log, line != null);
		} finally {
			// The program sleeps forever after DONE, so it is always stopped forcibly and awaited
			// before its folder is deleted.
			program.destroyForcibly().waitFor();
			LaidOutProgram.delete(base);
		}
		assertEquals(log.toString(), "ExternalClassLoader", seen.get("LOADER"));
		return seen;
	}

	/**
	 * A received stream's player that is closed while it prefetches (the call ends first) lets
	 * the handler that waits for the prefetch go on.
	 */
	@Test
	public void aReceivedStreamClosedWhilePrefetchingLetsItsHandlerGoOn() throws Exception {
		MediaPlayer player = new MediaPlayer();
		final PlayerListener listener = new PlayerListener(new MediaPlayerWrapper(player, null), new Finishable() {
			public void finish() {
			}
		});
		// beginPrefetch blocks this thread; it is a daemon so that a handler that never returns
		// cannot keep the test JVM alive.
		Thread handler = new Thread() {
			public void run() {
				listener.beginPrefetch();
			}
		};
		handler.setDaemon(true);
		handler.start();
		// After half a second the handler must still be waiting, otherwise the close below would
		// prove nothing.
		Thread.sleep(500);
		assertTrue(handler.isAlive());
		// The close event is handed straight to the listener, as the media framework would deliver
		// it.
		listener.controllerUpdate(new ControllerClosedEvent(player));
		// Allows up to five seconds for the handler to finish.
		handler.join(5000);
		assertFalse(handler.isAlive());
	}

	@Test
	public void anIncomingVideoCallRingsIsAnsweredAndEnds() throws Exception {
		Map<String, String> seen = run("incoming");
		// no capture device: the callee sends nothing, in the controller's conference
		assertTrue(seen.toString(), seen.get("PARAMS").matches(".*<response captureaudio=\"false\" capturevideo=\"false\"[^>]* id=\"7\".*"));
		assertTrue(seen.toString(), seen.get("RINGING").matches(".*<package id=\"7\" owner=\"false\" rid=\"3\".*"));
		assertEquals("1", seen.get("EVENTS"));
		assertEquals("Video Call|perform.video", seen.get("EVENT"));
		assertEquals("Video Conference with Remote", seen.get("TITLE"));
		assertTrue(seen.toString(), seen.get("ANSWERED").matches(".*<package id=\"7\" owner=\"false\" rid=\"4\".*"));
		assertEquals("answering takes the event away", "0", seen.get("EVENTS2"));
		assertTrue(seen.toString(), seen.get("ENDED").matches(".*<package id=\"7\" owner=\"false\" rid=\"7\".*"));
		assertEquals("the roster is empty once the call ends", "Video Conference", seen.get("TITLE2"));
	}

	@Test
	public void aVideoConferenceCallsTheContactWhoAccepts() throws Exception {
		Map<String, String> seen = run("outgoing");
		assertTrue(seen.toString(), seen.get("REQUEST").matches(".*<request id=\"1\" mode=\"2\" ver=\"100\"/>.*"));
		// the contact is told the members: itself, then the controller
		assertTrue(seen.toString(), seen.get("JOINED").matches(".*<package data=\"Remote\" id=\"1\" owner=\"true\" rid=\"10\" sid=\"" + CONTACT + "\".*"));
		assertTrue(seen.toString(), seen.get("JOINED2").matches(".*<package data=\"owner\" id=\"1\" owner=\"true\" rid=\"10\" sid=\"" + SELF + "\".*"));
		assertEquals("Video Conference with Remote", seen.get("TITLE"));
		// once it accepts, the contact is told it is in the call (6), and the controller's state
		// (5, or already 6 when its own link has joined first)
		assertTrue(seen.toString(), seen.get("STATE").matches(".*<package data=\"6\" id=\"1\" owner=\"true\" rid=\"13\" sid=\"" + CONTACT + "\".*"));
		assertTrue(seen.toString(), seen.get("STATE2").matches(".*<package data=\"[56]\" id=\"1\" owner=\"true\" rid=\"13\" sid=\"" + SELF + "\".*"));
	}

	@Test
	public void theCameraPictureOfAnAnsweredCallReachesTheController() throws Exception {
		Map<String, String> seen = run("stream");
		// the generated camera is found; the account sends no sound
		assertTrue(seen.toString(), seen.get("PARAMS").matches(".*<response captureaudio=\"false\" capturevideo=\"true\"[^>]* id=\"7\".*"));
		assertTrue(seen.toString(), seen.get("ANSWERED").matches(".*<package id=\"7\" owner=\"false\" rid=\"4\".*"));
		// RTP version 2, payload type 26: JPEG
		assertEquals(seen.toString(), "version 2 type 26", seen.get("VIDEO"));
	}

	@Test
	public void theRosterNamesTheMembersAndDropsOneThatLeftAfterAWhile() throws Exception {
		Map<String, String> seen = run("roster");
		assertEquals("Video Conference with Remote, Other and Fourth", seen.get("TITLE"));
		assertEquals("a member that left stays listed for a while", "Video Conference with Remote, Other and Fourth", seen.get("LEAVING"));
		assertEquals("Video Conference with Remote and Fourth", seen.get("LEFT"));
	}

	@Test
	public void aCallIsRefusedWhileAnotherRingsAndFromACallerWhoKeepsHangingUp() throws Exception {
		Map<String, String> seen = run("refused");
		assertTrue(seen.toString(), seen.get("RINGING").matches(".*<package id=\"1\" owner=\"false\" rid=\"3\".*"));
		assertTrue(seen.toString(), seen.get("BUSY").matches(".*<package id=\"9\" owner=\"false\" rid=\"1\".*"));
		assertEquals("a refused call shows no event", "0", seen.get("EVENTS"));
		// the fifth unanswered call within a minute still rings; the next is declined and ended
		assertTrue(seen.toString(), seen.get("RINGING2").matches(".*<package id=\"5\" owner=\"false\" rid=\"3\".*"));
		assertTrue(seen.toString(), seen.get("REFUSED").matches(".*<package id=\"6\" owner=\"false\" rid=\"6\".*"));
		assertTrue(seen.toString(), seen.get("REFUSED2").matches(".*<package id=\"6\" owner=\"false\" rid=\"7\".*"));
		assertEquals("0", seen.get("EVENTS2"));
	}
}
