/*
 * Maps a SetUserValuesRequest onto a packet element: OEM, UID, session id and private id as
 * integer attributes, and the user values as content read and written by ElementUtils. The
 * constructor either creates a fresh request or adopts the caller's, and parse fills that same
 * object in place.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.SetUserValuesRequest;

final class SessionCodec implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	private static final String UID_KEY = "UID";
	private static final String SESSION_ID_KEY = "SESSION_ID";
	private static final String PRIVATE_ID_KEY = "PRIVATE_ID";
	
	/**
	 * Returned unchanged by getModel, so callers read parse results from it directly.
	 */
	private final SetUserValuesRequest sessionState;

	public SessionCodec() {
		this(new SetUserValuesRequest());
	}
	
	public SessionCodec(SetUserValuesRequest sessionState) {
		this.sessionState = sessionState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// One attribute map serves all four integer reads.
		NamedNodeMap attributes = packetNode.getAttributes();
		sessionState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		sessionState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		sessionState.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_KEY));
		sessionState.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_KEY));
		// User values are read after the attributes, from child nodes through ElementUtils.
		sessionState.setUserValues(ElementUtils.readUserValues(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, sessionState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, sessionState.getUid());
		XmlUtils.setIntegerAttribute(packetNode, SESSION_ID_KEY, sessionState.getSessionId());
		XmlUtils.setIntegerAttribute(packetNode, PRIVATE_ID_KEY, sessionState.getPrivateId());
		// writeUserValues is the counterpart of readUserValues in parse; changing one without the
		// other breaks round trips.
		ElementUtils.writeUserValues(packetNode, sessionState.getUserValues());
	}

	@Override
	public Response getModel() {
		return sessionState;
	}

}
