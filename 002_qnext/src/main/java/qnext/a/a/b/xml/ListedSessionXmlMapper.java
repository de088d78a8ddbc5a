/*
 * Copies a UserRedirectRequest to and from an XML element. It covers four integer ids, the
 * reported and detected IP strings, and a collection of integer UIDs. parse writes into the held
 * request and write reads from it, in the same order and with the same names. getModel hands back
 * that same request.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.UserRedirectRequest;

final class ListedSessionXmlMapper implements ConfigHandler {
	
	private static final String OEM_ATTR 					= "OEM";			
	private static final String UID_ATTR 					= "UID";			
	private static final String SESSION_ID_ATTR 			= "SESSION_ID";	
	private static final String PRIVATE_ID_ATTR 			= "PRIVATE_ID";
	private static final String REPORTED_IP_ATTR			= "REPORTED_IP";	
	private static final String DETECTED_IP_ATTR			= "DETECTED_IP";	
	private static final String UID_LIST_ATTR 				= "UID_LIST";
	/**
	 * Has the same text as UID_ATTR. The top-level UID is read from this element's attribute map,
	 * while this name goes to the integer collection helper for the items under UID_LIST.
	 */
	private static final String UID_ITEM_ATTR 				= "UID";		
	
	private final UserRedirectRequest listedSession;
	
	public ListedSessionXmlMapper() {
		this(new UserRedirectRequest());
	}
	
	/**
	 * The caller's request is kept, so parse fills it in place and getModel returns it.
	 */
	public ListedSessionXmlMapper(UserRedirectRequest listedSession) {
		this.listedSession = listedSession;
	}

	public void parse(Element element) throws XmlReadException {
		NamedNodeMap node = element.getAttributes();
		
		listedSession.setOem(XmlUtils.getIntegerAttribute(node, OEM_ATTR));
		listedSession.setUid(XmlUtils.getIntegerAttribute(node, UID_ATTR));
		listedSession.setSessionId(XmlUtils.getIntegerAttribute(node, SESSION_ID_ATTR));
		listedSession.setPrivateId(XmlUtils.getIntegerAttribute(node, PRIVATE_ID_ATTR));		
		listedSession.setReportedIp(XmlUtils.getAttributeValue(node, REPORTED_IP_ATTR));
		listedSession.setDetectedIp(XmlUtils.getAttributeValue(node, DETECTED_IP_ATTR));
		// Passed the element, not the attribute map, because the list goes through the XmlUtils
		// integer collection helper.
		listedSession.setUidList(XmlUtils.getIntegerCollection(element, UID_LIST_ATTR, UID_ITEM_ATTR));
	}

	public void write(Element element) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(element, OEM_ATTR, listedSession.getOem());
		XmlUtils.setIntegerAttribute(element, UID_ATTR, listedSession.getUid());
		XmlUtils.setIntegerAttribute(element, SESSION_ID_ATTR, listedSession.getSessionId());
		XmlUtils.setIntegerAttribute(element, PRIVATE_ID_ATTR, listedSession.getPrivateId());
		XmlUtils.setStringAttribute(element, REPORTED_IP_ATTR, listedSession.getReportedIp());
		XmlUtils.setStringAttribute(element, DETECTED_IP_ATTR, listedSession.getDetectedIp());
		XmlUtils.setIntegerCollection(element, UID_LIST_ATTR, UID_ITEM_ATTR, listedSession.getUidList());
	}

	public Response getModel() {
		return listedSession;
	}
}
