/*
 * Base for skin key sets. It derives a base prefix from the skin source and the skin name,
 * choosing by menu type, plus a separate menu-item prefix built from the source's display name.
 * Subclasses supply the source and the name, and build their own keys from getPrefix().
 */
package qnext.external.services.common.gui.skin;

import qnext.external.services.common.BaseService;

public abstract class ComponentSkin extends SkinKeys
{
    public static final int TYPE_MENU = 1;
    public static final int TYPE_POPUP = 2;
    public static final int TYPE_TOOLBAR = 3;
    private static final String MENU_ITEM_PREFIX = "MenuItem.";
    private final int menuType;
    private final String basePrefix;
    private final String prefix;
    private final String menuItemPrefix;

    /**
     * getSkinSource and getSkinName are called here, before subclass field initializers run, so
     * overrides must not depend on subclass instance fields.
     */
    protected ComponentSkin(int menyType)
    {
        menuType = menyType;
        // Popup keys use the client name and menu keys the config name; toolbar and any other type
        // fall back to the service tag.
        if (TYPE_POPUP == menuType)
        {
            basePrefix = getSkinSource().getClientName() + getSkinName();
        }
        else if (TYPE_MENU == menuType)
        {
            basePrefix = getSkinSource().getConfigName() + getSkinName();
        }
        else
        {
            basePrefix = getSkinSource().getServiceTag() + getSkinName();
        }

        prefix = basePrefix + ".";
        menuItemPrefix = getSkinSource().getDisplayName() + "." + MENU_ITEM_PREFIX;
    }

    public String getBasePrefix()
    {
        return basePrefix;
    }

    public String getPrefix()
    {
        return prefix;
    }

    protected abstract BaseService getSkinSource();

    protected String getSkinName()
    {
        return "";
    }


    protected String getMenuItemPrefix()
    {
        return menuItemPrefix;
    }
}
