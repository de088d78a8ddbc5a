package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * The text comes from TextPacket, but InitPacket overrides validate(), so an empty text is
 * accepted here.
 */
public class InitPacket extends TextPacket {

    /**
     * The xml attribute tag for an init packet
     */
    static final String initTag= "init";

    /**
     * The separator for commands sent in an init packet.
     */
    private static final String separator= ":";

    /**
     * The xml attribute for the protocol version.
     */
    private static final String versionAttribute= "version";

    /**
     * The xml attribute for the session id.
     */
    private static final String usidAttribute= "usid";

    /**
     * The xml attribute for the array of allowed socket commands.
     */
    private static final String commandsAttribute= "commands";

    private final String version;
    private final String[] commands;
    private final long usid;

    InitPacket(final String version, final String[] commands,
               final long usid, final String text) {
        super(text);
        this.version= version;
        // The array is kept by reference without copying, and getCommands returns that same array.
        this.commands= commands;
        this.usid= usid;
    }

    InitPacket(final Element element) {
        super(element);
        final NamedNodeMap attributes= element.getAttributes();
        final String commandsString=
                XmlUtil.getStringAttribute(attributes, commandsAttribute, "");
        // A missing attribute gives "".split(":"), which is a single empty string, not an empty
        // array.
        commands= commandsString.split(separator);
        usid= XmlUtil.getLongAttribute(attributes, usidAttribute, -1);
        version= XmlUtil.getStringAttribute(attributes, versionAttribute, "");
    }

    void validate() throws GtcException {
        // Init packets are always valid
    }

    /**
     * The getter for the version.
     *
     * @return the version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * The getter for the commands.
     *
     * @return the commands.
     */
    public String[] getCommands() {
        return commands;
    }

    /**
     * The getter for the session uid
     *
     * @return the session uid.
     */
    public long getUsid() {
        return usid;
    }

    public void writeXml(final Element elem) {
        final Element element=
                XmlUtil.createChildElement(elem, initTag);
        // The text attribute goes onto the init child, not onto elem, so the parser reads it back
        // from the same element.
        super.writeXml(element);

        final StringBuilder stringBuilder= new StringBuilder();
        // Every command, including the last, is followed by a colon, so {"a","b"} is written as
        // "a:b:". A command that itself contains ':' would be split apart on parsing.
        for (int count= 0; count < commands.length; count++) {
            stringBuilder.append(commands[count]);
            stringBuilder.append(separator);
        }
        element.setAttribute(commandsAttribute, stringBuilder.toString());
        element.setAttribute(versionAttribute, version);
        element.setAttribute(usidAttribute, String.valueOf(usid));
    }
}
