/*
 * Maps a WebSessionValidateRequest onto five integer values of an XML element: OEM, UID,
 * SESSION_ID, PRIVATE_ID and WEB_SESSION_CODE. parse sets each one on the held request and write
 * emits each one from it, so getModel returns whatever the last parse filled.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.WebSessionValidateRequest;

final class SessionXmlMapper implements ConfigHandler {
	
	private static final String OEM_ATTR 					= "OEM";			
	private static final String UID_ATTR 					= "UID";			
	private static final String SESSION_ID_ATTR 			= "SESSION_ID";	
	private static final String PRIVATE_ID_ATTR 			= "PRIVATE_ID";		
	private static final String WEB_SESSION_CODE_ATTR 		= "WEB_SESSION_CODE";
	
	private final WebSessionValidateRequest request;
	
	public SessionXmlMapper() {
		this(new WebSessionValidateRequest());
	}
	
	/**
	 * The given request is stored as is and later changed by parse.
	 */
	public SessionXmlMapper(WebSessionValidateRequest request) {
		this.request = request;
	}

	public void parse(Element element) throws XmlReadException {
		NamedNodeMap node = element.getAttributes();
		
		request.setOem(XmlUtils.getIntegerAttribute(node, OEM_ATTR));
		request.setUid(XmlUtils.getIntegerAttribute(node, UID_ATTR));
		request.setSessionId(XmlUtils.getIntegerAttribute(node, SESSION_ID_ATTR));
		request.setPrivateId(XmlUtils.getIntegerAttribute(node, PRIVATE_ID_ATTR));
		// The web session code is read as an integer, like the ids, matching setIntegerAttribute
		// in write.
		request.setWebSessionCode(XmlUtils.getIntegerAttribute(node, WEB_SESSION_CODE_ATTR));
	}

	public void write(Element element) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(element, OEM_ATTR, request.getOem());
		XmlUtils.setIntegerAttribute(element, UID_ATTR, request.getUid());
		XmlUtils.setIntegerAttribute(element, SESSION_ID_ATTR, request.getSessionId());
		XmlUtils.setIntegerAttribute(element, PRIVATE_ID_ATTR, request.getPrivateId());
		XmlUtils.setIntegerAttribute(element, WEB_SESSION_CODE_ATTR, request.getWebSessionCode());
	}

	public Response getModel() {
		return request;
	}
}
