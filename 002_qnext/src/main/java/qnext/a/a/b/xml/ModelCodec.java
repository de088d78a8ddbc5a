/*
 * parse and write handle the same two parts in the same order, the attribute before the users, and
 * both act on the request passed to or created by the constructor.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.UserValidateRequest;

/**
 * Carries the OEM attribute and a user list for a UserValidateRequest; the users are mapped by
 * ElementUtils.
 */
final class ModelCodec implements ConfigHandler {
	
	private static final String OEM_KEY = "OEM";
	
	/**
	 * getModel returns this object, so after parse it holds the values just read.
	 */
	private final UserValidateRequest modelState;

	public ModelCodec() {
		this(new UserValidateRequest());
	}
	
	public ModelCodec(UserValidateRequest modelState) {
		this.modelState = modelState;
	}

	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		modelState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		// readUsers and writeUsers are the same paired ElementUtils calls that the other user-list
		// handlers in this package use.
		modelState.setUsers(ElementUtils.readUsers(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, modelState.getOem());
		ElementUtils.writeUsers(packetNode, modelState.getUsers());
	}

	@Override
	public Response getModel() {
		return modelState;
	}
}
