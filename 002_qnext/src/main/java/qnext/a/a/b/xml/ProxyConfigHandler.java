/*
 * Converts a proxy request between proxyState and five integer attributes on the DATA element: the
 * four identity fields plus the proxy count.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.GetProxiesRequest;

/**
 * Maps a GetProxiesRequest: the session identity and the number of proxies asked for.
 */
final class ProxyConfigHandler implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	private static final String UID_KEY = "UID";
	private static final String SESSION_ID_KEY = "SESSION_ID";
	private static final String PRIVATE_ID_KEY = "PRIVATE_ID";
	private static final String NUM_PROXIES_KEY = "NUM_PROXIES";

	/**
	 * This model is filled by parse and read by write; the no-argument constructor supplies an
	 * empty request.
	 */
	private final GetProxiesRequest proxyState;

	public ProxyConfigHandler() {
		this(new GetProxiesRequest());
	}
	
	public ProxyConfigHandler(GetProxiesRequest proxyState) {
		this.proxyState = proxyState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// All five fields are attributes, so child elements are never examined.
		NamedNodeMap attributes = packetNode.getAttributes();
		// Each integer reads as null when absent; an unreadable value can end the parse with
		// XmlReadException, leaving the later fields unset.
		proxyState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		proxyState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		proxyState.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_KEY));
		proxyState.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_KEY));
		// The proxy count is parsed like the identity fields, so a missing count gives null rather
		// than zero.
		proxyState.setNumProxies(XmlUtils.getIntegerAttribute(attributes, NUM_PROXIES_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// The attributes are written in the order they are read, and null fields write no
		// attribute.
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, proxyState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, proxyState.getUid());
		XmlUtils.setIntegerAttribute(packetNode, SESSION_ID_KEY, proxyState.getSessionId());
		XmlUtils.setIntegerAttribute(packetNode, PRIVATE_ID_KEY, proxyState.getPrivateId());
		XmlUtils.setIntegerAttribute(packetNode, NUM_PROXIES_KEY, proxyState.getNumProxies());
	}

	@Override
	public Response getModel() {
		return proxyState;
	}
}
