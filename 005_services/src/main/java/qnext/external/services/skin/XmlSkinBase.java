/*
 * Builds its name strings from the MenuItemText that subclasses supply: the suffix is that
 * object's API package path, and the dotted name has xml appended with no separator added.
 */
package qnext.external.services.skin;

public abstract class XmlSkinBase extends AbstractToolbarPanel
{

  /**
   * Runs while the base part is constructed, before subclass field initializers, so createSettings
   * must not rely on subclass fields.
   */
  protected MenuItemText settings = createSettings();
  protected static final String xmlExtension = "xml";

  protected abstract MenuItemText createSettings();
    
    @Override
    public SkinKeys getMenuItemBase()
    {
        return settings;
    }

    public String getSuffix()
    {
        return ((MenuItemText)getMenuItemBase()).getApi().getPackagePath();
    }

    public String getDottedName()
    {
        return ((MenuItemText)getMenuItemBase()).getDottedName()+xmlExtension;
    }

    public String getName()
    {
        return ((MenuItemText)getMenuItemBase()).getName();
    }

}
