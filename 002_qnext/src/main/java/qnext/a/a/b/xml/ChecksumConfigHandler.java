/*
 * Converts a CRC-block response between its model in checksumState and one attribute on the DATA
 * element.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.message.response.CrcBlockResponse;

/**
 * Maps a CrcBlockResponse: the CRC block travels as one hex attribute.
 */
final class ChecksumConfigHandler implements ConfigHandler {

	private static final String CRC_BLOCK_KEY = "CRC_BLOCK";

	/**
	 * The model is filled by parse and read by write; the no-argument constructor supplies an
	 * empty response.
	 */
	private final CrcBlockResponse checksumState;

	public ChecksumConfigHandler() {
		this(new CrcBlockResponse());
	}
	
	public ChecksumConfigHandler(CrcBlockResponse checksumState) {
		this.checksumState = checksumState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		// The hex text is turned back into bytes; an absent attribute gives a null block.
		checksumState.setCrcBlock(XmlUtils.getBytesAttribute(attributes, CRC_BLOCK_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// A null block writes no attribute.
		XmlUtils.setBytesAttribute(packetNode, CRC_BLOCK_KEY, checksumState.getCrcBlock());
	}

	@Override
	public Response getModel() {
		return checksumState;
	}
}
