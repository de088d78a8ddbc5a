/*
 * Turns a PacketList into a string-carrying KGTCSerializable and back, using XML. serialize builds
 * a new document shaped as gtcserializable, then listpacket (with remaining and present
 * attributes), then one child per packet. ChatMessage packets are written under packetserver and
 * UserIdPacket packets under packetclient. deserialize parses the string, checks the root tag, and
 * rebuilds the list. It returns null when the packet count read back does not match present.
 */
package qnext.external.services.gtc.common.protocol;

import java.util.ArrayList;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.gtc.client.users.UserIdPacket;
import qnext.external.services.gtc.chat.ChatMessage;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * PacketSerializer, Xml Serializer for packet lists.
 */
public class PacketSerializer {

    /**
     * root tag of a serialized packet list
     */
    private static final String rootTag= "gtcserializable";

    /**
     * tag for server packets
     */
    private static final String serverPacketTag= "packetserver";

    /**
     * tag for client packets
     */
    private static final String clientPacketTag= "packetclient";

    /**
     * tag for packet list
     */
    private static final String listPacketTag= "listpacket";

    /**
     * Attribute for remaining messages
     */
    private static final String remainingAttribute= "remaining";

    /**
     * Attribute for present messages
     */
    private static final String presentAttribute= "present";

    /**
     * Each call creates a new root document, so every serialization starts from an empty tree.
     */
    private static Element getChildElement(String tag) {
        final Element root= XmlUtil.createRootElement(rootTag);
        return XmlUtil.createChildElement(root, tag);
    }

    /**
     * Chooses the child tag for a packet by its runtime type. For any other type it logs an error
     * and returns null, and the caller then skips that packet.
     */
    private static String tagFor(Packet packet) {
        final String tag;
        if (packet instanceof ChatMessage) {
            tag= serverPacketTag;
        } else if (packet instanceof UserIdPacket) {
            tag= clientPacketTag;
        } else {
            DebugLog.log("Illegal incoming packet " + packet, LogLevel.ERROR, false);
            tag= null;
        }
        return tag;
    }

    public static KGTCSerializable serialize(final PacketList list) {
        // A null list gives a null result instead of an empty document.
        if (null == list || list.getCount() < 0) {
            DebugLog.log("Empty packet lsit :" + list, LogLevel.ERROR, true);
            return null;
        }
        final Element element= getChildElement(listPacketTag);
        element.setAttribute(remainingAttribute,
                             String.valueOf(list.getRemaining()));
        // present is taken from the full list, so it also counts packets that tagFor skips below.
        element.setAttribute(presentAttribute,
                             String.valueOf(list.getCount()));
        final Enumeration enu= list.elements();
        while (enu.hasMoreElements()) {
            final Packet packet= (Packet) enu.nextElement();
            final String tagFor= tagFor(packet);
            if (null != tagFor) {
                final Element child=
                        XmlUtil.createChildElement(element, tagFor);
                packet.writeXml(child);
            }
        }
        // The owner document is written out instead of the listpacket element, so the
        // gtcserializable root is part of the string.
        final String ser= XmlUtil.documentToString(element.getOwnerDocument());
        return new KGTCSerializable(ser);
    }

    /**
     * Returns null if the text does not parse or its root tag is not gtcserializable. The root tag
     * is compared without regard to case.
     */
    public static PacketList deserialize(KGTCSerializable accessory) {
        PacketList toReturn= null;
        final Document parsed=
                XmlUtil.parseDocument(accessory.getString());
        if (null != parsed) {
            final Element element= parsed.getDocumentElement();
            if (rootTag.equalsIgnoreCase(element.getNodeName())) {
                toReturn= parseList(element);
            }
        }
        return toReturn;
    }

    /**
     * remaining and present default to 0 when absent. The list is built only when the number of
     * packets parsed equals present. For example, present=3 with one child failing to parse gives
     * 2 packets, so this logs and returns null.
     */
    private static PacketList parseList(final Element element) {
        PacketList toReturn= null;
        final Element listElement=
                (Element) XmlUtil.findChildElement(element, listPacketTag);
        final NamedNodeMap attributes= listElement.getAttributes();
        final int remaining=
                XmlUtil.getIntAttribute(attributes, remainingAttribute, 0);
        final int present=
                XmlUtil.getIntAttribute(attributes, presentAttribute, 0);
        final Packet[] packets= parsePackets(listElement);
        if (packets.length == present) {
            toReturn= new PacketList(packets, remaining);
        } else {
            DebugLog.logMessage("");
        }

        return toReturn;
    }

    /**
     * Only element children are read. Tags other than packetserver and packetclient are ignored
     * without logging, and the result keeps document order.
     */
    private static Packet[] parsePackets(Element element) {
        final ArrayList packets= new ArrayList();
        final NodeList childs= element.getChildNodes();
        for (int childCount= 0; childCount < childs.getLength(); childCount++) {
            try {
                final Node myNode= childs.item(childCount);
                if (myNode.getNodeType() == Node.ELEMENT_NODE) {
                    final String nodeName= myNode.getNodeName();
                    if (nodeName.equalsIgnoreCase(serverPacketTag)) {
                        packets.add(new ChatMessage((Element) myNode));
                    } else if (nodeName.equalsIgnoreCase(clientPacketTag)) {
                        packets.add(new UserIdPacket((Element) myNode));
                    }
                }
            }
            catch (Throwable t) {
                // A child that throws while being built is logged and dropped, and the loop goes
                // on with the next sibling. That dropped child is what can make the count differ
                // from present.
                DebugLog.log(t, LogLevel.ERROR);
            }
        }
        return (Packet[]) packets.toArray(new Packet[packets.size()]);
    }
}
