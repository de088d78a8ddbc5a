package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * A client requests the next several messages.
 * That's what these classes do.
 */
public class GetNextPacket extends ValidatedPacket {

    /**
     * The xml tag for a "getnext" request packet.
     */
    static final String getNextTag= "getnext";

    /**
     * The xml attribute for the lower bound limit.
     */
    private static final String minAttribute= "min";

    /**
     * The xml attribute for the upper bound limit.
     */
    private static final String maxAttribute= "max";

    private final int max;
    private final int min;

    GetNextPacket(final Element element)  {
        super();
        final NamedNodeMap attributes= element.getAttributes();
        // If both bounds are absent, min and max default to 1, which asks for a single item.
        max= XmlUtil.getIntAttribute(attributes, maxAttribute, 1);
        min= XmlUtil.getIntAttribute(attributes, minAttribute, 1);
    }

    /**
     * The bounds are not checked against each other, so min may exceed max.
     */
    void validate() throws GtcException {
        // If we've made it this far, we're fine.  Intentionally trivial.
    }

    /**
     * The getter for the upper bound limit.
     *
     * @return the maximum number to return.
     */
    public int getMax() {
        return max;
    }

    /**
     * The getter for the lower bound limit.
     *
     * @return the minimum number to return
     */
    public int getMin() {
        return min;
    }

    public void writeXml(final Element element) {
        final Element nextElement=
                XmlUtil.createChildElement(element, getNextTag);
        nextElement.setAttribute(maxAttribute, String.valueOf(max));
        nextElement.setAttribute(minAttribute, String.valueOf(min));
    }
}
