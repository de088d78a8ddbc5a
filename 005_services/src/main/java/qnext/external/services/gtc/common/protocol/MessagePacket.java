package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;

import qnext.external.services.lib.xml.XmlUtil;

/**
 * A user sends a message to everyone.
 * That's what these classes do.
 */
public final class MessagePacket extends TextPacket {

    /**
     * The xml attribute tag for a message packet.
     */
    static final String messageTag= "message";

    /**
     * The getter for the message;
     *
     * @return the message.
     */
    public String getMessage() {
        // This is the same value as getText(); a message with empty text fails
        // TextPacket.validate().
        return getText();
    }

    MessagePacket(final Element element) {
        super(element);
    }

    MessagePacket(final String text) {
        super(text);
    }

    public void writeXml(final Element element) {
        // The text attribute goes on a new message child, which is the shape parseContent expects.
        super.writeXml(XmlUtil.createChildElement(element, messageTag));
    }

}
