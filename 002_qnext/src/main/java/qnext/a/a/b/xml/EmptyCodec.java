/*
 * Binds a SetUserValuesResponse to a packet element that carries no fields; parse and write do
 * nothing, so getModel returns the response unchanged from construction.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.SetUserValuesResponse;

final class EmptyCodec implements ConfigHandler {
	
	private final SetUserValuesResponse emptyState;

	public EmptyCodec() {
		this(new SetUserValuesResponse());
	}
	
	public EmptyCodec(SetUserValuesResponse emptyState) {
		this.emptyState = emptyState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
	}

	@Override
	public Response getModel() {
		return emptyState;
	}
}
