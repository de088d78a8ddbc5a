/*
 * Carries a UrlListRequest whose only mapped field is the OEM value, kept as one integer attribute
 * on the packet element.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.UrlListRequest;

final class OemCodec implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	
	/**
	 * parse replaces the OEM on this object and write reads it back; getModel returns it.
	 */
	private final UrlListRequest oemState;

	public OemCodec() {
		this(new UrlListRequest());
	}
	
	public OemCodec(UrlListRequest oemState) {
		this.oemState = oemState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		oemState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, oemState.getOem());
	}

	@Override
	public Response getModel() {
		return oemState;
	}
}
