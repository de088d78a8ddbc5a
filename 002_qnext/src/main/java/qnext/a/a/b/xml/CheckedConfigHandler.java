/*
 * Moves a user-details update between the DATA element and the request held in checkedState. parse
 * reads the four identity integers and then the user through ElementUtils, and write emits them in
 * the same order, attributes first and then the USER child.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.SetUserDetailsRequest;

/**
 * Maps a SetUserDetailsRequest: the session identity as attributes and the user's details as one
 * USER child.
 */
final class CheckedConfigHandler implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	private static final String SESSION_ID_KEY = "SESSION_ID";
	private static final String PRIVATE_ID_KEY = "PRIVATE_ID";
	private static final String UID_KEY = "UID";

	/**
	 * This model is filled by parse and read by write; the no-argument constructor supplies an
	 * empty request.
	 */
	private final SetUserDetailsRequest checkedState;

	public CheckedConfigHandler() {
		this(new SetUserDetailsRequest());
	}
	
	public CheckedConfigHandler(SetUserDetailsRequest checkedState) {
		this.checkedState = checkedState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		// Each identity attribute reads as null when absent; an unreadable value can end the parse
		// with XmlReadException, leaving later fields unset.
		checkedState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		checkedState.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_KEY));
		checkedState.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_KEY));
		checkedState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		// The USER child is read only after all attributes have been set.
		checkedState.setUser(ElementUtils.readUser(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// Null identity fields write no attribute, so a partly filled request writes only what it
		// holds.
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, checkedState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, SESSION_ID_KEY, checkedState.getSessionId());
		XmlUtils.setIntegerAttribute(packetNode, PRIVATE_ID_KEY, checkedState.getPrivateId());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, checkedState.getUid());
		ElementUtils.writeUser(packetNode, checkedState.getUser());
	}

	@Override
	public Response getModel() {
		return checkedState;
	}
}
