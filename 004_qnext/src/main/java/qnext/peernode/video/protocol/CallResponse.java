/*
 * Represents the call-related "package" element of an AVC message, holding id, rid, an owner flag,
 * sid, stype and optional data text. parse reads these attributes from the root's package child
 * and handle writes them back under the same names, so the two must change together. Every
 * attribute except data is required on input, and data is written only when it is non-null.
 * statusText turns codes 1 to 9 into readable names.
 */
package qnext.peernode.video.protocol;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.xml.XmlUtil;

/**
 * Response regarding a call.
 */
public final class CallResponse extends BaseMessage {

    private static final String PACKAGE_ELEMENT = "package";
    private static final String ID_ATTRIBUTE = "id";
    private static final String RID_ATTRIBUTE = "rid";
    private static final String OWNER_ATTRIBUTE = "owner";
    private static final String DATA_ATTRIBUTE = "data";
    private static final String SID_ATTRIBUTE = "sid";
    private static final String STYPE_ATTRIBUTE = "stype";
    /**
     * An absent data attribute parses to this null, and handle leaves the attribute out when data
     * is null, so null survives a round trip.
     */
    private static final String NULL_DATA = null;
    /**
     * Zero sid and stype are what the shorter constructors fill in.
     */
    private static final int DEFAULT_SID = 0;
    private static final int DEFAULT_STYPE = 0;

    public static final int STATUS_NONE = -1;
    public static final int STATUS_ZERO = 0;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_FIVE = 5;
    public static final int STATUS_SIX = 6;
    public static final int STATUS_SEVEN = 7;

    public static final int STATUS_FOUR_ALT = 4;
    /**
     * Offset subtracted from a status code to index STATUS_NAMES, so code 1 maps to index 0.
     */
    private static final int STATUS_ONE_ALT = 1;

    public static final int BUSY = 1;
    public static final int DO_NOT_DISTURB = 2;
    public static final int RINGING = 3;
    public static final int ACCEPTED = 4;
    public static final int NO_ANSWER = 5;
    public static final int DECLINED = 6;
    public static final int END_CALL = 7;
    public static final int IDENTIFY = 8;
    public static final int IDENTIFY_COMPLETE = 9;
    /**
     * Upper bound used by statusText; with the offset of 1 it reaches the last of the nine entries
     * in STATUS_NAMES.
     */
    private static final int STATUS_NINE_ALT = 9;
    /**
     * Entry i names code i + 1, in the same order as the constants BUSY through IDENTIFY_COMPLETE
     * above, so adding a code means extending both this array and the upper bound.
     */
    private static final String STATUS_NAMES[] = { "Busy", "Do not disturb",
            "Ringing", "Accepted", "No Answer", "Declined", "End call",
            "Identify", "Identify Complete" };

    public static final int STATUS_TEN = 10;
    public static final int STATUS_ELEVEN = 11;
    public static final int STATUS_TWELVE = 12;
    public static final int STATUS_THIRTEEN = 13;

    protected final int rid;
    protected final boolean owner;
    protected final int sid;
    protected final int stype;
    protected final String data;

    public boolean isOwner() {
        return this.owner;
    }

    public int getRid() {
        return this.rid;
    }

    public int getSid() {
        return this.sid;
    }

    public int getStype() {
        return this.stype;
    }

    public String getData() {
        return this.data;
    }

    public CallResponse(final int rid, final boolean owner, final int id) {
        this(rid, owner, id, DEFAULT_SID, DEFAULT_STYPE, NULL_DATA);
    }

    public CallResponse(final int rid, final boolean owner, final int id,
            final int sid, final int stype) {
        this(rid, owner, id, sid, stype, NULL_DATA);
    }

    public CallResponse(final int rid, final boolean owner, final int id,
            final int sid, final int stype, final String data) {
        super(id);
        this.rid = rid;
        this.owner = owner;
        this.sid = sid;
        this.stype = stype;
        this.data = data;
    }

    /**
     * Returning null when there is no package child lets parseMessage try the next message type.
     * Once the element is found, a missing or malformed required attribute throws instead.
     */
    static CallResponse parse(final Element root) throws IOException {
        final Node packageNode = XmlUtil.findChild((Node) root,
                PACKAGE_ELEMENT);
        if (null == packageNode) {
            return null;
        }
        final NamedNodeMap packageAttrs = packageNode.getAttributes();
        final int id = AvcMessageUtil.getIntAttribute(packageAttrs,
                ID_ATTRIBUTE);
        final int rid = AvcMessageUtil.getIntAttribute(packageAttrs,
                RID_ATTRIBUTE);
        final boolean owner = AvcMessageUtil.getBooleanAttribute(packageAttrs,
                OWNER_ATTRIBUTE);
        // Data is the only optional attribute, so it bypasses the required-attribute helper.
        final String data = XmlUtil.getAttribute(packageAttrs, DATA_ATTRIBUTE,
                NULL_DATA);
        final int sid = AvcMessageUtil.getIntAttribute(packageAttrs,
                SID_ATTRIBUTE);
        final int stype = AvcMessageUtil.getIntAttribute(packageAttrs,
                STYPE_ATTRIBUTE);
        return new CallResponse(rid, owner, id, sid, stype, data);
    }

    /**
     * Each call appends a new package child to the given root.
     */
    public void handle(final Element root) {
        final Element avc = XmlUtil.addChild(root,
                PACKAGE_ELEMENT);
        avc.setAttribute(ID_ATTRIBUTE, Integer.toString(this.id));
        avc.setAttribute(RID_ATTRIBUTE, Integer.toString(this.rid));
        avc.setAttribute(OWNER_ATTRIBUTE, Boolean.toString(this.owner));
        if (null != this.data) {
            avc.setAttribute(DATA_ATTRIBUTE, this.data);
        }
        avc.setAttribute(SID_ATTRIBUTE, Integer.toString(this.sid));
        avc.setAttribute(STYPE_ATTRIBUTE, Integer.toString(this.stype));
    }

    /** Returns the human readable text for a given status */
    public static String statusText(final int code) {
        // Codes outside 1 to 9 are reported as unknown; for example, 0 gives "Unknown reponse 0"
        // and 10 gives "Unknown reponse 10".
        if (code < STATUS_ONE || code > STATUS_NINE_ALT) {
            return "Unknown reponse " + code;
        }
        // For example, code 4 reads STATUS_NAMES[3] and returns "Accepted[4]".
        return STATUS_NAMES[code - STATUS_ONE_ALT] + '[' + code + ']';
    }

}
