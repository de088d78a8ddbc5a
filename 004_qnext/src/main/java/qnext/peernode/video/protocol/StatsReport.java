/*
 * Carries a statistics report in a "report" element. It holds a type from 1 to 3, a uid, an id
 * written under cid, and a Rate written as text in the data attribute. handle writes the Rate with
 * toString and parse rebuilds it with Rate.parse, so those two text forms must stay compatible.
 * handleIncoming forwards parsed reports to the plugin's SpeedController.
 */
package qnext.peernode.video.protocol;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.xml.XmlUtil;
import qnext.peernode.video.congestion.Rate;

/**
 * A statistics report message.
 */
public class StatsReport extends BaseMessage {

    private static final String REPORT_ELEMENT = "report";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String UID_ATTRIBUTE = "uid";
    private static final String CID_ATTRIBUTE = "cid";
    private static final String DATA_ATTRIBUTE = "data";

    /**
     * TYPE_LOWEST and TYPE_MAX bound the types that parse accepts.
     */
    public static final int TYPE_LOWEST = 1;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_MAX = 3;

    private final int uid;
    private final int type;
    private final Rate stats;

    public StatsReport(final int type, final int uid, final int id,
            final Rate stats) {
        super(id);
        this.type = type;
        this.uid = uid;
        this.stats = stats;
    }

    public int getType() {
        return this.type;
    }

    public int getUid() {
        return this.uid;
    }

    public Rate getStats() {
        return this.stats;
    }

    public void handle(final Element root) {
        final Element report = XmlUtil.addChild(root,
                REPORT_ELEMENT);
        report.setAttribute(TYPE_ATTRIBUTE, Integer.toString(this.type));
        report.setAttribute(UID_ATTRIBUTE, Integer.toString(this.uid));
        report.setAttribute(CID_ATTRIBUTE, Integer.toString(this.id));
        // Stats are dereferenced here, so a report built with null stats cannot be written.
        report.setAttribute(DATA_ATTRIBUTE, this.stats.toString());
    }

    static BaseMessage parse(final Element root) throws IOException {
        final Node reportNode = XmlUtil.findChild((Node) root,
                REPORT_ELEMENT);
        if (null == reportNode) {
            return null;
        }

        final NamedNodeMap reportAttrs = reportNode.getAttributes();
        final int type = AvcMessageUtil.getIntAttribute(reportAttrs,
                TYPE_ATTRIBUTE);
        // A type of 0 or 4, for example, is rejected with an IOException; handle performs no such
        // check, so an out-of-range type is sent but refused by the receiving parse.
        if (type > TYPE_MAX || type < TYPE_LOWEST) {
            throw new IOException("Invalid attribute "
                    + TYPE_ATTRIBUTE + ", parsing AVC report");
        }

        final int uid = AvcMessageUtil.getIntAttribute(reportAttrs,
                UID_ATTRIBUTE);
        final int id = AvcMessageUtil.getIntAttribute(reportAttrs,
                CID_ATTRIBUTE);

        // The data attribute is required; its text is handed to Rate.parse unchanged.
        final Rate stats = Rate.parse(AvcMessageUtil.getRequiredAttribute(
                reportAttrs, DATA_ATTRIBUTE));

        return new StatsReport(type, uid, id, stats);
    }

}
