/*
 * Maps a CreateAccountRequest to and from the attributes of one packet element: the OEM as an
 * integer, and the user name, password, reported IP and detected IP as strings. parse fills the
 * request in place, write copies the same fields back out, and getModel returns that request.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.CreateAccountRequest;

final class UserCodec implements ConfigHandler {
	
	private static final String OEM_KEY = "OEM";
	private static final String USER_NAME_KEY = "USER_NAME";
	private static final String PASSWORD_KEY = "PASSWORD";
	private static final String REPORTED_IP_KEY = "REPORTED_IP";
	private static final String DETECTED_IP_KEY = "DETECTED_IP";
	
	/**
	 * Held by reference, so a request passed to the one-argument constructor receives the parsed
	 * values directly.
	 */
	private final CreateAccountRequest userState;

	public UserCodec() {
		this(new CreateAccountRequest());
	}
	
	public UserCodec(CreateAccountRequest userState) {
		this.userState = userState;
	}
	
	public Response getModel() {
		return userState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// One attribute map serves all five lookups, and the key order matches write below.
		NamedNodeMap attributes = packetNode.getAttributes();
		userState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		userState.setUserName(XmlUtils.getAttributeValue(attributes, USER_NAME_KEY));
		userState.setPassword(XmlUtils.getAttributeValue(attributes, PASSWORD_KEY));
		userState.setReportedIp(XmlUtils.getAttributeValue(attributes, REPORTED_IP_KEY));
		userState.setDetectedIp(XmlUtils.getAttributeValue(attributes, DETECTED_IP_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// OEM is the only integer here; every other field uses the string setter.
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, userState.getOem());
		XmlUtils.setStringAttribute(packetNode, USER_NAME_KEY, userState.getUserName());
		XmlUtils.setStringAttribute(packetNode, PASSWORD_KEY, userState.getPassword());
		XmlUtils.setStringAttribute(packetNode, REPORTED_IP_KEY, userState.getReportedIp());
		XmlUtils.setStringAttribute(packetNode, DETECTED_IP_KEY, userState.getDetectedIp());
	}

}
