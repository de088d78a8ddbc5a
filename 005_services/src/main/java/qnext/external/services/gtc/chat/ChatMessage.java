/*
 * A Packet that also carries the server time it was built and a private flag, both kept as XML
 * attributes. ChatMessageFactory uses the package-private constructor and stamps timeServer from
 * the system clock. The Element constructor reads the same two attributes that writeXml writes, so
 * the attribute names must stay shared between them.
 */
package qnext.external.services.gtc.chat;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.ValidatedPacket;

public class ChatMessage extends Packet {
	
	private static final String TIMESERVER_ATTR = "timeserver";
	private static final String PRIVATE_ATTR = "private";
	private final long timeServer;
	private final boolean privateFlag;

	ChatMessage(long uid, long time, long timeServer, int timeStamp, boolean privateFlag, ValidatedPacket payload) {
		super(uid, time, timeStamp, payload);
		this.timeServer = timeServer;
		this.privateFlag = privateFlag;
	}
	
	public ChatMessage(Element element) {
		super(element);
		final NamedNodeMap nnm = element.getAttributes();
		// -1 and false are passed as the fallback values for these two attributes.
		timeServer = XmlUtil.getLong(nnm, TIMESERVER_ATTR, (long)-1);
		privateFlag = XmlUtil.getBoolean(nnm, PRIVATE_ATTR, false);
	}

	public long getTimeServer() {
		return timeServer;
	}

	@Override
	public void writeXml(Element element) {
		super.writeXml(element);
		element.setAttribute(TIMESERVER_ATTR, String.valueOf(timeServer));
		element.setAttribute(PRIVATE_ATTR, String.valueOf(privateFlag));
	}

	public boolean isPrivate() {
		return privateFlag;
	}
	
}
