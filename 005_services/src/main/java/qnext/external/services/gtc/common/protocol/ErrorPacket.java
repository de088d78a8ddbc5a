package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.lib.xml.XmlUtil;

/**
 * We have got a an error somewhere in the system.
 * That's  what these classes do
 */
public class ErrorPacket extends TextPacket {

    /**
     * The xml attribute tag for an error packet.
     */
    static final String errorTag= "error";

    /**
     * Invalid error type.
     */
    public final static int TYPE_INVALID= 1;

    /**
     * Warning error type.
     */
    public final static int TYPE_WARNING= 2;

    /**
     * Fatal error type.
     */
    public final static int TYPE_FATAL= 3;

    /**
     * Other error type.
     */
    public final static int TYPE_OTHER= 4;

    /**
     * The xml attribute string to store the error packet type.
     */
    private static final String typeAttribute= "type";

    /**
     * The error type, one of the TYPE_ identifiers.
     */
    private final int type;

    ErrorPacket(final Element element) {
        super(element);
        final NamedNodeMap attrs= element.getAttributes();
        // A missing type attribute defaults to TYPE_WARNING, and values outside 1 to 4 are kept
        // without any check.
        type= XmlUtil.getIntAttribute(attrs, typeAttribute, TYPE_WARNING);
    }

    /**
     * Get the type of error packet.
     *
     * @return one of the TYPE_ identifiers.
     */
    public int getType() {
        return type;
    }

    ErrorPacket(final String text, final int type) {
        super(text);
        // The type is stored unchecked, so it need not be one of the TYPE_ constants.
        this.type= type;
    }

    public void writeXml(final Element element) {
        // The error tag wraps both the text and the type attributes.
        final Element myElement= XmlUtil.createChildElement(element, errorTag);
        super.writeXml(myElement);
        myElement.setAttribute(typeAttribute, String.valueOf(type));
    }

}
