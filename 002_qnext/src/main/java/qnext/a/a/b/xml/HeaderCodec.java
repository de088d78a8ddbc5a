/*
 * Maps a ProxySetRequest to a packet element: the four identifiers OEM, UID, session id and
 * private id as integer attributes, and the proxy list as child elements. write mirrors parse,
 * setting the attributes first and then adding the proxies through ElementUtils.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.ProxySetRequest;

final class HeaderCodec implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	private static final String UID_KEY = "UID";
	private static final String SESSION_ID_KEY = "SESSION_ID";
	private static final String PRIVATE_ID_KEY = "PRIVATE_ID";

	/**
	 * Returned by getModel; whichever request the constructor received is the one parse fills.
	 */
	private final ProxySetRequest headerState;

	public HeaderCodec() {
		this(new ProxySetRequest());
	}
	
	public HeaderCodec(ProxySetRequest headerState) {
		this.headerState = headerState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// One attribute map serves all four integer lookups.
		NamedNodeMap attributes = packetNode.getAttributes();
		headerState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		headerState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		headerState.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_KEY));
		headerState.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_KEY));
		// The proxy list comes from child elements through ElementUtils.
		headerState.setProxyList(ElementUtils.readProxies(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, headerState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, headerState.getUid());
		XmlUtils.setIntegerAttribute(packetNode, SESSION_ID_KEY, headerState.getSessionId());
		XmlUtils.setIntegerAttribute(packetNode, PRIVATE_ID_KEY, headerState.getPrivateId());
		// writeProxies is the counterpart of the readProxies call in parse.
		ElementUtils.writeProxies(packetNode, headerState.getProxyList());
	}

	@Override
	public Response getModel() {
		return headerState;
	}
}
