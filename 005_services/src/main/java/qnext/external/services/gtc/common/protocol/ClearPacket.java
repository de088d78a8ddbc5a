package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * A client requests a clear of some sort.  It makes no difference what kind.
 */
public class ClearPacket extends ValidatedPacket {

    /**
     * A clear carries no data, so there is nothing to check.
     */
    void validate() throws GtcException {
        // trivially valid
    }

    /**
     * The xml attribute tag for a clear request packet.
     */
    static final String clearTag= "clear";

    ClearPacket() {
    }

    /**
     * The element is ignored because a clear packet has no attributes.
     */
    ClearPacket(final Element element) {
        super();
    }

    public void writeXml(final Element element) {
        // Only an empty child tag is written, and Packet.parseContent recognises it by that tag
        // name.
        XmlUtil.createChildElement(element, clearTag);
    }
}
