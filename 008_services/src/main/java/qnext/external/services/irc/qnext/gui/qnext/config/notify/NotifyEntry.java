/*
 * A single notify list entry: a nick, a note and three flags for online sound, offline sound and
 * whois. As a table Row it exposes the nick and note as columns 0 and 1. As an XmlBean it reads
 * and writes its fields as child text elements of an item element. Equality and hashing use the
 * nick alone.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.notify;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.irc.qnext.gui.qnext.components.rows.Row;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class NotifyEntry implements Row, XmlBean {
	public static final String DEFAULT_NICK = "";
	public static final String DEFAULT_NOTE = "";
	public static final boolean DEFAULT_SOUND_ONLINE = false;
	public static final boolean DEFAULT_SOUND_OFFLINE = false;
	public static final boolean DEFAULT_PERFORM_WHOIS = false;
	private String nick;
	private String note;
	private boolean soundOnline;
	private boolean soundOffline;
	private boolean performWhois;

	public NotifyEntry() {
		this("", "", false, false, false);
	}

	public NotifyEntry(String nick, String note, boolean soundOnline,
			boolean soundOffline, boolean performWhois) {
		this.nick = nick;
		this.note = note;
		this.soundOnline = soundOnline;
		this.soundOffline = soundOffline;
		this.performWhois = performWhois;
	}

	public String getNick() {
		return nick;
	}

	public String getNote() {
		return note;
	}

	public boolean isSoundOnline() {
		return soundOnline;
	}

	public boolean isSoundOffline() {
		return soundOffline;
	}

	public boolean isPerformWhois() {
		return performWhois;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof NotifyEntry))
			return false;
		NotifyEntry download = (NotifyEntry) obj;
		// Only the nick is compared, so two entries with the same nick but different notes or
		// flags are equal; a null nick equals only another null nick.
		if (nick != null ? !nick.equals(download.nick)
				: download.nick != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null nick hashes to 0.
		return nick != null ? nick.hashCode() : 0;
	}

	public Object getValue(int column) {
		switch (column) {
		case 0:
			return getNick();

		case 1:
			return getNote();
		}
		// Any other column, such as 2, throws.
		throw new IllegalArgumentException("Illegal column for this item");
	}

	public void readXml(Element config) {
		// An element not named item (ignoring case) is left unread, and nothing is logged.
		if (config.getTagName().equalsIgnoreCase("item")) {
			NodeList values = config.getChildNodes();
			for (int i = 0; i < values.getLength(); i++)
				try {
					Node setting = values.item(i);
					// Node type 1 is ELEMENT_NODE, so text and comment nodes between settings are
					// skipped. Unknown element names are ignored, and fields with no matching
					// child keep their current values.
					if (setting.getNodeType() == 1)
						if (setting.getNodeName().equalsIgnoreCase("nick"))
							nick = XmlUtil.getTextValue(setting, "");
						else if (setting.getNodeName().equalsIgnoreCase("note"))
							note = XmlUtil.getTextValue(setting, "");
						else if (setting.getNodeName().equalsIgnoreCase("soundonline"))
							soundOnline = XmlUtil.getBooleanValue(setting,
									false);
						else if (setting.getNodeName().equalsIgnoreCase("soundoffline"))
							soundOffline = XmlUtil.getBooleanValue(setting,
									false);
						else if (setting.getNodeName().equalsIgnoreCase("performwhois"))
							performWhois = XmlUtil.getBooleanValue(setting,
									false);
				} catch (Exception e) {
					DebugLog.logException(e, LogLevel.ERROR);
				}
		}
	}

	public void writeXml(Element config) {
		// Element names match those readXml recognises, with flags written as true or false.
		XmlUtil.addTextElement(config, "nick", nick);
		XmlUtil.addTextElement(config, "note", note);
		XmlUtil.addTextElement(config, "soundonline", Boolean.toString(soundOnline));
		XmlUtil.addTextElement(config, "soundoffline", Boolean.toString(soundOffline));
		XmlUtil.addTextElement(config, "performwhois", Boolean.toString(performWhois));
	}
}
