/*
 * Base for content that carries one text string. The text comes either from the element's text
 * attribute or from a constructor argument. validate rejects empty text, and writeXml puts the
 * text onto whatever element the subclass passes in.
 */
package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.lib.xml.XmlUtil;

public abstract class TextPacket extends ValidatedPacket {

    private String text;

    /**
     * The xml attribute identifier for the text.
     */
    private static final String textAttribute= "text";

    TextPacket(final Element element) {
        super();
        final NamedNodeMap attributes= element.getAttributes();
        // A missing text attribute becomes "", which validate later rejects.
        text= XmlUtil.getStringAttribute(attributes, textAttribute, "");

    }

    TextPacket(final String text) {
        super();
        this.text= text;
    }

    /**
     * Get the text of this packet.
     *
     * @return the text.
     */
    public String getText() {
        return text;
    }

    void validate() throws GtcException {
        // Only an empty string fails here. A null text, which is possible through the String
        // constructor, does not throw, because equalsIgnoreCase returns false for null.
        if ("".equalsIgnoreCase(text)) {
            throw new GtcException(1);
        }
    }

    /**
     * Subclasses create their own tag element first and pass it here, so the attribute lands on
     * that child rather than on the outer packet element.
     */
    public void writeXml(final Element element) {
        element.setAttribute(textAttribute, text);
    }

}
