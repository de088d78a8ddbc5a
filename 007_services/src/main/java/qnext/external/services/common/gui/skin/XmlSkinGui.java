package qnext.external.services.common.gui.skin;

/**
 * Connects the skin with the application.
 */
public abstract class XmlSkinGui extends SkinToolbarBase
{
      /**   The skin we'll use for the application */
   protected MenuItemKeys skin;

   /**
    * Appended directly to the file prefix, so the prefix must carry its own dot, e.g. "main."
    * gives "main.xml".
    */
   protected static final String XML_SUFFIX = "xml";

   /**
    * Constructor
    */
   public XmlSkinGui()
   {
      super();

      // Called from the constructor, so a subclass's createSkin runs before that subclass's own
      // field initialisers.
      skin = createSkin();
   }

   protected abstract MenuItemKeys createSkin();

     /**
      * Return the skin we're working with
      */
   @Override
   public SkinKeys getSkinKeys()
   {
      return skin;
   }

   public String getSkinName()
   {
      // These getters go through getSkinKeys, so they work on whatever an override returns,
      // as long as it is a MenuItemKeys.
      return ((MenuItemKeys)getSkinKeys()).getKey();
   }

   /**
    * The folder of the service's skin files, the resource path of its configuration's package.
    */
   public String getSkinFolder()
   {
      return ((MenuItemKeys)getSkinKeys()).getConfiguration().getPackagePath();
   }

   public String getSkinFileName()
   {
      return ((MenuItemKeys)getSkinKeys()).getPrefix() + XML_SUFFIX;
   }

   public String getSkinNamespace()
   {
      return ((MenuItemKeys)getSkinKeys()).getKey();
   }
}
