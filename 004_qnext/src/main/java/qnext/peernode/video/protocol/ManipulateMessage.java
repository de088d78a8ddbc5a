/*
 * Carries a single float change value together with an id, written as a "manipulate" element with
 * the id under the cid attribute. parse requires both attributes, and handleIncoming passes parsed
 * messages to the session's BitRateManager.
 */
package qnext.peernode.video.protocol;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.xml.XmlUtil;

public final class ManipulateMessage extends BaseMessage {

    private static final String MANIPULATE_ELEMENT = "manipulate";
    private static final String CID_ATTRIBUTE = "cid";
    private static final String CHANGE_ATTRIBUTE = "change";

    private final float change;

    public ManipulateMessage(final int id, final float change) {
        super(id);
        this.change = change;
    }

    public float getChange() {
        return this.change;
    }

    /** {@inheritDoc} */
    public void handle(final Element root) {
        final Element avc = XmlUtil.addChild(root,
                MANIPULATE_ELEMENT);
        avc.setAttribute(CID_ATTRIBUTE, Integer.toString(this.id));
        // Float.toString output such as "0.5" for 0.5f is read back by getFloatAttribute on the
        // receiving side.
        avc.setAttribute(CHANGE_ATTRIBUTE, Float.toString(this.change));
    }

    static ManipulateMessage parse(final Element root) throws IOException {
        final Node manipulateNode = XmlUtil.findChild((Node) root,
                MANIPULATE_ELEMENT);
        // Null tells parseMessage that this type does not apply, so it tries the next parser.
        if (null == manipulateNode) {
            return null;
        }
        final NamedNodeMap manipulateAttrs = manipulateNode.getAttributes();
        final int cid = AvcMessageUtil.getIntAttribute(manipulateAttrs,
                CID_ATTRIBUTE);
        final float change = AvcMessageUtil.getFloatAttribute(manipulateAttrs,
                CHANGE_ATTRIBUTE);
        return new ManipulateMessage(cid, change);
    }
}
