/*
 * Maps a GetUserNamesRequest: the OEM value as an integer attribute, and the list of user ids as a
 * nested integer collection.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.GetUserNamesRequest;

final class UidListCodec implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	/**
	 * UID_LIST names the wrapper element and UID each integer entry inside it, as passed to the
	 * XmlUtils collection helpers.
	 */
	private static final String UID_LIST_KEY = "UID_LIST";
	private static final String UID_KEY = "UID";
	
	/**
	 * Filled by parse and read by write; getModel returns it.
	 */
	private final GetUserNamesRequest uidListState;

	public UidListCodec() {
		this(new GetUserNamesRequest());
	}
	
	public UidListCodec(GetUserNamesRequest uidListState) {
		this.uidListState = uidListState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		uidListState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		// Read from child elements of packetNode rather than from the attribute map.
		uidListState.setUidList(XmlUtils.getIntegerCollection(packetNode, UID_LIST_KEY, UID_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, uidListState.getOem());
		XmlUtils.setIntegerCollection(packetNode, UID_LIST_KEY, UID_KEY, uidListState.getUidList());
	}

	@Override
	public Response getModel() {
		return uidListState;
	}
}
