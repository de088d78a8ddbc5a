/*
 * Converts a CRC-block request between jarState and three attributes on the DATA element: one
 * integer and two strings.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.CrcBlockRequest;

/**
 * Maps a CrcBlockRequest: the oem, and the name and version of the jar whose CRC block is asked for.
 */
final class JarConfigHandler implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	private static final String JAR_NAME_KEY = "JAR_NAME";
	private static final String JAR_VERSION_KEY = "JAR_VERSION";

	/**
	 * This model is filled by parse and read by write; the no-argument constructor supplies an
	 * empty request.
	 */
	private final CrcBlockRequest jarState;

	public JarConfigHandler() {
		this(new CrcBlockRequest());
	}
	
	public JarConfigHandler(CrcBlockRequest jarState) {
		this.jarState = jarState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		// OEM reads as null when absent; an unreadable value can stop the parse with
		// XmlReadException before the jar fields are set.
		jarState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		// The jar name and version are kept as raw text, and are null when absent.
		jarState.setJarName(XmlUtils.getAttributeValue(attributes, JAR_NAME_KEY));
		jarState.setJarVersion(XmlUtils.getAttributeValue(attributes, JAR_VERSION_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		// Null fields write no attribute, so an unset jar version is left out.
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, jarState.getOem());
		XmlUtils.setStringAttribute(packetNode, JAR_NAME_KEY, jarState.getJarName());
		XmlUtils.setStringAttribute(packetNode, JAR_VERSION_KEY, jarState.getJarVersion());
	}

	@Override
	public Response getModel() {
		return jarState;
	}
}
