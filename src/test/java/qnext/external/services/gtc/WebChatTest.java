package qnext.external.services.gtc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import qnext.client.LaidOutProgram;

/**
 * The web chat of a zone's group text chat: the host loads the plug-in from services/native.jar
 * and finds its chat-room service under PLCHTSRV; a zone connects it, and a browser on the peer
 * port gets the chat page with its web session, sends a line and polls: the chat room has parsed
 * the line and relays it back as the web user's message, after the room's welcome with the
 * session id. The program runs in a JVM of its own (it installs its security manager), started
 * from a laid-out base folder.
 */
public class WebChatTest {

	/** One browser request: the reply's status line and body. */
	private static String get(int port, String path) throws Exception {
		return new String(LaidOutProgram.get(port, path, true), "utf-8");
	}

	private static String packet(String uid, String sid, String body) {
		return "<gtcserializable><listpacket present=\"1\" remaining=\"0\"><packetclient uid=\"1\" timepacket=\""
			+ System.currentTimeMillis() + "\" uidfrom=\"" + uid + "\" usid=\"" + sid + "\">" + body
			+ "</packetclient></listpacket></gtcserializable>";
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void aLineSentFromTheWebPageComesBackFromTheChatRoom() throws Exception {
		LaidOutProgram.serving(LaidOutProgram.class, (port, ready) -> {
			assertTrue("the service is not the plug-in's: " + ready[2], "ExternalClassLoader".equals(ready[2]));
			String path = "/0/" + ready[1] + "/";

			String page = get(port, path);
			assertTrue(page, page.startsWith("HTTP/1.1 200"));
			String uid = find(page, "var uid = (-?\\d+);");
			String sid = find(page, "var sid = '(-?\\d+)';");
			assertNotNull(page, uid);
			assertNotNull(page, sid);

			get(port, path + "?message=" + URLEncoder.encode(packet(uid, sid, "<message text=\"hello all\"/>"), "utf-8"));
			// the page polls until the room has relayed the line
			Pattern relayed = Pattern.compile("<packetserver[^>]*uidfrom=\"" + uid + "\"[^>]*>\\s*<message text=\"[^\"]*hello all");
			StringBuilder polled = new StringBuilder();
			for (int i = 0; i < 40 && !relayed.matcher(polled).find(); i++) {
				String reply = get(port, path + "?message=" + URLEncoder.encode(packet(uid, sid, "<getnext max=\"50\" min=\"1\"/>"), "utf-8"));
				assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
				polled.append(reply);
				Thread.sleep(250);
			}
			assertTrue(polled.toString(), polled.indexOf("usid=\"" + sid + "\"") >= 0);
			assertTrue(polled.toString(), relayed.matcher(polled).find());
		}, "PLCHTSRV");
	}

	@Test
	public void theChatPageIsServedToABrowserThatSendsNoUserAgent() throws Exception {
		LaidOutProgram.serving(LaidOutProgram.class, (port, ready) -> {
			// the browser asks for the page by its name and sends no User-Agent header
			String page = get(port, "/0/" + ready[1] + "/index.html");
			assertTrue(page, page.startsWith("HTTP/1.1 200"));
		}, "PLCHTSRV");
	}
}
