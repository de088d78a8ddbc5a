package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinFrame;

/**
 * Decorates a set of skin elements.
 */
public class SkinDecorator extends ComponentGroup 
{
   /**
    * Creates a decorator for a set of skin elements.
    * @param layout The layout that contains the skin elements.
    * @param uids The ordinal based array of skin element uids.
    */
   protected SkinDecorator(SkinLayout layout, String[] uids) 
   {
      // Components are loaded right away, so the uids must resolve in the layout.
      super(layout, uids, false);
      super.addAllComponents();
   }

   /**
    * Creates a decorator for a set of skin elements.
    * Note: this constructor is intended for GUI elements not members of the
    *       SkinLayout interface.
    * @param frame The frame that contains the skin elements.
    * @param uids The ordinal based array of skin element uids.
    */
   protected SkinDecorator(SkinFrame frame, String[] uids)
   {
      // Used for frames outside SkinLayout; components are also loaded at once.
      super(frame, uids);
      super.addAllComponents();
   }
}
