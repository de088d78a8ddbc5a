/*
 * Maps the valid flag of a WebSessionValidateResponse to and from a boolean attribute of the
 * packet element.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.message.response.WebSessionValidateResponse;

final class ValidCodec implements ConfigHandler {

	private static final String VALID_KEY = "VALID";
	
	/**
	 * parse sets the flag on this response in place and write reads it back, and getModel returns
	 * the same object.
	 */
	private final WebSessionValidateResponse validState;

	public ValidCodec() {
		this(new WebSessionValidateResponse());
	}
	
	public ValidCodec(WebSessionValidateResponse validState) {
		this.validState = validState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		validState.setValid(XmlUtils.getBooleanAttribute(attributes, VALID_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setBooleanAttribute(packetNode, VALID_KEY, validState.getValid());
	}

	@Override
	public Response getModel() {
		return validState;
	}
}
