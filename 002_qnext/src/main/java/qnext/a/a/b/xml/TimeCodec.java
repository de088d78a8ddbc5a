/*
 * Maps the user list of a SearchUsersResponse to and from a packet element with ElementUtils
 * readUsers and writeUsers. It sets no attributes, and getModel returns the same response that
 * parse fills.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.SearchUsersResponse;

final class TimeCodec implements ConfigHandler {

	private final SearchUsersResponse timeState;

	public TimeCodec() {
		this(new SearchUsersResponse());
	}
	
	public TimeCodec(SearchUsersResponse timeState) {
		this.timeState = timeState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		timeState.setUsers(ElementUtils.readUsers(packetNode));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		ElementUtils.writeUsers(packetNode, timeState.getUsers());
	}

	@Override
	public Response getModel() {
		return timeState;
	}
}
