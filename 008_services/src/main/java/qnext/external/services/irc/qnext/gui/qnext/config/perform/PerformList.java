/*
 * Holds the IRC perform settings: an enabled flag and an array of PerformItem network entries,
 * with XML reading and writing. PerformGui fills both fields directly from the combo box and reads
 * them back into it. writeXml adds one IRCPerform child, and readXml accepts either that element
 * or a parent holding exactly one of them.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.perform;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class PerformList implements XmlBean {
    PerformList() {
        // Starts with an empty array, so writeXml and PerformGui's loops work before any XML is
        // read.
        this(new PerformItem[0]);
    }

    PerformList(PerformItem[] items) {
        this.items = items;
    }

    public PerformItem[] getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void readXml(Element element) {
        try {
            // locate the IRCPerform element
            Element useElement = element;
            String nodeName = element.getNodeName();
            // The tag name is matched without regard to case here, but getElementsByTagName
            // matches exactly and searches all descendants; a parent written to twice holds two
            // IRCPerform elements and is rejected.
            if(false == "IRCPerform".equalsIgnoreCase(nodeName)) {
                NodeList list = element.getElementsByTagName("IRCPerform");
                if(list.getLength() != 1 || !(list.item(0) instanceof Element)) {
                    DebugLog.log("Invalid perform tag:" + nodeName,
                            DebugLog.LogLevel.ERROR,
                            false);
                    // Returning early keeps the previous enabled flag and items unchanged.
                    return;
                }
                useElement = (Element)list.item(0);
            }
            // read enabled state
            enabled = XmlUtil.getBooleanAttribute(
                    useElement.getAttributes(), "enabled", false);
            NodeList lst = useElement.getElementsByTagName("item");
            int size = lst.getLength();
            Vector itemsVec = new Vector(size);
            // read item nodes
            for(int i=0; i < size; i++) {
                if(lst.item(i) instanceof Element) {
                    PerformItem item = new PerformItem();
                    item.readXml((Element)lst.item(i));
                    itemsVec.add(item);
                }
            }
            // Items are replaced only after every item element is parsed; an exception before this
            // keeps the old array, though enabled may already be updated.
            items = new PerformItem[itemsVec.size()];
            itemsVec.toArray(items);
        } catch(Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
    }

    public void writeXml(Element element) {
        Element node = 
            XmlUtil.addChild(element, "IRCPerform");
        
        // Written as "true" or "false", which readXml reads back as a boolean attribute.
        node.setAttribute("enabled", "" + enabled);
        for(int i=0; i < items.length; i++) {
            Element item = 
                XmlUtil.addChild(node, "item");
            items[i].writeXml(item);
        }
    }

    boolean enabled;
    PerformItem[] items;
}
