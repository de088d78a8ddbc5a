/*
 * Converts a SendFeedbackRequest to and from the attributes of one packet element. The identifying
 * fields (OEM, UID, session id and private id) are integers, as is the feedback type, while the
 * feedback text and environment travel as strings. parse and write visit the keys in the same
 * order, which keeps the two directions easy to compare when a field is added.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.protocol.request.SendFeedbackRequest;

final class FeedbackCodec implements ConfigHandler {
	
	private static final String OEM_KEY = "OEM";
	private static final String UID_KEY = "UID";
	private static final String SESSION_ID_KEY = "SESSION_ID";
	private static final String PRIVATE_ID_KEY = "PRIVATE_ID";
	private static final String FEEDBACK_KEY = "FEEDBACK";
	private static final String FEEDBACK_TYPE_KEY = "FEEDBACK_TYPE";
	private static final String ENVIRONMENT_KEY = "ENVIRONMENT";
	
	/**
	 * Shared with getModel: parse writes into it and write reads from it, so one codec instance
	 * holds whatever the last parse produced.
	 */
	private final SendFeedbackRequest feedbackState;
	
	public FeedbackCodec() {
		this(new SendFeedbackRequest());
	}
	
	public FeedbackCodec(SendFeedbackRequest feedbackState) {
		this.feedbackState = feedbackState;
	}

	@Override
	public void parse(Element packetNode) throws XmlReadException {
		NamedNodeMap attributes = packetNode.getAttributes();
		feedbackState.setOem(XmlUtils.getIntegerAttribute(attributes, OEM_KEY));
		feedbackState.setUid(XmlUtils.getIntegerAttribute(attributes, UID_KEY));
		feedbackState.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_KEY));
		feedbackState.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_KEY));
		feedbackState.setFeedback(XmlUtils.getAttributeValue(attributes, FEEDBACK_KEY));
		// FEEDBACK_TYPE is read as an integer although it sits between text attributes, and write
		// uses setIntegerAttribute for it to match.
		feedbackState.setFeedbackType(XmlUtils.getIntegerAttribute(attributes, FEEDBACK_TYPE_KEY));
		feedbackState.setEnvironment(XmlUtils.getAttributeValue(attributes, ENVIRONMENT_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		XmlUtils.setIntegerAttribute(packetNode, OEM_KEY, feedbackState.getOem());
		XmlUtils.setIntegerAttribute(packetNode, UID_KEY, feedbackState.getUid());
		XmlUtils.setIntegerAttribute(packetNode, SESSION_ID_KEY, feedbackState.getSessionId());
		XmlUtils.setIntegerAttribute(packetNode, PRIVATE_ID_KEY, feedbackState.getPrivateId());
		XmlUtils.setStringAttribute(packetNode, FEEDBACK_KEY, feedbackState.getFeedback());
		XmlUtils.setIntegerAttribute(packetNode, FEEDBACK_TYPE_KEY, feedbackState.getFeedbackType());
		XmlUtils.setStringAttribute(packetNode, ENVIRONMENT_KEY, feedbackState.getEnvironment());
	}

	@Override
	public Response getModel() {
		return feedbackState;
	}
}
