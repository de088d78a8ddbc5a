/*
 * Carries a version number, an id and a mode in a "request" element using the attributes ver, id
 * and mode. parse returns null when the root has no request child, and otherwise requires all
 * three integer attributes. handle writes them back under the same names. handleIncoming passes
 * parsed requests to MessageDispatcher.handleCallRequest.
 */
package qnext.peernode.video.protocol;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.xml.XmlUtil;

/**
 * A request carrying a protocol version and a mode.
 */
public final class ProtocolRequest extends BaseMessage {

    private static final String REQUEST_ELEMENT = "request";
    private static final String ID_ATTRIBUTE = "id";
    private static final String VER_ATTRIBUTE = "ver";
    private static final String MODE_ATTRIBUTE = "mode";

    /**
     * Version has no getter; it is read only when handle writes the message.
     */
    protected final int version;
    protected final int mode;

    public ProtocolRequest(final int version, final int id, final int mode) {
        super(id);
        this.version = version;
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    static ProtocolRequest parse(final Element root) throws IOException {
        final Node requestNode = XmlUtil.findChild((Node) root,
                REQUEST_ELEMENT);
        if (null == requestNode) {
            return null;
        }
        final NamedNodeMap requestAttrs = requestNode.getAttributes();
        // Each read throws IOException on a missing or non-integer value, so a request parses
        // completely or not at all.
        final int version = AvcMessageUtil.getIntAttribute(requestAttrs,
                VER_ATTRIBUTE);
        final int id = AvcMessageUtil.getIntAttribute(requestAttrs,
                ID_ATTRIBUTE);
        final int mode = AvcMessageUtil.getIntAttribute(requestAttrs,
                MODE_ATTRIBUTE);
        return new ProtocolRequest(version, id, mode);
    }

    public void handle(final Element root) {
        final Element requestElem = XmlUtil.addChild(root,
                REQUEST_ELEMENT);
        requestElem.setAttribute(VER_ATTRIBUTE, Integer.toString(this.version));
        requestElem.setAttribute(ID_ATTRIBUTE, Integer.toString(this.id));
        requestElem.setAttribute(MODE_ATTRIBUTE, Integer.toString(this.mode));
    }
}
