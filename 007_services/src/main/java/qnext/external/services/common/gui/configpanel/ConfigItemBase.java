/*
 * Base for skinned configuration panels: after the skin loads, it reads the tree icon, display
 * name, description and title through the keys of a ConfigPanelSkin and returns them from its
 * getters. Subclasses report state through fireState, which joins the skin key, an id and a value
 * into one state action for the skin.
 */
package qnext.external.services.common.gui.configpanel;

import com.zalrelix.skin.Skin;

import javax.swing.ImageIcon;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.MenuItemKeys;
import qnext.external.services.common.gui.skin.XmlSkinGui;

/**
 * A baseclass for configuration panels. This class contains fields to save
 * configuration icon, display name and description and has methods to update
 * states.
 */

public abstract class ConfigItemBase extends XmlSkinGui {
  /**
   * Treats null, the empty string and "null" in any letter case alike, so "NULL" also comes back
   * as null.
   */
  public static String nullIfEmpty(String s) {
    if ((null != s) && (0 != s.length()) && (!s.equalsIgnoreCase("null"))) {
      return s;
    }
    return null;
  }

  /**
   * Runs after the superclass constructor, so it casts whatever skin that constructor set.
   */
  protected ConfigPanelSkin skinConfig = (ConfigPanelSkin) super.skin;

  private ImageIcon icon;
  private String displayName;
  private String description;
  private String title;

  protected ConfigItemBase () {
  }

  @Override
  protected void onLoaded() {
    super.onLoaded();
    try {
      icon = Skin.findImage(skinConfig.keyCfgTree);
      final Skin skin = getSkinApi().getSkin();

      displayName = nullIfEmpty (skin.getProperty(skinConfig.keyDisplayName));
      description = nullIfEmpty (skin.getProperty(skinConfig.keyDescription));
      title = nullIfEmpty (skin.getProperty(skinConfig.keyTitle));
    } catch (Exception e) {
      // A failure is logged at WARNING and leaves the fields not yet assigned as they were, which
      // is null on the first load.
      DebugLog.logException(e, DebugLog.LogLevel.WARNING);
    }
  }

  public ImageIcon getIcon() {
    return icon;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription () {
    return description;
  }

  public String getTitle () {
    return title;
  }

  protected void setStateBoolean(String id, boolean value) {
    fireState (id, String.valueOf(value));
  }

  protected void fireState (String id, String value) {
    final String currId = ((MenuItemKeys) getSkinKeys ()).getKey();
    // For key "Panel.", id "Enabled" and value true this gives "Panel.Enabled=true"; a failure is
    // only logged, never rethrown.
    final String newValue = (currId + id + "=" + value);
    final Skin skin = getSkinApi ().getSkin();
    try {
      skin.performStateAction(newValue);
    } catch (Exception e) {
      DebugLog.log("Exception:" + e + e.getMessage() + "when try to fire state: " + newValue + ":" , DebugLog.LogLevel.ERROR, false);
      DebugLog.logException(e, DebugLog.LogLevel.ERROR);
    }
  }

}
