package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.lib.xml.XmlWritable;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * Packet Base Class
 *
 * Holds common fields for derived packet classes
 */
public abstract class Packet implements XmlWritable {

    /**
     * This is null when parsing found no recognised child element, and buildXml then throws.
     */
    private final ValidatedPacket content;

    /**
     * individual values in a list re sent using a comma as separator
     */
    protected static final String separator= ",";

    /**
     * The unique id of the packet.
     */
    private final long uid;

    /**
     * The timestamp for the packet.
     */
    private final long timePacket;

    /**
     * The identifier for the User who sent the packet
     */
    private final int uidFrom;

    /**
     * The xml attribute identifier for the packet uid.
     */
    private static final String uidAttribute= "uid";

    /**
     * The xml attribute identifier or the packet timestamp.
     */
    private static final String timePacketAttribute= "timepacket";

    /**
     * The xml attribute identifier for uidFrom.
     */
    private static final String uidFromAttribute= "uidfrom";

    /**
     * Create a Packet with the given elements
     * @param uid the unique ID of the packet.
     * @param timePacket the timestamp of the packet.
     * @param uidFrom the identifier of the user who sent the packet.
     * @param content the content of the packet.
     */
    protected Packet(final long uid, final long timePacket, final int uidFrom,
                     final ValidatedPacket content) {
        super();
        this.uid= uid;
        this.timePacket= timePacket;
        this.uidFrom= uidFrom;
        this.content= content;
    }

    /**
     * Get the unique ID of the packet.
     *
     * @return the unique ID of the packet.
     */
    public long getUid() {
        return uid;
    }

    /**
     * Get the time the packet was sent from the client or the server.
     *
     * @return the timestamp for the packet.
     */
    public long getTimePacket() {
        return timePacket;
    }

    /**
     * Get the id of the user who sent the message
     *
     * @return the uid;
     */
    public int getUidFrom() {
        return uidFrom;
    }

    /**
     * The getter for the content.
     *
     * @return the content
     */
    public ValidatedPacket getContent() {
        return content;
    }

    /**
     * The first child element whose name matches a known tag, ignoring case, becomes the content
     * and stops the scan.
     */
    private ValidatedPacket parseContent(Element element) {
        ValidatedPacket contentParsed= null;
        final NodeList childs= element.getChildNodes();
        // Unknown elements log a warning and the scan goes on, so a later valid child can still be
        // picked up.
        for (int childCount= 0; childCount < childs.getLength(); childCount++) {
            try {
                final Node myNode= childs.item(childCount);
                // Text and whitespace nodes between elements are skipped without a warning.
                if (myNode.getNodeType() == Node.ELEMENT_NODE) {
                    final String nodeName= myNode.getNodeName();
                    if (nodeName.equalsIgnoreCase(MessagePacket.messageTag)) {
                        contentParsed= new MessagePacket((Element) myNode);
                        break;
                    }
                    if (nodeName.equalsIgnoreCase(NotifyPacket.notifyTag)) {
                        contentParsed= new NotifyPacket((Element) myNode);
                        break;
                    }
                    if (nodeName.equalsIgnoreCase(InitPacket.initTag)) {
                        contentParsed= new InitPacket((Element) myNode);
                        break;
                    }
                    if (nodeName.equalsIgnoreCase(GetNextPacket.getNextTag)) {
                        contentParsed= new GetNextPacket((Element) myNode);
                        break;

                    }
                    if (nodeName.equalsIgnoreCase(HelpPacket.helpTag)) {
                        contentParsed= new HelpPacket((Element) myNode);
                        break;
                    }
                    if (nodeName.equalsIgnoreCase(ClearPacket.clearTag)) {
                        contentParsed= new ClearPacket((Element) myNode);
                        break;
                    }
                    if (nodeName.equalsIgnoreCase(ErrorPacket.errorTag)) {
                        contentParsed= new ErrorPacket((Element) myNode);
                        break;
                    }
                    GtcLog.logWarning(GtcLog.CATEGORY_PACKET,
                                    "invalid client packet", true);
                }
            }
            catch (final Throwable t) {
                GtcLog.logThrowable(GtcLog.CATEGORY_PACKET, t);
            }
        }
        // This is null if no child matched, and the caller has to allow for that.
        return contentParsed;

    }

    /**
     * Construct a packet from the given packet element.
     *
     * @param element the element containing the packet data.
     */
    protected Packet(final Element element) {
        super();
        final NamedNodeMap attributes= element.getAttributes();
        // Missing numeric attributes default to -1; note that an id of -1 is indistinguishable
        // from an absent one.
        uid= XmlUtil.getLongAttribute(attributes, uidAttribute, -1);
        timePacket= XmlUtil.getLongAttribute(attributes, timePacketAttribute, -1);
        uidFrom= XmlUtil.getIntAttribute(attributes, uidFromAttribute, -1);
        // Parse the header attributes first; the content is read from the child elements of the
        // same element.
        content= parseContent(element);
    }

    public void writeXml(final Element element) {
        element.setAttribute(uidAttribute, String.valueOf(uid));
        element.setAttribute(timePacketAttribute, String.valueOf(timePacket));
        element.setAttribute(uidFromAttribute, String.valueOf(uidFrom));
        // The content adds its own child element beneath this one, which mirrors what parseContent
        // expects.
        content.writeXml(element);
    }

    public String toString() {
        final StringBuilder buffer= new StringBuilder();
        // No separators are added between fields, so for example uid 5 and timepacket 7 print as
        // "uid:5timepacket:7".
        buffer.append("uid:").append(uid);
        buffer.append("timepacket:").append(timePacket);
        buffer.append("uidfrom:").append(uidFrom);
        return buffer.toString();
    }
}
