/*
 * Maps a LoginAccountRequest to and from the attributes of one packet element, plus a nested
 * collection of user value keys. parse reads each key from the element's attribute map into the
 * request, and write sets the same keys back in the same order, so the two methods must stay in
 * step when a field is added. Integer fields go through the integer helpers of XmlUtils and text
 * fields through the string helpers.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.LoginAccountRequest;

final class ConnectionCodec implements ConfigHandler {
	
	/**
	 * Attribute and element names used on the wire; parse and write share them, so renaming one
	 * changes both directions.
	 */
	private static final String OEM_KEY = "OEM";
	private static final String UID_KEY = "UID";
	private static final String PASSWORD_KEY = "PASSWORD";
	private static final String PORT_KEY = "PORT";
	private static final String CONNECT_LEVEL_IN_KEY = "CONNECT_LEVEL_IN";
	private static final String CONNECT_LEVEL_OUT_KEY = "CONNECT_LEVEL_OUT";
	private static final String DETECTED_IP_KEY = "DETECTED_IP";
	private static final String REPORTED_IP_KEY = "REPORTED_IP";
	private static final String OS_TEXT_KEY = "OS_TEXT";
	/**
	 * USER_VALUE_KEYS names the wrapper element and USER_VALUE_KEY each item inside it, and the
	 * two are passed together to the XmlUtils collection helpers.
	 */
	private static final String USER_VALUE_KEYS_KEY = "USER_VALUE_KEYS";
	private static final String USER_VALUE_KEY = "USER_VALUE_KEY";
	
	/**
	 * Same object that getModel returns; parse overwrites its fields in place rather than building
	 * a new request.
	 */
	private final LoginAccountRequest connectionState;
	
	public ConnectionCodec() {
		this(new LoginAccountRequest());
	}
	
	public ConnectionCodec(LoginAccountRequest connectionState) {
		this.connectionState = connectionState;
	}

	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		connectionState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		connectionState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		connectionState.setPassword(XmlUtils.getAttributeValue(attributes, PASSWORD_KEY));
		connectionState.setPort(XmlUtils.getIntegerAttribute(attributes, PORT_KEY));
		connectionState.setConnectLevelIn(XmlUtils.getAttributeValue(attributes, CONNECT_LEVEL_IN_KEY));
		connectionState.setConnectLevelOut(XmlUtils.getAttributeValue(attributes, CONNECT_LEVEL_OUT_KEY));
		connectionState.setDetectedIp(XmlUtils.getAttributeValue(attributes, DETECTED_IP_KEY));
		connectionState.setReportedIp(XmlUtils.getAttributeValue(attributes, REPORTED_IP_KEY));
		connectionState.setOsText(XmlUtils.getAttributeValue(attributes, OS_TEXT_KEY));
		// The collection is read from child elements of packetNode, not from the attribute map
		// fetched above.
		connectionState.setUserValueKeys(XmlUtils.getCollection(packetNode, USER_VALUE_KEYS_KEY, USER_VALUE_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, connectionState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, connectionState.getUid());
		XmlUtils.setStringAttribute(packetNode, PASSWORD_KEY, connectionState.getPassword());
		XmlUtils.setIntegerAttribute(packetNode, PORT_KEY, connectionState.getPort());
		XmlUtils.setStringAttribute(packetNode, CONNECT_LEVEL_IN_KEY, connectionState.getConnectLevelIn());
		XmlUtils.setStringAttribute(packetNode, CONNECT_LEVEL_OUT_KEY, connectionState.getConnectLevelOut());
		XmlUtils.setStringAttribute(packetNode, DETECTED_IP_KEY, connectionState.getDetectedIp());
		XmlUtils.setStringAttribute(packetNode, REPORTED_IP_KEY, connectionState.getReportedIp());
		XmlUtils.setStringAttribute(packetNode, OS_TEXT_KEY, connectionState.getOsText());
		XmlUtils.setCollection(packetNode, USER_VALUE_KEYS_KEY, USER_VALUE_KEY, connectionState.getUserValueKeys());
	}

	@Override
	public Response getModel() {
		return connectionState;
	}
}
