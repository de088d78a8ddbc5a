/*
 * Holds the DCC general settings and the file-filter set together and moves them to and from XML.
 * readXml accepts either an IRCDcc element or an element containing exactly one IRCDcc element,
 * then hands its general child to DccSettings and its filefilters child to FileFilterSet. writeXml
 * builds the same IRCDcc, general and filefilters structure under the given element, so writing
 * into an element and reading that same element back round-trips. The two fields are set once in
 * the constructor and never reassigned here.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterSet;
import qnext.external.services.irc.qnext.gui.qnext.dcc.settings.DccSettings;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class FileFiltersConfig implements XmlBean {

    private DccSettings generalConfig;

    private FileFilterSet filterSet;

    FileFiltersConfig() {
        generalConfig = new DccSettings();
        filterSet = new FileFilterSet();
    }

    public FileFilterSet getFilterSet() {
        return filterSet;
    }

    public DccSettings getGeneralConfig() {
        return generalConfig;
    }

    /**
     * Failures are swallowed: any exception is logged as a warning, and the settings keep whatever
     * was read before it. The tag-name checks on the element and its children ignore case.
     */
    public void readXml(Element element) {
        try {
            // First check if this is an IRCDcc tag...
            Element dccTag = element;         // ...in case it is.

            String tagLabel = element.getNodeName();
            if (!("IRCDcc".equalsIgnoreCase(tagLabel))) {
                // If no, we make sure the element has one children with that tag.
                NodeList dccs = element.getElementsByTagName("IRCDcc");
                // getElementsByTagName searches all descendants, not just direct children, and
                // matches the name exactly. Zero matches, or two or more (for example two nested
                // IRCDcc blocks), are rejected with a warning and nothing is changed.
                if (dccs.getLength() != 1 || !(dccs.item(0) instanceof Element)) {
                    DebugLog.logMessage("Invalid dcc tag:" + tagLabel, DebugLog.LogLevel.WARNING, false);
                    return;
                }
                dccTag = (Element) dccs.item(0);
            }

            // Now we for sure have a Element that has <general> and <filefilters> children

            NodeList children = dccTag.getChildNodes();
            // Only direct element children are dispatched; text, comments and unrecognised tags
            // are skipped, and a repeated general or filefilters child is passed to readXml again.
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if (node.getNodeName().equalsIgnoreCase("general")) {
                        generalConfig.readXml((Element) node);
                    }
                    else if (node.getNodeName().equalsIgnoreCase("filefilters")) {
                        filterSet.readXml((Element) node);
                    }
                }
            }
        }
        catch (Exception e) {
            DebugLog.logException(e, DebugLog.LogLevel.WARNING);
        }
    }

    /**
     * Both children are created before either is filled, so the output order is general then
     * filefilters; each sub-object writes its own content into the element made for it.
     */
    public void writeXml(Element element) {
        // Creates <IRCDcc>
        Element generalElement = XmlUtil.addChild(element, "IRCDcc");
        // <general>
        Element fileFiltersElement = XmlUtil.addChild(generalElement, "general");
        // <filefilters>
        Element filesFilterItemElement = XmlUtil.addChild(generalElement, "filefilters");

        generalConfig.writeXml(fileFiltersElement);
        filterSet.writeXml(filesFilterItemElement);
    }
}
