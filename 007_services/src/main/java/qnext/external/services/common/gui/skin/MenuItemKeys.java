package qnext.external.services.common.gui.skin;

import qnext.external.services.common.BaseService;

/**
 * Provides the keys of a menu item.
 * The type selects which configuration name is used as the base of the key;
 * the prefix is the base key followed by ".".
 * Scope keys have the form <display-name>.MenuItem.
 */
public abstract class MenuItemKeys extends SkinKeys {

  public final static int KIND_LONG     = 1;
  public final static int KIND_PRIMARY  = 2;
  public final static int KIND_DEFAULT  = 3;
  private final int   type;
  private final String  baseKey;
  private final String  prefixKey;
  private final String  scopeKey;

  private static final String MENU_ITEM_PREFIX       = "MenuItem.";

  /**
   * The base key comes from the client name, the config name, or the service code, depending on
   * type, each followed by getKeySuffix().
   */
  protected MenuItemKeys(int type) {
    this.type = type;
    if (KIND_PRIMARY == this.type) {
        // getKeySuffix() is called from this constructor, so a subclass override runs before the
        // subclass's own fields are set.
        baseKey = getConfiguration().getClientName() + getKeySuffix();
    }else if (KIND_LONG == this.type) {
        baseKey = getConfiguration().getConfigName() + getKeySuffix();
    }else{
        baseKey = getConfiguration().getServiceTag() + getKeySuffix();
    }
    this.prefixKey = baseKey + ".";
    // For example, display name "Chat" gives the scope key "Chat.MenuItem.".
    this.scopeKey = getConfiguration().getDisplayName() + "." + MENU_ITEM_PREFIX;
  }


  public String getKey() {
    return baseKey;
  }

  public String getPrefix() {
    return prefixKey;
  }

  protected String getKeySuffix() {
    return "";
  }

  protected String getScopeKey() {
    return this.scopeKey;
  }
  
  protected abstract BaseService getConfiguration();


}
