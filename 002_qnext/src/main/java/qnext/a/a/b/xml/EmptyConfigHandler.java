/*
 * Gives a SetUserDetailsResponse a codec that reads and writes nothing, so only its model is
 * exposed.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.SetUserDetailsResponse;

/**
 * Handler for a SetUserDetailsResponse, which has no fields on the wire.
 */
final class EmptyConfigHandler implements ConfigHandler {

	private final SetUserDetailsResponse emptyState;

	public EmptyConfigHandler() {
		this(new SetUserDetailsResponse());
	}
	
	public EmptyConfigHandler(SetUserDetailsResponse emptyState) {
		this.emptyState = emptyState;
	}
	
	/**
	 * Nothing is read: the element's content is ignored and the model stays as constructed.
	 */
	@Override
	public void parse(Element packetNode) throws XmlReadException {
	}

	/**
	 * Nothing is written, so the element stays empty.
	 */
	@Override
	public void write(Element packetNode) throws XmlWriteException {
	}

	@Override
	public Response getModel() {
		return emptyState;
	}
}
