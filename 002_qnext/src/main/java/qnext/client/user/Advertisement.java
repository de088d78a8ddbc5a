/*
 * Holds one zone's advertisement settings: an enabled flag, a content flag, a description and a
 * keyword string. It writes them out as an <advertisement> XML block. Zone owns one instance and
 * calls its writeXml between the zone's own header fields and the invitation settings, passing the
 * indentation level it has reached. copyFrom lets one instance take over another's values in
 * place.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;

import qnext.client.server.QNextServer;

/**
 * <P>Contains the active status for an advertisement, wheter the advertisement
 * processing status, whether it is computed or advertised, and the keywords
 * for advertising.</P>
 *
 */
public class Advertisement {
    /**
     * Both flags start true, so a new instance is active and content-based until a setter or
     * copyFrom changes them.
     */
    private boolean active = true;
    private boolean content = true;
    /**
     * Both strings start empty rather than null, so a new instance writes empty description and
     * keywords elements.
     */
    private String description = "";
    private String keywords = "";

    /**
     * <P>Copies the settings of another advertisement.</P>
     *
     * @param other The object to copy.
     */
    public void copyFrom(Advertisement other) {
        // Overwrites all four fields. The strings are rebuilt with new String, so this object
        // never holds the same String instances as the other.
        active = other.active;
        content = other.content;
        description = new String(other.description);
        keywords = new String(other.keywords);
    }

    /**
     * <P>Retrieves whether the advertisement is enabled or not.</P>
     *
     *
     * @return The advertisement enabled status.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * <P>Specifies whether the advertisement is processed and advertised or not.</P>
     *
     * @param active True to advertise (default).
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * <P>Retrieves whether the keywords are advertised or computed.</P>
     *
     *
     * @return The keyword status (false if computed, true if advertised).
     */
    public boolean isContent() {
        return content;
    }

    /**
     * <P>Specifies if the keywords are computed or advertised.</P>
     *
     * @param content True if content-based (default).
     */
    public void setContent(boolean content) {
        this.content = content;
    }

    /**
     * <P>Retrieves the description text.</P>
     *
     * @return The description text.
     */
    public String getDescription() {
        return description;
    }

    /**
     * <P>Assigns the description text.</P>
     *
     * @param description The description text.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * <P>Retrieves the keywords list.</P>
     *
     * @return A list of keywords, separated by commas.
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * <P>Assigns the keywords list.</P>
     *
     * @param keywords A list of keywords, separated by commas.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * <P>Writes out the advertisement configuration, for the instance.</P>
     *
     * @param server    The server parent.
     * @param output    The output stream.
     * @param tabCount The current tabulation.
     */
    public void writeXml(QNextServer server, OutputStreamWriter output, int tabCount)
                  throws IOException {
        // The post-increment writes the opening tag at the caller's level and indents the four
        // child elements one level deeper; for tabCount 2 the tag sits at 2 and the children at 3.
        // The booleans print as true or false, and only the two strings pass through
        // Utility.xmlEncode.
        server.writeConfigLine(output, tabCount++, "<advertisement>");
        server.writeConfigLine(output, tabCount, "<active>" + isActive() + "</active>");
        server.writeConfigLine(output, tabCount, "<content>" + isContent() + "</content>");
        server.writeConfigLine(output, tabCount,
                               "<description>" + Utility.xmlEncode(getDescription()) +
                               "</description>");
        server.writeConfigLine(output, tabCount,
                               "<keywords>" + Utility.xmlEncode(getKeywords()) + "</keywords>");

        // Steps back to the caller's level for the closing tag. tabCount is a local copy, so the
        // caller's value is unchanged either way. The empty line at level 0 separates this block
        // from whatever the caller writes next.
        tabCount--;
        server.writeConfigLine(output, tabCount, "</advertisement>");
        server.writeConfigLine(output, 0, "");
    }
}
