/*
 * Reads and writes a VersionListRequest's OEM id and OS info string under the names OEM and
 * OSINFO. parse fills the held request, write copies from it, and getModel returns it.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.VersionListRequest;

final class OsInfoXmlMapper implements ConfigHandler {
	
	private static final String OEM_ATTR 					= "OEM";			
	private static final String OSINFO_ATTR 				= "OSINFO";			
	
	private final VersionListRequest osInfo;
	
	/**
	 * Without an argument it starts from a new, empty request.
	 */
	public OsInfoXmlMapper() {
		this(new VersionListRequest());
	}
	
	public OsInfoXmlMapper(VersionListRequest osInfo) {
		this.osInfo = osInfo;
	}

	public void parse(Element element) throws XmlReadException {
		NamedNodeMap node = element.getAttributes();
		
		osInfo.setOem(XmlUtils.getIntegerAttribute(node, OEM_ATTR));
		osInfo.setOsInfo(XmlUtils.getAttributeValue(node, OSINFO_ATTR));
	}

	public void write(Element element) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(element, OEM_ATTR, osInfo.getOem());
		XmlUtils.setStringAttribute(element, OSINFO_ATTR, osInfo.getOsInfo());
	}

	public Response getModel() {
		return osInfo;
	}
}
