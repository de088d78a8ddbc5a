/*
 * Checks that every AVC message type survives the trip a peer makes it take, and that broken text
 * is turned away. sent() lets a message add itself under a fresh avc root, turns the document into
 * text and hands it to read(). read() parses that text and calls the private parseMessage of
 * AvcMessageUtil through reflection, so the test sees exactly what the receiving side would build.
 * The first test checks every field of one message of each kind after this round trip. The second
 * test feeds in text that should fail at each stage of reading.
 */
package qnext.peernode.video.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.lib.xml.XmlUtil;
import qnext.peernode.video.congestion.Rate;

/**
 * The AVC signalling as two peers exchange it: each message is written into an avc document by
 * the sender and read back from the XML text by the receiver, which tells the kind of message by
 * its element; text the receiver cannot read is refused (the plug-in then reports the data as not
 * handled, and the host closes the link).
 */
public class AvcMessageTest {

	/** The message as the receiving peer reads it (AvcMessageUtil.handleIncoming's parse). */
	private static BaseMessage read(String xml) throws Exception {
		// getDeclaredMethod finds the method although it is not public, and invoke(null, ...)
		// below works only because parseMessage is static.
		Method parse = AvcMessageUtil.class.getDeclaredMethod("parseMessage", Document.class);
		parse.setAccessible(true);
		try {
			return (BaseMessage)parse.invoke(null, XmlUtil.parse(xml));
		} catch (InvocationTargetException e) {
			// Reflection wraps whatever the parser throws, so the cause is thrown again; this lets
			// callers and refused() see the parser's own exception.
			throw (Exception)e.getCause();
		}
	}

	/** The text the sending peer writes (AvcMessageUtil.broadcastMessage), read by the receiver. */
	private static BaseMessage sent(BaseMessage message) throws Exception {
		// The root must be named avc; a message under any other root is refused (see the "another
		// root" case below).
		Element root = XmlUtil.createRoot("avc");
		// The message writes its own element and attributes under the root, the same step the
		// sending peer performs.
		message.handle(root);
		// getOwnerDocument gives the whole document, so the text starts at the avc root and not at
		// the message's element.
		return read(XmlUtil.toXml(root.getOwnerDocument(), false));
	}

	@Test
	public void eachMessageReadsBackAsWritten() throws Exception {
		// The data holds <, &, and double quotes, so it reads back equal only if writing escapes
		// them and reading restores them.
		CallResponse comment = (CallResponse)sent(new CallResponse(12, true, 7, 2002, 0, "back <soon> & \"away\""));
		assertEquals(12, comment.getRid());
		assertTrue(comment.isOwner());
		assertEquals(7, comment.getId());
		assertEquals(2002, comment.getSid());
		assertEquals("back <soon> & \"away\"", comment.getData());
		// This constructor takes no data, and its negative sid (-5) shows that signed values come
		// back unchanged.
		CallResponse identify = (CallResponse)sent(new CallResponse(8, true, 7, -5, 3));
		assertEquals(-5, identify.getSid());
		assertEquals(3, identify.getStype());
		assertNull("a response without data reads back without data", identify.getData());

		ProtocolRequest request = (ProtocolRequest)sent(new ProtocolRequest(100, 7, 2));
		assertEquals(7, request.getId());
		assertEquals(2, request.getMode());

		CaptureResponse capture = (CaptureResponse)sent(
			new CaptureResponse(true, false, new Dimension(352, 288), "gsm/rtp", "h263/rtp", 30, 7));
		assertTrue(capture.isCaptureVideo());
		assertFalse(capture.isCaptureAudio());
		assertEquals(new Dimension(352, 288), capture.size);
		assertEquals("gsm/rtp", capture.formatAudio);
		assertEquals("h263/rtp", capture.formatVideo);
		assertEquals(30, capture.fps);
		assertEquals(7, capture.getId());

		// Type 2 lies inside the accepted range (type 4 is refused below), and the Rate of 4800
		// must come back with value 4800.
		StatsReport report = (StatsReport)sent(new StatsReport(2, 2002, 7, new Rate(4800)));
		assertEquals(2, report.getType());
		assertEquals(2002, report.getUid());
		assertEquals(7, report.getId());
		assertEquals(4800, report.getStats().getValue());

		// -0.25 is exactly representable as a float, so a delta of 0 still makes a strict
		// comparison sound.
		ManipulateMessage change = (ManipulateMessage)sent(new ManipulateMessage(7, -0.25f));
		assertEquals(7, change.getId());
		assertEquals(-0.25f, change.getChange(), 0f);
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so the empty catch swallows only
	 * the parser's refusal and never the failure it reports.
	 */
	private static void refused(String why, String xml) {
		try {
			read(xml);
			fail(why + ": read " + xml);
		} catch (Exception expected) {
		}
	}

	@Test
	public void textTheReceiverCannotReadIsRefused() {
		// A plain String is not taken as AVC data, even when its text is a valid avc document.
		assertFalse("not AVC data", AvcMessageUtil.handleIncoming(null, "<avc/>", null));
		// Truncated XML inside an AVCSerializable gives false rather than an exception escaping
		// from handleIncoming.
		assertFalse("not XML", AvcMessageUtil.handleIncoming(null, new AVCSerializable("<avc><request ver=\"100\""), null));
		refused("another root", "<video><request ver=\"100\" id=\"7\" mode=\"2\"/></video>");
		refused("no message under the root", "<avc><hello/></avc>");
		refused("a required attribute missing", "<avc><request ver=\"100\" id=\"7\"/></avc>");
		refused("a number that is none", "<avc><request ver=\"100\" id=\"seven\" mode=\"2\"/></avc>");
		// Only the exact words true and false are read as flags; yes is a parse error and not
		// false.
		refused("a flag other than true or false", "<avc><package id=\"7\" rid=\"3\" owner=\"yes\" sid=\"0\" stype=\"0\"/></avc>");
		refused("a report type out of range", "<avc><report type=\"4\" uid=\"2002\" cid=\"7\" data=\"4800\"/></avc>");
		// Every other capture attribute is present, so the refusal comes from the missing size
		// alone.
		refused("capture parameters without their size", "<avc><response captureaudio=\"false\" "
			+ "capturevideo=\"false\" formataudio=\"g723/rtp\" formatvideo=\"h263/rtp\" fps=\"15\" id=\"7\"/></avc>");
	}
}
