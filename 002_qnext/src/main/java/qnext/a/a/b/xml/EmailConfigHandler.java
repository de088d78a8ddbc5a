/*
 * Translates the stock-message request between emailState and the DATA element. parse fills the
 * model from attributes, the RECIPIENTS list and the SUBSTITUTIONS map, and write emits the same
 * pieces in the layout parse reads, attributes first, then recipients, then substitutions. Every
 * absent attribute or list becomes null and every null field is skipped on write, so optional
 * parts stay optional in both directions.
 */
package qnext.a.a.b.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import qnext.message.Response;
import qnext.protocol.request.SendStockMessageRequest;

/**
 * Maps a SendStockMessageRequest: the session identity, trigger key and override flags as
 * attributes, the recipients as a collection and the substitutions as SUBSTITUTION children with a
 * KEY and a VALUE attribute each.
 */
final class EmailConfigHandler implements ConfigHandler {

	private static final String OEM_KEY = "OEM";
	private static final String UID_KEY = "UID";
	private static final String SESSION_ID_KEY = "SESSION_ID";
	private static final String PRIVATE_ID_KEY = "PRIVATE_ID";
	private static final String TRIGGER_KEY_KEY = "TRIGGER_KEY";
	private static final String RECIPIENTS_KEY = "RECIPIENTS";
	private static final String RECIPIENT_KEY = "RECIPIENT";
	private static final String SUBSTITUTIONS_KEY = "SUBSTITUTIONS";
	private static final String SUBSTITUTION_KEY = "SUBSTITUTION";
	private static final String KEY_KEY = "KEY";
	private static final String VALUE_KEY = "VALUE";
	private static final String OVERRIDE_FROM_NAME_KEY = "OVERRIDE_FROM_NAME";
	private static final String OVERRIDE_FROM_EMAIL_KEY = "OVERRIDE_FROM_EMAIL";
	private static final String OVERRIDE_REPLY_TO_KEY = "OVERRIDE_REPLY_TO";

	/**
	 * This model is filled by parse and read by write; passing one in lets a prepared request be
	 * written or the parsed one be kept by the caller.
	 */
	private final SendStockMessageRequest emailState;

	public EmailConfigHandler() {
		this(new SendStockMessageRequest());
	}
	
	public EmailConfigHandler(SendStockMessageRequest emailState) {
		this.emailState = emailState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		// Each integer attribute reads as null when absent; an unreadable value can end the parse
		// with XmlReadException before the later fields are set.
		emailState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		emailState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		emailState.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_KEY));
		emailState.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_KEY));
		// The trigger key is taken as raw text, with no conversion.
		emailState.setTriggerKey(XmlUtils.getAttributeValue(attributes, TRIGGER_KEY_KEY));
		// The three override flags read as Boolean, and as null when the attribute is absent.
		emailState.setOverrideFromName(XmlUtils.getBooleanAttribute(attributes, OVERRIDE_FROM_NAME_KEY));
		emailState.setOverrideFromEmail(XmlUtils.getBooleanAttribute(attributes, OVERRIDE_FROM_EMAIL_KEY));
		emailState.setOverrideReplyTo(XmlUtils.getBooleanAttribute(attributes, OVERRIDE_REPLY_TO_KEY));
		// This is null when there is no RECIPIENTS element or more than one; otherwise it holds
		// the texts of the RECIPIENT children in document order.
		emailState.setRecipients(XmlUtils.getCollection(packetNode, RECIPIENTS_KEY, RECIPIENT_KEY));
		
		// An absent SUBSTITUTIONS element leaves the map null, as a null map writes none.
		HashMap subMap = null;
		// getElementsByTagName matches SUBSTITUTIONS at any depth below the DATA element, and only
		// exactly one match builds a map, so two such elements leave the map null just as none
		// would.
		NodeList lists = packetNode.getElementsByTagName(SUBSTITUTIONS_KEY);
		if (lists.getLength() == 1) {
			subMap = new HashMap();
			// Unlike recipients, SUBSTITUTION entries are found at any depth inside the list
			// element, not only as direct children.
			NodeList entries = ((Element) lists.item(0)).getElementsByTagName(SUBSTITUTION_KEY);
			for (int count = 0; count < entries.getLength(); count++) {
				NamedNodeMap entry = entries.item(count).getAttributes();
				// A missing KEY or VALUE is stored as a null key or value; a repeated KEY keeps
				// the last VALUE, since put replaces the earlier entry.
				subMap.put(XmlUtils.getAttributeValue(entry, KEY_KEY), XmlUtils.getAttributeValue(entry, VALUE_KEY));
			}
		}
		emailState.setSubMap(subMap);
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, emailState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, emailState.getUid());
		XmlUtils.setIntegerAttribute(packetNode, SESSION_ID_KEY, emailState.getSessionId());
		XmlUtils.setIntegerAttribute(packetNode, PRIVATE_ID_KEY, emailState.getPrivateId());
		// Null fields, such as an unset trigger key, write no attribute.
		XmlUtils.setStringAttribute(packetNode, TRIGGER_KEY_KEY, emailState.getTriggerKey());
		XmlUtils.setBooleanAttribute(packetNode, OVERRIDE_FROM_NAME_KEY, emailState.getOverrideFromName());
		XmlUtils.setBooleanAttribute(packetNode, OVERRIDE_FROM_EMAIL_KEY, emailState.getOverrideFromEmail());
		XmlUtils.setBooleanAttribute(packetNode, OVERRIDE_REPLY_TO_KEY, emailState.getOverrideReplyTo());
		// Each recipient is written through String.valueOf as a RECIPIENT item under one
		// RECIPIENTS element.
		XmlUtils.setCollection(packetNode, RECIPIENTS_KEY, RECIPIENT_KEY, emailState.getRecipients());
		
		if (null != emailState.getSubMap()) {
			Element list = XmlUtils.appendChildElement(packetNode, SUBSTITUTIONS_KEY);
			// The map's own iteration order decides the order of the SUBSTITUTION children.
			for (Iterator iter = emailState.getSubMap().entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iter.next();
				Element item = XmlUtils.appendChildElement(list, SUBSTITUTION_KEY);
				// The casts require String keys and values, and any other type throws
				// ClassCastException; a null key or value writes no attribute on that item.
				XmlUtils.setStringAttribute(item, KEY_KEY, (String) entry.getKey());
				XmlUtils.setStringAttribute(item, VALUE_KEY, (String) entry.getValue());
			}
		}
	}

	@Override
	public Response getModel() {
		return emailState;
	}
}
