/*
 * Maps a ProxyTestRequest onto the attributes of a packet element: OEM, UID and port as integers,
 * and detected IP and message as strings. parse copies each attribute into the request and write
 * copies them back, so both lists of keys must match.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.ProxyTestRequest;

final class DetectionCodec implements ConfigHandler {
	
	private static final String OEM_KEY = "OEM";
	private static final String UID_KEY = "UID";
	private static final String DETECTED_IP_KEY = "DETECTED_IP";
	private static final String PORT_KEY = "PORT";
	private static final String MESSAGE_KEY = "MESSAGE";
	
	/**
	 * Filled in place by parse and read by write; the one-argument constructor lets the caller
	 * supply and keep this request.
	 */
	private final ProxyTestRequest detectionState;
	
	public DetectionCodec() {
		this(new ProxyTestRequest());
	}
	
	public DetectionCodec(ProxyTestRequest detectionState) {
		this.detectionState = detectionState;
	}

	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// Fetched once and reused for every lookup below.
		NamedNodeMap attributes = packetNode.getAttributes();
		detectionState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		detectionState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		detectionState.setDetectedIp(XmlUtils.getAttributeValue(attributes, DETECTED_IP_KEY));
		detectionState.setPort(XmlUtils.getIntegerAttribute(attributes, PORT_KEY));
		detectionState.setMessage(XmlUtils.getAttributeValue(attributes, MESSAGE_KEY));
	}

	/**
	 * Only attributes are written here; no child elements are added.
	 */
	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, detectionState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, detectionState.getUid());
		XmlUtils.setStringAttribute(packetNode, DETECTED_IP_KEY, detectionState.getDetectedIp());
		XmlUtils.setIntegerAttribute(packetNode, PORT_KEY, detectionState.getPort());
		XmlUtils.setStringAttribute(packetNode, MESSAGE_KEY, detectionState.getMessage());
	}

	@Override
	public Response getModel() {
		return detectionState;
	}
}
