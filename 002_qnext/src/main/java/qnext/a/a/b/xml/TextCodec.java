/*
 * Maps the validated user list of a UserValidateResponse to and from a packet element, using only
 * ElementUtils. No attributes are involved, and getModel returns the response that parse filled.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.UserValidateResponse;

final class TextCodec implements ConfigHandler {
	
	private final UserValidateResponse textState;

	public TextCodec() {
		this(new UserValidateResponse());
	}
	
	public TextCodec(UserValidateResponse textState) {
		this.textState = textState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		textState.setValidatedUsers(ElementUtils.readUsers(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		ElementUtils.writeUsers(packetNode, textState.getValidatedUsers());
	}

	@Override
	public Response getModel() {
		return textState;
	}

}
