/*
 * Holds string parameter values that are loaded from or saved to XML. A lookup checks the stored
 * values first, then the stored values under each source's prefix, then the defaults of its own
 * definitions and of each source's definitions. Sources added with addSource contribute both their
 * definitions and their prefixed keys. The MultiServerList saver reads and writes the server list
 * in the same XML element as the properties.
 */
package qnext.external.services.irc.qnext.params;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.config.IrcServerConfigList;
import qnext.external.services.irc.qnext.config.multiserver.MultiServerList;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.xml.XmlUtil;

/**
 *  Config properties for an IRC server consisting of a set of ParamDefinitions
 */
public class ParamStore implements ParamSource, qnext.external.services.lib.xml.XmlBean {

  protected HashMap values;
  protected Vector sources;
  // reads and writes the server list part of the XML
  private MultiServerList saver;
  /**
   * Mode used by writeXml and toXmlString; it stays CONFIG unless setExportMode changes it.
   */
  private ParamXml.ExportMode exportMode = ParamXml.ExportMode.CONFIG;

  protected ParamStore() { 
    values = new HashMap();
    sources = new Vector();
    saver = new MultiServerList();
  }

  public ParamStore(String config) { 
    this();
    parseConfig(config);
  }

  /**
   * If the file cannot be read, the exception is logged and the store stays empty, so lookups
   * return only defaults.
   */
  public ParamStore(File configFile) { 
    this();
    try {
      parseConfig(FileUtils2.readFileToString(configFile, false));
    } catch(IOException e) {
      DebugLog.logException(e, DebugLog.LogLevel.WARNING);
    }
  }

  /**
   * A null string, or a null result from XmlUtil.parse, leaves the store unchanged.
   */
  private void parseConfig(String config) {
    if (config == null) {
      DebugLog.logMessage("Null pointer configuration string", DebugLog.LogLevel.WARNING, true);
      return;
    }
    Document doc = XmlUtil.parse(config);
    if (null != doc) {
      readXml(doc.getDocumentElement());
    }
  }

  /**
   * Returns the stored value if there is one, otherwise the default rendered as a string, or null
   * when neither exists.
   */
  public String getValue(String key) { String v = getString(key); return v != null ? v : getParamAsString(key); }
  /**
   * Sources are tried in the order they were added and the first hit wins: if both prefix "a." +
   * key and prefix "b." + key are stored and "a." was added first, the "a." value is returned.
   */
  public String getString(String key) {
    String fullkey = key.toLowerCase();
    String value = (String)values.get(fullkey);
    // if we didn't find a value for the full key, try the key with
    // each source's prefix
    if(value == null) {
      for(Enumeration e = sources.elements(); e.hasMoreElements(); ) {
        ParamSource src = (ParamSource)e.nextElement();
        value = (String)values.get(src.getPrefix() + fullkey);
        if(value != null) {
          break;
        }
      }
    }
    return value;
  }

  /**
   * Source definitions are searched with the unprefixed key. Integer 113 becomes "113" and
   * Boolean.TRUE becomes "true". A value of any other type gives "" after a warning, and a key
   * that no definition set knows gives null.
   */
  public String getParamAsString( String key ) {
    Object o = null;
    String fullkey = key.toLowerCase();
    // first check our defs, then our sources
    try {
      o = getDefinitions().getValue(fullkey.toLowerCase());
    } catch(IllegalArgumentException ignore) {
      // look the key up in each source's definitions
      for(Enumeration e = sources.elements(); e.hasMoreElements(); ) {
        ParamSource src = (ParamSource)e.nextElement();
        try {
          o = src.getDefinitions().getValue(fullkey);
          break;
        } catch(IllegalArgumentException ignore2) {
          continue;
        }
      }
    }
    String s = "";
    if( null == o) {
      return null;
    }
    try {
      if( o instanceof Integer ) {
        s += ((Integer)o).intValue();
      }
      else if( o instanceof Boolean ) {
        s += ((Boolean)o).booleanValue();
      }
      else if( o instanceof String ) {
        s = (String)o;
      }
      else {
        DebugLog.logMessage( "Unknow object type: " + o.getClass(), DebugLog.LogLevel.WARNING, false );
      }
    } catch(Exception e) {
      DebugLog.logException( e, DebugLog.LogLevel.WARNING);
    }
    return s;
  }

  public void setValue( String key, String value ) {
    // Null values and null or empty keys are ignored rather than stored.
    if( value != null && key != null && key.length() > 0 ) {
      String fullkey = key.toLowerCase();
      values.put( fullkey, value );
    }
  }

  public void addSource( ParamSource src ) {
    sources.add( src );
  }

  public void removeSource( ParamSource src ) {
    sources.remove( src );
  }

  public Vector getSources() {
    return sources;
  }

  public void setExportMode( ParamXml.ExportMode mode ) {
    this.exportMode = mode;
  }

  public void setListener(IrcServerConfigList list) {
    saver.setServerConfigs(list);
  }
  public IrcServerConfigList getListener() {
    return saver.getServerConfigs();
  }

  public void readXml(Element element) {
    ParamXml.loadProperties(this, element);
    saver.readXml(element);
  }
  /**
   * Properties are appended first and the server list after them, both in the same element.
   */
  public void writeXml(Element element) {
    ParamXml.saveProperties(this, element, exportMode);
    saver.writeXml(element);
  }
  /**
   * Builds a new IRCProperties document that holds only property elements; the server list is not
   * included.
   */
  public String toXmlString() {
    return ParamXml.toXmlString(this, this.exportMode);
  }
  public String toString() {
    return DebugLog.mapToString("", values, 0);
  }

  /**
   * Created on first use unless a subclass has already set the definitions field.
   */
  public ParamDefinitions getDefinitions() {
    if( definitions == null ) {
      definitions = new DefaultParams();
    }
    return definitions;
  }

  protected ParamDefinitions definitions;

  public String getPrefix() {
    return "";
  }

}
