/*
 * Reads and writes the four identity attributes of a logout request on the DATA element. parse
 * fills identityState and write serialises it; there are no child elements in either direction.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.LogoutAccountRequest;

/**
 * Maps a LogoutAccountRequest: the session identity of the account that ends its session.
 */
final class IdentityConfigHandler implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	private static final String SESSION_ID_KEY = "SESSION_ID";
	private static final String PRIVATE_ID_KEY = "PRIVATE_ID";
	private static final String UID_KEY = "UID";

	/**
	 * This model is filled by parse and read by write; the no-argument constructor supplies an
	 * empty request.
	 */
	private final LogoutAccountRequest identityState;

	public IdentityConfigHandler() {
		this(new LogoutAccountRequest());
	}
	
	public IdentityConfigHandler(LogoutAccountRequest identityState) {
		this.identityState = identityState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// All fields come from the element's own attributes; child elements are never examined.
		NamedNodeMap attributes = packetNode.getAttributes();
		// An absent attribute gives null; an unreadable value can end the parse with
		// XmlReadException, leaving the later fields unset.
		identityState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		identityState.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_KEY));
		identityState.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_KEY));
		identityState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// The attributes are written in the same order they are read, and null fields write no
		// attribute.
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, identityState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, SESSION_ID_KEY, identityState.getSessionId());
		XmlUtils.setIntegerAttribute(packetNode, PRIVATE_ID_KEY, identityState.getPrivateId());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, identityState.getUid());
	}

	@Override
	public Response getModel() {
		return identityState;
	}
}
