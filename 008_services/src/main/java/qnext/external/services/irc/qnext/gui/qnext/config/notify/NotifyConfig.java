/*
 * Holds the IRC notify settings (an enabled flag, four display flags and a list of notify entries)
 * and converts them to and from an IRCNotify XML element. readXml fills the flags from attributes
 * and rebuilds the entry list from item elements, each parsed by NotifyEntry. writeXml emits the
 * same attribute names and one item child per entry, each filled by that entry's own writeXml.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.notify;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class NotifyConfig implements XmlBean {
	/**
	 * Neither constructor sets this, so it starts false until readXml or the controller assigns
	 * it.
	 */
	boolean enabled;
	boolean popupWindow;
	boolean showInactive;
	boolean displayAddress;
	boolean displayTime;
	/**
	 * writeXml casts every element to NotifyEntry, so only NotifyEntry objects belong in this
	 * list.
	 */
	List items;

	NotifyConfig(boolean popupWindow, boolean showInactive,
			boolean displayAddress, boolean displayTime, List items) {
		this.popupWindow = popupWindow;
		this.showInactive = showInactive;
		this.displayAddress = displayAddress;
		this.displayTime = displayTime;
		this.items = items;
	}

	NotifyConfig() {
		// Starts with every flag false and an empty entry list.
		this(false, false, false, false, new Vector());
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPopupWindow() {
		return popupWindow;
	}

	public boolean isShowInactive() {
		return showInactive;
	}

	public boolean isDisplayAddress() {
		return displayAddress;
	}

	public boolean isDisplayTime() {
		return displayTime;
	}

	public List getItems() {
		return items;
	}

	public void readXml(Element config) {
		try {
			// Accepts either the IRCNotify element itself (name compared ignoring case) or a
			// parent holding exactly one IRCNotify element anywhere beneath it.
			Element def = config;
			String tagName = config.getNodeName();
			if (false == "IRCNotify".equalsIgnoreCase(tagName)) {
				NodeList tagElements = config
						.getElementsByTagName("IRCNotify");
				// Zero or several matches log an error and return with every field unchanged.
				if (tagElements.getLength() != 1
						|| !(tagElements.item(0) instanceof Element)) {
					DebugLog.logMessage(
							"Invalid notify tag:" + tagName,
							LogLevel.ERROR,
									false);
					return;
				}
				def = (Element) tagElements.item(0);
			}
			NamedNodeMap attribs = def.getAttributes();
			// Each missing attribute falls back to false.
			enabled = XmlUtil.getBooleanAttribute(attribs, "enabled", false);
			popupWindow = XmlUtil.getBooleanAttribute(attribs, "popupwindow",
					false);
			showInactive = XmlUtil.getBooleanAttribute(attribs, "showinactive",
					false);
			displayAddress = XmlUtil.getBooleanAttribute(attribs, "displayaddress",
					false);
			displayTime = XmlUtil.getBooleanAttribute(attribs, "displaytime",
					false);
			// getElementsByTagName searches all descendants, not only direct children.
			NodeList nodeItems = def.getElementsByTagName("item");
			int numItems = nodeItems.getLength();
			Vector itemVec = new Vector(numItems);
			for (int i = 0; i < numItems; i++) {
				if (nodeItems.item(i) instanceof Element) {
					NotifyEntry entry = new NotifyEntry();
					entry.readXml((Element) nodeItems.item(i));
					itemVec.add(entry);
				}
			}

			// The list is swapped in only after every item is parsed, so an exception earlier
			// keeps the previous entries, though flags already read stay updated.
			items = itemVec;
		} catch (Exception e) {
			DebugLog.logException(e, LogLevel.ERROR);
		}
	}

	public void writeXml(Element config) {
		Element notifyElement = XmlUtil.addChildElement(config, "IRCNotify");
		// Attribute names match those readXml looks up, with each flag written as the string true
		// or false.
		notifyElement.setAttribute("enabled", Boolean.toString(enabled));
		notifyElement.setAttribute("popupwindow", Boolean.toString(popupWindow));
		notifyElement.setAttribute("showinactive", Boolean.toString(showInactive));
		notifyElement.setAttribute("displayaddress", Boolean.toString(displayAddress));
		notifyElement.setAttribute("displaytime", Boolean.toString(displayTime));
		int numItems = items.size();
		for (int i = 0; i < numItems; i++) {
			// Each entry writes its fields into its own item element.
			Element uNumber = XmlUtil.addChildElement(notifyElement, "item");
			((NotifyEntry) items.get(i)).writeXml(uNumber);
		}

	}
}
