/*
 * Holds the highlight on/off flag and the rule array, and stores them in an IRCHighlight element
 * with one item child per rule. OptionsController writes the package-private fields directly when
 * it syncs from the highlight list.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class HighlightSettings implements XmlBean {

  boolean enabled;
  HighlightRule[] rules;

  HighlightSettings() {
    // Starts disabled with an empty array, so writeXml and the controller's loops work before any
    // XML is read.
    this(false, new HighlightRule[0]);
  }

  HighlightSettings(boolean enabled, HighlightRule[] rules) {
    this.enabled = enabled;
    this.rules = rules;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public HighlightRule[] getRules() {
    return rules;
  }

  public void readXml(Element parent) {
    String nodeName;
    String tagName;
    Node current;
    try {

      Element targetEl = parent;
      nodeName = parent.getNodeName();
      tagName = "IRCHighlight";
      // The given element may be IRCHighlight itself or an ancestor holding exactly one; zero or
      // several matches are logged and leave the current state unchanged.
      if (false == tagName.equalsIgnoreCase(nodeName)) {
        NodeList els = parent.getElementsByTagName(tagName);
        if (els.getLength() != 1 || false == (els.item(0) instanceof Element)) {
          DebugLog.log("Invalid highlight tag:"+nodeName
              , DebugLog.LogLevel.ERROR, false);
          return;
        }
        targetEl = (Element) els.item(0);
      }
      tagName = "item";
      enabled = XmlUtil.getBooleanAttribute(targetEl.getAttributes()
          , "enabled", false);

      // getElementsByTagName searches all descendants, so nested item elements count too, while
      // non-element nodes are skipped.
      NodeList nl = targetEl.getElementsByTagName(tagName);
      int sz = nl.getLength();
      Vector tmp = new Vector(sz);
      for (int i = 0; i < sz; i++) {
        current = nl.item(i);
        if (current instanceof Element) {
          HighlightRule rule = new HighlightRule();
          rule.readXml((Element) current);
          tmp.add(rule);
        }
      }
      // The old array is replaced only after the whole list is read, so an exception earlier in
      // the read leaves the previous rules in place.
      rules = new HighlightRule[tmp.size()];
      tmp.toArray(rules);

    } catch (Exception e) {
      DebugLog.logException(e, DebugLog.LogLevel.ERROR);
    }
  }

  public void writeXml(Element parent) {
    Element curEl;
    // Each call adds a new IRCHighlight child, and readXml rejects a parent holding two, so write
    // only once per parent.
    Element root = XmlUtil.createChild(parent, "IRCHighlight");
    root.setAttribute("enabled", ""+this.enabled);
    for (int i = 0; i < rules.length; i ++) {
      curEl = XmlUtil.createChild(root, "item");
      rules[i].writeXml(curEl);
    }
  }
}
