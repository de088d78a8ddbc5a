package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;

import qnext.external.services.lib.xml.XmlUtil;

/**
 * A client says,
 * "I don't understand what to do, please tell me".
 * That's what these classes do.
 */
public final class HelpPacket extends TextPacket {

    /**
     * The xml attribute tag for a help request packet.
     */
    static final String helpTag= "help";

    HelpPacket(final Element element) {
        // Only the text attribute is read from the element.
        super(element);
    }

    HelpPacket(final String text) {
        super(text);
    }

    public void writeXml(final Element element) {
        // Wraps the text in a help child so that parseContent can route it by tag.
        super.writeXml(XmlUtil.createChildElement(element, helpTag));
    }


}
