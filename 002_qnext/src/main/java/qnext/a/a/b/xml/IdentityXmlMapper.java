/*
 * Wraps a ProxySetResponse in a handler whose parse and write leave the element untouched, so
 * getModel returns the response just as it was constructed.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.ProxySetResponse;

final class IdentityXmlMapper implements ConfigHandler {
	
	private final ProxySetResponse identity;
	
	/**
	 * The no-argument form starts from a fresh, empty response.
	 */
	public IdentityXmlMapper() {
		this(new ProxySetResponse());
	}
	
	public IdentityXmlMapper(ProxySetResponse identity) {
		this.identity = identity;
	}

	public void parse(Element element) throws XmlReadException {
		// no attributes are read
	}

	public void write(Element element) throws XmlWriteException {
		// no attributes are written
	}

	public Response getModel() {
		return identity;
	}

}
