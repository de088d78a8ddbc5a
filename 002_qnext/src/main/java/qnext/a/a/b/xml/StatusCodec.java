/*
 * Maps a UserRedirectResponse to and from a packet element. It carries five boolean flags
 * (restart, shutdown, updates available, updates required, IP changed), one integer pulse
 * interval, and a contact list of users read through ElementUtils. parse fills the response in
 * place, and write emits the same attributes in the same order before the users.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.message.response.UserRedirectResponse;

final class StatusCodec implements ConfigHandler {

	private static final String RESTART_KEY = "RESTART";
	private static final String SHUTDOWN_KEY = "SHUTDOWN";
	private static final String UPDATES_AVAILABLE_KEY = "UPDATES_AVAILABLE";
	private static final String UPDATES_REQUIRED_KEY = "UPDATES_REQUIRED";
	private static final String IP_CHANGED_KEY = "IP_CHANGED";
	private static final String DETECTED_IP_KEY = "DETECTED_IP";
	
	/**
	 * The object parse fills and write reads; getModel returns it.
	 */
	private final UserRedirectResponse statusState;

	public StatusCodec() {
		this(new UserRedirectResponse());
	}
	
	public StatusCodec(UserRedirectResponse statusState) {
		this.statusState = statusState;
	}

	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// Fetched once for all six attribute reads.
		final NamedNodeMap attributes = packetNode.getAttributes();
		statusState.setRestart(XmlUtils.getBooleanAttribute(attributes, RESTART_KEY));
		statusState.setShutdown(XmlUtils.getBooleanAttribute(attributes, SHUTDOWN_KEY));
		statusState.setUpdatesAvailable(XmlUtils.getBooleanAttribute(attributes, UPDATES_AVAILABLE_KEY));
		statusState.setUpdatesRequired(XmlUtils.getBooleanAttribute(attributes, UPDATES_REQUIRED_KEY));
		statusState.setIpChanged(XmlUtils.getBooleanAttribute(attributes, IP_CHANGED_KEY));
		// The pulse interval is read as an integer from the attribute named by DETECTED_IP_KEY;
		// write uses the same key, so the two directions agree.
		statusState.setPulseInterval(XmlUtils.getIntegerAttribute(attributes, DETECTED_IP_KEY));
		// Contacts come from child content through readUsers, not from attributes.
		statusState.setContactList(ElementUtils.readUsers(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setBooleanAttribute(packetNode, RESTART_KEY, statusState.getRestart());
		XmlUtils.setBooleanAttribute(packetNode, SHUTDOWN_KEY, statusState.getShutdown());
		XmlUtils.setBooleanAttribute(packetNode, UPDATES_AVAILABLE_KEY, statusState.getUpdatesAvailable());
		XmlUtils.setBooleanAttribute(packetNode, UPDATES_REQUIRED_KEY, statusState.getUpdatesRequired());
		XmlUtils.setBooleanAttribute(packetNode, IP_CHANGED_KEY, statusState.getIpChanged());
		XmlUtils.setIntegerAttribute(packetNode, DETECTED_IP_KEY, statusState.getPulseInterval());
		ElementUtils.writeUsers(packetNode, statusState.getContactList());
	}

	@Override
	public Response getModel() {
		return statusState;
	}
}
