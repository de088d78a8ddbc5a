/*
 * Reads a zone description in XML into a Zone object, adding one PeerServiceSession for each
 * service entry. Tag names reach the callbacks as integers, and tokenPath checks against lists of
 * those integers decide which field receives each piece of text. startElement creates the service
 * builder and the anchor rectangle, characters fills in their fields, and endElement attaches
 * them, so the three share the nodeBuilder and bounds state. parseZone sets the target zone and
 * reports whether the whole document parsed.
 */
package qnext.client.zone;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.awt.Rectangle;
import java.io.IOException;

import org.xml.sax.SAXException;

import qnext.client.user.PeerServiceSession;
import qnext.client.user.Zone;

public class ZoneXmlHandler extends SAXHandler {

    /**
     * The zone being filled, set at the start of each parse.
     */
    private Zone userClient = null;
    /**
     * Service under construction between its opening and closing tags; null outside one.
     */
    private PeerServiceSession nodeBuilder = null;
    /**
     * Anchor under construction; it starts at 0, 0, 100, 100, so any of x, y, w or h left out
     * keeps its default.
     */
    private Rectangle bounds = null;

    /**
     * Each constant equals the position of its tag in tagNames, so the two lists must stay in the
     * same order.
     */
    private static final int NAME = 0;
    private static final int UID = 1;
    private static final int ZONE = 2;
    private static final int SERVICES = 3;
    private static final int SERVICE = 4;
    private static final int ANCHOR = 5;
    private static final int DATA = 6;
    private static final int WIDTH = 7;
    private static final int HEIGHT = 8;
    private static final int CLIENT = 9;
    private static final int VERSION = 10;
    private static final int X = 11;
    private static final int Y = 12;
    private static final int W = 13;
    private static final int H = 14;
    private static final int TOP = 15;
    private static final int LEFT = 16;
    private static final int DESCRIPTION = 17;
    private static final int SYNOPSIS = 18;
    private static final int SERVER = 19;
    private static final int JAR = 20;
    private static final int HASH = 21;
    private static final int WEB = 22;

    private String[] tagNames = new String[] {
        "name",
        "uid",
        "zone",
        "services",
        "service",
        "anchor",
        "data",
        "width",
        "height",
        "client",
        "version",
        "x",
        "y",
        "w",
        "h",
        "top",
        "left",
        "description",
        "synopsis",
        "server",
        "jar",
        "hash",
        "web"
    };

    /**
     * The text is encoded as UTF-8 before it is parsed.
     */
    public boolean parseZone(String xml, Zone user) {
        try {
            userClient = user;
            // Parse errors are printed and reported by returning false; whatever was set on the
            // zone before the failure stays set.
            new Parser(this, tagNames).parse(xml.getBytes("utf-8"));
        }
        catch (SAXException e) {
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Returns true only when the whole document parsed.
        return true;
    }

    /**
     * Called when an opening tag is encountered.
     *
     * @param nameId The name of the tag (translated into an integer)
     * @throws SAXException To cancel parsing
     */
    public void startElement(int nameId) throws SAXException {
        switch (nameId) {
            case SERVICE:
                // Only a service directly under zone and services starts a builder; a service tag
                // anywhere else leaves nodeBuilder as it was.
                if (tokenPath(new int [] { ZONE, SERVICES, SERVICE })) {
                    nodeBuilder = new PeerServiceSession(null, userClient);
                }
                break;
            case ANCHOR:
                // Fresh anchor with default bounds for each anchor tag.
                bounds = new Rectangle(0, 0, 100, 100);
                break;
        }
    }

    /**
     * Called when a closing tag is encountered.
     *
     * @param nameId The name of the tag (translated into an integer)
     * @throws SAXException To cancel parsing
     */
    public void endElement(int nameId) throws SAXException {
        switch (nameId) {
            case SERVICE:
                // The builder is added and cleared only for the same path that created it.
                if (tokenPath(new int [] { ZONE, SERVICES, SERVICE })) {
                    userClient.addService(nodeBuilder);
                    nodeBuilder = null;
                }
                break;
            case ANCHOR:
                // The finished anchor goes to the service being built, and bounds is then cleared.
                nodeBuilder.setAnchor(bounds);
                bounds = null;
                break;
        }
    }

    /**
     * Called when text is encountered
     *
     * @param value Character data from the parser
     * @throws SAXException To cancel parsing
     */
    public void characters(String value) throws SAXException {
        // Zone-level paths are tested first, then service paths, and the first match wins. Numeric
        // text is trimmed and parsed with Integer, so a non-numeric value throws
        // NumberFormatException, which parseZone does not catch.
        if (tokenPath(new int [] { ZONE, NAME })) {
            // The name and description are stored untrimmed, while uid and hash are trimmed.
            userClient.setName(value);
        }
        else if (tokenPath(new int [] { ZONE, UID })) {
            userClient.setUid(new Integer(value.trim()));
        }
        else if (tokenPath(new int [] { ZONE, WEB })) {
            // Restricted is set to the negation of the parsed web value, so web text that parses
            // as true leaves the zone unrestricted.
            userClient.setRestricted(!parseBoolean(value));
        }
        else if (tokenPath(new int [] { ZONE, HASH })) {
            userClient.setHash(value.trim());
        }
        else if (tokenPath(new int [] { ZONE, DESCRIPTION })) {
            userClient.getAdvertisement().setDescription(value);
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, SYNOPSIS, CLIENT })) {
            // Under synopsis, client text becomes the service's tag and server text becomes its
            // owner id.
            nodeBuilder.setTag(value);
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, SYNOPSIS, SERVER })) {
            nodeBuilder.setOwnerId(value);
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, NAME })) {
            nodeBuilder.setName2(value);
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, WIDTH })) {
            nodeBuilder.setWidth(new Integer(value.trim()).intValue());
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, HEIGHT })) {
            nodeBuilder.setHeight(new Integer(value.trim()).intValue());
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, TOP })) {
            nodeBuilder.setTop(new Integer(value.trim()));
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, LEFT })) {
            nodeBuilder.setLeft(new Integer(value.trim()));
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, ANCHOR, X })) {
            // Anchor coordinates overwrite the defaults set when the anchor tag opened.
            bounds.x = new Integer(value.trim()).intValue();
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, ANCHOR, Y })) {
            bounds.y = new Integer(value.trim()).intValue();
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, ANCHOR, W })) {
            bounds.width = new Integer(value.trim()).intValue();
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, ANCHOR, H })) {
            bounds.height = new Integer(value.trim()).intValue();
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, DATA })) {
            nodeBuilder.setData(value);
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, JAR })) {
            // The text of the jar element is stored as the jar version.
            nodeBuilder.setJarVersion(value);
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, CLIENT, NAME })) {
            // Client name and client version go to separate fields of the service.
            nodeBuilder.setClientName(value);
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, CLIENT, VERSION })) {
            nodeBuilder.setClientVersion(value);
        }
        else if (tokenPath(new int [] { SERVICES, SERVICE, UID })) {
            // The service's uid becomes its local id.
            nodeBuilder.setLocalId(new Integer(value.trim()));
        }
    }
}
