/*
 * Keeps a table from lowercased parameter name to its default value and export mode. The
 * subclass's define() fills it once during construction, and after that it is only read, through
 * getValue, getMode, keys and has.
 */
package qnext.external.services.irc.qnext.params;

import java.util.HashMap;
import java.util.Iterator;

import qnext.external.services.debuglog.DebugLog;

/**
 * Constants and methods for IRC parameters. 
 */ 

public abstract class ParamDefinitions {

  private static final boolean STRICT = true;
  private HashMap entries;

  protected ParamDefinitions() {
    entries = new HashMap();
    define();
  }
  protected abstract void define();

  /**
   * Stores the entry under the lowercased key; if the key as passed is already present, the error
   * is logged and the first entry is kept.
   */
  protected void add(String key, ParamXml.ExportMode mode, Object value) {
    if(null != entries.get(key)) {
      DebugLog.logMessage("Parameter already added: " + key, DebugLog.LogLevel.ERROR, true);
      return;
    }
    entries.put(key.toLowerCase(), new ParamEntry(mode, value));
  }
  protected void addInt(String key, ParamXml.ExportMode mode, int value) {
    add(key.toLowerCase(), mode, new Integer(value));
  }

  /**
   * Lookup is exact with no lowercasing, so callers must pass lowercase names. An unknown name
   * throws IllegalArgumentException, and ParamStore.getParamAsString relies on that to move on to
   * the next definition set.
   */
  protected ParamEntry getEntry(String key) throws IllegalArgumentException {
    ParamEntry entry = (ParamEntry)entries.get(key);
    if(null != entry) {
      return entry;
    }
    throw new IllegalArgumentException("Invalid parameter name:" + key);
  }
  public Object getValue(String key) throws IllegalArgumentException {
    return getEntry(key).value;
  }
  public ParamXml.ExportMode getMode(String key) throws IllegalArgumentException {
    return getEntry(key).mode;
  }
  public Iterator keys() {
    return entries.keySet().iterator();
  }
  public boolean has(String key ) {
    ParamEntry entry = (ParamEntry)entries.get(key);
    return (null != entry);
  }

  static class ParamEntry {
    Object value;
    ParamXml.ExportMode mode;
    ParamEntry(ParamXml.ExportMode mode, Object value) {
      this.value = value;
      this.mode = mode;
    }
  }
}
