/*
 * Copies a GetUserValuesRequest to and from an XML element. The OEM, UID, session and private ids
 * are stored as integer attributes, and the requested keys as a collection named VALUE_KEYS with
 * VALUE_KEY items. parse fills the held request in place and write reads from it, with the same
 * names in both, so getModel returns the object that parse filled.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.GetUserValuesRequest;

final class KeyValuesXmlMapper implements ConfigHandler {
	
	private static final String OEM_ATTR 					= "OEM";			
	private static final String UID_ATTR 					= "UID";			
	private static final String SESSION_ID_ATTR 			= "SESSION_ID";	
	private static final String PRIVATE_ID_ATTR 			= "PRIVATE_ID";		
	private static final String VALUE_KEYS_ATTR 			= "VALUE_KEYS";
	private static final String VALUE_KEY_ATTR 				= "VALUE_KEY";
	
	private final GetUserValuesRequest keyValues;
	
	public KeyValuesXmlMapper() {
		this(new GetUserValuesRequest());
	}
	
	/**
	 * The reference is kept as is, so parse writes straight into the caller's request.
	 */
	public KeyValuesXmlMapper(GetUserValuesRequest keyValues) {
		this.keyValues = keyValues;
	}

	public void parse(Element element) throws XmlReadException {
		NamedNodeMap node = element.getAttributes();
		
		keyValues.setOem(XmlUtils.getIntegerAttribute(node, OEM_ATTR));
		keyValues.setUid(XmlUtils.getIntegerAttribute(node, UID_ATTR));
		keyValues.setSessionId(XmlUtils.getIntegerAttribute(node, SESSION_ID_ATTR));
		keyValues.setPrivateId(XmlUtils.getIntegerAttribute(node, PRIVATE_ID_ATTR));		
		// Unlike the ids, the keys come through the element itself, not its attribute map, because
		// the collection helper takes the element.
		keyValues.setValueKeys(XmlUtils.getCollection(element, VALUE_KEYS_ATTR, VALUE_KEY_ATTR));
	}

	public void write(Element element) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(element, OEM_ATTR, keyValues.getOem());
		XmlUtils.setIntegerAttribute(element, UID_ATTR, keyValues.getUid());
		XmlUtils.setIntegerAttribute(element, SESSION_ID_ATTR, keyValues.getSessionId());
		XmlUtils.setIntegerAttribute(element, PRIVATE_ID_ATTR, keyValues.getPrivateId());
		XmlUtils.setCollection(element, VALUE_KEYS_ATTR, VALUE_KEY_ATTR, keyValues.getValueKeys());
	}

	public Response getModel() {
		return keyValues;
	}
}
