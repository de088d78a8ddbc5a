/*
 * Converts a user-values response between objectState and the DATA element, delegating the whole
 * list to ElementUtils.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.GetUserValuesResponse;

/**
 * Maps a GetUserValuesResponse: only the list of user values asked for.
 */
final class ObjectConfigHandler implements ConfigHandler {

	private final GetUserValuesResponse objectState;

	public ObjectConfigHandler() {
		this(new GetUserValuesResponse());
	}
	
	public ObjectConfigHandler(GetUserValuesResponse objectState) {
		this.objectState = objectState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		// The element's content is replaced wholesale by what ElementUtils reads.
		objectState.setUserValues(ElementUtils.readUserValues(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// The list layout is decided entirely by ElementUtils.
		ElementUtils.writeUserValues(packetNode, objectState.getUserValues());
	}

	@Override
	public Response getModel() {
		return objectState;
	}
}
