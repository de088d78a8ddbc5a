/*
 * Maps the UID of a CreateAccountResponse to and from a single integer attribute on the packet
 * element.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.message.response.CreateAccountResponse;

final class UidCodec implements ConfigHandler {

	private static final String UID_KEY = "UID";

	/**
	 * parse sets the UID on this response in place and write reads it back; getModel hands out
	 * this same object.
	 */
	private final CreateAccountResponse uidState;

	public UidCodec() {
		this(new CreateAccountResponse());
	}
	
	public UidCodec(CreateAccountResponse uidState) {
		this.uidState = uidState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		uidState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, uidState.getUid());
	}

	@Override
	public Response getModel() {
		return uidState;
	}
}
