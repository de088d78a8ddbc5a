/*
 * Maps the single proxy-required flag of a ProxyTestResponse to and from a boolean attribute of
 * the packet element.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.message.response.ProxyTestResponse;

final class ProxyCodec implements ConfigHandler {

	private static final String PROXY_REQUIRED_KEY = "PROXY_REQUIRED";
	
	/**
	 * parse writes into this object and write reads from it; a caller that passes its own response
	 * to the constructor sees parse results in it.
	 */
	private final ProxyTestResponse proxyState;

	public ProxyCodec() {
		this(new ProxyTestResponse());
	}
	
	public ProxyCodec(ProxyTestResponse proxyState) {
		this.proxyState = proxyState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		proxyState.setProxyRequired(XmlUtils.getBooleanAttribute(attributes, PROXY_REQUIRED_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setBooleanAttribute(packetNode, PROXY_REQUIRED_KEY, proxyState.getProxyRequired());
	}

	@Override
	public Response getModel() {
		return proxyState;
	}
}
