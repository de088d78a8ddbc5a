/*
 * Pairs a LogoutAccountResponse with a packet element that carries no fields: parse and write do
 * nothing, so the element is left untouched and getModel returns the model exactly as constructed.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.LogoutAccountResponse;

final class BlankCodec implements ConfigHandler  {

	private final LogoutAccountResponse mModel;

	public BlankCodec() {
		this(new LogoutAccountResponse());
	}
	
	public BlankCodec(LogoutAccountResponse model) {
		mModel = model;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
	}

	@Override
	public Response getModel() {
		return mModel;
	}
}
