/*
 * Converts a SearchUsersRequest between its model fields and a packet element. The OEM value
 * travels as an integer attribute, and the search items travel as child content handled by
 * ElementUtils.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.SearchUsersRequest;

final class BinaryCodec implements ConfigHandler {
	
	private static final String OEM_KEY = "OEM";
	
	/**
	 * Held by reference, so a caller that passes its own request to the second constructor sees
	 * parse results directly in that object.
	 */
	private final SearchUsersRequest binaryState;
	
	public BinaryCodec() {
		this(new SearchUsersRequest());
	}
	
	public BinaryCodec(SearchUsersRequest binaryState) {
		this.binaryState = binaryState;
	}

	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		binaryState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		binaryState.setSearchItems(ElementUtils.readSearchItems(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, binaryState.getOem());
		ElementUtils.writeSearchItems(packetNode, binaryState.getSearchItems());
	}

	@Override
	public Response getModel() {
		return binaryState;
	}
}
