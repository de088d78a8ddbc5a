/*
 * Converts a ParamStore to and from XML made of property elements, each carrying a name and a
 * value attribute. Loading accepts either the IRCProperties element itself or a parent holding
 * exactly one such element, and passes every name and value pair to the store's setValue. Saving
 * walks the store's own definitions and then each source's definitions. It writes only keys whose
 * export mode includes the requested mode and that have a value, and it prefixes source keys with
 * the source's prefix. ExportMode holds the ranks that make this decision.
 */
package qnext.external.services.irc.qnext.params;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.xml.XmlUtil;

/**
 *  Reads and writes IRC parameters as XML property elements.
 */

public final class ParamXml {

  private  static final boolean DEBUG = false;
  private ParamXml() { }

  /**
   * Add properties to the property store/aggregate.
   */
  public static void loadProperties(ParamStore params, Element ircParametersElement) {
    Element propertiesElement = ircParametersElement;
    String elementName = ircParametersElement.getNodeName();
    // The element-name test ignores case, but getElementsByTagName below matches case exactly and
    // searches all descendants, not only direct children.
    if (false == "IRCProperties".equalsIgnoreCase(elementName)) {
      // see if the properties element is a child
      NodeList propertiesNodeList = ircParametersElement.getElementsByTagName("IRCProperties");
      if ((1 == propertiesNodeList.getLength()) && 
        (propertiesNodeList.item(0) instanceof Element)) {
        propertiesElement = (Element)(propertiesNodeList.item(0));
      } else {
        // not exactly one properties child element
        DebugLog.logMessage("Invalid properties tag:" + elementName, DebugLog.LogLevel.ERROR, true);
        return;
      }

    }
    NodeList propertiesNodeList = propertiesElement.getElementsByTagName("property");
    int n = propertiesNodeList.getLength();
    for (int i=0; i < n ; ++i) {
      Node node = propertiesNodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        NamedNodeMap attrs = node.getAttributes();
        String name = XmlUtil.getAttribute(attrs, "name", null);
        String value = XmlUtil.getAttribute(attrs, "value", null);
        // A property missing either attribute is skipped. Because setValue is called on the store
        // itself, a TrackedParams override applies here too.
        if ((null != name) && (null != value)) {
          params.setValue(name, value);
        }
      }
    }
  }

  public static void saveProperties(ParamStore params, 
                                       Element ircParamsElement,
                                       ExportMode mode) {
    Document doc = ircParamsElement.getOwnerDocument();
    // the store's own parameters
    for (Iterator it = params.getDefinitions().keys(); it.hasNext();) {
      // Each key is handled in its own try block, so a failing entry is logged and the remaining
      // entries are still written.
      try {
        String key = (String)it.next();
        ExportMode min = params.getDefinitions().getMode(key);
        if (false == min.includes(mode)) {
          continue;
        }
        // getString returns stored values. On a TrackedParams it also falls back to the default,
        // so defaults get written too; a plain ParamStore writes only the values it has stored.
        String value = params.getString(key);
           if (null == value) {
          continue;
        }
        Element node = doc.createElement("property");
        node.setAttribute("name", key);
        node.setAttribute("value", value);
        ircParamsElement.appendChild(node);
      } catch(Throwable e) {
        DebugLog.logException(e, DebugLog.LogLevel.ERROR);
      }
    }
    // the parameters of each source
    Enumeration srcs = params.getSources().elements();
    while (srcs.hasMoreElements()) {
      ParamSource src = (ParamSource)srcs.nextElement();
      ParamDefinitions defs = src.getDefinitions();
      for (Iterator it = defs.keys(); it.hasNext();) {
        try {
          String key = (String)it.next();
          ExportMode min = defs.getMode(key);
          // prefix the key with the source's prefix
          String name = src.getPrefix() + key;
          if (false == min.includes(mode)) {
            continue;
          }
          String value = params.getString(name);
          if (null == value) {
            continue;
          }
          Element node = doc.createElement("property");
          node.setAttribute("name", name);
          node.setAttribute("value", value);
          ircParamsElement.appendChild(node);
        } catch(Throwable e) {
          DebugLog.logException(e, DebugLog.LogLevel.ERROR);
        }
      }
    }
  }

  /**
   * Export mode used for persistence and synchronization.
   */
  public static final class ExportMode {
    /** Never export this value */
    public static final ExportMode NEVER   = new ExportMode("NEVER",  -1000);
    /**
     * Example: an export in CONFIG mode (rank 0) writes CONFIG entries because 0 <= 0 but skips
     * CLIENT entries because 1 > 0. An export in CLIENT mode (rank 1) writes both, and NEVER
     * entries are written in no mode.
     */
    public static final ExportMode CONFIG  = new ExportMode("CONFIG",       0);
    public static final ExportMode CLIENT  = new ExportMode("CLIENT",      +1);

    private ExportMode( String name, int i ) {
      label = name;
      rank = i;
    }

    /** true iff neither mode is NEVER and this mode's rank
    *   is at most the rank of other.
    */

    public boolean includes( ExportMode other ) {
      boolean yes = false;
      if( this != NEVER && other != NEVER ) {
        yes = ( rank <= other.rank );
      }
      return( yes );
    }

    public String toString() {
      return( "KIRCParamsSaver.Mode - export mode is " + label );
    }
    private String label;
    private int rank;
  }
    public static String toXmlString(ParamStore params, ExportMode mode) {
      return XmlUtil.serialize(buildDocument(params, mode));
    }

    public static void saveToFile(ParamStore params, File file, ExportMode mode) {
      FileUtils2.writeString(toXmlString(params, mode), file, false);
    }

    /**
     * The properties are saved directly under the new IRCProperties root, which is the same shape
     * loadProperties accepts.
     */
    private static Document buildDocument(ParamStore params, ExportMode mode) {
      Element root = XmlUtil.createRootElement("IRCProperties");
  
      saveProperties(params, root, mode);
      return root.getOwnerDocument();
    }

}
