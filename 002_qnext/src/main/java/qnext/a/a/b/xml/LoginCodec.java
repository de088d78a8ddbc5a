/*
 * Converts a GetWebmailContactsRequest to and from a packet element's attributes. Four integer
 * identifiers (OEM, UID, session id, private id) are followed by three strings: login name,
 * password and webmail service. parse sets each field from the attribute map, and write emits the
 * same keys in the same order, so any new field must be added to both.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.GetWebmailContactsRequest;

final class LoginCodec implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	private static final String UID_KEY = "UID";
	private static final String SESSION_ID_KEY = "SESSION_ID";
	private static final String PRIVATE_ID_KEY = "PRIVATE_ID";
	private static final String LOGIN_NAME_KEY = "LOGIN_NAME";
	private static final String PASSWORD_KEY = "PASSWORD";
	private static final String WEBMAIL_SERVICE_KEY = "WEBMAIL_SERVICE";
	
	/**
	 * Holds the request that parse fills in place and write reads; getModel returns this same
	 * object.
	 */
	private final GetWebmailContactsRequest loginState;
	
	public LoginCodec() {
		this(new GetWebmailContactsRequest());
	}
	
	public LoginCodec(GetWebmailContactsRequest loginState) {
		this.loginState = loginState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// Read once and shared by all seven lookups.
		NamedNodeMap attributes = packetNode.getAttributes();
		loginState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		loginState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		loginState.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_KEY));
		loginState.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_KEY));
		loginState.setLoginName(XmlUtils.getAttributeValue(attributes, LOGIN_NAME_KEY));
		loginState.setPassword(XmlUtils.getAttributeValue(attributes, PASSWORD_KEY));
		loginState.setWebmailService(XmlUtils.getAttributeValue(attributes, WEBMAIL_SERVICE_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// Each key uses the setter that matches its getter in parse: the integer setter for the
		// ids and the string setter for the text fields.
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, loginState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, loginState.getUid());
		XmlUtils.setIntegerAttribute(packetNode, SESSION_ID_KEY, loginState.getSessionId());
		XmlUtils.setIntegerAttribute(packetNode, PRIVATE_ID_KEY, loginState.getPrivateId());
		XmlUtils.setStringAttribute(packetNode, LOGIN_NAME_KEY, loginState.getLoginName());
		XmlUtils.setStringAttribute(packetNode, PASSWORD_KEY, loginState.getPassword());
		XmlUtils.setStringAttribute(packetNode, WEBMAIL_SERVICE_KEY, loginState.getWebmailService());
	}

	@Override
	public Response getModel() {
		return loginState;
	}
}
