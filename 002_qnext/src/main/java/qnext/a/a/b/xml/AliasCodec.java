/*
 * Maps the proxy user list of a GetProxiesResponse to and from a packet element, passing both
 * directions to ElementUtils; getModel hands back the same response object that parse fills and
 * write reads.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.GetProxiesResponse;

final class AliasCodec implements ConfigHandler {

	private final GetProxiesResponse aliasState;

	public AliasCodec() {
		this(new GetProxiesResponse());
	}
	
	public AliasCodec(GetProxiesResponse aliasState) {
		this.aliasState = aliasState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		aliasState.setProxyUsers(ElementUtils.readUsers(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		ElementUtils.writeUsers(packetNode, aliasState.getProxyUsers());
	}

	@Override
	public Response getModel() {
		return aliasState;
	}

}
