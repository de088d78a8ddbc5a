/*
 * Holds whether filtering is enabled, a default item and the ordered list of FileFilterItem rules,
 * and moves them to and from a filefilters XML element. The default item is stored as attributes
 * of that element and always gets the all-types pattern when read. The list is stored as item
 * children whose priority records their position, so reading sorts them back into the saved order.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item;

import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class FileFilterSet implements XmlBean {

    private boolean enabled;

    private FileFilterItem defaultItem;
    private List items;

    public FileFilterSet() {
        this(new Vector());
    }

    public FileFilterSet(List items) {
        this.items = items;
        // Every set starts with an all-types default item that has the default path and behavior,
        // so getDefaultItem is non-null unless setDefaultItem is given null.
        this.defaultItem = new FileFilterItem();
    }

    /**
     * The list of FileFilterItems.
     */
    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The default item.
     */
    public FileFilterItem getDefaultItem() {
        return defaultItem;
    }

    public void setDefaultItem(FileFilterItem defaultItem) {
        this.defaultItem = defaultItem;
    }

    public void readXml(Element element) {
        // Any other tag name leaves the set unchanged. Failures anywhere are logged, and values
        // assigned before the failure stay, so enabled or the default item can change while the
        // item list keeps its previous contents.
        if (element.getTagName().equalsIgnoreCase("filefilters")) {
            try {
                enabled = XmlUtil.getBooleanAttribute(element.getAttributes(), "enabled", false);

                String path = XmlUtil.getStringAttribute(element.getAttributes(), "path", FileFilterItem.DEFAULT_PATH);
                int behavior = XmlUtil.getIntAttribute(element.getAttributes(), "behavior", FileFilterItem.DEFAULT_BEHAVIOR);

                defaultItem = new FileFilterItem(FileFilterItem.ALL_TYPES_PATTERN, path, behavior);

                // getElementsByTagName also finds item elements nested deeper than direct
                // children.
                NodeList elementItems = element.getElementsByTagName("item");
                int noOfItems = elementItems.getLength();
                // The TreeSet orders items by priority. Items that share a priority collapse into
                // the first one added: for example, several items stored without a priority tag
                // all stay at -1, and only one survives.
                TreeSet set = new TreeSet();
                for (int i = 0; i < noOfItems; i++) {
                    if (elementItems.item(i) instanceof Element) {
                        FileFilterItem item = new FileFilterItem();
                        item.readXml((Element) elementItems.item(i));

                        // Items whose path or file types came out null are dropped.
                        if (item.getPath() != null && item.getFileTypes() != null && item.getBehavior() >= 0) {
                            set.add(item);
                        }
                    }
                }
                // The list is replaced wholesale, in ascending priority order.
                items = new Vector(set);
            }
            catch (Throwable ex) {
                DebugLog.logException(ex, DebugLog.LogLevel.WARNING);
            }
        }
    }

    public void writeXml(Element element) {
        element.setAttribute("enabled", Boolean.toString(enabled));
        element.setAttribute("path", defaultItem.getPath());
        element.setAttribute("behavior", Integer.toString(defaultItem.getBehavior()));

        int noOfItems = items.size();
        Element item;
        FileFilterItem fileFilterItem;
        for (int i = 0; i < noOfItems; i++) {
            item = XmlUtil.addChild(element, "item");
            fileFilterItem = (FileFilterItem) items.get(i);
            // Priority is overwritten with the list index before writing, so three items get 0, 1
            // and 2 and keep their order through the TreeSet sort on the next read.
            fileFilterItem.setIndex(i);
            fileFilterItem.writeXml(item);
        }
    }
}
