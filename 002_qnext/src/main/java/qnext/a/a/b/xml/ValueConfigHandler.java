/*
 * Converts a webmail-contacts response between valueState and the DATA element, delegating the
 * user list to ElementUtils.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.GetWebmailContactsResponse;

/**
 * Maps a GetWebmailContactsResponse: the contacts travel as a user list.
 */
final class ValueConfigHandler implements ConfigHandler {

	private final GetWebmailContactsResponse valueState;

	public ValueConfigHandler() {
		this(new GetWebmailContactsResponse());
	}
	
	public ValueConfigHandler(GetWebmailContactsResponse valueState) {
		this.valueState = valueState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// The contacts are read with the same user-list reader used for other user lists.
		valueState.setContacts(ElementUtils.readUsers(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// The list layout is decided entirely by ElementUtils.
		ElementUtils.writeUsers(packetNode, valueState.getContacts());
	}

	@Override
	public Response getModel() {
		return valueState;
	}
}
