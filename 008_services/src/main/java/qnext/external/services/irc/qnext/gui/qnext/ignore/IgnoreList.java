package qnext.external.services.irc.qnext.gui.qnext.ignore;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * This class contains the list of nicknames and the
 * note associated for Ignoring when communicating
 * on channels or in chat.
 *
 */
public class IgnoreList 
  implements XmlBean
{
  // The value indicating if the ignore list is enabled.
  boolean enabled;
  
  // The list of IgnoreEntry instances defining the containts of the 
  // IgnoreList.
  List entries = new Vector();
  
//**********************************************************************************************//
//* public default constructor
  
  /**
   * Default constructor. Creates an IgnoreList instance with no entries in it.
   */
  IgnoreList() {
  }
  
//**********************************************************************************************//
//* public methods
  
  /**
   * @return <code>true</code> if the ignore list is enabled, <code>false</code> otherwise.
   * If the ignore list is enabled the ignore/filter mode should be used.
   */
  public boolean isEnabled()
  {
    return enabled;
  }
  
  /**
   * Adds an entry for the given <code>nick</code> to the ignore list.
   * @param nick The nick for which an entry is to be added. If the nick
   *             already is contained by the ignore list no new entry
   *             will be added for the same nick. 
   * @param note The note that is applied to the nick.
   */
  public void addEntry(String nick, String note)
  {
    IgnoreEntry entry = new IgnoreEntry(nick, note);
    // Entries are equal by nick, ignoring case, so adding "Bob" when "bob" is present does
    // nothing, and the existing note is kept.
    if (!entries.contains(entry)) {
      entries.add(entry);
    }
  }
  
  /**
   * Removes the entry for the nick <code>nick</code> from the ignore list.
   * @param nick The nick to be removed from the ignore list. No action is
   *             done if the <code>nick</code> is not contained by the ignore list.
   */
  public void removeEntry(String nick)
  {
    // The note does not matter for removal, because equality looks only at the nick.
    IgnoreEntry entry = new IgnoreEntry(nick, "");
    entries.remove(entry);
  }
  
  /**
   * @return An Iterator over the entries of type <code>IgnoreEntry</code> 
   * contained with this ignore list. 
   */
  public Iterator iterator()
  {
    return entries.iterator();
  }
  
//**********************************************************************************************//
//* XML serialization
  
  public void readXml(Element element)
  {
    try {
      Element rootElement = element;
      // The element may be the IRCIgnore tag itself or its parent. A parent must contain exactly
      // one IRCIgnore element. Otherwise the load is abandoned and the current state is kept.
      if (!"IRCIgnore".equalsIgnoreCase(element.getNodeName())) {
        NodeList targets = element.getElementsByTagName("IRCIgnore");
        if (1 == targets.getLength() && targets.item(0) instanceof Element) {
          rootElement = (Element)targets.item(0);
        } else {
          DebugLog.log("Invalid ignore tag:" + element.getNodeName(), DebugLog.LogLevel.WARNING, false);
          return;
        }
      }

      // When the attribute is absent, the list is disabled.
      this.enabled = XmlUtil.getBooleanAttribute(rootElement.getAttributes(), "enabled", false);

      // getElementsByTagName also finds nested descendants named item, not only direct children.
      NodeList children = rootElement.getElementsByTagName("item");
      int itemCount = children.getLength();
      List children2 = new Vector(itemCount);
      for(int i = 0; i < itemCount; ++i) {
        if (children.item(i) instanceof Element) {
          IgnoreEntry entry = new IgnoreEntry();
          entry.readXml((Element)children.item(i));
          children2.add(entry);
        }
      }

      // Entries are replaced only after every item has loaded. Loaded entries are not checked for
      // duplicate nicks.
      this.entries = children2;
    } catch(Exception e) {
      DebugLog.log(e, DebugLog.LogLevel.WARNING);
    }
  }
  
  public void writeXml(Element element)
  {
    // Each save adds a new IRCIgnore child under the given element.
    Element rootElement = XmlUtil.createChild(element, "IRCIgnore");
    rootElement.setAttribute("enabled", Boolean.toString(enabled));

    for(int i = 0, size = this.entries.size(); i < size; ++i) {
      Element entryElement = XmlUtil.createChild(rootElement, "item");
      IgnoreEntry entry = (IgnoreEntry)this.entries.get(i);
      entry.writeXml(entryElement);
    }
  }
}
