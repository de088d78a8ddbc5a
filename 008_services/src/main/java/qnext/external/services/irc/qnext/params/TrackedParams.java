/*
 * Extends ParamStore so that setValue records whether anything changed. Because lookups fall back
 * to defaults, a value equal to the current stored or default value is neither stored nor flagged.
 * snapshot and restoreSnapshot let a caller save the value map and later return to it; neither of
 * them touches the change flags.
 */
package qnext.external.services.irc.qnext.params;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Parameter store that records whether its values have been modified.
 * 
 *  Any change sets the global changed flag. In addition, changes to the
 *  members of the connection group (host, port, password, name) and of
 *  the identity group (nick, alternate nick, email, invisible) are flagged
 *  per group.
 *  To check if a group has been changed, use
 *    isGroupChanged(key);
 */
public class TrackedParams extends ParamStore implements Cloneable {

  /**
   * Identity tokens, compared with == in isGroupChanged and resetGroup.
   */
  public static final GroupKey CONNECTION_GROUP = new GroupKey();
  public static final GroupKey IDENTITY_GROUP = new GroupKey();
  
  private NameGroup connectionGroup;
  private NameGroup identityGroup;
  private boolean changed = false;
  private HashMap snapshot;

  public TrackedParams() {
    this.connectionGroup = new NameGroup(CONNECTION_GROUP) {
      @Override
      void populate() {
        names.add(ParamNames.HOST);
        names.add(ParamNames.PORT);
        names.add(ParamNames.PASSWORD);
        names.add(ParamNames.NAME);
      }
    };
    this.identityGroup = new NameGroup(IDENTITY_GROUP) {
      @Override
      void populate() {
        names.add(ParamNames.NICK);
        names.add(ParamNames.ALTERNATE_NICK);
        names.add(ParamNames.EMAIL);
        names.add(ParamNames.INVISIBLE);
      }
    };
  }

  /** clone the property store 
   */

  public Object clone() throws CloneNotSupportedException {
    // The superclass copy is shallow: sources, saver and definitions stay shared with the
    // original.
    TrackedParams root = (TrackedParams)super.clone();
    // values, snapshot and groups are copied so the clone and the original do not share maps or
    // group flags.
    root.values = (HashMap)values.clone();
    root.connectionGroup = (NameGroup)connectionGroup.clone();
    root.identityGroup = (NameGroup)identityGroup.clone();
    if(snapshot != null) {
      root.snapshot = (HashMap)snapshot.clone();
    }
    return root;
  }

  /**
   * Returns the stored value, else the default as a string, else null.
   */
  public String getString(String key) {
    String value_found = super.getString(key);
    if(value_found != null) {
      return value_found;
    }
    if(value_found == null) {
      // fall back to the defined default value
      value_found = super.getParamAsString(key);
    }
    return value_found;
  }

  public void setValue(String key, String value) {
    // Example: with no stored port, setValue("port", "6667") matches the default and does nothing,
    // while setValue("port", "7000") stores the value, sets changed and flags the connection
    // group. Group membership is tested on the key as passed, so only lowercase names flag a
    // group.
    if(value != null && isChangedValue(key, value)) {
      super.setValue(key, value);
      changed = true;
      if(connectionGroup.flagIfMember(key)) {
        return;
      }
      if(identityGroup.flagIfMember(key)) {
        return;
      }
    }
  }

  private boolean isChangedValue(String key, String value) {
    String current = getString(key);
    if(current == null) {
      return true;
    }

    if(value.equals(current)) {
      return false;
    }

    return true;
  }

  public boolean isChanged() {
    return changed;
  }

  /**
   * Clears the global flag and both group flags, whereas resetGroup clears one group and leaves
   * the global flag set.
   */
  public void clearChanged() {
    changed = false;
    identityGroup.clearFlag();
    connectionGroup.clearFlag();
  }

  public boolean isGroupChanged(GroupKey key) {
    if(key == connectionGroup.getKey()) {
      return connectionGroup.isFlagged();
    }
    if(key == identityGroup.getKey()) {
      return identityGroup.isFlagged();
    }
    return false;
  }

  public void resetGroup(GroupKey key) {
    if(key == CONNECTION_GROUP) {
      connectionGroup.clearFlag();
    } else if(key == IDENTITY_GROUP) {
      identityGroup.clearFlag();
    }
  }

  /**
   * The returned map is the one restoreSnapshot will install, so any edits made to it become part
   * of the restored state.
   */
  public Map snapshot() {
    snapshot = (HashMap)values.clone();
    return snapshot;
  }

  public void restoreSnapshot() {
    // values becomes the snapshot map itself, not a copy. Later setValue calls therefore also
    // write into the snapshot, and a second restore changes nothing until snapshot() is called
    // again.
    if(snapshot != null && values != snapshot && snapshot != null) {
      values = snapshot;
    }
  }

  public static class GroupKey { }

  /**
   * Inner class: populate() runs from the constructor after names has been created, and getString
   * resolves against the enclosing store.
   */
  abstract class NameGroup implements Cloneable {
    private GroupKey key;
    private boolean flagged = false;
    protected HashSet names;
    NameGroup(GroupKey key) {
      this.key = key;
      this.names = new HashSet();
      populate();
    }

    abstract void populate();

    Set getNames() {
      return names;
    }

    GroupKey getKey() {
      return key;
    }

    boolean containsName(String key) {
      return getNames().contains(key);
    }

    boolean isFlagged() {
      return flagged;
    }

    void clearFlag() {
      flagged = false;
    }

    boolean differsFrom(String key, String val) {
      return (false == val.equals(getString(key)));
    }

    boolean flagIfMember(String name) {
      if(containsName(name)) {
        flagged = true;
        return true;
      }
      return false;
    }

    protected Object clone() throws CloneNotSupportedException {
      NameGroup root = (NameGroup)super.clone();
      root.names = (HashSet)names.clone();
      return root;
    }
  }

}
